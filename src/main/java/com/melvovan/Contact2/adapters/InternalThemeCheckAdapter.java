/*
 * Binds a list of InternalThemeCheckItem records to rows inflated from internal_check_row, filling
 * in title, name, date and time, recheck text, a check-type tab, a background and a photo. getView
 * reuses recycled rows through a ViewHolder kept in the row's tag, and that holder also carries
 * the item last bound to the row. A click on the row reads the holder back and passes its item to
 * onCallBack, so a listener installed once at inflation reports whatever item the row shows now.
 * Photos come from ImageLoader and are cached on the item itself.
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
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.R;
import com.melvovan.datas.InternalThemeCheckItem;

import java.util.List;

public class InternalThemeCheckAdapter extends BaseAdapter {
	private		List<InternalThemeCheckItem>	list;
	private		Context							context;
	/**
	 * Optional and set by the owner after construction; row clicks are ignored while it is null.
	 */
	public		ITCACallback					onCallBack;
	public		ImageLoader						imageLoader;
	
	public InternalThemeCheckAdapter(Context _context, List<InternalThemeCheckItem> _list) {
		context		= _context;
		list		= _list;
		// One loader serves every row of this adapter.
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
	public View		getView(final int position, View convertView, ViewGroup parent) {
		final InternalThemeCheckItem 	item	= list.get(position);
		ViewHolder						viewHolder;
		
		if (convertView == null) {
			viewHolder		= new ViewHolder();
			convertView		= LayoutInflater.from(context).inflate(R.layout.internal_check_row, null);
			
			viewHolder.title	= (TextView)	convertView.findViewById(R.id.ITN_ThemeCheck_Title);
			viewHolder.name		= (TextView)	convertView.findViewById(R.id.ITN_ThemeCheck_Name);
			viewHolder.txt1		= (TextView)	convertView.findViewById(R.id.ITN_ThemeCheck_Txt1);
			viewHolder.txt2		= (TextView)	convertView.findViewById(R.id.ITN_ThemeCheck_Txt2);
			viewHolder.check	= (ImageView)	convertView.findViewById(R.id.ITN_ThemeCheck_CheckTab);
			viewHolder.photo  	= (ImageView) 	convertView.findViewById(R.id.ITN_ThemeCheck_Photo);
			viewHolder.bg  		= (ImageView) 	convertView.findViewById(R.id.ITN_ThemeCheck_Bg);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override 
                public void onClick(View v) { 
					if (onCallBack != null) {
						// The tag was set to this holder at inflation, and holder.item is
						// rewritten on each bind, so this is the row's current item; it stays null
						// if the row was never bound to a non-null item.
						ViewHolder holder = (ViewHolder)v.getTag(); 
						onCallBack.onClick(holder.item);	
					}
                }  
            });
			
			convertView.setTag(viewHolder);
		} else 
			viewHolder	= (ViewHolder) convertView.getTag();
			
		if (item != null) {
			viewHolder.title.setText(item.Title);
			viewHolder.name.setText(item.Name);
			// Date and time share one view, joined by two spaces.
			viewHolder.txt1.setText(item.Date + "  " + item.Time);
			viewHolder.txt2.setText(item.ReCheck);
			viewHolder.item		= item;
			
			// CheckType "0" hides the tab, and "1", "2" and "3" each select a drawable; any other
			// value leaves the tab visible with the image it already had.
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
            
			// Identity "A" with IsChecked "0" gets the yellow background; every other case sets
			// the default, which also replaces yellow left on a recycled row.
			if (UserMstr.User.getIdentity().equals("A") && item.IsChecked.equals("0"))
				viewHolder.bg.setImageResource(R.drawable.list_bg_yellow);
			else
				viewHolder.bg.setImageResource(R.drawable.internalmsg_listbg);      
        		
			// The first bind of an item asks the loader and stores the returned bitmap in
			// item.PhotoBitmap; later binds reuse that bitmap and skip the loader.
			if (viewHolder.photo != null)
				if (item.PhotoBitmap == null)
					item.PhotoBitmap = imageLoader.DisplayImage(item.PhotoUrl, viewHolder.photo);
            	else 
            		viewHolder.photo.setImageBitmap(item.PhotoBitmap);
		}
			
		return convertView;
	}
		
	/**
	 * An inner class, so each holder keeps a reference to its adapter; item is the record last
	 * bound to the row and is what row clicks report.
	 */
	public class ViewHolder {
		public  InternalThemeCheckItem	item;
		public  TextView				title;
		public  TextView				name;
		public  TextView				txt1;
		public  TextView				txt2;
		public  ImageView				check;
		public  ImageView				bg;
		public  ImageView      			photo;
	}
		
	public interface ITCACallback {
		public void onClick(InternalThemeCheckItem _item);
		public void onDelete(InternalThemeCheckItem _item);
	}
}
