/*
 * Shows a paged list of messages from WebService, using the Internal or School list call as
 * ComData.FragmentType selects. initListView loads the last 90 days with type "-1". Scrolling to
 * the bottom asks for more, passing the count of rows already loaded as the page. Each reply
 * appends to the shared list and re-attaches the adapter. The search button, an item tap and the
 * create button each open another fragment through MainActivity, whose callback empties and
 * reloads the list. One isLoading flag allows a single request at a time and also holds off loads
 * while a message is open.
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
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.adapters.InternalEmailAdapter;
import com.melvovan.datas.InternalEmailItem;

import java.util.ArrayList;

import org.json.JSONArray;

public class InternalEmailFragment extends BaseFragment {

	private ImageButton menuBtn, creatBtn, seachBtn;
	private ListView listView;
	private MainActivity main;
	private View rootView;
	/**
	 * The same instance survives clearList and is handed to each new adapter, so rows appended in
	 * the callbacks appear after notifyDataSetChanged.
	 */
	private ArrayList<InternalEmailItem> list;

	private InternalEmailAdapter adapter;
	/**
	 * listCount counts rows appended since the last clearList and is sent as the page value, so it
	 * works as an offset. listPosition is the index just past the last visible row, used to
	 * restore the scroll after the adapter is set again.
	 */
	private int listPosition = 0, listCount = 0;

	/**
	 * Criteria of the latest request, in the order subDate, nowDate, type, page. Paging and the
	 * return from a message reuse the first three.
	 */
	private String[] seachAry;
	/**
	 * True while a list request is pending or a message fragment is open. creatListView and
	 * openEmailNote return at once while it is set.
	 */
	private boolean isLoading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view and its listeners are kept across view recreation. Detaching it from
		// its old parent is required because a view can't be added to a second container while
		// still attached.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.internal_email_fragment,
					container, false);

			initRootView();
		}
		// Cleared here so that the initListView request below isn't dropped by a flag left set
		// earlier.
		isLoading = false;
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		main = (MainActivity) getActivity();

		initListView();

		return rootView;
	}

	private void initRootView() {
		menuBtn = (ImageButton) rootView.findViewById(R.id.ITN_Email_Menu);
		creatBtn = (ImageButton) rootView.findViewById(R.id.ITN_Email_Creat);
		seachBtn = (ImageButton) rootView.findViewById(R.id.ITN_Email_Seach);

		listView = (ListView) rootView.findViewById(R.id.ITN_Email_List);
		listView.setAdapter(null);

		creatBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openCreatView();
			}
		});

		menuBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				main.OpenMenu();
			}
		});

		seachBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InternalEmailSeachFragment seachFragment = new InternalEmailSeachFragment();
				seachFragment.onCallBack = new InternalEmailSeachFragment.CallBack() {

					@Override
					public void onSeach(final String subDate,
							final String nowDate, final String seach,
							String page) {
						// The page argument is ignored. The list is emptied and the query restarts
						// at "0", run one second later through a Handler.
						clearList();

						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								creatListView(subDate, nowDate, seach, "0");
							}
						}, 1000);

					}
				};
				main.OpenBottom(seachFragment);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Example: with the first visible row at 10 and 5 of 15 rows visible, listPosition
				// is 15. Being at the end, a request goes out with page 15 (listCount). After the
				// reply, setSelection(15) puts the first new row at the top.
				listPosition = firstVisibleItem + visibleItemCount;

				// The non-zero check stops an empty list from triggering a load. Extra calls while
				// a request is pending are dropped by isLoading.
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& totalItemCount != 0) {
					creatListView(seachAry[0], seachAry[1], seachAry[2],
							String.valueOf(listCount));
				}
			}
		});
	}

	private void initListView() {
		if (list == null) {
			list = new ArrayList<InternalEmailItem>();
		}
		clearList();

		String nowDate = ComFun.GetNowDate();
		String subDate = ComFun.GetSubDate(-90);
		creatListView(subDate, nowDate, "-1", "0");
	}

	/**
	 * Empties the rows, unsets the adapter, zeroes both counters, then builds a fresh adapter over
	 * the same list. The next reply in creatListView attaches it.
	 */
	private void clearList() {
		if (list != null) {
			list.clear();
		}
		listView.setAdapter(null);
		listCount = 0;
		listPosition = 0;

		adapter = new InternalEmailAdapter(main, list);
	}

	/**
	 * The loading dialog appears only for a first page (listCount 0), so paging doesn't cover the
	 * list.
	 */
	private void creatListView(String subDate, String nowDate, String type,
			String page) {

		if (isLoading)
			return;
		isLoading = true;

		seachAry = new String[] { subDate, nowDate, type, page };
		if (listCount == 0)
			showLoadingDiaLog(getActivity(), "资料读取中...");
		if (ComData.FragmentType.equals("Internal")) {
			WebService.Get_Internal_EMailList(null, UserMstr.User.getUserID(),
					UserMstr.User.getSchool_No(), UserMstr.User.getIdentity(),
					subDate, nowDate, type, page, new WebService.WebCallback() {

						@Override
						public void CompleteCallback(String id, Object obj) {
							cancleDiaLog();
							isLoading = false;
							// A null reply on a later page shows nothing, so reaching the end of
							// the data is silent. Because isLoading is already cleared, the next
							// scroll to the end asks again.
							if (obj == null) {
								if (listCount == 0) {
									DisplayToast("查无资料");
								}
							} else {
								JSONArray json = (JSONArray) obj;

								for (int i = 0; i < json.length(); i++) {
									InternalEmailItem item = new InternalEmailItem();
									item.NAME = json.optJSONObject(i)
											.optString("NAME");
									item.USER_NAME = json.optJSONObject(i)
											.optString("USER_NAME");
									item.TEL = json.optJSONObject(i)
											.optString("TEL");
									item.EMAIL = json.optJSONObject(i)
											.optString("EMAIL");
									item.NOTE = json.optJSONObject(i).optString(
											"NOTE");
									item.STATUS = json.optJSONObject(i)
											.optString("STATUS");
									item.READ_STATUS = json.optJSONObject(i)
											.optString("READ_STATUS");
									item.ENTRY_ID = json.optJSONObject(i)
											.optString("ENTRY_ID");
									item.T_NO = json.optJSONObject(i).optString(
											"T_NO");
									// Internal rows get a fixed CHK_STATUS of "-1". The School
									// branch below reads it from the reply instead.
									item.CHK_STATUS = "-1";

									String sentDate = json.optJSONObject(i)
											.optString("ENTRY_DATE");
									String sentTime = json.optJSONObject(i)
											.optString("ENTRY_TIME");
									// ENTRY_DATE (yyyyMMdd) and ENTRY_TIME (HHmmss) are
									// reformatted to yyyy.MM.dd and HH:mm, then joined with four
									// spaces.
									String dspDate = ComFun.DspDate(sentDate,
											"yyyyMMdd", "yyyy.MM.dd");
									String dspTime = ComFun.DspDate(sentTime,
											"HHmmss", "HH:mm");
									item.SentTime = dspDate + "    " + dspTime;

									list.add(item);
									listCount++;
								}

								adapter.notifyDataSetChanged();
								// Setting the adapter again resets the scroll, so setSelection
								// moves back to listPosition.
								listView.setAdapter(adapter);
								listView.setSelection(listPosition);

								adapter.onCallBack = new InternalEmailAdapter.IEACallBack() {

									@Override
									public void onItemClick(
											InternalEmailItem item) {
										openEmailNote(item, "look");
									}
								};
							}
						}
					});
		} else if (ComData.FragmentType.equals("School")) {
			WebService.Get_School_EMailList(null, UserMstr.User.getUserID(),
					UserMstr.User.getSchool_No(), UserMstr.User.getIdentity(),
					subDate, nowDate, type, page, new WebService.WebCallback() {

						@Override
						public void CompleteCallback(String id, Object obj) {
							cancleDiaLog();
							isLoading = false;
							if (obj == null) {
								if (listCount == 0) {
									DisplayToast("查无资料");
								}
							} else {
								JSONArray json = (JSONArray) obj;

								for (int i = 0; i < json.length(); i++) {
									InternalEmailItem item = new InternalEmailItem();
									item.NAME = json.optJSONObject(i)
											.optString("NAME");
									item.USER_NAME = json.optJSONObject(i)
											.optString("USER_NAME");
									item.TEL = json.optJSONObject(i)
											.optString("TEL");
									item.EMAIL = json.optJSONObject(i)
											.optString("EMAIL");
									item.NOTE = json.optJSONObject(i).optString(
											"NOTE");
									item.STATUS = json.optJSONObject(i)
											.optString("STATUS");
									item.READ_STATUS = json.optJSONObject(i)
											.optString("READ_STATUS");
									item.ENTRY_ID = json.optJSONObject(i)
											.optString("ENTRY_ID");
									item.T_NO = json.optJSONObject(i).optString(
											"T_NO");
									item.CHK_STATUS = json.optJSONObject(i)
											.optString("CHK_STATUS");

									String sentDate = json.optJSONObject(i)
											.optString("ENTRY_DATE");
									String sentTime = json.optJSONObject(i)
											.optString("ENTRY_TIME");
									String dspDate = ComFun.DspDate(sentDate,
											"yyyyMMdd", "yyyy.MM.dd");
									String dspTime = ComFun.DspDate(sentTime,
											"HHmmss", "HH:mm");
									item.SentTime = dspDate + "    " + dspTime;

									list.add(item);
									listCount++;
								}

								adapter.notifyDataSetChanged();
								listView.setAdapter(adapter);
								listView.setSelection(listPosition);

								adapter.onCallBack = new InternalEmailAdapter.IEACallBack() {

									@Override
									public void onItemClick(
											InternalEmailItem item) {
										openEmailNote(item, "look");
									}
								};
							}
						}
					});
		}
	}

	/**
	 * isLoading stays true until the message fragment calls back, so a second tap or a paging load
	 * is ignored meanwhile. onBackList, invoked from that fragment's onDestroy, empties the list
	 * and reloads the last criteria. Since clearList has just set listCount to 0, the page sent is
	 * "0".
	 */
	private void openEmailNote(InternalEmailItem item, String openType) {
		if (isLoading)
			return;
		isLoading = true;
		InternalEmailNoteFragment emailNotFragment = new InternalEmailNoteFragment();
		emailNotFragment.openType = openType;
		emailNotFragment.InitItem = item;
		emailNotFragment.onCallBack = new InternalEmailNoteFragment.IENCallBack() {

			@Override
			public void onBackList() {
				isLoading = false;
				clearList();
				creatListView(seachAry[0], seachAry[1], seachAry[2],
						String.valueOf(listCount));
			}
		};
		main.OpenBottom(emailNotFragment);
	}

	/**
	 * On return the list resets to the default 90-day range, dropping any search. Unlike
	 * openEmailNote, this neither checks nor sets isLoading.
	 */
	private void openCreatView() {
		InternalEmailNoteFragment creatFragment = new InternalEmailNoteFragment();
		creatFragment.openType = "sent_back";
		creatFragment.onCallBack = new InternalEmailNoteFragment.IENCallBack() {

			@Override
			public void onBackList() {
				initListView();
			}
		};
		main.OpenBottom(creatFragment);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("Zyo", "InternalEmailFragment is destory");
		cancleDiaLog();
	}
}
