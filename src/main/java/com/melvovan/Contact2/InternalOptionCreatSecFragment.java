/*
 * Second step of poll creation: picks start and end date-times and the recipients, then saves the
 * poll through a web service. ComData.FragmentType chooses the Internal or School branch. That
 * choice decides which group list is fetched, how the selection from InternalMembersFragment
 * (opened through main.OpenRight) is encoded into saveGroup, and which save call is made. The
 * caller must set SaveTitle, SaveNote and SaveOption before the page is shown; they are passed to
 * the save call unchanged. isLoading keeps list loading and sending from overlapping, and is
 * cleared by the web callbacks or by the members page's callbacks.
 */
package com.melvovan.Contact2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvovan.Contact2.Common.ComData;
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InternalOptionCreatSecFragment extends BaseFragment {

	
	private ImageButton backBtn,sentBtn;
	
	
	private MainActivity main;
	private View rootView;
	private TextView time1Txt,time2Txt;
	private TextView groupTxt;
	
	private InternalOptionCreatSecFragment thisFragment;
	public IOCCallBack onCallBack;
	public interface IOCCallBack{
		public void onSent();
	}
	/**
	 * SaveOption uses the "title;ticket;|" format built by the first page.
	 */
	public String SaveTitle,SaveNote,SaveOption;
	
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
    }  
  
    /**
     * Both time views start with this text, and sentCreatOption compares against it to tell
     * whether a time has been picked.
     */
    private String timedefult = "请选择日期时间";
	/**
	 * groupNameAry, groupIDAry and groupChildAry are parallel: index i holds group i's name, id
	 * and child records.
	 */
	private ArrayList<String> groupNameAry;

	private ArrayList<ArrayList<JSONObject>> groupChildAry;

	/**
	 * Check states returned by the members page, handed back on the next open so earlier choices
	 * reappear; null before the first selection.
	 */
	private ArrayList<ArrayList<Boolean>> checkChildAry;
	private InternalMembersFragment members;
	private String saveGroup,saveDate1,saveTime1,saveDate2,saveTime2;
	private ArrayList<String> groupIDAry;
	private boolean isLoading = false;
	
    @Override  
    public View onCreateView(LayoutInflater inflater,  
            ViewGroup container, Bundle savedInstanceState) {  
    	
        // initRootView runs only for a fresh inflate, so listeners are attached once per cached
        // view.
        if (rootView == null) {  
            rootView = inflater.inflate(R.layout.internal_optioncreatsec_fragment, container, false);  	    	
            initRootView();  
        }   
        ViewGroup parent = (ViewGroup) rootView.getParent();  
        if (parent != null) {  
            parent.removeView(rootView);  
        }  
        main = (MainActivity)getActivity();
        
      
        // Cleared each time the view is created, so sending needs a recipient choice made after
        // that.
        saveGroup = "";
        
        thisFragment = this;
        return rootView;  
    }  

    private void initRootView(){

		backBtn = (ImageButton)rootView.findViewById(R.id.ITN_OptionCreatSec_Back);
		sentBtn = (ImageButton)rootView.findViewById(R.id.ITN_OptionCreatSec_Sent);
		
		groupTxt = (TextView)rootView.findViewById(R.id.ITN_OptionCreatSec_People);
		
		time1Txt = (TextView)rootView.findViewById(R.id.ITN_OptionCreatSec_Time1);
		time2Txt = (TextView)rootView.findViewById(R.id.ITN_OptionCreatSec_Time2);
		time1Txt.setText(timedefult);
		time2Txt.setText(timedefult);
    	
		//Listener
		
		groupTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openGroup();
			}
        });
		
		time1Txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateTime(time1Txt,main);
			}
        });

		time2Txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateTime(time2Txt,main);
			}
        });

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				main.RemoveBottom(thisFragment);
			}
        });
		
		sentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sentCreatOption();
			}
        });
		isLoading = false;
    }
    
    private void openGroup(){
    	// A tap while a list request or the members page is open is ignored; if the request
    	// returns null, the flag is cleared but nothing opens.
    	if(!isLoading){
    		isLoading = true;
    		showLoadingDiaLog(getActivity(), "读取人员清单...");
    		if(ComData.FragmentType.endsWith("Internal")){
    			groupNameAry = new ArrayList<String>();
    			groupIDAry = new ArrayList<String>();
    			groupChildAry = new  ArrayList<ArrayList<JSONObject>>();
    			WebService.Get_Internal_GroupLIst(null, UserMstr.User.getUserID(), new WebService.WebCallback() {
    				@Override
    				public void CompleteCallback(String id, Object obj) {
    					isLoading = false;
    					cancleDiaLog();
    					if(obj!=null){
    						
    						JSONArray json = (JSONArray)obj;
    						Log.d("BOOKS", json.toString());
    						// The internal list is shown as one group with id "null", and each
    						// array element becomes one selectable child.
    						groupNameAry.add("群组集成");
    						groupIDAry.add("null");
    						ArrayList<JSONObject> childs = new ArrayList<JSONObject>();
    						groupChildAry.add(childs);
    						for(int j=0;j<json.length();j++){
    							childs.add(json.optJSONObject(j));
    						}
    						
    						openSeleteFragmentInternal();
    						
    					}
    				}
    			});
    		}
    		if(ComData.FragmentType.endsWith("School")){
    			groupNameAry = new ArrayList<String>();
    			groupIDAry = new ArrayList<String>();
    			groupChildAry = new  ArrayList<ArrayList<JSONObject>>();
    			WebService.Get_School_Class_ALL(null, UserMstr.User.getUserID(), new WebService.WebCallback() {
    				@Override
    				public void CompleteCallback(String id, Object obj) {
    					isLoading = false;
    					cancleDiaLog();
    					if(obj!=null){
    						
    						JSONArray json = (JSONArray)obj;
    						// Each school element is a group carrying GroupName, GroupID and a
    						// "value" array of classes, which become its children.
    						for(int i=0;i<json.length();i++){
    							
    							JSONObject groupsjson = json.optJSONObject(i);
    							groupNameAry.add(groupsjson.optString("GroupName"));
    							groupIDAry.add(groupsjson.optString("GroupID"));
    							JSONArray childsjson = groupsjson.optJSONArray("value");
    							ArrayList<JSONObject> childs = new ArrayList<JSONObject>();
    							groupChildAry.add(childs);
    							for(int j=0;j<childsjson.length();j++){
    								childs.add(childsjson.optJSONObject(j));
    							}
    						}
    						
    						openSeleteFragment();
    						
    					}
    				}
    			});
    		}

    	}
    }
    
    
    private void openSeleteFragmentInternal(){
    	members = new InternalMembersFragment();
		members.GroupName=groupNameAry;
		members.ChildJson=groupChildAry;
		members.BoolAry=checkChildAry;
		
		members.ChildNameKeyAry = new String[]{"GROUP_NAME"};
		
		members.onCallBack = new InternalMembersFragment.CallBack(){

			@Override
			public void onSelete(ArrayList<ArrayList<JSONObject>> ischeckAry,
					ArrayList<ArrayList<Boolean>> booleanAry) {

				// Picking groups A (GROUP_NO 7) and B (GROUP_NO 9) gives peoples "A,B" and
				// saveGroup "7;A|9;B" after the trailing separators are cut.
				checkChildAry = booleanAry;
				
				String peoples = "";
				saveGroup = "";
				for(int i=0;i<ischeckAry.size();i++){
					for(int j=0;j<ischeckAry.get(i).size();j++){
						
						peoples+= ischeckAry.get(i).get(j).optString("GROUP_NAME")+",";
						saveGroup +=ischeckAry.get(i).get(j).optString("GROUP_NO")+";"
								+ischeckAry.get(i).get(j).optString("GROUP_NAME")+"|";
					}
				}
				
				// Both trims assume at least one child was picked; an empty selection would leave
				// nothing to cut.
				saveGroup = saveGroup.substring(0, saveGroup.length()-1);
				peoples = peoples.substring(0,peoples.length()-1);
				
				groupTxt.setText(peoples);
				isLoading = false;
			}

			@Override
			public void onBack() {
				isLoading = false;
			}
			
		};

		main.OpenRight(members);
		
    }
    
    
    private void openSeleteFragment(){
    	
    	members = new InternalMembersFragment();
		members.GroupName=groupNameAry;
		members.ChildJson=groupChildAry;
		members.ChildNameKeyAry = new String[]{"CLASS_CNAME","CLASS_ENAME"};
		members.BoolAry=checkChildAry;
		
		members.onCallBack = new InternalMembersFragment.CallBack(){

			@Override
			public void onSelete(ArrayList<ArrayList<JSONObject>> ischeckAry,
					ArrayList<ArrayList<Boolean>> booleanAry) {

				checkChildAry = booleanAry;
				
				String peoples = "";
				saveGroup = "";
				for(int i=0;i<ischeckAry.size();i++){
					for(int j=0;j<ischeckAry.get(i).size();j++){
						
						peoples+= ischeckAry.get(i).get(j).optString("CLASS_CNAME")+",";
						// Row index i is used to look up groupIDAry, so the selection lists must
						// follow the same group order; class C3 in group G1 gives "G1;C3;;;".
						saveGroup +=groupIDAry.get(i)+";"
								+ischeckAry.get(i).get(j).optString("CLASS_NO")
								+";;;|";
					}
				}
				peoples = peoples.substring(0,peoples.length()-1);
				
				groupTxt.setText(peoples);
				
				saveGroup = saveGroup.substring(0, saveGroup.length()-1);
				isLoading = false;
			}

			@Override
			public void onBack() {
				isLoading = false;
			}
			
		};

		main.OpenRight(members);
    	
    }
    
    /**
     * Checks the start time, end time and recipients in that order, and shows a toast and stops at
     * the first one missing.
     */
    private void sentCreatOption(){
    	
    	if(time1Txt.getText().equals(timedefult)){
    		DisplayToast("请选择開始日期");
    		return;
    	}
    	
    	if(time2Txt.getText().equals(timedefult)){
    		DisplayToast("请选择结束日期");
    		return;
    	}
    	
    	// The toast names group members or classes, depending on the branch.
    	if(saveGroup.equals("") || saveGroup==null){
    		if(ComData.FragmentType.endsWith("Internal"))DisplayToast("请选择群组人员");
    		if(ComData.FragmentType.endsWith("School"))DisplayToast("请选择班级");
    		return;
    	}else{
    		if(!isLoading){
    			// isLoading is cleared when the save answers: a success closes the page, so a
    			// second tap cannot send twice.
    			isLoading = true;
    			
    			// Tags hold "date;time"
	    		String[] startParts = time1Txt.getTag().toString().split(";");
	    		String[] endParts = time2Txt.getTag().toString().split(";");
	    		// Index 0 is the date and index 1 the time, so each tag must contain a ";".
	    		saveDate1 = startParts[0];
	    		saveTime1 = startParts[1];
	    		saveDate2 = endParts[0];
	    		saveTime2 = endParts[1];
    			
	    		// The two branches differ only in the service method called.
	    		if(ComData.FragmentType.endsWith("Internal")){
					WebService.Save_Internal_Option(null, UserMstr.User.getUserID(), UserMstr.User.getSchool_No(), "", SaveTitle, SaveNote, 
							saveDate1, saveTime1, saveDate2, saveTime2, SaveOption, saveGroup, new WebService.WebCallback() {
	
								@Override
								public void CompleteCallback(String id, Object obj) {
	
									// A failure is told and the page stays, to be sent again.
									// onSent lets the first page close as well.
									isLoading = false;
									if(obj==null){DisplayToast("发送失败!");return;}
									if(onCallBack!=null)onCallBack.onSent();
									main.RemoveBottom(thisFragment);
								}
							});
	    		}
	    		if(ComData.FragmentType.endsWith("School")){
	    			WebService.Save_School_Option(null, UserMstr.User.getUserID(), UserMstr.User.getSchool_No(), "", SaveTitle, SaveNote, 
							saveDate1, saveTime1, saveDate2, saveTime2, SaveOption, saveGroup, new WebService.WebCallback() {
	
								@Override
								public void CompleteCallback(String id, Object obj) {
	
									// Same handling as the internal branch: a failure keeps the
									// page, and a success closes both pages through onSent and
									// RemoveBottom.
									isLoading = false;
									if(obj==null){DisplayToast("发送失败!");return;}
									if(onCallBack!=null)onCallBack.onSent();
									main.RemoveBottom(thisFragment);
								}
							});
	    		}
    		}
    	}
    	
    }
}
