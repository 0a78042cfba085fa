/*
 * Shows a paged list of items for review loaded through Get_School_ClassList, lets the user filter
 * it, and opens an item for checking. The last filters are kept in seachAry, and listCount counts
 * the rows received. That count is the offset of the next page, which the scroll listener requests
 * when the last row comes into view. isLoading allows one page request at a time, and clearList
 * swaps in a new adapter so replies from before a reset are recognised and ignored. Sending a
 * check restarts the list from offset zero with the saved filters.
 */
package com.melvovan.Contact2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovan.Contact2.Common.ComFun;
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.adapters.InternalThemeCheckAdapter;
import com.melvovan.datas.InternalThemeCheckItem;

import java.util.ArrayList;

import org.json.JSONArray;

public class SchoolCheckFragment extends BaseFragment
{
	/*view*/
	private View rootView;
	private ImageButton menuBtn;
	private ImageButton seachBtn;
	private ListView listView;
	private TextView titleTxt;
	/*obj*/
	private MainActivity main;
	private InternalThemeCheckAdapter adapter;
	//顯示位置
	private int listPosition = 0;
	//顯示筆數
	private int listCount = 0;
	//是否讀取中
	private boolean isLoading = false;
	/**
	 * Last detail fragment opened, kept so openCheckDetal can tell whether it is being removed.
	 */
	private InternalCheckNote_Fragment noteFragment;

	private ArrayList<InternalThemeCheckItem> list;

