/*
 * Binds a list of InternalEmailItem into internal_email_row views and recycles rows through a
 * ViewHolder kept in each view's tag. getView fills the holder from the item at the given position
 * and stores that item in the holder. The one click listener attached when a row is inflated reads
 * the holder's item at click time and passes it to onCallBack, so a recycled row always reports
 * the item it currently shows.
 */
package com.melvovan.Contact2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovan.Contact2.R;
import com.melvovan.datas.InternalEmailItem;

import java.util.List;

public class InternalEmailAdapter extends BaseAdapter{
	public interface IEACallBack {
		public void onItemClick(InternalEmailItem item);
	}
	/**
	 * Public and may stay null; clicks are ignored until it is set, and it is read at click time,
	 * so it can be assigned after the adapter is attached.
	 */
	public IEACallBack onCallBack;
	
	private Context context;
	private List<InternalEmailItem> list;
	
	public InternalEmailAdapter(Context _context,List<InternalEmailItem> _list) {
		context = _context;
		// The list is kept by reference and read on every call, so changes to it show after
		// notifyDataSetChanged.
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
		
		ViewHolder viewHolder;
		if (convertView == null) {

			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.internal_email_row, null);

			viewHolder.idTxt = (TextView) convertView
					.findViewById(R.id.ITN_EmailRow_ID);
			viewHolder.noteTxt = (TextView) convertView
					.findViewById(R.id.ITN_EmailRow_Note);
			viewHolder.bgImg = (ImageView) convertView
					.findViewById(R.id.ITN_Email_Bg);
			viewHolder.CHK_STATUS = (TextView) convertView
					.findViewById(R.id.ITN_EmailCHK_STATUS);
			viewHolder.DATE = (TextView) convertView
					.findViewById(R.id.ITN_EmailDateTime);
			
			convertView.setTag(viewHolder);
			
			// The listener looks the item up through the tag instead of capturing position, so it
			// stays correct after the row is recycled for another position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onCallBack != null) {
						ViewHolder holder = (ViewHolder) v.getTag();
						onCallBack.onItemClick(holder.item);
					}
				}
			});
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		InternalEmailItem item = list.get(position);
		
		if (item != null) {

			viewHolder.item = item;

			// A null field leaves whatever text the recycled row showed before.
			if (item.USER_NAME != null) {
				viewHolder.idTxt.setText(item.USER_NAME);
			}
			if (item.NOTE != null) {
				viewHolder.noteTxt.setText(item.NOTE);
			}
			if (item.SentTime != null) {
				viewHolder.DATE.setText(item.SentTime);
			}
			// READ_STATUS "0" gives the yellow background and any other value the normal one;
			// equals is called on the field, so it must not be null.
			if (item.READ_STATUS.equals("0")) {
				viewHolder.bgImg
						.setImageResource(R.drawable.list_bg_yellow);
			} else {
				viewHolder.bgImg
						.setImageResource(R.drawable.internalmsg_listbg);
			}
			// "0" shows the unprocessed label, "1" the processed label, and any other value clears
			// the text so a recycled row keeps no stale label.
			if (item.CHK_STATUS.equals("0")) {
				viewHolder.CHK_STATUS.setText("未处理");
			} else if (item.CHK_STATUS.equals("1")) {
				viewHolder.CHK_STATUS.setText("已处理");
			} else {
				viewHolder.CHK_STATUS.setText("");
			}
		}
		
		return convertView;
		
	}
	
	static class ViewHolder {
		InternalEmailItem item;
		TextView idTxt;
		TextView noteTxt;
		TextView DATE;
		TextView CHK_STATUS;
		ImageView bgImg;
	}
	
}
