/*
 * Fills internal_mainlist_row views from InternalMainItem, with title, name, two text lines, a
 * read-status background and a photo loaded through ImageLoader from PhotoUrl. A ViewHolder stored
 * in each row's tag carries the bound item, so the row click listener attached at inflation passes
 * the current item to onCallBack.onClick. The delete button is hidden at inflation, yet each bind
 * still wires it to onCallBack.onDelete with that position's item.
 */
package com.melvovan.Contact2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.melvovan.Contact2.R;
import com.melvovan.datas.InternalMainItem;

import java.util.ArrayList;

public class InternalMainAdapters extends BaseAdapter {
	public static interface CallBack {
		public void onClick(InternalMainItem item);

		public void onDelete(InternalMainItem item);
	}

	static class ViewHolder {
		TextView title;
		TextView name;
		TextView txt1;
		TextView txt2;
		ImageView photo;
		ImageButton deleteBtn;
		ImageView bg;
		InternalMainItem item;
	}

	private LayoutInflater minflater;
	/**
	 * Shared across calls but reset at the start of each getView, so it only holds the holder for
	 * the row being bound.
	 */
	private ViewHolder viewHolder;
	private ArrayList<InternalMainItem> list;
	public ImageLoader imageLoader;
	public CallBack onCallBack;

	public InternalMainAdapters(Context context,
			ArrayList<InternalMainItem> _list) {
		// With a null context, list, inflater and imageLoader all stay null; getCount then returns
		// 0, so getView is never asked for a row.
		if (context != null) {
			minflater = LayoutInflater.from(context);
			list = _list;
			imageLoader=new ImageLoader(context.getApplicationContext());
		}
	}

	@Override
	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		final InternalMainItem item = list.get(position);

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = minflater.inflate(R.layout.internal_mainlist_row,
					null);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.ITN_Main_Title);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.ITN_Main_Name);
			viewHolder.txt1 = (TextView) convertView
					.findViewById(R.id.ITN_Main_Txt1);
			viewHolder.txt2 = (TextView) convertView
					.findViewById(R.id.ITN_Main_Txt2);
			viewHolder.deleteBtn = (ImageButton) convertView
					.findViewById(R.id.ITN_Main_Delete);
			viewHolder.bg = (ImageView) convertView
					.findViewById(R.id.ITN_Main_Bg);
			viewHolder.photo = (ImageView) convertView
					.findViewById(R.id.ITN_Main_Photo);

			// Set to GONE once per inflated row; nothing here makes it visible again.
			viewHolder.deleteBtn.setVisibility(View.GONE);

			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (onCallBack != null) {
						ViewHolder holder = (ViewHolder) v.getTag();
						onCallBack.onClick(holder.item);
					}
				}
			});
			// The tag is set before the row can be clicked, so the listener's getTag always finds
			// the holder.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (item != null) {
			viewHolder.title.setText(item.Title);
			viewHolder.name.setText(item.Name);
			viewHolder.txt1.setText(item.Txt1);
			viewHolder.txt2.setText(item.Txt2);
			viewHolder.item = item;

			// R_STATUS "0" selects the yellow background and any other value the normal one; the
			// field must not be null.
			if (item.R_STATUS.equals("0")) {
				viewHolder.bg.setImageResource(R.drawable.list_bg_yellow);
			} else {
				viewHolder.bg.setImageResource(R.drawable.internalmsg_listbg);
			}

			// Called on every bind so a recycled row's photo is replaced with this item's.
			imageLoader.DisplayImage(item.PhotoUrl, viewHolder.photo);

			viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onCallBack != null) {
						onCallBack.onDelete(item);
					}
				}
			});

		}

		return convertView;
	}

}
