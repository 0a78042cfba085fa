/*
 * Shows each InternalGroupItem as an internal_group_row with its GROUP_NAME and with delete and
 * edit buttons that hand the row's item to callBack. Recycled rows are reused, but their child
 * views are found again on every call. Fresh listeners replace the old ones on each bind, so a
 * recycled row's buttons act on the item it currently shows.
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
import com.melvovan.datas.InternalGroupItem;

import java.util.List;

public class InternalGroupAdapter extends BaseAdapter{
	public interface IGACallBack {
		public void removeGroup(InternalGroupItem item);

		public void editGroup(InternalGroupItem item);
	}
	public IGACallBack callBack;

	private Context context;
	private List<InternalGroupItem> list;

	public InternalGroupAdapter(Context _context,List<InternalGroupItem> _list) {
		context = _context;
		list=_list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the list element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView==null){
			LayoutInflater inflater=LayoutInflater.from(context);
			convertView=inflater.inflate(R.layout.internal_group_row, null);
		}
		
		final InternalGroupItem item = list.get(position);
		
		TextView title=(TextView)convertView.findViewById(R.id.ITN_Group_Title);
		ImageButton delete=(ImageButton)convertView.findViewById(R.id.ITN_Group_Delete);
		ImageButton edit=(ImageButton)convertView.findViewById(R.id.ITN_Group_Edit);
		
		title.setText(item.GROUP_NAME);
		// The listener captures the final item for this position; rebinding on the next getView
		// replaces it, so clicks never act on a row's earlier item.
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.removeGroup(item);
				}
			}
		});
		edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks do nothing while callBack is null.
				if (callBack != null) {
					callBack.editGroup(item);
				}
			}
		});
		
		return convertView;
	}

	public BaseAdapter getBaseAdapter() {
		return this;
	}
}
