/*
 * Shows an array of names with one text row per entry, and a null array gives zero rows. Each
 * getView call inflates a new row and ignores convertView.
 */
package com.melvovan.Contact2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvovan.Contact2.R;
import com.melvovan.datas.InternalThemeItem;

public class InternalSeeThemeAdapters extends BaseAdapter
{
	private LayoutInflater minflater;
	private String[] nameAry;
	public ThemeCallBack onCallBack;
	
	/**
	 * Keeps the caller's array reference rather than a copy.
	 */
	public InternalSeeThemeAdapters(Context context, String[] _list)
	{
		this.minflater=LayoutInflater.from(context);
		nameAry=_list;
	}
	/**
	 * 取得list長度
	 */
	@Override
	public int getCount() 
	{
		return nameAry == null ? 0 : nameAry.length;
	}
	
	@Override
	public Object getItem(int position) 
	{
		return nameAry[position];
	}

	@Override
	public long getItemId(int position) 
	{
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		//设置布局
		String name = nameAry[position];
		View view=minflater.inflate(R.layout.internal_seedetail_row, null);
		TextView nameTxt=(TextView)view.findViewById(R.id.ITN_SeaDetailRow_Name);
		nameTxt.setText(name);
		return view;
	}
	
	public interface ThemeCallBack
	{
		// call back 的function
		public void onReSentMsg(InternalThemeItem theme);
	}
}
