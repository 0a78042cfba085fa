/*
 * Shows a paged list of items awaiting review, fetched from the web service, and reloads it when
 * the filters change or a review screen closes. Every request goes through getInternalCheckList,
 * which records the filters in seachAry, uses isLoading as a guard, and hands the JSON rows to
 * creatListView, which appends them to the shared list and adapter. Scrolling to the last row asks
 * for the next page, using listCount as the offset. clearList must run before any restart: it
 * empties the list and swaps in a new adapter, and any answer tied to the old adapter is then
 * dropped.
 */
package com.melvovan.Contact2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.melvovan.Contact2.Common.ComFun;
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.adapters.InternalThemeCheckAdapter;
import com.melvovan.datas.InternalThemeCheckItem;

import java.util.ArrayList;

import org.json.JSONArray;

public class InternalCheckFragment extends BaseFragment {
	/**
	 * Inflated once and reused when the view is recreated; onCreateView detaches it from any
	 * earlier parent before returning it.
	 */
	private View rootView;
	
	private ImageButton menuBtn;
	private ImageButton seachBtn;
	private ListView listView;
	
	/**
	 * Set in onScroll to the first visible index plus the visible count, and passed to
	 * setSelection after a page is appended; e.g. rows 10 to 14 visible out of 15 gives 15, so row
	 * 15, the first new row, is scrolled to the top.
	 */
	private int listPosition = 0;//scroll bottom listView position
	/**
	 * Rows appended since the last clearList; used as the next page offset, and the loading dialog
	 * and the empty-result toast appear only while it is 0.
	 */
	private int listCount = 0;
	
