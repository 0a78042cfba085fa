/*
 * Shows a discussion thread where the first item is the topic and every later item is a reply. The
 * topic uses a title layout that also shows a group line, and replies have a layout of their own.
 * Each row has a reply box, and a watcher saves its text into the bound item's SentWord by reading
 * the holder's item, which getView sets on every bind. Pressing send passes the item to onCallBack
 * when its draft holds text, and null when the draft is empty. Photos load through an ImageLoader
 * built in the constructor.
 */
package com.melvovan.Contact2.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.melvovan.Contact2.R;
import com.melvovan.datas.InternalThemeItem;

import java.util.ArrayList;

public class InternalThemeAdapters extends BaseAdapter
{
	private LayoutInflater minflater;	/**	@value Row的物件類型 */
	private ArrayList<InternalThemeItem> list; /**	@value 儲存Data的List */
	/**
	 * Scratch field reset and reassigned on each getView call, holding nothing between calls.
	 */
	private ViewHolder viewHolder;			/**	@value Row的陣列 */
	public ThemeCallBack onCallBack;
	public ImageLoader imageLoader;
	
	public InternalThemeAdapters(Context context, ArrayList<InternalThemeItem> _list)
	{
		this.minflater=LayoutInflater.from(context);
		list = _list;
		imageLoader=new ImageLoader(context.getApplicationContext());
	}
	
	/**
	 * 取得list長度
	 */
	@Override
	public int getCount() 
	{
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Every row reports id 0.
		return 0;
	}

