/*
 * Lists photos, each with an editable caption and a delete button, and binds every row to an
 * InternalPhotoNoteItem from the caller's list. The caption is stored in the bound item's NOTE by
 * a watcher that reads the holder's item field. On every bind, getView sets that field and the
 * item's POSITION. Delete only reports the item to photoCallback when one is set, and the adapter
 * itself never removes anything from the list. Images are loaded through an ImageLoader created
 * and configured in the constructor.
 */
package com.melvovan.Contact2.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.melvovan.Contact2.R;
import com.melvovan.datas.InternalPhotoNoteItem;

import java.util.ArrayList;

/**
 * 	多相片功能批註功能
 *	含刪除功能
 */

public class InternalPhotoNoteAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<InternalPhotoNoteItem> list;
	public  ImageLoader imageLoader;
	private Bitmap[] saveBitmap; /** 图档暂存 **/
	public PhotoCallBack photoCallback;
	
	/** 建構式 **/
	public InternalPhotoNoteAdapter(Context _context,ArrayList<InternalPhotoNoteItem> _list)
	{
		context = _context;
		list = _list;
		Log.e("AppDebug", "context:" + this.context);
		imageLoader=new ImageLoader(context.getApplicationContext());
		
		saveBitmap = new Bitmap[list.size()];
		
		imageLoader.setImagWidth = 200;
		imageLoader.setImagHeight = 200;
		imageLoader.compreeNum = 30;
	}
	
	/** Adapter內建Function. 取得Item的長度**/
	@Override
	public int getCount() {
		return list.size();
	}
	
	/** Adapter內建Function. 取得Item的座標**/
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	
	/** Adapter內建Function. 取得Item的Id**/
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/** Adapter內建Function. 綁定layout**/
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		final ViewHolder holder;
		
		// Only a new row inflates views and attaches a watcher; recycled rows reuse their holder,
		// so the watcher follows holder.item instead of a fixed item.
		if(convertView==null)
		{
			holder = new ViewHolder();
	        convertView=LayoutInflater.from(context).inflate(R.layout.internal_photoinsert_row ,null);
	        holder.mTitleImg=(ImageView)convertView.findViewById(R.id.internal_photoInsert_row_img_title);
	        holder.deleteBtn=(ImageButton)convertView.findViewById(R.id.Photo_Delete);
			holder.editText = (EditText)convertView.findViewById(R.id.internal_photoitem_row_etxt_title);
			holder.editText.addTextChangedListener(new mTextWatcher(convertView, holder));
	           
			// A fresh row starts with no bitmap until the loader fills it.
			holder.mTitleImg.setImageBitmap(null);
			convertView.setTag(holder);
		}
		else holder =(ViewHolder)convertView.getTag();

		final InternalPhotoNoteItem item = list.get(position);
		if(item != null)
		{
			// holder.item is set before setText below, because setText fires the watcher, which
			// writes into holder.item; otherwise a recycled row would copy this caption into the
			// item it showed before.
			holder.item = item; //自定義的自己的Item Tag
			// POSITION is rewritten on each bind, so it holds the item's place as of its latest
			// display, e.g. 2 for the third row.
			holder.item.POSITION = position;

			//載入圖片
			//=================================================================================
			imageLoader.DisplayImage(item.IMAGE_URL, holder.mTitleImg);
			
			//載入編輯框說明
			if(!item.NOTE.equals("") && !item.NOTE.equals("null")) holder.editText.setText(item.NOTE);
			else holder.editText.setText("");
			
			//按下刪除按鈕
			//====================================================================================
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
		        	// The listener is replaced on each bind so it reports the item now shown, and
		        	// with no photoCallback set a tap does nothing.
		        	if(photoCallback != null) //若是需要回饋功能事件發生
		        		photoCallback.onDelete(list.get(position));
				}
			});
		}
		
		return convertView;
	}
	
	/**	各個項目控制的設定 */
	static class ViewHolder
	{
		ImageButton deleteBtn;		//刪除鈕
        ImageView mTitleImg;  	    //圖片
        EditText editText;			//編輯框說明
        InternalPhotoNoteItem item;	/**	@value 自定義的TheItme (解決EditText的Adapter問題) */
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
		        	// Ignores edits made before the row is first bound.
		        	if(holder.item != null)
		        	{
		        		holder.item.NOTE = s.toString();
		        	}

				}
	}//==== private class mTextWatcher ====
	
	
	//CallBack相關的code塞到最後...... 
	//=========================================================================================
	public interface PhotoCallBack 
	{
		/**
		 * Called with the row's item when its delete button is tapped; the adapter does not remove
		 * the item itself.
		 */
		public void onDelete(InternalPhotoNoteItem item);
	}
	//=========================================================================================
}