	private MainActivity main;
	private ArrayList<InternalThemeCheckItem> list;
	private InternalThemeCheckAdapter adapter;
	/**
	 * Set while a list request is pending and also while a review screen opened by openCheckDetal
	 * is showing, so scroll-triggered loads wait until it closes.
	 */
	private boolean isLoading = false;
	/**
	 * Filters of the latest call in the order end date, start date, status, name, offset; the
	 * first four are reused for paging and for reloading after a review.
	 */
	private String[] seachAry;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) 
		{
			rootView = inflater.inflate(R.layout.internal_check_fragment, container, false);
			initRootView();
		}
		// Clearing the flag here lets the initial load run even if a request was still pending
		// when the old view went away; that request's answer is then dropped.
		isLoading = false;
		initListView();
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
		{
			parent.removeView(rootView);
		}
		
		main = (MainActivity)this.getActivity();
		return rootView;
	}
	private void initRootView()
	{
		menuBtn = (ImageButton) rootView.findViewById(R.id.ITN_ThemeCheck_Menu);
		seachBtn = (ImageButton) rootView.findViewById(R.id.ITN_ThemeCheck_Seach);
		listView = (ListView) rootView.findViewById(R.id.ITN_ThemeCheck_List);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listPosition = firstVisibleItem + visibleItemCount;
				// This fires on every scroll callback while the last row is visible, so isLoading
				// keeps the repeats to one request; a totalItemCount of 0 is not treated as the
				// bottom.
				if ( (firstVisibleItem + visibleItemCount == totalItemCount) && 
						(totalItemCount != 0))//到底了
				{
					getInternalCheckList(seachAry[0], seachAry[1], 
							seachAry[2], seachAry[3], String.valueOf(listCount));
				}
			}
		});
		seachBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				seleteOpenType();
			}
		});
		menuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main.OpenMenu();
			}
		});
	}
	private void initListView()
	{
		if (list == null) 
		{
			list = new ArrayList<InternalThemeCheckItem>();
		}
		
		// Resets the counters and makes a fresh adapter before the default query, so a reused list
		// also starts again from offset 0.
		clearList();
		//init 0-90
		String nowDate = ComFun.GetNowDate();
		String subDate = ComFun.GetSubDate(-90);
		getInternalCheckList(nowDate, subDate, "-1", "", "0");
	}
	
	private void clearList()
	{
		if (adapter != null) 
		{
			adapter.imageLoader.clearCache();
			adapter.notifyDataSetChanged();
		}
		if (list != null) 
		{
			list.clear();
		}
		// The ListView has no adapter until creatListView attaches the new one.
		listView.setAdapter(null);
		listCount = 0;
		listPosition = 0;
		if (getActivity() != null) 
		{
			// A new adapter instance on the same list makes the identity check in
			// getInternalCheckList discard answers to requests made before this reset; when the
			// fragment has no activity, the old adapter stays in place.
			adapter = new InternalThemeCheckAdapter(getActivity(), list);
		}
	}
	/**
	 * 从网络读取审核列表
	 */
	private void getInternalCheckList(String _nowTime, String _subTime, 
			String _status, String _name, String _dataNum)
	{
		// Stored before the isLoading check, so a call refused because a request is pending still
		// replaces the filters that are reused later.
		seachAry = new String[] { _nowTime, _subTime, _status, _name , _dataNum};
		if (!isLoading) 
		{
			isLoading = true;
			if (listCount == 0) 
			{
				showLoadingDiaLog(getActivity(), "资料读取中...");
			}
			// Captures the adapter current when the request is made; it is compared with the field
			// when the answer arrives.
			final InternalThemeCheckAdapter asked = adapter;
			// The service gets the start date (_subTime) before the end date (_nowTime), the
			// reverse of this method's parameter order.
			WebService.Get_Internal_CheckList(null, UserMstr.User.getUserID(), 
					UserMstr.User.getSchool_No(), 
					_subTime, _nowTime, _status, 
					UserMstr.User.getIdentity(), _name, _dataNum, new WebService.WebCallback() {
				@Override
				public void CompleteCallback(String id, Object obj) {
					// The list started again (new filters or a new view) since this was asked.
					if (asked != adapter)
						return;
					cancleDiaLog();
					isLoading = false;
					// A null result ends paging quietly; the toast appears only when the list is
					// still empty.
					if (obj == null) 
					{
						if (listCount == 0) 
						{
							DisplayToast("查无资料");
						}
						return;
					}
					JSONArray json = (JSONArray)obj;
					creatListView(json);
				}
			});
		}
	}
	private void creatListView(JSONArray json)
	{
		for (int i = 0; i < json.length(); i++)
		{
			InternalThemeCheckItem item = new InternalThemeCheckItem();
			String getDate = ComFun.DspDate(
					json.optJSONObject(i).optString("ENTRY_DATE"), "yyyyMMdd", "yyyy/MM/dd");
			// Times arrive as HHmmss and are shown as HH:mm, e.g. 134502 becomes 13:45.
			String getTime = ComFun.DspDate(
					json.optJSONObject(i).optString("ENTRY_TIME"), "HHmmss", "HH:mm");
			item.Name = json.optJSONObject(i).optString("USER_NAME");
			item.ThemeID = json.optJSONObject(i).optString("C_KEY");
			item.Title = json.optJSONObject(i).optString("TITLE");
			item.Date = getDate;
			item.Time = getTime;
			item.ReCheck = json.optJSONObject(i).optString("CHECK_REMK2");
			if (item.ReCheck.equals("")) //Use First Remk
			{
				item.ReCheck = json.optJSONObject(i).optString("CHECK_REMK1");	
			}
			item.Note = json.optJSONObject(i).optString("NOTE");
			item.CheckType = json.optJSONObject(i).optString("STATUS");
			item.PhotoUrl = json.optJSONObject(i).optString("USER_PHOTO");
			item.CHECK_FLAG2 = json.optJSONObject(i).optString("CHECK_FLAG2");
			item.CHECK_FLAG1 = json.optJSONObject(i).optString("CHECK_FLAG1");
			item.IsChecked = item.CheckType;
			//State A Different
			if (item.CHECK_FLAG1.equals("0") && 
					item.CheckType.equals("1"))	
			{
				// A row with status "1" but CHECK_FLAG1 "0" is shown as status "0", in both
				// CheckType and IsChecked.
				item.CheckType = "0";
				item.IsChecked = "0";
			}
			list.add(item);
			listCount++;
		}
		// Replaced on every page; a click on a row opens its review screen.
		adapter.onCallBack = new InternalThemeCheckAdapter.ITCACallback() {
			@Override
			public void onDelete(InternalThemeCheckItem item) {
				
			}
			@Override
			public void onClick(InternalThemeCheckItem item) {
				openCheckDetal(item);
			}
		};
		adapter.notifyDataSetChanged();
		// Attached again each time because clearList set the ListView's adapter to null.
		listView.setAdapter(adapter);
		listView.setSelection(listPosition);
	}
	//选择查询条件
	private void seleteOpenType()
	{
		InternalCheckSeachFragment checkSeachFragment = new InternalCheckSeachFragment();
		checkSeachFragment.seachType = 0;
		// The dateNum passed in is not used.
		checkSeachFragment.onCallBack = new InternalCheckSeachFragment.ICSCallback() {
			@Override
			public void onSentClick(String nowTime, String subTime, String checkType, String name, String dateNum) {
				// New filters restart from offset 0 on an empty list; the pending page, if any, is
				// dropped when it answers.
				clearList();
				isLoading = false;
				getInternalCheckList(nowTime, subTime, checkType, name, "0");
			}
		};
		main.OpenBottom(checkSeachFragment);
	}
	private void openCheckDetal(InternalThemeCheckItem item)
	{
		// isLoading stays true while the review screen is open and is reset only by onCheckSent,
		// which the review fragment calls when destroyed, so further taps open nothing in the
		// meantime.
		if (!isLoading) 
		{
			isLoading = true;
			final InternalCheckNote_Fragment noteFragment = new InternalCheckNote_Fragment();
			noteFragment.InitItem = item;
			noteFragment.onCallBack = new InternalCheckNote_Fragment.ICNCallBack() {
				@Override
				public void onCheckSent() {
					// Reloads from offset 0 with the last filters, whether or not a review was
					// actually saved.
					clearList();
					isLoading = false;
					getInternalCheckList(seachAry[0], seachAry[1], seachAry[2], seachAry[3], "0");
				}
			};
			main.OpenBottom(noteFragment);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("AppLog", "InternalCheckFragment is destory");
		// Closes any loading dialog that is still showing.
		cancleDiaLog();
	}
}