	/** The topic (position 0) and the replies have their own layouts, so each is recycled only as its own kind. */
	@Override
	public int getViewTypeCount() 
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position) 
	{
		// Example: positions 0, 1, 2 give types 0, 1, 1, so only a topic row is ever recycled for
		// position 0 and only reply rows for the rest, matching the holder fields each layout
		// filled.
		return position == 0 ? 0 : 1;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		viewHolder=null;
		// The item is read before inflation; the layout choice itself depends only on position.
		final InternalThemeItem 
			item = list.get(position);

		if(convertView==null)
		{
			viewHolder = new ViewHolder();
			
			// Only the topic layout fills group, so reply holders leave it null.
			if(position == 0) //主題時要秀群組Txt
			{
				convertView=minflater.inflate(R.layout.internal_theme_title_row,null);
				viewHolder.title = (TextView)convertView.findViewById(R.id.ITN_ThemeT_Title);
				viewHolder.name = (TextView)convertView.findViewById(R.id.ITN_ThemeT_Name);
				viewHolder.word = (TextView)convertView.findViewById(R.id.ITN_ThemeT_Word);
				viewHolder.group = (TextView)convertView.findViewById(R.id.ITN_ThemeT_Group);
				viewHolder.date = (TextView)convertView.findViewById(R.id.ITN_ThemeT_Date);
				viewHolder.reSent = (ImageButton)convertView.findViewById(R.id.ITN_ThemeT_Sent);
				viewHolder.reMsg = (EditText)convertView.findViewById(R.id.ITN_ThemeT_Msg);
				viewHolder.photo = (ImageView)convertView.findViewById(R.id.ITN_ThemeT_Photo);
			}
			else
			{
				convertView=minflater.inflate(R.layout.internal_theme_reply_row,null);
				viewHolder.title = (TextView)convertView.findViewById(R.id.ITN_Theme_Title);
				viewHolder.name = (TextView)convertView.findViewById(R.id.ITN_Theme_Name);
				viewHolder.word = (TextView)convertView.findViewById(R.id.ITN_Theme_Word);
				viewHolder.date = (TextView)convertView.findViewById(R.id.ITN_Theme_Date);
				viewHolder.reSent = (ImageButton)convertView.findViewById(R.id.ITN_Theme_Sent);
				viewHolder.reMsg = (EditText)convertView.findViewById(R.id.ITN_Theme_Msg);
				viewHolder.photo = (ImageView)convertView.findViewById(R.id.ITN_Theme_Photo);
			}
			// Attached once per inflated row; it follows holder.item, so it records text for
			// whichever item the row currently shows.
			viewHolder.reMsg.addTextChangedListener(new mTextWatcher(convertView, viewHolder));
			convertView.setTag(viewHolder);
		}
		else viewHolder = (ViewHolder) convertView.getTag();

		if(item != null)
		{
			viewHolder.title.setText(item.Title);
			viewHolder.name.setText(item.Name);
			viewHolder.word.setText(item.Txt1);
			// holder.item is set before setText below: setText fires the watcher, and pointing it
			// at the new item first keeps a recycled row from copying this item's draft into the
			// item it showed before.
			viewHolder.item = item; //自定義的自己的Item Tag
			imageLoader.DisplayImage(item.PhotoUrl, viewHolder.photo);

			// The null check keeps reply holders, whose group field is never set, out of this
			// branch.
			if(position == 0 && viewHolder.group != null) //主題時要秀群組Txt
			{
				viewHolder.group.setText(item.Txt2);
			}
			viewHolder.date.setText(item.Txt3);
	
			// SentWord must not be null; an empty one clears the box so a recycled row drops the
			// previous item's draft.
			if(!item.SentWord.equals("")) viewHolder.reMsg.setText(item.SentWord);
			else viewHolder.reMsg.setText("");
	
			// The listener is replaced on every bind so the button acts on the item now shown.
			viewHolder.reSent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					// CallBack
					if(onCallBack != null) 
					{
						// Example: with SentWord "ok" the callback gets this item, and with "" it
						// gets null, so implementers must accept null for an empty reply.
						if(item.SentWord.length() > 0)
							onCallBack.onReSentMsg(item);
						else
							onCallBack.onReSentMsg(null);
					}
				}
			});
		}
		return convertView;
	}
	
	/**	Row各項目的設定 */
	static class ViewHolder
	{
		TextView title;			/**	@value 該篇的否決/同意字樣 */
		TextView name;			/**	@value 該篇的第幾篇數字 */
		TextView word;			/**	@value 該篇的內文訊息 */
		TextView group;			/**	@value 該篇的群組名稱 */
		TextView date;			/**	@value 該篇的新增時間 */
		EditText reMsg;			/**	@value IF回覆內文時該回覆的內文訊息 */
		ImageButton reSent;		/**	@value 回覆內文時的發送資料按鈕 */
		InternalThemeItem item;		/**	@value 自定義的TheItme (解決EditText的Adapter問題) */
		ImageView photo; 		/**	@value 頭貼 */
	}//==== ViewHolder class ====	
	
	/**	EditText監控項目的設定 */
	@SuppressWarnings("unused")
	private class mTextWatcher implements TextWatcher 
	{
				private ViewHolder holder;
				
				/** 建構子 */
		        public mTextWatcher(View view, ViewHolder holder)
		        {
		                this.holder = holder;
		        }
		        
		        /** 使用者修改資料時 */
		        @Override
		        public void beforeTextChanged(CharSequence s, int start,
		                        int count, int after) 
		        {  
		        }

		        /** 使用者修改資料時 */
		        @Override
		        public void onTextChanged(CharSequence s, int start,
		                        int before, int count) 
		        {	
		        }

		        /** 使用者修改資料時 */
		        @Override
		        public void afterTextChanged(Editable s) 
		        {
		        	if(holder.item != null)
		        	{
		        		holder.item.SentWord = s.toString();
		        	}
		        }
	}//==== private class mTextWatcher ====
	
	//Call Back Function
	public interface ThemeCallBack
	{
		/**
		 * theme is null when the reply box was empty at the moment send was pressed.
		 */
		public void onReSentMsg(InternalThemeItem theme);
	}//==== interface ThemeCallBack ====
	
}
