/*
 * Backs a list of editable vote options, where each row shows an option number, a title box, a
 * ticket box and a delete button bound to an InternalOptionCreatItem. The constructor keeps the
 * caller's list reference, so edits and deletions change the caller's list directly. Typed text
 * flows back into the items through text watchers. Each watcher finds its item through the tag on
 * its edit box, and getView refreshes that tag on every bind. Deleting removes the matching item,
 * renumbers the rest as "1.", "2." and so on, and redraws the list.
 */
package com.melvovan.Contact2.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvovan.Contact2.R;
import com.melvovan.datas.InternalOptionCreatItem;

import java.util.List;

/**
 *	投票建立的選項Adpater
 *	@Memo 投票單元的陣列Item需用InternalOptionCreatItem才可以做資料key-in
 *			   -記錄資料；處理選項新增移除造成該列表資料位置順序變更資料對應問題
 */
public class InternalOptionCreatAdapter extends BaseAdapter 
{
	private Context	context;				/**	@value 傳入的Context */
	private List<InternalOptionCreatItem> 
							list;				/**	@value 儲存Data的List */	
	
	/** 建構子 */
	public InternalOptionCreatAdapter(Context _context, List<InternalOptionCreatItem> _list)
	{
		this.context = _context;
		this.list = _list;
	}//==== constructor InternalOptionCreatAdapter() ====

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
        // Ids are plain positions, so an option's id changes when an earlier option is deleted.
        return position;
    }//==== function getItemId() ====
    
	/**	編輯框的TouchEvent. 觸碰時不讓父層攔截捲動 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// While a finger is on an edit box, the parent is told not to intercept, so dragging
			// inside the box does not scroll the list; the title box gets the same handling below.
			if(v.getId() == R.id.ITN_OptionCreatRow_Ticket)
			{
				// Disallow the touch request for parent scroll on touch of child view
				v.getParent().requestDisallowInterceptTouchEvent(true);
				
				// ACTION_MASK strips the pointer index bits before comparing, and on ACTION_UP the
				// parent may intercept again, so the list scrolls normally after the box is
				// released.
				switch (event.getAction() & MotionEvent.ACTION_MASK) 
				{
				case MotionEvent.ACTION_UP:
					// Allow the touch request for parent scroll on touch of child view
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
			}
			
			if(v.getId() == R.id.ITN_OptionCreatRow_Title)
			{
				// Disallow the touch request for parent scroll on touch of child view
				v.getParent().requestDisallowInterceptTouchEvent(true);
				
				switch (event.getAction() & MotionEvent.ACTION_MASK) 
				{
				case MotionEvent.ACTION_UP:
					// Allow the touch request for parent scroll on touch of child view
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
			}
			// Returning false leaves the event unconsumed, so the edit box still handles it for
			// focus and cursor placement.
			return false;
		}	
	};//==== OnTouchListener onTouchListener ====
	
	/**	Adapter的內建Function. Layout Binding*/
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		final ViewHolder holder;
		// Views and listeners are created only for a new row, so none of them may capture
		// position, which changes each time the row is reused.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.internal_optioncreatmain_row, null);
			holder.no=(TextView)convertView.findViewById(R.id.ITN_OptionCreatRow_No);
			holder.titleTxt = (EditText)convertView.findViewById(R.id.ITN_OptionCreatRow_Title);
			holder.ticketTxt = (EditText)convertView.findViewById(R.id.ITN_OptionCreatRow_Ticket);

			// Each watcher keeps the row view and a mode string, then looks up its box by id and
			// writes into whatever item that box is tagged with.
			holder.titleTxt.addTextChangedListener(new mTextWatcher(convertView, "title"));
			holder.ticketTxt.addTextChangedListener(new mTextWatcher(convertView, "ticket"));
			holder.btn_del = (ImageButton)convertView.findViewById(R.id.imageButton1);
			holder.btn_del.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					//找到No與該列相同的資料後直接remove該列資訊
					int i = 0;
					// The listener is built once per row view, so it finds its item by comparing
					// the row's shown number text with each item's _No instead of using a
					// position.
					for ( i = 0; i < list.size(); i++)
					{
						InternalOptionCreatItem option = list.get(i);
						if (option._No.equals(holder.no.getText().toString()))
							break;
					}
					list.remove(i);
					
					//重新設定選項編號
					for(i = 0; i < list.size(); i++)
					{
						InternalOptionCreatItem option = list.get(i);
						// Example: with "1.", "2.", "3.", deleting "2." leaves "1.", "3.", which
						// this loop rewrites to "1.", "2."; the trailing dot matters because
						// deletion matches on the shown text.
						option._No = Integer.toString(i+1) + ".";
					}
					
					// Rebinds the visible rows so the new numbering and the shifted contents
					// appear.
					notifyDataSetChanged();
				}
			});		
			holder.titleTxt.setOnTouchListener(this.onTouchListener);
			holder.ticketTxt.setOnTouchListener(this.onTouchListener);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final InternalOptionCreatItem 
				item = list.get(position);
		if(item == null)
		{
			//Create Null...Do Nothing
		}
		else
		{
			// Defaults are written back into the item itself, so a new option starts with an empty
			// title and a ticket value of "1".
			if(item._Title == null) item._Title = "";
			if(item._Ticket == null) item._Ticket = "1";

			// Tags must be set before setText: setText fires afterTextChanged, which writes into
			// the tagged item, so setting tags later would copy this item's text into the item the
			// recycled row showed before.
			holder.titleTxt.setTag(item);
			holder.ticketTxt.setTag(item);
			holder.titleTxt.setText(item._Title);
			holder.ticketTxt.setText(item._Ticket);
			holder.no.setText(item._No);
		}
		return convertView;
	}
	
	/**	EditText監控項目的設定. 辨識是那個選項的EditItem做內容的監控 */
	private class mTextWatcher implements TextWatcher 
	{
				private View view;
				private String mode;
				
				/** 建構子 */
		        public mTextWatcher(View view, String mode)
		        {
		                this.view = view;
		                this.mode = mode;
		        }
		        
		        /** 使用者修改資料時 */
		        @Override
		        public void beforeTextChanged(CharSequence s, int start,
		                        int count, int after) {  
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
		        	// Mode is only ever "title" or "ticket", as passed in getView, and any other
		        	// value records nothing.
		        	if(this.mode.equals("title")) { //如果是Title資料的改變.則記錄
		        		EditText editTxt = (EditText)view.findViewById(R.id.ITN_OptionCreatRow_Title);
		        		InternalOptionCreatItem item = (InternalOptionCreatItem)editTxt.getTag();
		        		item._Title= s.toString();
		        	}
		        	else if(this.mode.equals("ticket")) { //如果是Ticket資料的改變.則記錄
		        		EditText editTxt = (EditText)view.findViewById(R.id.ITN_OptionCreatRow_Ticket);
		        		InternalOptionCreatItem item = (InternalOptionCreatItem)editTxt.getTag();
		        		item._Ticket= s.toString();
		        	}
		        }
	}//==== class mTextWatcher ====		
	
	/**	選項設定的單元 */
	static class ViewHolder
	{
		TextView no;				/**選項No(從1開始)*/
		EditText titleTxt;			/**	@value 選項的Title Control */
		EditText ticketTxt;			/**	@value 該選項的Ticket Control */
		ImageButton btn_del;		/** @delete 選項的刪除鈕 */
	}//==== ViewHolder class ====	
}
