/*
 * Form fragment that creates or edits a calendar entry, made of a target type, a date, members, an
 * importance color and note text, and sends it with WebService.Save_Calendar_Data. When the "skey"
 * argument is non-empty, onCreateView first loads the existing entry to fill the fields and seed
 * checkChildAry with its rows. Choosing members fetches group data for the chosen target,
 * GetGroupbind builds parallel group, child and check lists, and openSeleteFragment hands them to
 * an InternalMembersFragment whose callback replaces the selection. The shared isLoading flag
 * keeps loads, the picker and a send from overlapping.
 */
package com.melvovan.Contact2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvovan.Contact2.Common.ComFun;
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InternalACalendarInsertFragment  extends BaseFragment {
	private View rootView ;
	private InternalMembersFragment members ;
	/**
	 * Options for the target picker; initRootView may narrow this to a single entry based on user
	 * permissions.
	 */
	private String[] type1Str = {"校园", "公司"};
	/**
	 * groupChildAry holds the children of each group from the last member load; checkChildAry
	 * holds the selected rows, from the loaded entry or the picker, and is what sentTheme sends.
	 */
	private ArrayList<ArrayList<JSONObject>> groupChildAry ,checkChildAry;
	private ArrayList<String> groupNameAry, groupIDAry;
	/**
	 * Check flag per group i and child j, with the same shape as groupChildAry.
	 */
	private ArrayList<ArrayList<Boolean>> saveCheckAry;
	/**
	 * Set while a member load, the member picker or a save is in progress; each of these checks it
	 * first and clears it in its callback.
	 */
	private boolean isLoading = false;
	public ACCallBack onAcCallBack;
	/**
	 * Key of the entry being edited, with an empty value meaning a new entry; it is passed to
	 * Save_Calendar_Data in both cases.
	 */
	private String sKey ;
	
	
	private ImageButton backBtn,sentBtn;
	private TextView objTxt,dayTxt,memberTxt,colorTxt;
	private EditText titleETxt;
	
	
	
	
	
	private InternalACalendarInsertFragment thisFragment;
	private MainActivity main;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
	ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept across view recreation, so inflation, listener setup and the entry load
		// happen only the first time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.internal_acalendarinsert_fragment, container, false);
			initRootView();
			sKey =  getArguments().getString("skey");
			if(!sKey.equals("")){
				WebService.Get_Calendar_ListItem(null, sKey, new WebService.WebCallback() {
					
					@Override
					public void CompleteCallback(String id, Object obj) {
						if(obj!=null){
							JSONArray json = (JSONArray) obj;
							System.out.println("<>"+json);
							checkChildAry = new  ArrayList<ArrayList<JSONObject>>();
							ArrayList<JSONObject> list1 = new ArrayList<JSONObject>();
							String member = "";
							for(int i = 0 ; i < json.length() ; i++){
								JSONObject groupsjson = json.optJSONObject(i);
								// Only the first row fills the form fields, but every row is added
								// to list1. TYPE_STATUS "1" selects "校园" with CLASS_NAME as the
								// member label; any other value selects "公司" with SCHOOL_NAME,
								// each followed by "...".
								if(i==0){
									if(groupsjson.optString("TYPE_STATUS").equals("1")){
										objTxt.setText("校园");
										member = groupsjson.optString("CLASS_NAME")+"...";
									}else{
										objTxt.setText("公司");
										member = groupsjson.optString("SCHOOL_NAME")+"...";
									}
									dayTxt.setText(groupsjson.optString("DATE"));
									titleETxt.setText(groupsjson.optString("NOTE"));
									colorTxt.setText(groupsjson.optString("IMPORTANCE"));
									// The tag holds the color value that is sent on save; the text
									// label is then derived from it just below, overriding
									// IMPORTANCE.
									colorTxt.setTag(groupsjson.optString("COLOR"));
								
									if(groupsjson.optString("COLOR").equals("#FFC8C8")){
										
										colorTxt.setText("重要");
									}else{
										colorTxt.setText("一般");
										
									}
									
								}
								list1.add(groupsjson);
								
							}
							memberTxt.setText(member);
							// All loaded rows form one group at index 0, which GetGroupbind
							// compares against every group.
							checkChildAry.add(list1);
							
						}
						
					}
				});
			}
		}
	
		// A reused rootView may still be attached to an earlier container, so it is detached
		// before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
			parent.removeView(rootView);
		thisFragment = this;
	    main = (MainActivity)getActivity();
	    main.closeSlidingLeftMove();
		
		return rootView;
	};

	private void initRootView(){
		
		backBtn = (ImageButton)rootView.findViewById(R.id.Internal_ACalendarInsert_Fragment_btn_Back);
		sentBtn = (ImageButton)rootView.findViewById(R.id.Internal_ACalendarInsert_Fragment_btn_Send);
		objTxt = (TextView)rootView.findViewById(R.id.Internal_ACalendarInsert_Fragment_txt_obj);
		dayTxt = (TextView)rootView.findViewById(R.id.Internal_ACalendarInsert_Fragment_txt_day);
		memberTxt = (TextView)rootView.findViewById(R.id.Internal_ACalendarInsert_Fragment_txt_member);
		colorTxt = (TextView)rootView.findViewById(R.id.Internal_ACalendarInsert_Fragment_txt_color);
		titleETxt = (EditText)rootView.findViewById(R.id.Internal_ACalendarInsert_Fragment_etxt_title);
		
		
		sentBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sentTheme();
				
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				main.RemoveBottom(InternalACalendarInsertFragment.this);
				
			}
		});
		objTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialogList(objTxt, type1Str,
						main);
				
			}
		});
		dayTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDate(dayTxt, main);
				
			}
		});
		memberTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// "公司" loads with index 2 and shows SCHOOL_NAME for each child; "校园" uses index 1
				// and shows CLASS_CNAME and CLASS_ENAME; any other text, such as "请选择", returns
				// without opening.
				String obj = ComFun.ObjectToString(objTxt.getText());
				int index;
				if(!obj.equals("")){
					members = new InternalMembersFragment();
					if (obj.equals("公司")) {
						index = 2;
						members.ChildNameKeyAry = new String[] { "SCHOOL_NAME" };
					} else if (obj.equals("校园")) {
						index = 1;
						members.ChildNameKeyAry = new String[] { "CLASS_CNAME", "CLASS_ENAME" };
					} else {
						return;
					}
					startGetGroupData(index);
					
				}
				
			}
		});
		colorTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // FilterSet points the filter at Get_Calender_BgColor with COLOR as desc and
				 // IMPORTANCE as note; the chosen pair becomes colorTxt's text (note) and tag
				 // (desc).
				 FilterSelectColorFragment filter = new FilterSelectColorFragment();
				 filter._FilterSet = filter.new FilterSet();
		    	 filter._FilterSet.setMethodName("Get_Calender_BgColor");
		    	 filter._FilterSet.setDesc("COLOR");
				 filter._FilterSet.setNote("IMPORTANCE");
				 filter._CallBack = new FilterSelectColorFragment.OnCallback() {
					
					@Override
					public void SelectCallback(String Desc, String Note) {
						
						colorTxt.setText(Note);
						colorTxt.setTag(Desc);
						main.ShowContent();
					}

					@Override
					public void OpenCallback(String id, FilterSelectColorFragment.ItemAdapter adapter) {
						
					}

			};
			main.OpenRight(filter);
				
			}
		});
		// School permission 4 without internal permission 6 leaves only "校园", and the reverse
		// leaves only "公司"; with both or neither, both options stay.
		if (UserMstr.User.getSchoolPermission().get(4) && !UserMstr.User.getInternalPermission().get(6)) {
			type1Str = new String[] { "校园" };
		} else if (!UserMstr.User.getSchoolPermission().get(4) && UserMstr.User.getInternalPermission().get(6)) {
			type1Str = new String[] { "公司" };
		} 
	}
	/**
	 * Ignored while isLoading is set, so a second tap during a load does nothing. Index 2 calls
	 * Get_UserSchool and any other value calls Get_School_Class_ALL; the group lists are reset
	 * before either call.
	 */
	private void startGetGroupData(int index) {
		if (!isLoading) {
			isLoading = true;
			showLoadingDiaLog(getActivity(), "读取人员清单...");
			groupNameAry = new ArrayList<String>();
			groupIDAry = new ArrayList<String>();
			Log.v("Zyo", "index : " + index);
			groupChildAry = new ArrayList<ArrayList<JSONObject>>();
			if (index == 2) {
				Log.v("Zyo", "Get_School_Class");
				WebService.Get_UserSchool(null, UserMstr.User.getUserID(), new WebService.WebCallback() {

					@Override
					public void CompleteCallback(String id, Object obj) {
						// isLoading must be cleared here, because openSeleteFragment returns
						// without opening if it is still set.
						isLoading = false;
						cancleDiaLog();
						GetGroupbind(obj);
						openSeleteFragment("SCHOOL_NAME");
					}
				});
			} else {
				Log.v("Zyo", "Get_School_Class_ALL ");
				WebService.Get_School_Class_ALL(null, UserMstr.User.getUserID(), new WebService.WebCallback() {

					@Override
					public void CompleteCallback(String id, Object obj) {
						isLoading = false;
						cancleDiaLog();
						
						GetGroupbind(obj);
						openSeleteFragment("CLASS_CNAME");
					}
				});

			}
		}
	}
	/**
	 * Fills lists indexed by group i and child j. A child starts checked when any entry of the
	 * selected lists has the same CLASS_NO and SCHOOL_NO.
	 */
	private void GetGroupbind(Object obj) {
		ArrayList<JSONObject> childs;
		if (obj != null) {
			JSONObject groupsjson;
			JSONArray json = (JSONArray) obj;
			// Example: a response of [{GroupName:"A",GroupID:"1",value:[c0,c1]}] gives
			// groupNameAry ["A"], groupChildAry [[c0,c1]] and saveCheckAry [[false,false]], and c1
			// becomes true if a selected row matches it. A null obj leaves the lists empty.
			saveCheckAry = new ArrayList<ArrayList<Boolean>>();
			for (int i = 0; i < json.length(); i++) {
				groupsjson = json.optJSONObject(i);
				groupNameAry.add(groupsjson.optString("GroupName"));
				groupIDAry.add(groupsjson.optString("GroupID"));
				JSONArray childsjson = groupsjson.optJSONArray("value");
				childs = new ArrayList<JSONObject>();
				groupChildAry.add(childs);
				saveCheckAry.add(new ArrayList<Boolean>());
				for (int j = 0; j < childsjson.length(); j++) {
					childs.add(childsjson.optJSONObject(j));
					saveCheckAry.get(i).add(false);
					if(checkChildAry!=null){
						
					
						// Every selected row is compared with every child, so the cost grows with
						// their product; a flag can only turn on, never back off.
						for(ArrayList<JSONObject> checked : checkChildAry) for(JSONObject checkjson : checked){
							if(checkjson.optString("CLASS_NO").equals(childsjson.optJSONObject(j).optString("CLASS_NO"))
									&&checkjson.optString("SCHOOL_NO").equals(childsjson.optJSONObject(j).optString("SCHOOL_NO"))){
								saveCheckAry.get(i).set(j, true);
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Name is the child key used to build the member label from the picker's result.
	 */
	private void openSeleteFragment(final String Name) {
		System.gc();
		if (!isLoading) {
			isLoading = true;

			members.GroupName = groupNameAry;
			members.ChildJson = groupChildAry;
			members.BoolAry = saveCheckAry;

			members.onCallBack = new InternalMembersFragment.CallBack() {
				@Override
				public void onSelete(ArrayList<ArrayList<JSONObject>> ischeckAry, ArrayList<ArrayList<Boolean>> booleanAry) {
					
					// The picker's result replaces both the selection and the flags, so the next
					// open and the next send use it.
					saveCheckAry = booleanAry;
					checkChildAry = ischeckAry;
					String peoples = "";
					for (int i = 0; i < ischeckAry.size(); i++) {
						for (int j = 0; j < ischeckAry.get(i).size(); j++) {
							peoples += ischeckAry.get(i).get(j).optString(Name) + ",";
						}
					}
					// Example: names "A1" and "B2" give "A1,B2," and then "A1,B2" (five
					// characters, kept); "Class1,Class2" is cut to its first six characters plus
					// "...", giving "Class1...".
					if (peoples.length() > 0) {
						peoples = peoples.substring(0, peoples.length() - 1);
					}
					if(peoples.length()>6){
						
						peoples = peoples.substring(0, 6)+"...";
					}
					
					memberTxt.setText(peoples);
					isLoading = false;

				}

				@Override
				public void onBack() {
					// Going back without choosing only releases the lock and keeps the previous
					// selection.
					isLoading = false;

				}
			};
			main.OpenRight(members);
		}

	}
	private void sentTheme(){
		// Fields are checked in order; the first failure shows a toast and returns before
		// isLoading is taken.
		if (objTxt.getText().length() == 0 || objTxt.getText().equals("请选择")) {
			DisplayToast("请选择发送对象!");
			return;
		}
		if (dayTxt.getText().length() == 0 || dayTxt.getText().equals("请选择")) {
		
			DisplayToast("请选择日期!");
			return;
		}
		if (memberTxt.getText().length() == 0 || memberTxt.getText().equals("请选择")) {
			
			DisplayToast("请选择成员!");
			return;
		}
		if (colorTxt.getText().length() == 0 || colorTxt.getText().equals("请选择")) {
			
			DisplayToast("请选择颜色!");
			return;
		}
		if (titleETxt.getText().length() == 0) {
			
			DisplayToast("请输入内容!");
			return;
		}
		if(isLoading == true){
			
			return;
		}
		isLoading = true;
		String peopleData = "";
		int index = 1;
		String obj = ComFun.ObjectToString(objTxt.getText());
		String date = ComFun.ObjectToString(dayTxt.getText());
		// A date shown as YYYY-MM-DD is sent as YYYYMMDD.
		date = date.replace("-", "");
		String title = ComFun.ObjectToString(titleETxt.getText());
		// The color is read from the tag, not from the shown label.
		String color = ComFun.ObjectToString(colorTxt.getTag());
		// "公司" sends index 2 with SCHOOL_NO plus ";^" per row, e.g. "S1;^S2;^"; "校园" sends index 1
		// with "SCHOOL_NO;CLASS_NO^" per row, e.g. "S1;C1^S2;C2^".
		if (obj.equals("公司")) {
			index = 2;
			for (int i = 0; i < checkChildAry.size(); i++) {
				for (int j = 0; j < checkChildAry.get(i).size(); j++) {
					peopleData += checkChildAry.get(i).get(j).optString("SCHOOL_NO") + ";^";
				}
			}
		}else if (obj.equals("校园")){
			index = 1;
			for (int i = 0; i < checkChildAry.size(); i++) {
				for (int j = 0; j < checkChildAry.get(i).size(); j++) {
					peopleData += checkChildAry.get(i).get(j).optString("SCHOOL_NO") + ";";
					peopleData += checkChildAry.get(i).get(j).optString("CLASS_NO") + "^";
				}
			}
		}
		// Dropping the last character removes the final "^", giving "S1;^S2;" or "S1;C1^S2;C2".
		peopleData = peopleData.substring(0, peopleData.length() - 1);
		
		System.out.println("<>"+sKey);
		WebService.Save_Calendar_Data(null,UserMstr.User.getUserID(), sKey, date, title, color, index+"", peopleData, new WebService.WebCallback() {
			
			@Override
			public void CompleteCallback(String id, Object obj) {
				// Only a non-null result notifies the listener and closes the fragment; a failure
				// is told and the form can be sent again.
				isLoading = false;
				if(obj!=null){
					if(onAcCallBack !=null){
						onAcCallBack.onAcCreatCallBack();
					}
					main.RemoveBottom(thisFragment);
					
				} else {
					DisplayToast("发送失败!");
				}
				
			}
		});
		
	}
	 /**
	  * Set by whoever opens this form; it is called once per successful save, just before the
	  * fragment is removed.
	  */
	 public interface ACCallBack {
	    	 void onAcCreatCallBack();
	     }
	
	
	
}
