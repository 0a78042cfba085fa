/*
 * Shows one theme thread as a list: row 0 is the theme and the rest are its replies, with a header
 * holding the read and unread counts. The caller sets ThemeKey, SeeCount, NotSeeCount and
 * onCallBack before the view is created. initListView loads the rows, builds the items and
 * replaces the header counts with the sizes of the name lists from row 0. A reply typed in a row
 * reaches sentReWord through the adapter callback; it saves the reply and then calls initListView
 * again. isLoading ties that send-and-reload cycle together. onDestroy fires onCallBack so the
 * list page can reload.
 */
package com.melvovan.Contact2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovan.Contact2.Common.ComData;
import com.melvovan.Contact2.Common.ComFun;
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.adapters.InternalSeeThemeAdapters;
import com.melvovan.Contact2.adapters.InternalThemeAdapters;
import com.melvovan.datas.InternalThemeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One theme (row 0) and its replies, with a reply box on each row, and the readers behind the
 * head's counts. ComData.FragmentType "School" picks the school methods (SchoolMsgListFragment),
 * anything else the internal ones (InternalMainFragment).
 */
public class InternalThemeFragment extends BaseFragment {

	/** Set by the caller before the view is created. */
	public String ThemeKey;
	/**
	 * Shown in the header only until the load answers; after that the header shows the number of
	 * names split from row 0.
	 */
	public String SeeCount;
	public String NotSeeCount;
	/** Fired when this page is destroyed (back button or back key). */
	public ITCallBack onCallBack;

