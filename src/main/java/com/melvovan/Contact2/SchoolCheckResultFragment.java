/*
 * Shows the user's sent school check results as a paged list loaded from the web service. Each
 * time the view is created, the list is cleared and the first page is requested for the last 90
 * days. Scrolling to the bottom requests the next page, reusing the search terms in seachAry with
 * listCount as the offset. The search fragment and the delete dialog both clear the list and
 * restart from offset zero. flagLoading stops overlapping requests, and a reply is dropped if
 * clearList has replaced the adapter since it was asked.
 */
package com.melvovan.Contact2;

import android.os.Bundle;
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
import com.melvovan.Contact2.adapters.InternalThemeCheckResultAdapter;
import com.melvovan.datas.InternalThemeCheckItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SchoolCheckResultFragment extends BaseFragment {
	private View rootView;
	private ImageButton menuBtn;
	private ImageButton seachBtn;
	private ListView listView;
	private MainActivity main;

	private List<InternalThemeCheckItem> list;
	private InternalThemeCheckResultAdapter adapter;

	/**
	 * Count of rows up to and including the last visible one; restored with setSelection after
	 * each page so the list does not jump back to the top.
	 */
	private int listPosition = 0;
	/**
	 * Number of items loaded so far: it is the offset sent for the next page, and zero marks the
	 * first page (loading dialog and the "no data" toast).
	 */
	private int listCount = 0;
	private boolean flagLoading = false;
	/**
	 * Last search arguments (now date, start date, status, offset), kept so the scroll and delete
	 * handlers can repeat the same search.
	 */
	private String[] seachAry;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so views and listeners are wired only
		// once.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.internal_checkresult_fragment,
					container, false);
			creatRootView();
		}

		// Runs on every view creation, so earlier pages are discarded and loading starts again
		// from offset zero.
		initListView();

		// A reused rootView may still be attached to its old parent, and a view cannot be added to
		// a second parent, so it is detached first.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
		}
		main = (MainActivity) getActivity();
		return rootView;
	}

	private void creatRootView() {
		menuBtn = (ImageButton) rootView.findViewById(R.id.ITN_CheckResult_Menu);
		seachBtn = (ImageButton) rootView
				.findViewById(R.id.ITN_CheckResult_Seach);
		listView = (ListView) rootView.findViewById(R.id.ITN_CheckResult_List);

		listView.setAdapter(null);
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
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listPosition = firstVisibleItem + visibleItemCount;
				// Reached the end of the list: load the next page
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount != 0) {
					// Example: with 20 items loaded, the offset asked for is "20". While that
					// request is pending, flagLoading makes further onScroll calls at the bottom
					// do nothing.
					getInternalResultList(seachAry[0], seachAry[1],
							seachAry[2], String.valueOf(listCount));

				}

			}
		});

	}

	private void initListView() {
		if (list == null) {
			list = new ArrayList<InternalThemeCheckItem>();
		}
		clearList();
		String nowDate = ComFun.GetNowDate();
		// Start of a 90-day window that ends today.
		String subDate = ComFun.GetSubDate(-90);
		getInternalResultList(nowDate, subDate, "-1", "0");
	}

	private void clearList() {
		if (adapter != null) {
			adapter.imageLoader.clearCache();
			adapter.notifyDataSetChanged();
		}
		if (list != null) {
			list.clear();
		}
		listView.setAdapter(null);
		listCount = 0;
		listPosition = 0;
		// A fresh adapter for each reset; getInternalResultList compares adapter identity to
		// recognise replies that belong to an earlier list.
		adapter = new InternalThemeCheckResultAdapter(getActivity(), list);

	}

	private void getInternalResultList(String _nowTime, String _subTime,
			String _status, String _dataNum) {
		// Recorded even when a request is already pending and this call sends nothing.
		seachAry = new String[] { _nowTime, _subTime, _status, _dataNum };
		if (!flagLoading) {
			flagLoading = true;
			if (listCount == 0) {
				showLoadingDiaLog(getActivity(), "资料读取中...");
			}

			final InternalThemeCheckResultAdapter asked = adapter;
			WebService.Get_School_MySendLIst(null, UserMstr.User.getUserID(),
					UserMstr.User.getSchool_No(),UserMstr.User.getIdentity(), _subTime,
					_nowTime, _status, _dataNum, new WebService.WebCallback() {

						@Override
						public void CompleteCallback(String id, Object obj) {
							// The list started again (a new search) since this was asked.
							if (asked != adapter)
								return;
							cancleDiaLog();
							flagLoading = false;
							// A null reply shows a toast only on the first page; on later pages
							// the list simply stays as it is.
							if (obj == null) {
								if (listCount == 0) {
									DisplayToast("查无资料");
								}
							} else {
								JSONArray json = (JSONArray) obj;
								creatListView(json);
							}

						}
					});
		}
	}

	private void creatListView(JSONArray json) {
		for (int i = 0; i < json.length(); i++) {
			InternalThemeCheckItem item = new InternalThemeCheckItem();
			String newDate = ComFun.DspDate(
					json.optJSONObject(i).optString("ENTRY_DATE"), "yyyyMMdd",
					"yyyy/MM/dd");
			String newTime = ComFun.DspDate(
					json.optJSONObject(i).optString("ENTRY_TIME"), "HHmmss",
					"HH:mm");
			item.Name = json.optJSONObject(i).optString("USER_NAME");
			item.ThemeID = json.optJSONObject(i).optString("C_KEY");
			item.Title = json.optJSONObject(i).optString("TITLE");
			// Date and time are joined by five spaces after being reformatted to yyyy/MM/dd and
			// HH:mm.
			item.Time = newDate + "     " + newTime;
			item.ReCheck = json.optJSONObject(i).optString("CHECK_REMK");
			item.Note = json.optJSONObject(i).optString("NOTE");
			item.CheckType = json.optJSONObject(i).optString("STATUS");
			item.IsChecked = json.optJSONObject(i).optString("CHECK_FLAG");
			item.PhotoUrl = json.optJSONObject(i).optString("USER_PHOTO");
			list.add(item);
			listCount = listCount + 1;
		}
		// The delete callback is set again on every page; it only forwards to deleteItem.
		adapter.onCallBack = new InternalThemeCheckResultAdapter.ITCACallback() {
			
			@Override
			public void onDelete(InternalThemeCheckItem item) {
				deleteItem(item);
				
			}
		};
		adapter.notifyDataSetChanged();
		// The adapter is set again after each page, and setSelection then restores the scroll
		// position saved in listPosition.
		listView.setAdapter(adapter);
		listView.setSelection(listPosition);

	}

	private void seleteOpenType() {
		InternalCheckSeachFragment checkSeachFragment = new InternalCheckSeachFragment();
		// Opens the search fragment in type 1; its send callback restarts the list with the chosen
		// dates and status.
		checkSeachFragment.seachType = 1;
		checkSeachFragment.onCallBack = new InternalCheckSeachFragment.ICSCallback() {

			@Override
			public void onSentClick(String nowTime, String subTime,
					String checkType, String name, String dateNum) {
				clearList();
				// the pending page, if any, is dropped when it answers
				flagLoading = false;
				getInternalResultList(nowTime, subTime, checkType, "0");

			}
		};
		main.OpenBottom(checkSeachFragment);

	}

	private void deleteItem(final InternalThemeCheckItem item) {
		// Shares flagLoading with page loads, so a delete cannot start while a page is loading and
		// no page load can start while the dialog is open.
		if (!flagLoading) {
			flagLoading = true;
			showDialog("提示", "确定要删除主题？", "确认", "取消", main,
					new DialogCallBack() {

						@Override
						public void onEnter() {
							WebService.Save_School_MySendDelete(null,
									UserMstr.User.getUserID(), item.ThemeID,
									new WebService.WebCallback() {

										@Override
										public void CompleteCallback(String id,
												Object obj) {
											flagLoading = false;
											// The reply object is not checked; the list is always
											// reloaded from offset zero with the last search.
											clearList();
											getInternalResultList(seachAry[0],
													seachAry[1], seachAry[2],
													"0");
										}
									});

						}

						@Override
						public void onCancle() {
							flagLoading = false;

						}
					});
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes a loading dialog that may still be showing if the fragment goes away mid-request.
		cancleDiaLog();
	}
}
