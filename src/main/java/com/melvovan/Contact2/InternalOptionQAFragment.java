/*
 * Shows the list of entries for one option item (InitItem) and lets the user post a reply to any
 * of them. ComData.FragmentType picks either the Internal or the School web service for both
 * loading and saving. Each JSON row becomes an InternalThemeItem that is shown through
 * InternalOptionQAAdapter. The adapter reports a reply through onSentBack, which leads to
 * sentReWord. A successful save calls initListView again, so the list is rebuilt from the server.
 * isLoading blocks a second submit while one is still pending.
 */
package com.melvovan.Contact2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.melvovan.Contact2.Common.ComData;
import com.melvovan.Contact2.Common.ComFun;
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.adapters.InternalOptionQAAdapter;
import com.melvovan.datas.InternalOptionItem;
import com.melvovan.datas.InternalThemeItem;

import java.util.ArrayList;

import org.json.JSONArray;

public class InternalOptionQAFragment extends BaseFragment
{
	/**
	 * Must be assigned before onCreateView runs, because initListView and sentReWord both read its
	 * _ID to key the request.
	 */
	public InternalOptionItem InitItem;

	private InternalOptionQAFragment thisFragment;
	private InternalOptionQAAdapter adapter;

	private ListView listView;
	private ImageButton backBtn;

