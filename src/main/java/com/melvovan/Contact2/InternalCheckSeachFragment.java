/*
 * Provides the search form that opens in the bottom panel and returns a query through onCallBack.
 * seachType must be set before the view is first created, because initRootView reads it once to
 * choose the titles and option labels. On send, the form checks that both dates are chosen and
 * maps the selected option's tag to a status code. It then converts the dates from yyyy-MM-dd to
 * yyyyMMdd, passes them with offset "0" to the callback and removes itself through
 * MainActivity.RemoveBottom.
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
import com.melvovan.Contact2.UIBase.BaseFragment;

public class InternalCheckSeachFragment  extends BaseFragment{
	private   MainActivity main;
	private   View rootView;
	private   ImageButton backBtn , sentBtn ;
	private   EditText nameTxt ;
	private   TextView typeTitleTxt,typeTxt, timeTxt , endTimeTxt , titleTxt ;
	/**
	 * The date fields are compared with this placeholder to tell whether a date was chosen.
	 */
	private   String  timeDefault = "请选择日期" ;
	private   InternalCheckSeachFragment  thisFragment;
	/**
	 * These are the labels offered by the type dialog, and typeOptions points at one of the two
	 * sets depending on seachType.
	 */
	private   String[] typeOptions , type1Str = {"未审查","已审查"},type2Str ={"未通过","通过","全部","待確認"};
	public    int seachType ;  //0为审查状态 1为审查结果
	/**
	 * It may be null, in which case sending only closes the panel.
	 */
	public    ICSCallback  onCallBack ;
	public interface ICSCallback {
		public  void onSentClick(String nowTime ,String subTime ,String checkType , String name ,String dateNum );
    }  
	
	 @Override 
     public void onCreate(Bundle savedInstanceState)
     { 
         super.onCreate(savedInstanceState); 
     } 
     @Override 
     public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
     {
    	 // The view is inflated once and reused, so initRootView and its seachType choice run only
    	 // on the first creation.
    	 if(rootView == null)
    	 {
    		 rootView = inflater.inflate(R.layout.internal_checkseach_fragment, container,false);
    		 initRootView();
    	 }
    	  
    	 ViewGroup parent = (ViewGroup)rootView.getParent();
         if(parent!=null){
        	 parent.removeView(rootView);
         }
         
         main = (MainActivity) getActivity();
         thisFragment = this ;
         
         
    	 return rootView;
    	 
     }
     
     
     private   void initRootView()
     {
    	 backBtn = (ImageButton)rootView.findViewById(R.id.ITN_CheckSeach_Back);
    	 sentBtn = (ImageButton)rootView.findViewById(R.id.ITN_CheckSeach_Send);
    	 titleTxt = (TextView)rootView.findViewById(R.id.ITN_CheckSeach_Title);
    	 
    	 typeTitleTxt = (TextView)rootView.findViewById(R.id.ITN_CheckSeach_TypeTitle);
    	 typeTxt = (TextView)rootView.findViewById(R.id.ITN_CheckSeach_Type);
    	 timeTxt = (TextView)rootView.findViewById(R.id.ITN_CheckSeach_Time);
    	 endTimeTxt = (TextView)rootView.findViewById(R.id.ITN_CheckSeach_EndTime);
    	 nameTxt = (EditText)rootView.findViewById(R.id.ITN_CheckSeach_Name);
    	 
    	 // Only the start field gets the placeholder here.
    	 timeTxt.setText(timeDefault);
    	 
    	 if(seachType == 0)
    	 {
    		 typeTitleTxt.setText("审查状态");
    		 typeOptions = type1Str ;
    		 titleTxt.setText("主题审查");
    	 }
    	 else
    	 {
    		 typeTitleTxt.setText("审查结果");
    		 titleTxt.setText("审查结果");
    		 typeOptions = type2Str ;
    	 }
    	 
    	 timeTxt.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				showDate(timeTxt,main);
 			}
 		});
    	 
    	 endTimeTxt.setOnClickListener(new View.OnClickListener() {
  			
  			@Override
  			public void onClick(View v) {
  				showDate(endTimeTxt,main);
  			}
  		});
    	 
    	 typeTxt.setOnClickListener(new View.OnClickListener() {
   			
   			@Override
   			public void onClick(View v) {
   				// The chosen option is later read back from typeTxt's tag in sentSeach.
   				showDialogList(typeTxt, typeOptions,main);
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
   				
   				sentSeach();
   			}
   		});
         
     }
    
     private   void  sentSeach()
     {
    	// Both dates are required, and the first one missing is reported while nothing is sent.
    	if(timeTxt.getText().equals(timeDefault))DisplayToast("请输入開始时间");
    	else if(endTimeTxt.getText().equals(timeDefault))DisplayToast("请输入结束时间");
    	else
    	{
    		// With no option chosen, checkType stays an empty string.
    		String  checkType="";
    		if(typeTxt.getTag() != null)
    		{
    		   if(seachType == 0)
    		   {
    			   String  getTag = typeTxt.getTag().toString();  //-1为未审查  0为已审查
    			   if(getTag.equals("-1"))checkType = "1";
    			   if(getTag.equals("0"))checkType ="4";
    		   }
    		   else
    		   {
    			   // In result mode, tag "1" maps to "-1", the same status code the result list
    			   // uses for its default load.
    			   String  getTag = typeTxt.getTag().toString();  //-1为未通过  0为通过 1为全部 2为待确认
    			   if(getTag.equals("-1"))checkType = "3";
    			   if(getTag.equals("0"))checkType = "2";
    			   if(getTag.equals("1"))checkType = "-1";
    			   if(getTag.equals("2"))checkType = "1";
    		   }
    		}
    		
    		 // The start field becomes subTime and the end field becomes nowTime, matching the
    		 // result list's parameter names.
    		 String subTime = ComFun.DspDate(timeTxt.getText().toString(), "yyyy-MM-dd", "yyyyMMdd");
    		 String nowTime  = ComFun.DspDate(endTimeTxt.getText().toString(), "yyyy-MM-dd", "yyyyMMdd");
    		 
    		 // Offset "0" starts the search at the first page, and the panel is removed whether or
    		 // not a callback is set.
    		 if(onCallBack != null)onCallBack.onSentClick(nowTime,subTime,checkType,nameTxt.getText().toString(),"0");
    		 main.RemoveBottom(thisFragment);
    		 
    	}
     }
     
     
     public void onDestroy() 
     { 
         super.onDestroy(); 
         Log.v("Zyo", "InternalCheckSeach is destory");
         // Dismisses any dialog still shown when the fragment is destroyed.
         cancleDiaLog();
     }

}