	/**
	 * Last filters, in the order now date, start date, status, name and offset. They are set on
	 * every request and read again for paging and after a check is sent.
	 */
	private String[] seachAry;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.internal_check_fragment, container, false);
			initRootView();
		}
		// Clearing isLoading lets the reload below run even if an earlier request never answered.
		// Every creation restarts the list from offset zero.
		isLoading = false;
		initListView();
		ViewGroup group = (ViewGroup) rootView.getParent();
		if (group != null)
			group.removeView(rootView);
		main = (MainActivity) getActivity();
		return rootView;
	}
	/*初始設定*/
	private void initRootView()
	{
		menuBtn = (ImageButton) rootView.findViewById(R.id.ITN_ThemeCheck_Menu);
		seachBtn = (ImageButton) rootView.findViewById(R.id.ITN_ThemeCheck_Seach);
		listView = (ListView) rootView.findViewById(R.id.ITN_ThemeCheck_List);
		titleTxt = (TextView) rootView.findViewById(R.id.ITN_ThemeCheck_Title);
		titleTxt.setText("讯息审查");

		seachBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				seleteOpenType();
			}
		});
		menuBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				main.OpenMenu();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// listPosition holds the count of rows up to the last visible one; creatListView
				// scrolls back to it after swapping adapters.
				listPosition = firstVisibleItem + visibleItemCount;
				// When the last row is visible, the next page is requested from offset listCount,
				// and isLoading drops repeat calls while it is pending. A total of 0 is skipped so
				// an empty list does not fetch.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0)
				{
					getInternalCheckList(seachAry[0],seachAry[1],seachAry[2],seachAry[3],String.valueOf(listCount));
				}
			}
		});
	}
	/*抓取清單*/
	private void getInternalCheckList(String _nowTime, String _subTime, String _status, String _name, String _dataNum)
	{
		if (!isLoading)
		{
			isLoading = true;
			seachAry = new String[] { _nowTime, _subTime, _status, _name, _dataNum };
			// The blocking dialog appears only for the first page; later pages load without it.
			if (listCount == 0)
			{
				showLoadingDiaLog(getActivity(), "资料读取中...");
			}
			// Captures the adapter current at request time. Only clearList replaces that field,
			// since each page builds its own adapter.
			final InternalThemeCheckAdapter asked = adapter;
			WebService.Get_School_ClassList(null, UserMstr.User.getUserID(), UserMstr.User.getSchool_No(), _subTime, _nowTime, _status, UserMstr.User.getIdentity(), _name, _dataNum, new WebService.WebCallback()
			{
				@Override
				public void CompleteCallback(String id, Object obj)
				{
					// The list started again (new filters or a new view) since this was asked.
					if (asked != adapter)
						return;
					cancleDiaLog();
					isLoading = false;
					if (obj == null)
					{
						// An empty first page shows a toast; an empty later page shows nothing.
						if (listCount == 0)
							DisplayToast("查无资料");
						return;
					}
					JSONArray json = (JSONArray) obj;
					creatListView(json);
				}
			});
		}
	}
	/*設定初始LISTVIEW*/
	private void initListView()
	{
		if (list == null)
		{
			list = new ArrayList<InternalThemeCheckItem>();
		}
		clearList();
		String nowDate = ComFun.GetNowDate();
		// The initial filter runs from GetSubDate(-90) to GetNowDate with status "-1", no name and
		// offset 0.
		String subDate = ComFun.GetSubDate(-90);
		getInternalCheckList(nowDate, subDate, "-1", "",  "0");
	}
	/*清空LISTVIEW*/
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
		listView.setAdapter(null);
		listCount = 0;
		listPosition = 0;
		if (getActivity() != null)
		{
			// This new adapter object is what marks older pending replies as stale. It is skipped
			// when the fragment has no activity.
			adapter = new InternalThemeCheckAdapter(getActivity(), list);
		}
	}
	/*製作LISTVIEW*/
	private void creatListView(JSONArray json)
	{
		for (int i = 0; i < json.length(); i++)
		{
			InternalThemeCheckItem item = new InternalThemeCheckItem();
			String getDate = ComFun.DspDate(json.optJSONObject(i).optString("ENTRY_DATE"), "yyyyMMdd", "yyyy/MM/dd");
			String getTime = ComFun.DspDate(json.optJSONObject(i).optString("ENTRY_TIME"), "HHmmss", "HH:mm");
			item.Name = json.optJSONObject(i).optString("USER_NAME");
			item.ThemeID = json.optJSONObject(i).optString("C_KEY");
			item.Title = json.optJSONObject(i).optString("TITLE");
			item.Time = getTime;
			item.Date = getDate;
			item.PhotoUrl = json.optJSONObject(i).optString("USER_PHOTO");
			item.ReCheck = json.optJSONObject(i).optString("CHECK_REMK2");
			// CHECK_REMK2 takes priority, and CHECK_REMK1 is used only when CHECK_REMK2 is empty.
			if (item.ReCheck.equals(""))
				item.ReCheck = json.optJSONObject(i).optString("CHECK_REMK1");
			item.Note = json.optJSONObject(i).optString("NOTE");
			item.CheckType = json.optJSONObject(i).optString("STATUS");
			item.CHECK_FLAG2 =json.optJSONObject(i).optString("CHECK_FLAG2");
			item.CHECK_FLAG1 = json.optJSONObject(i).optString("CHECK_FLAG1");
			item.IsChecked = item.CheckType;
			// A STATUS of 1 with CHECK_FLAG1 still 0 is shown as unchecked, so both CheckType and
			// IsChecked become 0.
			if (item.CHECK_FLAG1.equals("0") && item.CheckType.equals("1"))
			{
				item.CheckType = "0";
				item.IsChecked = "0";
			}
			list.add(item);
			listCount++;
		}
		// Each page builds a new adapter over the whole accumulated list, and a new adapter starts
		// at the top, so setSelection returns to listPosition afterwards.
		InternalThemeCheckAdapter pageAdapter = new InternalThemeCheckAdapter(getActivity(), list);
		pageAdapter.onCallBack = new InternalThemeCheckAdapter.ITCACallback()
		{
			@Override
			public void onDelete(InternalThemeCheckItem item)
			{
				
			}
			@Override
			public void onClick(InternalThemeCheckItem item)
			{
				openCheckDetal(item);
			}
		};
		pageAdapter.notifyDataSetChanged();
		listView.setAdapter(pageAdapter);
		listView.setSelection(listPosition);
	}
	/*篩選*/
	private void seleteOpenType()
	{
		InternalCheckSeachFragment checkSeachFragment = new InternalCheckSeachFragment();
		checkSeachFragment.seachType = 0;
		checkSeachFragment.onCallBack = new InternalCheckSeachFragment.ICSCallback()
		{
			@Override
			public void onSentClick(String nowTime, String subTime, String checkType, String name, String dateNum)
			{
				clearList();
				// the pending page, if any, is dropped when it answers
				isLoading = false;
				getInternalCheckList(nowTime, subTime, checkType, name, "0");
			}
		};
		main.OpenBottom(checkSeachFragment);
	}
	/*開啟詳細資料*/
	private void openCheckDetal(InternalThemeCheckItem item)
	{
		if(noteFragment!=null)
		{
			// isLoading also stops a second detail from opening. If the last detail is being
			// removed, the flag is released so a new one can open.
			if(noteFragment.isRemoving())
			{
				isLoading = false;
			}
		}
		if(!isLoading)
		{
			isLoading = true;
			noteFragment = new InternalCheckNote_Fragment();
			noteFragment.InitItem = item;
			noteFragment.SentType = "School";
			noteFragment.onCallBack = new InternalCheckNote_Fragment.ICNCallBack()
			{
				@Override
				public void onCheckSent()
				{
					// After a check is sent, the list restarts from offset 0 with the saved
					// filters.
					isLoading = false;
					clearList();
					getInternalCheckList(seachAry[0],seachAry[1],seachAry[2],seachAry[3],"0");
				}
			};
			main.OpenBottom(noteFragment);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Dismisses any loading dialog still open if the fragment is destroyed during a request.
		cancleDiaLog();
	}
}
