/*
 * Shows a paged list of school option items from the web service for a date range and search text,
 * and opens create, search and detail screens over it. onCreateView wires the view once, then each
 * time empties the list and asks for the first page. creaListView records the query in sentDatas
 * and lets only one request run at a time through isLoading. Each reply is appended to the shared
 * list, and the adapter is rebound with the scroll position kept. The create, search and detail
 * callbacks and the scroll listener all call creaListView again, reusing or replacing the stored
 * query.
 */
package com.melvovan.Contact2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageButton;
import android.widget.ListView;

import com.melvovan.Contact2.Common.ComFun;
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.Common.WebService.WebCallback;
import com.melvovan.Contact2.InternalOptionCreatFragment.IOCFCallBack;
import com.melvovan.Contact2.InternalOptionNoteFragment.IONFCallBack;
import com.melvovan.Contact2.InternalOptionSeachFragment.CallBack;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.adapters.InternalOptionAdapter;
import com.melvovan.Contact2.adapters.InternalOptionAdapter.IOACallBack;
import com.melvovan.datas.InternalOptionItem;

import java.util.ArrayList;

import org.json.JSONArray;

public class SchoolOptionFragment extends BaseFragment{
	
	private MainActivity main;
	private View rootView;
	private ImageButton menuBtn,seachBtn,creatBtn;
	private ListView listView;
	private InternalOptionAdapter adapter;
	private ArrayList<InternalOptionItem> list;
	/**
	 * Last query as start date, end date, search text and page. The create, scroll and detail
	 * callbacks reuse it, which relies on initListView having called creaListView first.
	 */
	private String[] sentDatas;
	/**
	 * listCount counts rows appended since the last clearList. It is sent as the page argument and
	 * tells whether the first page is loading.
	 */
	private int listPosition=0,listCount=0; 
	/**
	 * True while a request is pending or a detail screen is open. Both creaListView and
	 * openOptionNote return early while it is set.
	 */
	private boolean isLoading=false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The root view is kept across view re-creation, so the buttons and listeners are wired
		// once. It is then detached from any old parent, because a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.internal_option_fragment, container, false);
			creatRootView();	
		}
		// A request left pending from the previous view must not block the new first page; its
		// reply is dropped by the adapter check in the callback.
		isLoading=false;
		ViewGroup parent = (ViewGroup) rootView.getParent();
		   if (parent != null)  
		    parent.removeView(rootView); 
		   
		   main=(MainActivity)getActivity();
		   initListView();

		return rootView;
	}
	private void creatRootView()
	{
		menuBtn=(ImageButton)rootView.findViewById(R.id.ITN_Option_Menu);
		creatBtn=(ImageButton)rootView.findViewById(R.id.ITN_Option_Creat);
		seachBtn=(ImageButton)rootView.findViewById(R.id.ITN_Option_Seach);


		listView=(ListView)rootView.findViewById(R.id.ITN_Option_List);
		listView.setAdapter(null);
		
		
		creatBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				InternalOptionCreatFragment CreatFragment=new InternalOptionCreatFragment();
				CreatFragment.onCallBack=new IOCFCallBack(){
					@Override
					public void onCreatBack() {
						clearList();
						// After creating an item, the first page of the last query is loaded
						// again.
						creaListView(sentDatas[0], sentDatas[1], sentDatas[2], "0");
					}
					
				};
				main.OpenBottom(CreatFragment);
				
			}
			
		});
		menuBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				main.OpenMenu();
			}
			
		});
		seachBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				InternalOptionSeachFragment seachFragment =new InternalOptionSeachFragment();
				seachFragment.onCallBack=new CallBack(){
					@Override
					public void onSeach(String subDate, String nowDate,
							String seach, String page) {
						clearList();
						// the pending page, if any, is dropped when it answers
						isLoading=false;
						// Any page value from the search screen is ignored; a new search always
						// starts at "0".
						creaListView(subDate, nowDate,seach,"0");
					}
							
				};
				main.OpenBottom(seachFragment);
			}
			
		});
		
		listView.setOnScrollListener(new OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The first visible row. setAdapter resets the scroll, so this is passed to
				// setSelection after each page.
				listPosition=firstVisibleItem;
				// Load the next page once the end of the list is reached
				if ((firstVisibleItem+visibleItemCount)==totalItemCount&&totalItemCount!=0)
				{
					creaListView(sentDatas[0], sentDatas[1], sentDatas[2], String.valueOf(listCount));
				}
				
			}
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				
			}

			});
		// The create button shows only when the permission list's entry at index 1 is true; a null
		// list hides it.
		if(UserMstr.User.getSchoolPermission()!=null&& UserMstr.User.getSchoolPermission().get(1))
		{
			creatBtn.setVisibility(View.VISIBLE);
			creatBtn.setEnabled(true);
		}
		else
		{
			creatBtn.setVisibility(View.GONE);
			creatBtn.setEnabled(false);
		}
		
		
	}
	private void initListView()
	{
			
			if (list==null) list=new ArrayList<InternalOptionItem>();
			clearList();
			String nowDate=ComFun.GetNowDate();
			// The range runs from ComFun.GetSubDate(-90) to today, with no search text.
			String subDate=ComFun.GetSubDate(-90);
			creaListView(subDate, nowDate,"","0");

	}
	/**
	 * Empties the shared list, detaches the adapter, resets both counters, and builds a new
	 * adapter over the same list. The new adapter identity makes replies to earlier requests
	 * stale.
	 */
	private void clearList()
	{
		if (adapter!=null)
		{
			adapter.imageLoader.clearCache();
			adapter.notifyDataSetChanged();
		}
		if (list!=null) list.clear();
		listView.setAdapter(null);
		listCount=0;
		listPosition=0;
		adapter=new InternalOptionAdapter(main,list);
		

	}
	private void creaListView(String subDate,String nowDate,String seach,String page)
	{
			// Stored before the isLoading check, so the latest arguments are kept even when this
			// call returns early.
			sentDatas=new String[]{subDate,nowDate,seach,page};
			
			if (isLoading) return;
			isLoading=true;
			
			// The loading dialog appears only for the first page.
			if (listCount==0)
			showLoadingDiaLog(getActivity(), "资料读取中...");
			// The adapter at request time, compared on reply with the current one.
			final InternalOptionAdapter asked=adapter;
			WebService.Get_School_OptionList(null,UserMstr.User.getUserID(),UserMstr.User.getIdentity(),subDate,nowDate,seach,page, new WebCallback(){


			@Override
			public void CompleteCallback(String id, Object obj) {
				// The list started again (a new search) since this was asked.
				if (asked!=adapter) return;
				cancleDiaLog();
				isLoading=false;
				// A null reply ends loading. The "no data" toast shows only if nothing has been
				// loaded yet; on a later page it just stops.
				if (obj==null)
				{
					if (listCount==0)
					{
						DisplayToast("查无资料");
					}
				}
				else
				{
					// Missing keys read as empty strings through optString. Entry date and time go
					// from yyyyMMdd and HHmmss to yyyy.MM.dd and HH:mm, joined by four spaces.
					// Start and end dates are joined by "-".
					JSONArray json=(JSONArray) obj;
					for (int i=0;i<json.length();i++)
					{
						InternalOptionItem item=new InternalOptionItem();
						item._Name=json.optJSONObject(i).optString("USER_NAME");
						item._Title=json.optJSONObject(i).optString("TITLE");
						item._Note=json.optJSONObject(i).optString("NOTE");
						item._ID=json.optJSONObject(i).optString("C_KEY");
						item._SentTo=json.optJSONObject(i).optString("GROUP_NAME");
						item._IS_VOTE=json.optJSONObject(i).optString("IS_VOTE");
						item._USER_PHOTO=json.optJSONObject(i).optString("USER_PHOTO");
						item._ENTRY_ID=json.optJSONObject(i).optString("ENTRY_ID");
						String sentDate=json.optJSONObject(i).optString("ENTRY_DATE");
						String sentTime=json.optJSONObject(i).optString("ENTRY_TIME");
						item._SentTime = ComFun.DspDate(sentDate, "yyyyMMdd", "yyyy.MM.dd")+"    "+ComFun.DspDate(sentTime, "HHmmss", "HH:mm");
						String startDate=json.optJSONObject(i).optString("START_DATE");
						String endDate=json.optJSONObject(i).optString("EXP_DATE");
						item._ActivityTime = ComFun.DspDate(startDate, "yyyyMMdd", "yyyy.MM.dd")+"-"+ComFun.DspDate(endDate, "yyyyMMdd", "yyyy.MM.dd");
						
						list.add(item);
						listCount++;
					}
					adapter.onCallBack=new IOACallBack(){
						@Override
						public void onItemClick(InternalOptionItem item)
						{
							openOptionNote(item);
						}
					};
					adapter.notifyDataSetChanged();
					// setAdapter resets the scroll, hence the setSelection that follows.
					listView.setAdapter(adapter);
					listView.setSelection(listPosition);
					
				}
				
				
			
			}
			});

			
	
	}
	/**
	 * Setting isLoading blocks paging and a second detail screen while this one is open. onBack
	 * clears it and reloads page "0".
	 */
	private void openOptionNote(InternalOptionItem item)
	{
		if (isLoading) return;
		isLoading =true;
		InternalOptionNoteFragment optionNotFragment=new InternalOptionNoteFragment();
		optionNotFragment.InitItem=item;
		optionNotFragment.onCallBack=new IONFCallBack(){
			public void onBack()
			{
				clearList();
				isLoading=false;
				creaListView(sentDatas[0], sentDatas[1], sentDatas[2], "0");
			}
		};
		
		main.OpenBottom(optionNotFragment);
	}
	public void onDestroy()
	{
		super.onDestroy();
       // Dismisses the loading dialog if a request is still showing it.
       cancleDiaLog();
	}

}
