/*
 * Shows a paged list of internal messages fetched through WebService.Get_Internal_ViewList,
 * starting with today back to 90 days before and appending another page each time the list is
 * scrolled to its end. The query's parameters are kept in saveLoadData, so paging, creating a
 * theme and returning from a theme all repeat the same filters. isLoading keeps requests from
 * overlapping, and comparing the adapter against the one captured at request time drops answers
 * for a list that was cleared since. The search, create and theme fragments open through
 * main.OpenBottom and report back by callbacks that clear the list and restart at offset "0".
 */
package com.melvovan.Contact2;

import android.os.Bundle;
import android.os.Handler;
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
import com.melvovan.Contact2.adapters.InternalMainAdapters;
import com.melvovan.datas.InternalMainItem;

import java.util.ArrayList;

import org.json.JSONArray;

public class InternalMainFragment extends BaseFragment implements View.OnClickListener {
	private View mView;

	private ImageButton mMenuBtn, mSeachBtn, mNewBtn;
	private ListView mListView;
	/**
	 * Shared with every adapter made in clearList and emptied in place, so a new adapter and the
	 * pages appended later work on the same list object.
	 */
	private ArrayList<InternalMainItem> itemList = new ArrayList<InternalMainItem>();
	private InternalMainAdapters adapter;
	private MainActivity main;
	/**
	 * Last query as now date, start date, type, name, theme, offset; updateData and the callbacks
	 * read it back to repeat the query.
	 */
	private String[] saveLoadData;

