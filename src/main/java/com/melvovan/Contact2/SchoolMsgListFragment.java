/*
 * Lists school messages in pages and opens one as a theme. onCreateView schedules a default load
 * half a second later. getSchoolMsg asks for one page at a row offset, and saveItemToList appends
 * the rows to itemList, which the adapter shows. Reaching the last row calls updateData, which
 * repeats the query saved in saveLoadData with dataCount as the offset. A search, a new message
 * and closing a theme all clear the list and restart from offset 0. The adapter instance works as
 * a token, so answers for a list cleared since the request, or for a page that is gone, are
 * dropped.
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

import com.melvovan.Contact2.Common.ComData;
import com.melvovan.Contact2.Common.ComFun;
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.UserPermission;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.adapters.InternalMainAdapters;
import com.melvovan.datas.InternalMainItem;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 查看讯息: the school messages, paged from Get_School_ViewList by row offset like
 * InternalMainFragment. A row opens InternalThemeFragment, which reads ComData.FragmentType
 * ("School" on this menu) to call the school methods.
 */
public class SchoolMsgListFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Kept across view re-creations so the layout and listeners are built only once.
	 */
	private View mView;

	private ImageButton mMenuBtn, mSeachBtn, mNewBtn;
	private ListView mListView;
	/**
	 * The adapter is built over this same list object, which is cleared in place and never
	 * replaced.
	 */
	private ArrayList<InternalMainItem> itemList = new ArrayList<InternalMainItem>();
	/**
	 * Replaced on every clearList and set to null in onDestroy; getSchoolMsg compares against it
	 * to drop stale answers.
	 */
	private InternalMainAdapters adapter;
	private MainActivity main;
	/**
	 * The last query as {nowTime, subTime, type, name, theme, loadnum}, repeated by paging and
	 * reloads.
	 */
	private String[] saveLoadData;

	/** Set while a request is pending or a message is open. */
	private boolean isLoading = false;
	/**
	 * Rows appended since the last clear, which is also the offset of the next page.
	 */
	private int dataCount = 0;
	/**
	 * The position restored with setSelection after each page is appended.
	 */
	private int listPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.school_msglist_fragment,
					container, false);
			initRootView();
		}
		// Reset on every view creation so that a flag left set by a dropped answer cannot block
		// the fresh load.
		isLoading = false;
		mListView.setAdapter(null);
		Handler handler = new Handler();
		// The default load starts 500 ms after the view is returned; the Handler posts to the
		// thread that created it, here the UI thread.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initListView();
			}
		}, 500);

		ViewGroup parent = (ViewGroup) mView.getParent();
		main = (MainActivity) this.getActivity();
		if (parent != null) {
			parent.removeView(mView);
		}
		// This tab is the start tab without the contact book: the menu opens once on app start.
		if (ComData.IsOpenAPP) {
			main.OpenMenu();
			ComData.IsOpenAPP = false;
		} else {
			main.CloseMenu();
		}
		return mView;
	}

	public void initRootView() {

		mMenuBtn = (ImageButton) mView.findViewById(R.id.SCH_MsgList_Menu);
		mListView = (ListView) mView.findViewById(R.id.SCH_MsgList_List);
		mSeachBtn = (ImageButton) mView.findViewById(R.id.SCH_MsgList_Seach);
		mNewBtn = (ImageButton) mView.findViewById(R.id.SCH_MsgList_New);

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
				// With rows 10 to 17 visible, this stores 18; after the next page is appended,
				// setSelection(18) scrolls that row to the top.
				listPosition = firstVisibleItem + visibleItemCount;
				// The last row loads the next page.
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& totalItemCount != 0) {
					updateData();
				}
			}
		});

		// School permission 1 allows sending school messages.
		if (UserPermission.getNewSchoolMsgBtn()) {
			mNewBtn.setVisibility(View.VISIBLE);
			mNewBtn.setEnabled(true);
		} else {
			mNewBtn.setVisibility(View.GONE);
			mNewBtn.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.SCH_MsgList_Menu:
			main.OpenMenu();
			break;

		case R.id.SCH_MsgList_Seach:
			InternalMainSeachFragment seachFragment = new InternalMainSeachFragment();
			seachFragment.onCallBack = new InternalMainSeachFragment.ITNMSCallBack() {
				@Override
				public void onSeachCallBack(String _time1, String _time2,
						String _type, String _name, String _theme) {
					clearList();
					// the pending page, if any, is dropped when it answers
					isLoading = false;
					// _time1 is the start date and _time2 the end date.
					getSchoolMsg(_time2, _time1, _type, _name, _theme, "0");
				}
			};
			main.OpenBottom(seachFragment);
			break;

		case R.id.SCH_MsgList_New:
			SchoolMsgCreatFragment creatFragment = new SchoolMsgCreatFragment();
			creatFragment.onCallBack = new SchoolMsgCreatFragment.ITNMCallBack() {
				@Override
				public void onCreatCallBack() {
					// Restarts from offset 0 with the last saved query, so the search filters stay
					// in force.
					clearList();
					getSchoolMsg(saveLoadData[0], saveLoadData[1],
							saveLoadData[2], saveLoadData[3], saveLoadData[4],
							"0");
				}
			};
			main.OpenBottom(creatFragment);
			break;

		default:
			break;
		}
		// Applied after every click, including the menu button.
		getActivity().overridePendingTransition(R.anim.in_from_bottom,
				android.R.anim.fade_out);
	}

	/** Default load: the 90 days up to today, type "-1", no name or title filter, offset 0. */
	private void initListView() {
		String nowDate = ComFun.GetNowDate();
		String subDate = ComFun.GetSubDate(-90);

		// Clearing first empties the list, so it stays blank until the first page answers.
		clearList();

		getSchoolMsg(nowDate, subDate, "-1", "", "", "0");
	}

	private void clearList() {

		if (adapter != null) {
			// The old adapter's image cache is emptied before the rows it showed are removed.
			adapter.imageLoader.clearCache();
			adapter.notifyDataSetChanged();
		}
		if (itemList != null) {
			itemList.clear();
		}

		mListView.setAdapter(null);

		// Paging starts again at offset 0.
		dataCount = 0;
		// Without an activity no new adapter is made, and the previous one stays in place.
		if (getActivity() != null) {
			adapter = new InternalMainAdapters(getActivity(), itemList);
		}
	}

	/**
	 * _loadnum is the row offset; "0" is a first page, which alone shows the loading dialog and
	 * the "no data" toast. Calls made while a load is running are dropped; an answer for a list
	 * that has been cleared since is dropped too.
	 */
	public void getSchoolMsg(String _nowTime, String _subTime, String _type,
			String _name, String _theme, final String _loadnum) {

		if (!isLoading) {

			isLoading = true;
			if (_loadnum.equals("0")) {
				showLoadingDiaLog(getActivity(), "读取资料中...");
			}
			// Saved before the request, so paging and reloads repeat this query even if the
			// request fails; updateData passes dataCount rather than the stored _loadnum.
			saveLoadData = new String[] { _nowTime, _subTime, _type, _name,
					_theme, _loadnum };
			// Remembers the adapter of the list this page was requested for; clearList or
			// onDestroy replaces it.
			final InternalMainAdapters asked = adapter;

			WebService.Get_School_ViewList(null, UserMstr.User.getUserID(),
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
							if (obj == null) {
								// A later page with no rows ends quietly; only an empty first page
								// shows a message.
								if (_loadnum.equals("0")) {
									DisplayToast("查无资料");
								}
							} else {
								JSONArray json = (JSONArray) obj;
								saveItemToList(json);
								// Reassigned on every page. onDelete is empty, so rows cannot be
								// deleted from this list.
								adapter.onCallBack = new InternalMainAdapters.CallBack() {
									public void onDelete(InternalMainItem _item) {
									}

									@Override
									public void onClick(InternalMainItem _item) {
										clickTheme(_item);
									}
								};

								adapter.notifyDataSetChanged();
								// Setting the adapter again resets the scroll position, and
								// setSelection puts the view back near where the user was.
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

			// Shows both counts on one line, for example "已读:3   未读:5".
			String getLook = "已读:" + json.optJSONObject(i).optString("READ_COUNT")
					+ "   未读:"
					+ json.optJSONObject(i).optString("NOREAD_COUNT");
			String getDate = ComFun.DspDate(
					json.optJSONObject(i).optString("ENTRY_DATE"), "yyyyMMdd",
					"yyyy/MM/dd");
			String getTime = ComFun.DspDate(
					json.optJSONObject(i).optString("ENTRY_TIME"), "HHmmss",
					"HH:mm");

			// The raw counts are kept so InternalThemeFragment can show them in its header before
			// its own load answers.
			item.READ_COUNT = json.optJSONObject(i).optString("READ_COUNT");
			item.NOREAD_COUNT = json.optJSONObject(i).optString("NOREAD_COUNT");
			item.Name = json.optJSONObject(i).optString("USER_NAME");
			item.Title = json.optJSONObject(i).optString("TITLE");
			item.ThemeID = json.optJSONObject(i).optString("C_KEY");
			item.R_STATUS = json.optJSONObject(i).optString("R_STATUS");
			item.PhotoUrl = json.optJSONObject(i).optString("USER_PHOTO");
			item.Txt1 = getDate + "     " + getTime;
			item.Txt2 = getLook;

			// After two pages of 20 rows, dataCount is 40, so the next page asks for offset "40".
			dataCount++;

			itemList.add(item);
		}

		adapter.notifyDataSetChanged();
	}

	private void updateData() {
		getSchoolMsg(saveLoadData[0], saveLoadData[1], saveLoadData[2],
				saveLoadData[3], saveLoadData[4], String.valueOf(dataCount));
	}

	private void clickTheme(InternalMainItem _item) {

		// isLoading stays set while the message is open; onBack clears it and reloads page 0.
		if (!isLoading) {
			// Taps while a page is loading are ignored; while the theme is open, scroll paging is
			// blocked as well.
			isLoading = true;
			InternalThemeFragment themefragmet = new InternalThemeFragment();
			themefragmet.onCallBack = new InternalThemeFragment.ITCallBack() {
				@Override
				public void onBack() {
					// The flag is cleared before getSchoolMsg is called, otherwise the reload
					// would be dropped.
					isLoading = false;
					clearList();
					getSchoolMsg(saveLoadData[0], saveLoadData[1],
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

	public void onDestroy() {
		super.onDestroy();
		Log.v("Zyo", "SchoolMsgListFragment is destory");
		// With the adapter null, any answer still pending returns early instead of touching the
		// list.
		adapter = null;
		cancleDiaLog();
	}

}
