/*
 * Binds InternalThemeCheckItem records to rows of internal_checkresult_row and decides for each
 * row whether the delete button shows. Rows are recycled through a ViewHolder in the row tag, and
 * the current item is written into the delete button's tag on every bind. The delete listener,
 * installed once at inflation, hands that tagged item to onCallBack.onDelete. Whether the delete
 * button and the check tab show, and whether the background is yellow, depend on CheckType,
 * IsChecked and the identity code of UserMstr.User.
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
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.R;
import com.melvovan.datas.InternalThemeCheckItem;

import java.util.List;

public class InternalThemeCheckResultAdapter extends BaseAdapter {
	private Context context;
	public  ImageLoader imageLoader;
	
	private List<InternalThemeCheckItem> list;
	/**
	 * Optional; delete clicks are ignored while it is null.
	 */
	public  ITCACallback			onCallBack;
	
	/**
	 * Used only as scratch inside getView: it is cleared at the start of each call and afterwards
	 * holds the holder of the row bound last.
	 */
	private ViewHolder viewHolder = null;
	
	static class ViewHolder {
		TextView    title;
		TextView    name;
		TextView    txt1;
		TextView    txt2;
		ImageView   photo;
		ImageView 	check;
		ImageButton delete;
		ImageView 	bg;
	}
	
	public InternalThemeCheckResultAdapter(Context _context, List<InternalThemeCheckItem> _list) {
		context		= _context;
		list		= _list;
		imageLoader	= new ImageLoader(_context.getApplicationContext());
	}
		
	public BaseAdapter	getBaseAdapter() {
		return this;
	}
		
	@Override
	public int		getCount() {
		return list.size();
	}

	@Override
	public Object	getItem(int position) {
		return position;
	}

	@Override
	public long		getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View		getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		final InternalThemeCheckItem item = list.get(position);
		
		if (convertView == null) {
			viewHolder 	= new ViewHolder();
			convertView	= LayoutInflater.from(context).inflate(R.layout.internal_checkresult_row, null);
			
			viewHolder.title	= (TextView) convertView.findViewById(R.id.ITN_CheckResultRow_Title);
			viewHolder.name		= (TextView) convertView.findViewById(R.id.ITN_CheckResultRow_Name);
			viewHolder.txt1		= (TextView) convertView.findViewById(R.id.ITN_CheckResultRow_Txt1);
			viewHolder.txt2		= (TextView) convertView.findViewById(R.id.ITN_CheckResultRow_Txt2);
			viewHolder.check	= (ImageView) convertView.findViewById(R.id.ITN_CheckResultRow_CheckTab);
			viewHolder.delete	= (ImageButton) convertView.findViewById(R.id.ITN_CheckResultRow_Delete);
			viewHolder.bg 		= (ImageView) 	convertView.findViewById(R.id.ITN_CheckResultRow_Bg);
			viewHolder.photo  	= (ImageView) 	convertView.findViewById(R.id.ITN_CheckResultRow_Photo);
			
			viewHolder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// the row's current item is kept in the button's tag, since rows are recycled
					if (onCallBack != null) 
						onCallBack.onDelete((InternalThemeCheckItem) v.getTag());
				}
			});
			
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder)convertView.getTag();
		
		// Set before the null check, so a null item leaves a null tag and a delete click on that
		// row reports null.
		viewHolder.delete.setTag(item);
		
		if (item != null) {
			viewHolder.title.setText(item.Title);
			viewHolder.name.setText(item.Name);
			viewHolder.txt1.setText(item.Time);
			viewHolder.txt2.setText(item.ReCheck);
            // Reset to the default first, so a yellow background from an earlier item on a
            // recycled row is replaced unless the rules below set it again.
            viewHolder.bg.setImageResource(R.drawable.internalmsg_listbg);
       		
			if (item.CheckType.equals("0")) 
				viewHolder.check.setVisibility(View.GONE);
			else
				viewHolder.check.setVisibility(View.VISIBLE);
			
			if (item.CheckType.equals("1"))
				viewHolder.check.setImageResource(R.drawable.internal_theme_audit);
			if (item.CheckType.equals("2"))
				viewHolder.check.setImageResource(R.drawable.internal_theme_ischeck);
			if (item.CheckType.equals("3"))
				viewHolder.check.setImageResource(R.drawable.internal_theme_notcheck);
			
    		// Unlike the check-list adapter, this calls the loader on every bind, and its result
    		// overwrites item.PhotoBitmap.
    		item.PhotoBitmap = imageLoader.DisplayImage(item.PhotoUrl, viewHolder.photo);
  			
			// Delete starts hidden and is shown in three cases. Example: CheckType "2", identity
			// "A" and IsChecked "1" skip the first two branches, match the last, and show delete
			// on a yellow background.
			boolean	closeDelete	= true;
			
			if (item.CheckType.equals("3")) 
				closeDelete	= false;
			else
				if (UserMstr.User.getIdentity().equals("T") || UserMstr.User.getIdentity().equals("C")) {
					if (item.IsChecked.equals("0")) {
						closeDelete = false;
						// This hides the tab even though CheckType may have made it visible above.
						viewHolder.check.setVisibility(View.GONE);
                        viewHolder.bg.setImageResource(R.drawable.list_bg_yellow);
					}
				} else
					if (UserMstr.User.getIdentity().equals("A") && item.IsChecked.equals("1")) {
						closeDelete = false;
                        viewHolder.bg.setImageResource(R.drawable.list_bg_yellow);
                    }
				
			if (closeDelete)
				viewHolder.delete.setVisibility(View.GONE);
			else
				viewHolder.delete.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	public interface	ITCACallback {
		public void onDelete(InternalThemeCheckItem _item);
	}
}