	/**
	 * True from sending a request until its answer is handled; clickTheme also holds it while a
	 * theme page is open, until that page's onBack.
	 */
	private boolean isLoading = false;
	/**
	 * Rows appended since the last clearList, sent as the next page's offset: after pages of 20
	 * and 20 rows the next request asks for "40".
	 */
	private int dataCount = 0;
	/**
	 * Index just past the last visible row, restored after each page because setAdapter scrolls
	 * the list back to the top.
	 */
	private int listPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired once; on later calls it is reused and detached from its
		// old parent before being returned.
		if (mView == null) {
			mView = inflater.inflate(R.layout.internal_mainlist_fragment,
					container, false);
			initRootView();
		}
		// A reused view may still hold a stale flag; it is cleared and the list emptied so the
		// delayed first load 500 ms later is not dropped.
		isLoading = false;
		mListView.setAdapter(null);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initListView();
			}
		}, 500);

		ViewGroup parent = (ViewGroup) mView.getParent();
		main = (MainActivity) this.getActivity();
		main.CloseMenu();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;

	}

	public void initRootView() {

		mMenuBtn = (ImageButton) mView.findViewById(R.id.IM_Main_Menu_Btn);
		mListView = (ListView) mView.findViewById(R.id.IM_mainlist_listview);
		mSeachBtn = (ImageButton) mView.findViewById(R.id.IM_Main_Seach_Btn);
		mNewBtn = (ImageButton) mView.findViewById(R.id.IM_Main_New_Btn);

		mSeachBtn.setOnClickListener(this);
		mMenuBtn.setOnClickListener(this);
		mNewBtn.setOnClickListener(this);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Bottom reached on a non-empty list asks for the next page; repeats while a page
				// is loading are dropped by getInternalMsg.
				listPosition = firstVisibleItem + visibleItemCount;
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& totalItemCount != 0) {
					updateData();
				}

			}
		});

		// The new button only appears when the permission list's entry at index 1 is true; a null
		// list hides it.
		if (UserMstr.User.getInternalPermission() != null
				&& UserMstr.User.getInternalPermission().get(1)) {
			mNewBtn.setVisibility(View.VISIBLE);
			mNewBtn.setEnabled(true);
		} else {
			mNewBtn.setVisibility(View.GONE);
			mNewBtn.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {

		MainActivity mainActivity = (MainActivity) this.getActivity();
		switch (v.getId()) {

		case R.id.IM_Main_Menu_Btn:
			mainActivity.OpenMenu();
			break;

		case R.id.IM_Main_Seach_Btn:

			InternalMainSeachFragment seachFragment = new InternalMainSeachFragment();
			seachFragment.onCallBack = new InternalMainSeachFragment.ITNMSCallBack() {
				@Override
				public void onSeachCallBack(String _time1, String _time2,
						String _type, String _name, String _theme) {
					clearList();
					// the pending page, if any, is dropped when it answers
					isLoading = false;
					// The end date goes first because getInternalMsg takes the newer date before
					// the older one.
					getInternalMsg(_time2, _time1, _type, _name, _theme, "0");
				}
			};
			main.OpenBottom(seachFragment);
			break;

		case R.id.IM_Main_New_Btn:

			InternalThemeCreatFragment creatFragment = new InternalThemeCreatFragment();
			creatFragment.onCallBack = new SchoolMsgCreatFragment.ITNMCallBack() {
				@Override
				public void onCreatCallBack() {
					clearList();
					// After a theme is created the list restarts from offset "0" with the filters
					// last used.
					getInternalMsg(saveLoadData[0], saveLoadData[1],
							saveLoadData[2], saveLoadData[3], saveLoadData[4],
							"0");
				}
			};
			main.OpenBottom(creatFragment);

			break;

		default:
			break;
		}
		getActivity().overridePendingTransition(R.anim.in_from_bottom,
				android.R.anim.fade_out);
	}

	/**
	 * Default query: type "-1" with empty name and theme, dates from ComFun for today and 90 days
	 * earlier.
	 */
	private void initListView() {
		String nowDate = ComFun.GetNowDate();
		String subDate = ComFun.GetSubDate(-90);

		clearList();

		getInternalMsg(nowDate, subDate, "-1", "", "", "0");

	}

	/**
	 * The new adapter made here is what makes a pending answer stale, since it no longer matches
	 * the one captured in getInternalMsg.
	 */
	private void clearList() {

		if (adapter != null) {
			adapter.imageLoader.clearCache();
			adapter.notifyDataSetChanged();
		}
		if (itemList != null) {
			itemList.clear();
		}

		mListView.setAdapter(null);

		dataCount = 0;
		if (getActivity() != null) {
			adapter = new InternalMainAdapters(getActivity(), itemList);
		}
	}

	/**
	 * _loadnum is the row offset as text. "0" marks a first page, and only a first page shows the
	 * loading dialog and the "no data" toast. Calls made while a load is running are dropped; an
	 * answer for a list that has been cleared since is dropped too.
	 */
	public void getInternalMsg(String _nowTime, String _subTime, String _type,
			String _name, String _theme, final String _loadnum) {

		if (!isLoading) {

			isLoading = true;
			if (_loadnum.equals("0")) {
				showLoadingDiaLog(getActivity(), "读取资料中...");
			}
			// Saved before the request so updateData can read the same filters and a fresh offset.
			saveLoadData = new String[] { _nowTime, _subTime, _type, _name,
					_theme, _loadnum };
			final InternalMainAdapters asked = adapter;

			// WebService takes the older date before the newer one, the reverse of this method's
			// own order.
			WebService.Get_Internal_ViewList(null, UserMstr.User.getUserID(),
					UserMstr.User.getIdentity(), _subTime, _nowTime, _type,
					_name, _theme, _loadnum, new WebService.WebCallback() {
						@Override
						public void CompleteCallback(String id, Object obj) {
							// The page has been left (onDestroy dropped the adapter), or the list
							// started again (a new search) since this was asked.
							if (adapter == null || adapter != asked)
								return;
							cancleDiaLog();
							isLoading = false;
							// A null answer ends the load like any other, so scrolling may ask
							// again; only a first page reports that nothing was found.
							if (obj == null) {
								if (_loadnum.equals("0")) {
									DisplayToast("查无资料");
								}
							} else {
								JSONArray json = (JSONArray) obj;
								saveItemToList(json);
								// Each page sets the click handler again on the same adapter; taps
								// open the theme page.
								adapter.onCallBack = new InternalMainAdapters.CallBack() {
									public void onDelete(
											InternalMainItem _item) {

									}

									@Override
									public void onClick(InternalMainItem _item) {
										clickTheme(_item);
									}
								};

								adapter.notifyDataSetChanged();

								// The adapter is set again on each page, and setSelection restores
								// the position so the list does not jump.
								mListView.setAdapter(adapter);
								mListView.setSelection(listPosition);
								adapter.notifyDataSetChanged();

							}
						}
					});
		}
	}

	private void saveItemToList(JSONArray json) {

		for (int i = 0; i < json.length(); i++) {
			InternalMainItem item = new InternalMainItem();

			// With READ_COUNT 3 and NOREAD_COUNT 5 this gives "已读:3   未读:5", stored as Txt2.
			String getLook = "已读:" + json.optJSONObject(i).optString("READ_COUNT")
					+ "   未读:"
					+ json.optJSONObject(i).optString("NOREAD_COUNT");
			// ENTRY_DATE (yyyyMMdd) is shown as yyyy/MM/dd and ENTRY_TIME (HHmmss) as HH:mm,
			// joined by spaces into Txt1.
			String getDate = ComFun.DspDate(
					json.optJSONObject(i).optString("ENTRY_DATE"), "yyyyMMdd",
					"yyyy/MM/dd");
			String getTime = ComFun.DspDate(
					json.optJSONObject(i).optString("ENTRY_TIME"), "HHmmss",
					"HH:mm");
			String LookTime = getDate + "     " + getTime;

			item.READ_COUNT = json.optJSONObject(i).optString("READ_COUNT");
			item.NOREAD_COUNT = json.optJSONObject(i).optString("NOREAD_COUNT");
			item.Name = json.optJSONObject(i).optString("USER_NAME");
			item.Title = json.optJSONObject(i).optString("TITLE");
			item.ThemeID = json.optJSONObject(i).optString("C_KEY");
			item.R_STATUS = json.optJSONObject(i).optString("R_STATUS");
			item.PhotoUrl = json.optJSONObject(i).optString("USER_PHOTO");
			item.Txt1 = LookTime;
			item.Txt2 = getLook;

			dataCount++;

			itemList.add(item);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Repeats the saved query with dataCount as offset, so it needs a first load to have filled
	 * saveLoadData.
	 */
	private void updateData() {
		getInternalMsg(saveLoadData[0], saveLoadData[1], saveLoadData[2],
				saveLoadData[3], saveLoadData[4], String.valueOf(dataCount));
	}

	private void clickTheme(InternalMainItem _item) {

		// Holding isLoading while the theme page is open blocks scroll loads and a second tap;
		// onBack clears it, then reloads from "0".
		if (!isLoading) {
			isLoading = true;
			InternalThemeFragment themefragmet = new InternalThemeFragment();
			themefragmet.onCallBack = new InternalThemeFragment.ITCallBack() {
				@Override
				public void onBack() {
					isLoading = false;
					clearList();
					getInternalMsg(saveLoadData[0], saveLoadData[1],
							saveLoadData[2], saveLoadData[3], saveLoadData[4],
							"0");
				}
			};

			themefragmet.ThemeKey = _item.ThemeID;

			themefragmet.SeeCount = _item.READ_COUNT;
			themefragmet.NotSeeCount = _item.NOREAD_COUNT;
			main.OpenBottom(themefragmet);
		}
	}

	public void onResume() {
		super.onResume();
		Log.v("Zyo", "InternalMain is Resume");
	}

	public void onDestroy() {
		super.onDestroy();

		Log.v("Zyo", "InternalMainFragment is destory");

		// With the adapter gone, a request still pending returns early when it answers.
		adapter =null;
		cancleDiaLog();
	}

}
