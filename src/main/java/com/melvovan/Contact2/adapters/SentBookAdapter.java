/*
 * Binds SentBookItem records to rows of sendbook_list_row, each with a name checkbox, a date, a
 * state text and an edit button. Both listeners are installed once, when a row is inflated, and
 * find their item through view tags that every bind rewrites. The checkbox writes its state into
 * the item's _Check, and the edit button passes the item to onCallBack.onEdit. Only items whose
 * _State equals UnSend can be selected and edited, and their state text is red.
 */
package com.melvovan.Contact2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvovan.Contact2.R;
import com.melvovan.datas.SentBookItem;

import java.util.List;

public class SentBookAdapter extends BaseAdapter {
	private List<SentBookItem> list;
	private Context context;
	/**
	 * Optional; edit clicks are ignored while it is null.
	 */
	public SBACallBack onCallBack;
	
	private String Send   = "已上传";
	/**
	 * Compared with each item's _State to decide the text colour and whether the row can be
	 * selected and edited.
	 */
	private String UnSend = "未发送";

	static class ViewHolder {
		CheckBox cbName;
		TextView tvDate;
		TextView tvState;
		ImageButton btnEdit;
	}

	public SentBookAdapter(Context _context, List<SentBookItem> _list) {
		context = _context;
		list = _list;
	}
	
	public interface	SBACallBack {
		public void onEdit(SentBookItem _item);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SentBookItem item = list.get(position);
		ViewHolder viewHolder;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sendbook_list_row, null);
			viewHolder.tvDate = (TextView) convertView
					.findViewById(R.id.sendbook_row_tv_date);
			viewHolder.tvState = (TextView) convertView
					.findViewById(R.id.sendbook_row_tv_state);
			viewHolder.btnEdit = (ImageButton) convertView
					.findViewById(R.id.sendbook_row_btn_edit);
			viewHolder.cbName = (CheckBox) convertView.findViewById(R.id.sendbook_row_cb_user);
			convertView.setTag(viewHolder);
			
			// the row's current item is kept in the views' tags, since rows are recycled
			viewHolder.cbName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					((SentBookItem) buttonView.getTag())._Check = isChecked;
				}
			});
			
			viewHolder.btnEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onCallBack != null)
						onCallBack.onEdit((SentBookItem) v.getTag());
				}
			});
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The tags are set before setChecked below, because setChecked can fire the checkbox
		// listener, and the listener must then write into this item rather than into the recycled
		// row's previous one.
		viewHolder.cbName.setTag(item);
		viewHolder.btnEdit.setTag(item);
		
		if (item != null) {
			viewHolder.tvDate.setText(item._Date);
			viewHolder.tvState.setText(item._State);
			viewHolder.cbName.setText(item._Name);
			viewHolder.cbName.setChecked(item._Check);
			
			// _State must be non-null, since equals is called on it. A state equal to UnSend turns
			// red; Send's value or any other string takes the default font colour.
			if (item._State.equals(UnSend))
				viewHolder.tvState.setTextColor(parent.getResources().getColor(R.color.red));
			else
				viewHolder.tvState.setTextColor(parent.getResources().getColor(R.color.theme_default_font));
			
			// Other states disable both controls and draw the edit icon at half alpha, 128 of 255.
			// The drawable is mutated first, so the alpha stays with this row's icon.
			if (item._State.equals(UnSend)) { 
				viewHolder.cbName.setEnabled(true);
				viewHolder.btnEdit.setEnabled(true);
				viewHolder.btnEdit.getDrawable().mutate().setAlpha(255);
			} else {
				viewHolder.cbName.setEnabled(false);
				viewHolder.btnEdit.setEnabled(false);
				viewHolder.btnEdit.getDrawable().mutate().setAlpha(128);
			}
		}
		return convertView;
	}
}
