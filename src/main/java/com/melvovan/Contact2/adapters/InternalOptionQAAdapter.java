/*
 * Shows theme replies in rows that hold a photo, name, title, two text lines, a reply box and a
 * send button, each bound to an InternalThemeItem from the caller's list. Text typed into the
 * reply box is stored in the bound item's SentWord by a watcher that reads the holder's item
 * field, which getView updates on each bind. Pressing send hands the row's item, with its draft,
 * to onCallBack. onCallBack must be assigned before any send button is tapped. Photos are loaded
 * through one ImageLoader built in the constructor.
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

import java.util.List;

/**
 *	投票建立的選項Adpater
 *	@Memo 投票單元的陣列Item需用InternalThemeItem才可以做資料key-in
 */
public class InternalOptionQAAdapter extends BaseAdapter 
{
	private Context	context;				/**	@value 傳入的Context */
	private List<InternalThemeItem> 
							list;				/**	@value 儲存Data的List */	
	/**
	 * Scratch field that getView resets and reassigns on every call, so it carries nothing between
	 * calls.
	 */
	private ViewHolder viewHolder;			/**	@value Row的陣列 */
	public ImageLoader imageLoader;			/**	@value ImageLoader物件 */
	public IOACallBack onCallBack;			/**	@value 點選某一筆資料時的CallBack */
	
	/** 建構子 */
	public InternalOptionQAAdapter(Context _context, List<InternalThemeItem> _list)
	{
		this.context = _context;
		this.list = _list;
		// Built once here and reused for every row's photo.
		imageLoader=new ImageLoader(this.context.getApplicationContext());
	}//==== constructor InternalOptionQAAdapter() ====

	/** 取得Adapter的Function */
	public BaseAdapter getBaseAdapter() 
	{
	    return this;
	}//==== function getBaseAdapter() ====
	
	/** Adapter的內建Function. 取得Count數量*/
	@Override
    public int getCount() 
	{
        return this.list.size();
    }//==== function getCount() ====
	
	/** Adapter的內建Function. 取得Adapter Item的Data*/
    @Override
    public Object getItem(int position) 
    {
        return this.list.get(position);
    }//==== function getItem() ====
	
    /** Adapter的內建Function. 取得Item的 Id*/
    @Override
    public long getItemId(int position) 
    {
        return position;
    }//==== function getItemId() ====
    
	/**	Adapter的內建Function. Layout Binding*/
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		viewHolder=null;

		// Views, holder and watcher are created only for a new row, and a recycled row reuses its
		// holder from the tag, so the watcher follows whatever item the holder is later bound to.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.internal_theme_reply_row, null);
			viewHolder.nameTxt = (TextView)convertView.findViewById(R.id.ITN_Theme_Name);
			viewHolder.titleTxt = (TextView)convertView.findViewById(R.id.ITN_Theme_Title);
			viewHolder.wordTxt = (TextView)convertView.findViewById(R.id.ITN_Theme_Word);
			viewHolder.dateTxt = (TextView)convertView.findViewById(R.id.ITN_Theme_Date);
			viewHolder.reSentBtn = (ImageButton)convertView.findViewById(R.id.ITN_Theme_Sent);
			viewHolder.reMsg = (EditText)convertView.findViewById(R.id.ITN_Theme_Msg);
			viewHolder.photo = (ImageView)convertView.findViewById(R.id.ITN_Theme_Photo);

			
			convertView.setTag(viewHolder);
			viewHolder.reMsg.addTextChangedListener(new mTextWatcher(convertView, viewHolder));

		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final InternalThemeItem 
				item = this.list.get(position);
		
		if(item == null)
		{
			//Create Null...Do Nothing
		}
		else
		{
			this.imageLoader.DisplayImage(item.PhotoUrl, viewHolder.photo);
			viewHolder.nameTxt.setText(item.Name);
			viewHolder.titleTxt.setText(item.Title);
			viewHolder.wordTxt.setText(item.Txt1);
			viewHolder.dateTxt.setText(item.Txt2);
			// holder.item must point at the new item before setText below, because setText fires
			// the watcher, which would otherwise copy this item's text into the item the recycled
			// row last showed.
			viewHolder.item = item; //自定義的自己的Item Tag
			// SentWord is dereferenced, so it must not be null; an empty SentWord clears the box
			// so a recycled row does not keep another item's draft.
			if(!item.SentWord.equals("")) viewHolder.reMsg.setText(item.SentWord);
			else viewHolder.reMsg.setText("");

			// The listener is replaced on every bind, so the button sends the item now shown
			// rather than the one the row was first built for.
			viewHolder.reSentBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					onCallBack.onSentBack(item);
				}
			});
		}
		
		return convertView;
	}
	
	/**	Row各項目的設定 */
	static class ViewHolder
	{
		TextView nameTxt;			/**	@value 該篇的第幾篇數字 */
		TextView titleTxt;			/**	@value 該篇的否決/同意字樣 */
		TextView wordTxt;			/**	@value 該篇的內文訊息 */
		TextView dateTxt;			/**	@value 該篇的新增時間 */
		EditText reMsg;				/**	@value IF回覆內文時該回覆的內文訊息 */
		ImageButton reSentBtn;		/**	@value 回覆內文時的發送資料按鈕 */		
		ImageView photo; 			/**	@value 頭貼 */
		InternalThemeItem item;		/**	@value 自定義的TheItme (解決EditText的Adapter問題) */
	}//==== ViewHolder class ====	
	
	/**	EditText監控項目的設定 */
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
		        	// Skips changes made before the holder has been bound to any item.
		        	if(holder.item != null)
		        	{
		        		holder.item.SentWord = s.toString();
		        	}
		        }
	}//==== private class mTextWatcher ====

	//	Call Back Function...............................
	public interface IOACallBack 
	{
		/**
		 * Receives the item whose send button was pressed, with SentWord holding the text typed in
		 * its reply box.
		 */
		public void onSentBack(InternalThemeItem theme);
	}//==== interface IOACallBack ====
}
