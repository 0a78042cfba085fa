/*
 * Binds ReplyBookItemData records to rows of replybook_teacher_row, using a ViewHolder kept in the
 * row tag so recycled rows skip the view lookups. Each bind sets the date, state, name and two
 * HTML-rendered fields. It then picks the background from _SignFag and the state's text colour
 * from a fixed set of state strings. getItem returns the record itself, while getItemId is just
 * the position.
 */
package com.melvovan.Contact2.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovan.Contact2.R;
import com.melvovan.datas.ReplyBookItemData;

import java.util.List;

public class ReplyBookAdapterT extends BaseAdapter {
	private List<ReplyBookItemData> list;
	private Context context;
	/**
	 * Scratch for getView: it is cleared on each call and then reassigned, and nothing else reads
	 * it.
	 */
	private ViewHolder viewHolder = null;
	private View _convertView;

	static class ViewHolder {
		TextView tvDate;
		TextView tvState;
		TextView tvName;
		TextView tvHome;
		TextView tvSpecial;
		ImageView imag;
	}

	public ReplyBookAdapterT(Context _context, List<ReplyBookItemData> _list) {
		context = _context;
		list = _list;
	}

	public BaseAdapter getBaseAdapter() {
		return this;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		final ReplyBookItemData item = list.get(position);

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.replybook_teacher_row, null);
			viewHolder.tvDate = (TextView) convertView
					.findViewById(R.id.replybook_row_tv_date);
			viewHolder.tvState = (TextView) convertView
					.findViewById(R.id.replybook_row_tv_state);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.replybook_row_tv_user);
			viewHolder.tvHome = (TextView) convertView
					.findViewById(R.id.replybook_row_tv_homeT);
			viewHolder.tvSpecial = (TextView) convertView
					.findViewById(R.id.replybook_row_tv_homeT2);
			viewHolder.imag = (ImageView) convertView
					.findViewById(R.id.replybook_row_bg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (item != null) {
			// Every view below is set on each bind, including the state colour, so nothing from a
			// recycled row's earlier item remains.
			viewHolder.tvDate.setText(item._Date);
			viewHolder.tvState.setText(item._State);
			viewHolder.tvName.setText(item._Name);
			// Html.fromHtml renders _Home's markup as styled text rather than showing the tags.
			viewHolder.tvHome.setText(Html.fromHtml(item._Home));
			// An empty _Special empties the view, so a recycled row shows nothing of its last item.
			if (!TextUtils.isEmpty(item._Special))
				viewHolder.tvSpecial.setText(Html.fromHtml(item._Special));
			else
				viewHolder.tvSpecial.setText("");
			// Kept so the colour lookup below can reach resources through the current row.
			_convertView = convertView;
			// This is the reverse of ReplyBookAdapterA's setBG: 1 shows the image opaque on a
			// transparent background, and any other number hides it (alpha 0) over the
			// zyo_greenbg_b colour. parseInt throws NumberFormatException for a non-numeric
			// _SignFag.
			if (Integer.parseInt(item._SignFag) == 1) {
				viewHolder.imag.setAlpha(255);
				viewHolder.imag.setBackgroundColor(Color.TRANSPARENT);
			} else {
				viewHolder.imag.setAlpha(0);
				viewHolder.imag.setBackgroundColor(_convertView.getResources().getColor(R.color.zyo_greenbg_b));
			}
			// These three states set their colour; any other state takes the default font colour.
			if("家长未签阅".equals(item._State)){
				viewHolder.tvState.setTextColor(context.getResources().getColor(R.color.red));
			}else if("父母签阅".equals(item._State)){
				viewHolder.tvState.setTextColor(context.getResources().getColor(R.color.black));
			}else if("其他长辈签阅".equals(item._State)){
				viewHolder.tvState.setTextColor(context.getResources().getColor(R.color.black));
			}else{
				viewHolder.tvState.setTextColor(context.getResources().getColor(R.color.theme_default_font));
			}
		}
		return convertView;
	}
}
