package com.melvovan.Contact2.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.R;
import com.melvovan.datas.InternalOptionNoteItem;

import java.util.List;

/**
 *	投票選項的Adpater
 *	@Memo 投票單元的陣列Item需用InternalOptionNoteItem才可以做資料key-in
 */
public class InternalOptionNoteAdapter extends BaseAdapter 
{
	private Context	context;						/**	@value 傳入的Context */
	private List<InternalOptionNoteItem> 
							list;				/**	@value 儲存Data的List */	
	ViewHolder viewHolder = null;				/**	@value Row的物件設定 */
	/**
	 * May stay null. The click checks it at click time, so it can be assigned after rows exist.
	 */
	public IOACallBack onCallBack;				/**	@value 點選某一筆資料時的CallBack */

	/** 建構子 */
	public InternalOptionNoteAdapter(Context _context, List<InternalOptionNoteItem> _list)
	{
		this.context = _context;
		this.list = _list;
	}//==== constructor InternalOptionNoteAdapter() ====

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
		ViewHolder viewHolder;

		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.internal_optionnote_row, null);
			viewHolder.titleTxt = (TextView)convertView.findViewById(R.id.ITN_OptionRow_Title);
			viewHolder.noteTxt = (TextView)convertView.findViewById(R.id.ITN_OptionRow_Note);
			viewHolder.sentTicketBtn = (ImageButton)convertView.findViewById(R.id.ITN_OptionRow_SentTicket);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Bound on every getView, so a recycled row votes for the option it now shows.
			viewHolder.sentTicketBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
		        	if(onCallBack != null) { //若是需要回饋功能事件發生
		        		onCallBack.onItemClick(list.get(position));
		        	}
				}
			});
		
		final InternalOptionNoteItem 
			item = this.list.get(position);
		
		if(item == null)
		{
			//Create Null...Do Nothing
		}
		else
		{
			// Labels are 1-based: position 0 shows "选项1:" followed by the option text.
			viewHolder.titleTxt.setText("选项" + (position+1) + ":" + item.OPTION_TEXT);
			Log.v("AppDebug", "UserID:" + UserMstr.User.getUserID()+ " EntryID:" + item.ENTRY_ID);
			// Only the user whose ID equals ENTRY_ID sees the preset count, e.g. "3/5". Everyone
			// else sees only the current count, e.g. "3".
			if(UserMstr.User.getUserID().equals(item.ENTRY_ID))
				viewHolder.noteTxt.setText(item.COUNT+"/"+item.VOTE_COUNT+" (目前得票數/預設票數)");
			else
				viewHolder.noteTxt.setText(item.COUNT+" (目前得票數)");
			
			// Any USER_OPTION other than "0" hides the send button; "0" shows it, also on a
			// recycled row. USER_OPTION must not be null.
			if(!item.USER_OPTION.equals("0"))
				viewHolder.sentTicketBtn.setVisibility(View.GONE);
			else
				viewHolder.sentTicketBtn.setVisibility(View.VISIBLE);

			// Both branches set a colour, so a recycled row never keeps red from an earlier item.
			// VOTE must not be null.
			if(!item.VOTE.equals("0"))
				viewHolder.titleTxt.setTextColor(Color.RED);
			else
				viewHolder.titleTxt.setTextColor(this.context.getResources().getColor(R.color.zyo_brown_a));
		}
		
		return convertView;
	}
	
	/**	Row每個項目控制的設定 */
	static class ViewHolder
	{
		TextView titleTxt;			/**	@value 選項的 Title */
		TextView noteTxt;			/**	@value 該選項目前取得的Total Count數 */
		ImageButton sentTicketBtn;	/**	@value 投Ticket給該選項活動 */
	}//==== ViewHolder class ====	

	//	Call Back Function...............................
	public interface IOACallBack 
	{
		public void onItemClick(InternalOptionNoteItem item);
	}//==== interface IOACallBack ====
}
