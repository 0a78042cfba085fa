/*
 * Binds a list of InternalOptionItem into internal_option_row views: name, title, sent time,
 * recipient, activity time, a vote-status background and a user photo loaded through ImageLoader.
 * Rows are recycled through a ViewHolder in the view's tag. The holder also carries the bound
 * item, so the click listener attached at inflation passes the row's current item to
 * onCallBack.onItemClick.
 */
package com.melvovan.Contact2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.melvovan.Contact2.R;
import com.melvovan.datas.InternalOptionItem;

import java.util.List;

public class InternalOptionAdapter extends BaseAdapter{
	public interface IOACallBack {
		public void onItemClick(InternalOptionItem item);
	}
	/**
	 * May stay null; clicks are ignored until it is set.
	 */
	public IOACallBack onCallBack;
	
	private Context context;
	private List<InternalOptionItem> list;
	public ImageLoader imageLoader;

	public InternalOptionAdapter(Context _context,
			List<InternalOptionItem> _list) {
		context = _context;
		list = _list;
		// context is dereferenced here, so a null context throws in the constructor.
		imageLoader = new ImageLoader(context.getApplicationContext());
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
					R.layout.internal_option_row, null);

			viewHolder.nameTxt = (TextView) convertView
					.findViewById(R.id.ITN_Option_Name);
			viewHolder.titleTxt = (TextView) convertView
					.findViewById(R.id.ITN_Option_Title);
			viewHolder.sentTimeTxt = (TextView) convertView
					.findViewById(R.id.ITN_Option_SentTime);
			viewHolder.sentToTxt = (TextView) convertView
					.findViewById(R.id.ITN_Option_ToWho);
			viewHolder.activityTimeTxt = (TextView) convertView
					.findViewById(R.id.ITN_Option_ActivityTime);
			viewHolder.bgImg = (ImageView) convertView
					.findViewById(R.id.ITN_Option_Bg);
			viewHolder.photoImg = (ImageView) convertView
					.findViewById(R.id.ITN_Option_Photo);

			convertView.setTag(viewHolder);
			// The listener resolves the item through the tag at click time, so one listener per
			// inflated row serves every position the row is reused for.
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

		InternalOptionItem item = list.get(position);
		
		if (item != null) {

			viewHolder.nameTxt.setText(item._Name);
			viewHolder.titleTxt.setText(item._Title);
			viewHolder.sentTimeTxt.setText(item._SentTime);
			// The recipient is prefixed with "To:", so a null _SentTo shows as "To:null".
			viewHolder.sentToTxt.setText("To:" + item._SentTo);
			viewHolder.activityTimeTxt.setText(item._ActivityTime);

			viewHolder.item = item;

			// _IS_VOTE "0" selects the yellow background and any other value the normal one; the
			// field must not be null.
			if (item._IS_VOTE.equals("0")) {
				viewHolder.bgImg.setImageResource(R.drawable.list_bg_yellow);
			} else {
				viewHolder.bgImg.setImageResource(R.drawable.internalmsg_listbg);
			}

			// Whatever DisplayImage returns is kept on the item as _PhotoBitmap, replacing the
			// earlier value on each bind.
			item._PhotoBitmap = imageLoader.DisplayImage(item._USER_PHOTO,
					viewHolder.photoImg);
		}

		return convertView;
	}

	static class ViewHolder {
		InternalOptionItem item;
		TextView nameTxt;
		TextView titleTxt;
		TextView sentTimeTxt;
		TextView sentToTxt;
		TextView activityTimeTxt;
		ImageView bgImg;
		ImageView photoImg;
	}
}
