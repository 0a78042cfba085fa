/*
 * Shows a scrolling list of records fetched page by page from a web service. The first call to
 * onCreateView inflates the view and wires its controls. Every call to onCreateView then clears
 * the list and requests a window that ends today and starts at ComFun.GetSubDate(-90), with status
 * "-1" and offset "0". getInternalResultList records each query in seachAry, so scroll paging, a
 * new search and a reload after delete can all repeat it. The isLoading flag keeps requests and
 * deletes from overlapping. Each JSON response is appended by creatListView, which then
 * re-attaches the adapter and restores the scroll position.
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
import com.melvovan.Contact2.adapters.InternalThemeCheckResultAdapter;
import com.melvovan.datas.InternalThemeCheckItem;

import java.util.ArrayList;

import org.json.JSONArray;

public class InternalCheckResultFragment  extends BaseFragment  {
	private   MainActivity main;
	private   View rootView;
	private   ImageButton menuBtn , seachBtn;
	private   ListView listView ;
	/**
	 * listPosition is the index just past the last visible row and is used to restore scrolling
	 * after the adapter is re-attached; listCount counts the rows loaded so far and doubles as the
	 * offset of the next page.
	 */
	private   int listPosition =0 , listCount=0;
	private   ArrayList<InternalThemeCheckItem> list ;
	/**
	 * Holds the last query as {end date, start date, status, offset}, so later pages and reloads
	 * repeat the same filter.
	 */
	private   String[] seachAry ;
	
	/**
	 * Set before each web call or delete dialog and cleared in its callback, so scroll events
	 * arriving during a request don't send duplicates.
	 */
	private   boolean  isLoading = false ;
	private   InternalThemeCheckResultAdapter adapter;
	 @Override 
     public void onCreate(Bundle savedInstanceState)
     { 
         super.onCreate(savedInstanceState); 
     } 
     @Override 
     public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
     {
    	 // The view is inflated and wired only once, and the cached view is reused on later calls.
    	 if(rootView == null)
    	 {
    		 rootView = inflater.inflate(R.layout.internal_checkresult_fragment, container,false);
    		 creatRootView(); 
    	 }
    	    // Reset here so the fresh load below is not skipped because of an earlier pending
    	    // flag.
    	    isLoading = false ;   
    	    initListView();
    	 
    	 // A cached view can still be attached to its old parent, and returning it while attached
    	 // would make the fragment manager throw when adding it again.
    	 ViewGroup parent = (ViewGroup)rootView.getParent();
         if(parent!=null){
        	 parent.removeView(rootView);
         }
         
         main = (MainActivity) getActivity();
         
         
    	 return rootView;
    	 
     }
     
     private void   creatRootView()
     {
    	 menuBtn = (ImageButton)rootView.findViewById(R.id.ITN_CheckResult_Menu);
    	 seachBtn = (ImageButton)rootView.findViewById(R.id.ITN_CheckResult_Seach);
    	 listView = (ListView)rootView.findViewById(R.id.ITN_CheckResult_List);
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
 				listPosition = firstVisibleItem + visibleItemCount ;
 				// Fires when the last row becomes visible: for example, with 20 rows loaded, a
 				// first visible row of 15 and 5 visible rows give 20 == 20, so the next page is
 				// requested with offset "20".
 				if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0)
 				{
 					getInternalResultList(seachAry[0],seachAry[1],seachAry[2],String.valueOf(listCount));
 				}
 				
 			}
 		}); 
     }
     
     
     private   void  initListView()
     {
    	 if(list == null)
    	 {
    		 list = new ArrayList<InternalThemeCheckItem>();
    	 }
    	 clearList();
    	 String nowDate  = ComFun.GetNowDate();
    	 String subDate = ComFun.GetSubDate(-90);
    	 getInternalResultList(nowDate,subDate,"-1","0");
    	 
     }
       
     private  void  clearList()
     {
    	 // Clears the image cache, empties the shared list, zeroes both counters and builds a new
    	 // adapter over the same list; the adapter is only attached to the ListView once data
    	 // arrives.
    	 if(adapter != null) {adapter.imageLoader.clearCache();adapter.notifyDataSetChanged();}
    	 if(list != null) list.clear();
    	 listView.setAdapter(null);
    	 listCount = 0;
    	 listPosition = 0;
    	 adapter = new InternalThemeCheckResultAdapter(getActivity(),list); 
     }
     
     private   void  getInternalResultList(String _nowTime , String _subTime ,String _status ,String _dataNum)
     {
    	 if(!isLoading)
    	 {
    		 isLoading = true ;
    		 seachAry = new  String[]{_nowTime,_subTime,_status,_dataNum}; 
    		 // The blocking dialog is shown only for the first page, so paging while scrolling
    		 // stays silent.
    		 if(listCount == 0) showLoadingDiaLog(getActivity(), "资料读取中...");
    		 // The service takes the start date before the end date, the reverse of the order kept
    		 // in seachAry.
    		 WebService.Get_Internal_MySendLIst(null, UserMstr.User.getUserID(), UserMstr.User.getSchool_No(), UserMstr.User.getIdentity(), _subTime,_nowTime,_status,_dataNum, new WebService.WebCallback() {
 				
 				@Override
 				public void CompleteCallback(String id, Object obj) {
 					cancleDiaLog();
 					isLoading = false ;
 		            // A null result shows the empty message only when nothing is loaded yet, so an
 		            // empty later page ends paging quietly.
 		            if(obj == null)
 		            {
 		            	if(listCount == 0)  DisplayToast("查无资料");
 		            }
 		            else
 		            {
 		            	JSONArray json = (JSONArray)obj;
 		            	creatListView(json);
 		            	
 		            }
 				}
 			});
    	 }
     }
     
     private   void   creatListView(JSONArray json)
     {
    	 for(int i = 0; i< json.length() ;i++)
    	 {
    		 InternalThemeCheckItem item = new InternalThemeCheckItem(); 
    		 
    		 // Converts the yyyyMMdd date and HHmmss time to slash and hour:minute forms, which
    		 // are then joined with five spaces.
    		 String newDate = ComFun.DspDate(json.optJSONObject(i).optString("ENTRY_DATE"), "yyyyMMdd", "yyyy/MM/dd");
    		 String newTime = ComFun.DspDate(json.optJSONObject(i).optString("ENTRY_TIME"), "HHmmss", "HH:mm");
    			item.Name = json.optJSONObject(i).optString("USER_NAME");
    			item.ThemeID = json.optJSONObject(i).optString("C_KEY");
    			item.Title = json.optJSONObject(i).optString("TITLE");
    			item.Time = newDate+"     "+newTime;
    			item.ReCheck = json.optJSONObject(i).optString("CHECK_REMK");
    			item.Note = json.optJSONObject(i).optString("NOTE");
    			item.CheckType = json.optJSONObject(i).optString("STATUS");
    			item.IsChecked = json.optJSONObject(i).optString("CHECK_FLAG");
    			item.PhotoUrl = json.optJSONObject(i).optString("USER_PHOTO");
    			
    			
    			list.add(item);
    			// Counting per row keeps listCount equal to the list size and makes it the next
    			// offset.
    			listCount++;
    		 
    	 }
    	     	 
    	 // Set again on every batch because clearList replaces the adapter.
    	 adapter.onCallBack = new InternalThemeCheckResultAdapter.ITCACallback() {
			
			@Override
			public void onDelete(InternalThemeCheckItem item) {
				deleteItem(item);
			}
		};
    	 
    	 adapter.notifyDataSetChanged();
    	 // Setting the adapter scrolls back to the top, so setSelection moves to the saved
    	 // listPosition.
    	 listView.setAdapter(adapter);
    	 listView.setSelection(listPosition);
     }
     
     
     private void  seleteOpenType()
     {
    	 InternalCheckSeachFragment checkSeachFragment = new InternalCheckSeachFragment();
    	 // Value 1 makes the search form offer the result options and their status codes.
    	 checkSeachFragment.seachType = 1 ;
    	 checkSeachFragment.onCallBack = new InternalCheckSeachFragment.ICSCallback() {
			
			@Override
			public void onSentClick(String nowTime, String subTime, String checkType,
					String name, String dateNum) {
				// Clearing first sets listCount to 0, so the loading dialog shows and the results
				// replace the old ones.
				clearList();
				getInternalResultList(nowTime,subTime,checkType,dateNum);
			}
		};
    	 main.OpenBottom(checkSeachFragment);
     }
     
     private void   deleteItem(final InternalThemeCheckItem item)
     {
    	 // The flag stays set while the confirmation is open and is cleared by either button.
    	 if(!isLoading)
    	 {
    		 isLoading = true;
    		 showDialog("提示", "确定要删除主题？", "确认", "取消", main, new DialogCallBack() {
				
				@Override
				public void onEnter() {
					   WebService.Save_Internal_MySendDelete(null, UserMstr.User.getUserID(),item.ThemeID, new  WebService.WebCallback() {
							
							@Override
							public void CompleteCallback(String id, Object obj) {
								// The response is not inspected; the list is always reloaded from
								// offset "0" with the last query.
								isLoading = false ;
								clearList();
								getInternalResultList(seachAry[0],seachAry[1],seachAry[2],"0");
							}
						});
					 
				}
				
				@Override
				public void onCancle() {
					isLoading = false ;
				}
			});
    	 }
     }
     
     
     public void onDestroy() 
     { 
         super.onDestroy(); 
         Log.v("Zyo", "InternalCheckResultFragment is destory");
         // Dismisses any loading dialog that is still open when the fragment goes away.
         cancleDiaLog();
     }
}