	/**
	 * Kept across view re-creations, so the layout is inflated and the theme is loaded only on the
	 * first onCreateView.
	 */
	private View rootView;
	private InternalThemeFragment thisFragment;
	private MainActivity main;
	private ListView listView;
	private TextView seeTxt, notSeeTxt;
	private InternalThemeAdapters adapter;
	/**
	 * Start as empty arrays, so tapping a count before the load answers opens an empty list
	 * instead of passing null.
	 */
	private String[] seeNames = new String[0];
	private String[] notSeeNames = new String[0];
	/**
	 * Only sentReWord sets this flag; every load answer clears it, and so does a failed send.
	 */
	private boolean isLoading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisFragment = this;
		main = (MainActivity) getActivity();
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.internal_theme_fragment, container, false);
			initRootView(inflater);
			initListView();
		}
		// A view can have only one parent, so the kept view is detached from its old container;
		// re-adding a view that still has a parent throws IllegalStateException.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
		}
		main.closeSlidingLeftMove();
		return rootView;
	}

	private void initRootView(LayoutInflater inflater) {
		ImageButton backBtn = (ImageButton) rootView.findViewById(R.id.ITN_Theme_Back);
		listView = (ListView) rootView.findViewById(R.id.ITN_Theme_List);

		// The header is inflated with no root, so the ListView supplies its layout params when it
		// is added.
		View headView = inflater.inflate(R.layout.internal_theme_head, null);
		seeTxt = (TextView) headView.findViewById(R.id.ITN_Theme_Seanum);
		notSeeTxt = (TextView) headView.findViewById(R.id.ITN_Theme_NotSeanum);
		seeTxt.setText("已读:" + ComFun.ObjectToString(SeeCount));
		notSeeTxt.setText("未读:" + ComFun.ObjectToString(NotSeeCount));
		// The header is added before any adapter; older Android versions throw if addHeaderView
		// comes after setAdapter.
		listView.addHeaderView(headView);
		listView.setAdapter(null);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main.RemoveBottom(thisFragment);
			}
		});
		seeTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSeeDetail("已读名单", seeNames);
			}
		});
		notSeeTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSeeDetail("未读名单", notSeeNames);
			}
		});
	}

	/**
	 * Reads the theme and marks it read (bREAD "1"). Row 0 is the theme, with GROUP_NAME (its
	 * recipients) and READ_NAME / NOREAD_NAME (names joined by ","); the other rows are replies.
	 */
	private void initListView() {
		// Also runs after every sent reply; showLoadingDiaLog closes any dialog still open before
		// showing its own.
		showLoadingDiaLog(main, "读取中...");
		WebService.WebCallback callBack = new WebService.WebCallback() {
			@Override
			public void CompleteCallback(String id, Object obj) {
				cancleDiaLog();
				// Clearing the flag here ends a reply cycle: after a successful send, sentReWord
				// leaves isLoading set until this reload answers.
				isLoading = false;
				// A null result covers both an empty answer and a failure; the list keeps whatever
				// adapter it had before.
				if (obj == null) {
					DisplayToast("查无资料！");
					return;
				}
				JSONArray jary = (JSONArray) obj;
				ArrayList<InternalThemeItem> list = new ArrayList<InternalThemeItem>();
				for (int i = 0; i < jary.length(); i++) {
					JSONObject json = jary.optJSONObject(i);
					InternalThemeItem item = new InternalThemeItem();
					// Every row carries the page's ThemeKey, which sentReWord sends back as the
					// theme of a reply.
					item.ThemeID = ThemeKey;
					item.CNO = json.optString("CNO");
					item.ENTRY_ID = json.optString("ENTRY_ID");
					item.Title = json.optString("TITLE");
					item.Name = json.optString("USER_NAME");
					item.Txt1 = json.optString("NOTE");
					item.Txt2 = json.optString("GROUP_NAME");
					// Joins the date, converted from yyyyMMdd to yyyy/MM/dd, and the time,
					// converted from HHmmss to HH:mm, with two spaces between them.
					item.Txt3 = ComFun.DspDate(json.optString("ENTRY_DATE"), "yyyyMMdd", "yyyy/MM/dd")
							+ "  " + ComFun.DspDate(json.optString("ENTRY_TIME"), "HHmmss", "HH:mm");
					item.PhotoUrl = json.optString("USER_PHOTO");
					// The adapter calls equals and length on it.
					item.SentWord = "";
					list.add(item);
				}
				// The names come from row 0 only; an empty array keeps the caller's counts and
				// leaves the empty name arrays in place.
				if (jary.length() > 0) {
					seeNames = splitNames(jary.optJSONObject(0).optString("READ_NAME"));
					notSeeNames = splitNames(jary.optJSONObject(0).optString("NOREAD_NAME"));
					seeTxt.setText("已读:" + seeNames.length);
					notSeeTxt.setText("未读:" + notSeeNames.length);
				}
				// A new adapter over freshly built items (SentWord "") is made on every load, so a
				// reload after a reply also clears drafts typed into other rows.
				adapter = new InternalThemeAdapters(main, list);
				adapter.onCallBack = new InternalThemeAdapters.ThemeCallBack() {
					@Override
					public void onReSentMsg(InternalThemeItem theme) {
						sentReWord(theme);
					}
				};
				listView.setAdapter(adapter);
			}
		};
		if (ComData.FragmentType.equals("School")) {
			WebService.Get_School_ViewListItem(null, UserMstr.User.getUserID(),
					UserMstr.User.getSchool_No(), UserMstr.User.getClass_No(), ThemeKey, "1", callBack);
		} else {
			WebService.Get_Internal_ViewListItem(null, UserMstr.User.getUserID(), ThemeKey, "1", callBack);
		}
	}

	private String[] splitNames(String names) {
		// "A,B" gives two names. An empty string gives zero, whereas "".split(",") would return
		// one empty entry and count as 1.
		return names.length() == 0 ? new String[0] : names.split(",");
	}

	/**
	 * Replies to one row: SENDID is the row's author, iFOLLOW_CNO its CNO. A sent reply reloads
	 * the theme, which clears isLoading.
	 */
	private void sentReWord(InternalThemeItem _item) {
		// The adapter passes null for an empty draft.
		if (_item == null) {
			DisplayToast("请输入內容！");
			return;
		}
		// One reply is sent at a time; a second tap during a send is ignored without a message.
		if (isLoading)
			return;
		isLoading = true;
		showLoadingDiaLog(main, "提交中...");
		WebService.WebCallback callBack = new WebService.WebCallback() {
			@Override
			public void CompleteCallback(String id, Object obj) {
				cancleDiaLog();
				if (obj == null) {
					isLoading = false;
					DisplayToast("发送失敗！");
				} else {
					// isLoading stays set here; the callback of the reload clears it.
					initListView();
				}
			}
		};
		if (ComData.FragmentType.equals("School")) {
			WebService.Save_School_ReSend(null, UserMstr.User.getUserID(), _item.ENTRY_ID,
					_item.CNO, ThemeKey, _item.SentWord, _item.Title, callBack);
		} else {
			WebService.Save_Internal_ReSend(null, UserMstr.User.getUserID(), _item.ENTRY_ID,
					_item.CNO, ThemeKey, _item.SentWord, _item.Title, callBack);
		}
	}

	private void openSeeDetail(String title, String[] names) {
		// The detail page gets the array itself; a later reload assigns new arrays, so a list that
		// is already open keeps the old names.
		SeeDetailFragment seeFragment = new SeeDetailFragment();
		seeFragment.Title = title;
		seeFragment.Names = names;
		main.OpenBottom(seeFragment);
	}

	/**
	 * Closes the dialog so it does not outlive the page, then notifies the opener;
	 * SchoolMsgListFragment uses this to clear its flag and reload.
	 */
	public void onDestroy() {
		super.onDestroy();
		Log.v("Zyo", "InternalThemeFragment is destory");
		cancleDiaLog();
		if (onCallBack != null) {
			onCallBack.onBack();
		}
	}

	public interface ITCallBack {
		void onBack();
	}

	/** The readers (or non-readers) of the theme, over the theme page. */
	public static class SeeDetailFragment extends BaseFragment {
		/**
		 * Set before the page is shown; they are read only when the view is first built.
		 */
		public String Title;
		public String[] Names;
		private View rootView;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Built once; later onCreateView calls reuse the view and do not read Title or Names
			// again.
			if (rootView == null) {
				rootView = inflater.inflate(R.layout.internal_seedetail_fragment, container, false);
				TextView titleTxt = (TextView) rootView.findViewById(R.id.ITN_SeaDetail_Title);
				ListView seeList = (ListView) rootView.findViewById(R.id.ITN_SeeDetail_List);
				ImageButton backBtn = (ImageButton) rootView.findViewById(R.id.ITN_SeaDetail_Back);
				titleTxt.setText(Title);
				seeList.setAdapter(new InternalSeeThemeAdapters(getActivity(), Names));
				backBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((MainActivity) getActivity()).RemoveBottom(SeeDetailFragment.this);
					}
				});
			}
			ViewGroup p = (ViewGroup) rootView.getParent();
			if (p != null) {
				p.removeView(rootView);
			}
			return rootView;
		}
	}
}
