/*
 * Shows a queryable list of reply-book entries for the logged-in user's class and student between
 * two picked dates, inside the activity's tab content. onCreateView builds the layout once and
 * reuses it, and initView fills a list header from UserMstr.User and empties the list. onClick
 * checks the header tags and starts loadTeacherReadList, whose web callback turns each JSON row
 * into a ReplyBookItemData and installs a new adapter. Tapping a row opens ReplyBookDetailFragment
 * over the tabs through MainActivity.OpenBottom, and its onSent callback reruns the same query.
 * The values sent to the web service are read from the header views' tags.
 */
package com.melvovan.Contact2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovan.Contact2.Common.ComData;
import com.melvovan.Contact2.Common.ComFun;
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.adapters.ReplyBookAdapterT;
import com.melvovan.datas.ReplyBookItemData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class LookbookFragment extends BaseFragment  implements View.OnClickListener  {

	/**
	 * Inflated once and kept across view recreations; onCreateView detaches it from any old parent
	 * before returning it.
	 */
	private View rootView;
	/**
	 * Reassigned on every onCreateView; used to drive the sliding menu, open detail pages and
	 * build the adapter.
	 */
	private MainActivity main;
	
	private ListView listView;
    private ReplyBookAdapterT adapter;
    /**
     * Rows of the current result, null until the first successful query; row i appears at list
     * position i+1 because of the header view.
     */
    private List<ReplyBookItemData> itemList;

	private String userName;
	private String className;
	private String schoolName;
	
	private TextView txtState;
	private TextView txtClass;
	private TextView txtStud;
	/**
	 * Its tag holds the start date sent to the server and is reset to null in initView; the text
	 * is only what the user sees.
	 */
	private TextView txtStDate;
	private TextView txtEndDate;
	
	
	@Override
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	 }

	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		 // Views are built only on the first call, so later calls reuse the same header and never
		 // add it to the list twice.
		 if(rootView == null) {
	            rootView = inflater.inflate(R.layout.lookbook_fragment, container, false);
	            View head = inflater.inflate(R.layout.lookbook_head, null, false);

	            txtClass = (TextView) head.findViewById(R.id.lookbook_txt_class) ;
	            txtStud = (TextView) head.findViewById(R.id.lookbook_txt_stud) ;
	            txtStDate = (TextView) head.findViewById(R.id.lookbook_txt_st) ;
	            txtEndDate = (TextView) head.findViewById(R.id.lookbook_txt_end) ;
	            
	            listView = (ListView)rootView.findViewById(R.id.lookbook_listview);
	            ImageButton ibToolMenu = (ImageButton)rootView.findViewById(R.id.lookbook_btn_menu);
	            // The menu button goes to the host activity's click handler, which opens the
	            // sliding menu; the cast requires the activity to implement View.OnClickListener.
	            ibToolMenu.setOnClickListener((View.OnClickListener) this.getActivity());
	            
	            // The header takes position 0, which shifts every data row by one in item clicks.
	            listView.addHeaderView(head);    
	            listView.setAdapter(null);	            
	            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	 
	                @Override
	                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                	onReplybookItemClick(position);
	                }
	            });	            
	            ImageButton btnQuery = (ImageButton)rootView.findViewById(R.id.lookbook_btn_query);
	            btnQuery.setOnClickListener(this);
		 }       
		 main = (MainActivity) getActivity();
		 Log.e("Zyo", "LookBook - IsOpenAPP:"+ComData.IsOpenAPP);
		// The menu is only touched when ComData.IsServerOutTime is false. On the first creation
		// after MainActivity.onCreate raises IsOpenAPP, the menu opens and the flag is cleared, so
		// later recreations close it instead.
		if (!ComData.IsServerOutTime) {
			if (ComData.IsOpenAPP) {
				ComData.IsOpenAPP = false;
				Log.e("Zyo", "LookBook - IsOpenAPP2:"+ComData.IsOpenAPP);
				main.OpenMenu();
			} else {
				main.CloseMenu();
			}
		}
		 // Runs on every onCreateView, so returning to this tab resets both dates and empties the
		 // list.
		 initView();

	     // A reused rootView may still sit in its old container; removing it avoids the
	     // child-already-has-a-parent error when the fragment manager attaches it again.
	     ViewGroup parent = (ViewGroup) rootView.getParent();
	     if (parent != null) {
	        	parent.removeView(rootView);
	     }
	        
	       return rootView;
	}


	private void initView() {
		userName = UserMstr.User.getName();
		className = UserMstr.User.getClass_CName();
		schoolName = UserMstr.User.getSchool_Name();		
		
		// Tags carry the query keys (class number and account), while the texts carry the names
		// shown to the user.
		txtClass.setTag(UserMstr.User.getClass_No());
		txtStud.setTag(UserMstr.User.getAccount());
		txtStud.setText(userName);
		txtClass.setText(className);
		txtStDate.setText("\u9009\u62e9\u65e5\u671f");
		txtEndDate.setText("\u9009\u62e9\u65e5\u671f");
		// With the date tags cleared, the query button stops at the date checks until new dates
		// are picked.
		txtStDate.setTag(null);
		txtEndDate.setTag(null);
		
		txtStDate.setOnClickListener(this);
		txtEndDate.setOnClickListener(this);
		
		listView.setAdapter(null);
	}


	private void onReplybookItemClick(int position) {
		// position 0 is the list header
		if (itemList == null || position < 1 || position > itemList.size()) {
			return;
		}
		// Example: tapping position 1 reads itemList.get(0), the first row.
		ReplyBookItemData data = itemList.get(position - 1);
		 
		ReplyBookDetailFragment replybookdetail = new ReplyBookDetailFragment();
		 
		replybookdetail.studentData = data;

		// After the detail page reports a send, the list is reloaded with the header's current
		// tags.
		replybookdetail.onCallBack = new ReplyBookDetailFragment.DetallCallBack() {
			@Override
			public void onSent() {
				loadTeacherReadList();
			}				
		};
		main.OpenBottom(replybookdetail);

	}

	@Override
	public void onClick(View v) {
    	switch (v.getId()){
    	case R.id.lookbook_txt_st :
    		//查詢開始日期-----------------------------------------------------------------
    		showDate(txtStDate,getActivity());
    		break;
    	case R.id.lookbook_txt_end:
    		//查詢結束日期-----------------------------------------------------------------
    		showDate(txtEndDate,getActivity());
    		break;	
    	case R.id.lookbook_btn_query:
    		// Each check stops at the first failing value and shows one toast; the query only runs
    		// after all four checks pass.
    		if (txtClass.getTag() == null || txtClass.getTag().toString().length() == 0) {
    			DisplayToast("\u8bf7\u9009\u62e9\u73ed\u7ea7!");
    			return;
    		}
    		if (txtStud.getTag() == null || txtClass.getTag().toString().length() == 0) {
    			DisplayToast("\u8bf7\u9009\u62e9\u5b66\u751f!");
    			return;
    		}
    		if (txtStDate.getTag() == null || txtClass.getTag().toString().length() == 0) {
    			DisplayToast("\u8bf7\u8f93\u5165\u958b\u59cb\u65e5\u671f!");
    			return;
    		}
    		if (txtEndDate.getTag() == null || txtClass.getTag().toString().length() == 0) {
    			DisplayToast("\u8bf7\u8f93\u5165\u7ed3\u675f\u65e5\u671f!");
    			return;
    		}
    		loadTeacherReadList();
    		break;
    		
    	}
		
	}
	
	
	private void loadTeacherReadList() {

		// Old rows and the adapter are dropped before the request, so the list stays empty while
		// loading and when no data comes back.
		if (itemList != null) {
			itemList.clear();
		}

	    listView.setAdapter(null);

		Log.v("Zyo", "School:" + UserMstr.User.getSchool_No());
		Log.v("Zyo", "class:" + txtClass.getTag().toString());
		Log.v("Zyo", "startDate:" + txtStDate.getText().toString());
		Log.v("Zyo", "endDate:" + txtEndDate.getText().toString());
		Log.v("Zyo", "student:" + txtStud.getTag().toString());
		// The dialog is dismissed first in the callback, on both the null and the data paths.
		showLoadingDiaLog(getActivity(), "\u67e5\u8a62\u4e2d...");
		// Sends the school number plus the class, start-date, end-date and student tags; a null
		// result only shows a toast and leaves the list empty.
		WebService.Get_StudentReadList(null, UserMstr.User.getSchool_No(),
				txtClass.getTag().toString(), txtStDate.getTag().toString(),
				txtEndDate.getTag().toString(), txtStud.getTag().toString(), "",
				new WebService.WebCallback() {
					@Override
					public void CompleteCallback(String id, Object obj) {
						cancleDiaLog();
						if (obj == null) {
							DisplayToast("\u67e5\u65e0\u8d44\u6599");
						} else {
							JSONArray json = (JSONArray) obj;
							// A fresh list is built for each response, so the item click handler
							// reads the latest results.
							itemList = new ArrayList<ReplyBookItemData>();
							for (int i = 0; i < json.length(); i++) {

								// optString gives an empty string for a missing key, so absent
								// fields count as empty in the checks below.
								String date = json.optJSONObject(i).optString("VDATE");
								String sp_1 = json.optJSONObject(i).optString("SP_Text");
								String sp_2 = json.optJSONObject(i).optString("DIET_TEXT");
								String sp_3 = json.optJSONObject(i).optString("TM_Amount");
								String sp_4 = json.optJSONObject(i).optString("AS_Text");
								String sp_5 = json.optJSONObject(i).optString("NAP_Text");
								String sp_6 = json.optJSONObject(i).optString("Text");
								String STUDENT_NAME = json.optJSONObject(i).optString("STUDENT_NAME");
								String Memo = json.optJSONObject(i).optString("Parent_Note");
								String parentFlag = json.optJSONObject(i).optString("Parents_Flag");

								String specialtxt = "";
								// The first text is chosen only when all six fields are non-empty;
								// any empty one selects the second.
								if (!sp_1.equals("") && !sp_2.equals("") && !sp_3.equals("")
										&& !sp_4.equals("") && !sp_5.equals("") && !sp_6.equals("")) {
									specialtxt = "\u7279\u6b8a\u884c\u4e3a\uff1a\u8bf7\u594c\u64ca\u8fdb\u5165\u67e5\u770b";
								} else {
									specialtxt = "\u7279\u6b8a\u884c\u4e3a\uff1a\u65e0";
								}
								// A JSON null comes back from optString as the text "null", so it
								// is handled like an empty note.
								if (Memo.length() == 0 || Memo.equals("null") || Memo == null) {
									Memo = "\u65e0";
								} else {
									
									Log.v("Zyo", "parentNote:\u6709\u8a0a\u606f");
									// Long notes are cut for the row: a 25-character note keeps
									// its first 20 characters followed by four dots.
									if (Memo.length() > 20) {
										Memo = Memo.substring(0, 20) + "....";
									}
								}

								ReplyBookItemData item = new ReplyBookItemData();
								
								// The date arrives as an eight-digit yyyyMMdd value and is shown
								// as MM/dd with the weekday in parentheses.
								String getweek = ComFun.DspWeek(date,"yyyyMMdd");
								item._Date = ComFun.DspDate(date, "yyyyMMdd", "MM/dd") + " ("+getweek+")";
								item._Name = STUDENT_NAME;
								item._Home = "\u8001\u5e2b\u4ea4\u529e\u4e8b\u9879:" + Memo;
								item._Special = specialtxt;
								// The class name comes from the header text at callback time, not
								// from the JSON row.
								item._Class = (String) txtClass.getText();
								item._SignFag = parentFlag;
								// The whole JSON row is kept on the item alongside the derived
								// display fields.
								item._JsonData = json.optJSONObject(i);
								item._State = "";

								itemList.add(item);
							}

							// A new adapter replaces the one removed before the request.
							adapter = new ReplyBookAdapterT(main, itemList);
							listView.setAdapter(adapter);
						}

					}
				});

	}
	

}
