/*
 * Lists InternalGroupCreatItem titles in internal_groupcreat_row views, each with a delete button
 * that passes its item to onCallBack.removeItem. The adapter does not remove anything on that
 * click; the caller decides, and may then call remove with an index to drop the entry from the
 * shared list and refresh the view.
 */
package com.melvovan.Contact2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvovan.Contact2.R;
import com.melvovan.datas.InternalGroupCreatItem;

import java.util.List;

public class InternalGroupCreatAdapter extends BaseAdapter{
	public interface IGCACallBack{
		public void removeItem(InternalGroupCreatItem item);
	}
	public IGCACallBack onCallBack;
	
	private Context context;
	private List<InternalGroupCreatItem> list;
	
	public InternalGroupCreatAdapter(Context _context,List<InternalGroupCreatItem> _list) {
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
		// Returns the position boxed as an Integer, not the element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater
					.inflate(R.layout.internal_groupcreat_row, null);
		}

		final InternalGroupCreatItem item = list.get(position);

		TextView title = (TextView) convertView
				.findViewById(R.id.ITN_GroupCreatRow_Title);
		ImageButton delete = (ImageButton) convertView
				.findViewById(R.id.ITN_GroupCreatRow_Delete);

		title.setText(item.Title);
		// A new listener is set on each bind so a recycled row deletes the item it now shows.
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onCallBack != null) {
					onCallBack.removeItem(item);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * A negative index is ignored; for example remove(2) on five items leaves four, with the later
	 * ones shifted down one place. An index at or past the size throws from List.remove.
	 */
	public void remove(int index) {
		if (index>=0) {
			list.remove(index);
			notifyDataSetChanged();
		}
	}
	
}