	private View rootView;
	private MainActivity main;
	/**
	 * True from the start of a reply submit until it fails or the list reloads; initListView
	 * clears it again.
	 */
	private boolean isLoading = false;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * The inflated rootView is kept across view recreations, so the fields found in initRootView
	 * keep pointing at the same widgets.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// 复用已缓存的rootView
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.internal_optionqa_fragment, container, false);
		}
		isLoading = false;

		// initRootView must run first because initListView uses the listView it looks up.
		initRootView();
		initListView();

		// 从旧的父容器中移除缓存的rootView
		ViewGroup p = (ViewGroup) rootView.getParent();
		// A View can have only one parent, so the cached rootView is detached before it is
		// returned; otherwise adding it again would throw IllegalStateException.
		if (p != null) p.removeView(rootView);
		thisFragment = this;
		main = (MainActivity) getActivity();
		main.closeSlidingLeftMove();
		return rootView;
	}

	public void initRootView()
	{
		backBtn = (ImageButton) rootView.findViewById(R.id.ITN_OptionQA_Back);
		listView = (ListView) rootView.findViewById(R.id.ITN_OptionQA_List);
		// Clearing the adapter hides stale rows until the new response arrives.
		listView.setAdapter(null);

		backBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				main.RemoveBottom(thisFragment);
			}
		});
	}

	private void initListView()
	{
		listView.setAdapter(null);
		isLoading = false;
		if (adapter != null)
		{
			// The old adapter's image cache is cleared before a fresh adapter replaces it.
			adapter.imageLoader.clearCache();
			adapter.notifyDataSetChanged();
		}

		// The dialog is dismissed by cancleDiaLog at the start of whichever callback runs.
		showLoadingDiaLog(this.getActivity(), "读取中...");

		if (ComData.FragmentType.equals("Internal"))
		{
			WebService.Get_Internal_OptionSendMsg(null, UserMstr.User.getUserID(),
					InitItem._ID, UserMstr.User.getIdentity(), new WebService.WebCallback()
					{
						public void CompleteCallback(String str_Call, Object Handle)
						{
							cancleDiaLog();
							// A null Handle means no data; any other value is cast to a JSONArray
							// of entry objects.
							if (Handle == null)
								DisplayToast("查无资料！");
							else
							{
								JSONArray jary = (JSONArray) Handle;
								ArrayList<InternalThemeItem> dsList = new ArrayList<InternalThemeItem>();
								for (int i = 0; i < jary.length(); i++)
								{
									InternalThemeItem item = new InternalThemeItem();
									// ComFun.DspDate reformats the compact server values, turning
									// the yyyyMMdd date and HHmmss time into yyyy.MM.dd and HH:mm.
									String dateStr = ComFun.DspDate(jary.optJSONObject(i).optString("ENTRY_DATE"),"yyyyMMdd", "yyyy.MM.dd");
									String timeStr = ComFun.DspDate(jary.optJSONObject(i).optString("ENTRY_TIME"), "HHmmss", "HH:mm");

									item.Title = jary.optJSONObject(i).optString("TITLE");
									item.Name = jary.optJSONObject(i).optString("USER_NAME");
									item.Txt1 = jary.optJSONObject(i).optString("NOTE");
									// Txt2 shows the date and time on one line, separated by a
									// fixed run of spaces.
									item.Txt2 = dateStr + "              " + timeStr;
									// ENTRY_ID is sent back with a reply so the server knows which
									// entry it answers.
									item.ENTRY_ID = jary.optJSONObject(i).optString("ENTRY_ID");
									item.PhotoUrl = jary.optJSONObject(i).optString("USER_PHOTO");
									// SentWord starts empty, and sentReWord rejects the item while
									// it is still empty.
									item.SentWord = "";
									dsList.add(item);
								}

								adapter = new InternalOptionQAAdapter(main,dsList);
								adapter.onCallBack = new InternalOptionQAAdapter.IOACallBack()
								{

									@Override
									public void onSentBack(InternalThemeItem item)
									{
										sentReWord(item);
									}

								};
								listView.setAdapter(adapter);
							}
						}
					});
		}
		else if (ComData.FragmentType.equals("School"))
		{
			// Identical to the Internal branch apart from the service call.
			WebService.Get_School_OptionSendMsg(null, UserMstr.User.getUserID(),
					InitItem._ID, UserMstr.User.getIdentity(), new WebService.WebCallback()
					{
						public void CompleteCallback(String str_Call, Object Handle)
						{
							cancleDiaLog();
							if (Handle == null)
								DisplayToast("查无资料！");
							else
							{
								JSONArray jary = (JSONArray) Handle;
								ArrayList<InternalThemeItem> dsList = new ArrayList<InternalThemeItem>();
								for (int i = 0; i < jary.length(); i++)
								{
									InternalThemeItem item = new InternalThemeItem();
									String dateStr = ComFun.DspDate(jary.optJSONObject(i).optString("ENTRY_DATE"),"yyyyMMdd", "yyyy.MM.dd");
									String timeStr = ComFun.DspDate(jary.optJSONObject(i).optString("ENTRY_TIME"), "HHmmss", "HH:mm");

									item.Title = jary.optJSONObject(i).optString("TITLE");
									item.Name = jary.optJSONObject(i).optString("USER_NAME");
									item.Txt1 = jary.optJSONObject(i).optString("NOTE");
									item.Txt2 = dateStr + "              " + timeStr;
									item.ENTRY_ID = jary.optJSONObject(i).optString("ENTRY_ID");
									item.PhotoUrl = jary.optJSONObject(i).optString("USER_PHOTO");
									item.SentWord = "";
									dsList.add(item);
								}

								adapter = new InternalOptionQAAdapter(main,dsList);
								adapter.onCallBack = new InternalOptionQAAdapter.IOACallBack()
								{

									@Override
									public void onSentBack(InternalThemeItem item)
									{
										sentReWord(item);
									}

								};
								listView.setAdapter(adapter);
							}
						}
					});
		}

	}

	private void sentReWord(InternalThemeItem _item)
	{
		// Taps made while a submit is pending are ignored.
		if(isLoading)
			return;
		if (_item.SentWord.equals(""))
		{
			DisplayToast("请输入內容！");
		}
		else
		{
			// Set before the request; the failure path resets it, and the success path resets it
			// through initListView.
			isLoading = true;
			showLoadingDiaLog(main,"提交中...");
			Log.v("Zyo", UserMstr.User.getUserID());
			Log.v("Zyo", UserMstr.User.getSchool_No());
			Log.v("Zyo", UserMstr.User.getClass_No());
			Log.v("Zyo", InitItem._ID);
			Log.v("Zyo", _item.Txt1);
			Log.v("Zyo", _item.SentWord);
			Log.v("Zyo", _item.ENTRY_ID);

			// The Internal save sends the user ID, option ID, note, reply text and entry ID; the
			// School save also sends the school and class numbers.
			if (ComData.FragmentType.equals("Internal"))
				WebService.Save_Internal_OptionMssageg(null, UserMstr.User.getUserID(), InitItem._ID,
						_item.Txt1, _item.SentWord, _item.ENTRY_ID,
						new WebService.WebCallback()
						{
							public void CompleteCallback(String str_Call, Object Handle)
							{
								cancleDiaLog();
								// On success the whole list is reloaded, which also rebuilds the
								// adapter and clears isLoading.
								if (Handle == null)
								{
									isLoading = false;
									DisplayToast("发送失敗！");
								}
								else
									initListView();
							}
						});
			else if (ComData.FragmentType.equals("School"))
				WebService.Save_School_OptionMssageg(null, UserMstr.User.getUserID(),
						UserMstr.User.getSchool_No(), UserMstr.User.getClass_No(), InitItem._ID,
						_item.Txt1, _item.SentWord, _item.ENTRY_ID,
						new WebService.WebCallback()
						{
							public void CompleteCallback(String str_Call, Object Handle)
							{
								cancleDiaLog();
								if (Handle == null)
								{
									isLoading = false;
									DisplayToast("发送失敗！");
								}
								else
									initListView();
							}
						});
		}
	}
}
