/*
 * Shows one reply-book entry from the JSON in studentData as a mostly read-only form, and lets a
 * user whose identity is "P" send back a read status, a signature choice and a comment through
 * WebService. onCreateView inflates the layout once, caches it in rootView and plugs two
 * sub-layouts into view2 and view3. It then fills the widgets through initRootView (header, note,
 * photo, buttons), initStudentView (the locked student form) and initParentView (the parent
 * section). studentData must be assigned before the view is created, since all three init methods
 * read its _JsonData. After a successful save, onCallBack is told and the fragment removes itself
 * from main.
 */
package com.melvovan.Contact2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melvovan.Contact2.Common.ComFun;
import com.melvovan.Contact2.Common.LoadImgFromUrl;
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.UIBase.MyAlertDialog;
import com.melvovan.Contact2.UIBase.RadioGroup;
import com.melvovan.datas.ReplyBookItemData;

import org.json.JSONObject;

public class ReplyBookDetailFragment extends BaseFragment {
	
	private View rootView;
	private MainActivity main;
	/**
	 * Set by the caller before the fragment is shown; if it is null, initRootView throws a
	 * NullPointerException as soon as it reads _JsonData.
	 */
	public ReplyBookItemData studentData;
	/**
	 * Optional listener. When it is null, a successful save still shows the success message, but
	 * the fragment stays open, because the RemoveBottom call sits inside the null check.
	 */
	public DetallCallBack onCallBack;
	/**
	 * Holds this so the anonymous WebCallback in clickSent can hand the fragment to RemoveBottom;
	 * inside that anonymous class, this refers to the callback.
	 */
	private ReplyBookDetailFragment thisFragment;
	
	private ViewGroup view2;
	private ViewGroup view3;
	
	private LoadImgFromUrl loadimage = new LoadImgFromUrl();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // The view is inflated only the first time, so a later call reuses the same widgets. The
		 // init methods below still run on every call, so each widget is reset from the JSON every
		 // time.
		 if (rootView == null) {
		 	rootView = inflater.inflate(R.layout.replybook_detail_fragment, container, false);
		 
			// The sub-layouts go into the cached containers once.
			view2=(ViewGroup)rootView.findViewById(R.id.replybookDetail_view_2);
			view3=(ViewGroup)rootView.findViewById(R.id.replybookDetail_view_3);
			
			View intoView2 = inflater.inflate(R.layout.familyread_account_layout, null, false);
			View intoView3 = inflater.inflate(R.layout.student_schooltype_layout, null, false);
		
			view2.addView(intoView2);
			view3.addView(intoView3);
	     }
			
		// A cached rootView can still be attached to an earlier container, and Android throws
		// IllegalStateException when a view that already has a parent is added again, so it is
		// detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
	    
		main = (MainActivity) getActivity();
		
		//锁定侧边栏拖动
		main.closeSlidingLeftMove();
		
		// All three init methods read studentData._JsonData again, so any text typed into the
		// parent comment box is replaced by the stored value whenever the view is recreated.
		initRootView();
		
		initStudentView();
		
		initParentView();
		
		thisFragment = this; //本类实例化给CALLBACK方法
		
		return rootView;
	}
	
	private TextView	schoolTxt;
	private TextView	classTxt;
	private TextView 	nameTxt;
	private TextView 	dateTxt;
	private TextView 	teachNoteTxt;
	private ImageView 	photo;
	
	private ImageButton backBtn; //返回
	private ImageButton sentBtn; //保存
	
	private void initRootView(){
		
		schoolTxt=(TextView)rootView.findViewById(R.id.replybook_detail_school);
		classTxt=(TextView)rootView.findViewById(R.id.replybook_detail_class);
		backBtn=(ImageButton)rootView.findViewById(R.id.replybook_detail_back);
		sentBtn=(ImageButton)rootView.findViewById(R.id.replybook_detail_sent);
		nameTxt=(TextView)rootView.findViewById(R.id.replybook_detail_name);
		dateTxt=(TextView)rootView.findViewById(R.id.replybook_detail_date);
		teachNoteTxt=(TextView)rootView.findViewById(R.id.replybook_detail_teachnote);
		photo=(ImageView)rootView.findViewById(R.id.replybook_detail_photo);
		
		final JSONObject json=studentData._JsonData;
		
		schoolTxt.setText(UserMstr.User.getSchool_Name());
		classTxt.setText(studentData._Class);
		nameTxt.setText(studentData._Name);
		dateTxt.setText(studentData._Date);
		
		// Only identity "P" can see the send button; clickSent checks the identity again before
		// sending anything.
		if(UserMstr.User.getIdentity().equals("P")){
			sentBtn.setVisibility(View.VISIBLE);
		}else{
			sentBtn.setVisibility(View.GONE);
		}
		
		// optString gives "" for a missing key and the text "null" for a JSON null value, so both
		// cases fall back to "无".
		String getParentNote=json.optString("Parent_Note");
		
		if(getParentNote.equals("")||getParentNote.equals("null")||getParentNote==null){ //判断字段是否为空
			getParentNote="无";
		}
		
		// The note is parsed as HTML, so markup in the stored text is shown as formatting instead
		// of as raw tags.
		teachNoteTxt.setText(Html.fromHtml(getParentNote));
		
		// The same PICTURE value drives both the thumbnail and the full view opened on tap; a
		// missing key gives "".
		final String path=json.optString("PICTURE");
		
		ShowImage(path,photo);
		
		backBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				exitFragment();
			}});
		
		sentBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				clickSent();
			}});
		
		photo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				WebViewFragment webFragment=new WebViewFragment();
				webFragment.IMAGE_URL=path;
				main.OpenBottom(webFragment);
			}});
	}
	
	/**
	 * If loadDrawable returns a drawable, it is set at once; otherwise the ImageCallback sets the
	 * image later, when imageLoaded runs.
	 */
	public void ShowImage(String url,final ImageView iv){
		
		Drawable cacheImage = loadimage.loadDrawable(url, new LoadImgFromUrl.ImageCallback() {
			
			
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				iv.setImageDrawable(imageDrawable);
			}
		},0);
		
		if (cacheImage != null) {
			iv.setImageDrawable(cacheImage);
		}
	}
	
	
	
	private void exitFragment(){
		main.RemoveBottom(this);			//退出
	}
	
	private RadioButton rbCount;
	private TextView txtCount;
	private RadioGroup rg11,rg12,rg13;//学生表单
	private RadioGroup rg21,rg22,rg23,rg24;
	private RadioGroup rg31,rg32,rg33,rg34;
	private RadioGroup rg41,rg42,rg43;
	private RadioGroup rg51,rg52;
	/**
	 * rg61 and rg62 are bound in initStudentView to the same view2 ids as frg1 and frg2, so they
	 * point to the same widgets.
	 */
	private RadioGroup rg61,rg62;//家长表单

	
	private RadioGroup frg1,frg2;//家长表单
	private EditText ftxtCound;//家长评语--Parents_Text
	private TextView txtStud;//学校评语
	
	/**
	 * Bound in order to SP_Text, DIET_TEXT, AS_Text, NAP_Text, TM_Amount and Text; all six are
	 * disabled and only show data.
	 */
	private EditText etCan1,etCan2,etCan3,etCan4,etCan5,etCan6;
	
	private TextView time1,time2,time3;
	
	private TextView txtNowDate;
	private TextView txtFamilyAccount;
	
	private void initParentView(){
		
		frg1=(RadioGroup)view2.findViewById(R.id.family_accout_rg_1);
		frg2=(RadioGroup)view2.findViewById(R.id.family_accout_rg_2);
		ftxtCound=(EditText)view2.findViewById(R.id.family_accout_txt_1);
		
		// Identities other than "P" get LockAll on both parent groups and a disabled comment
		// box.
		if(!UserMstr.User.getIdentity().equals("P")){
			frg1.LockAll();
			frg2.LockAll();
			
			ftxtCound.setEnabled(false);
		}
		
		final JSONObject json=studentData._JsonData;
		
		// Parents_Signature is read as an int and turned into a tag string, so a missing value
		// selects tag "0"; Parents_Flag is used as stored. clickSent reads these same tags back.
		frg2.SetCheckForTag(String.valueOf(json.optInt("Parents_Signature")));
		frg1.SetCheckForTag(json.optString("Parents_Flag"));
		
		String getParentText=json.optString("Parents_Text");
		
		if(getParentText.equals("")||getParentText.equals("null")||getParentText==null){ //判断字段是否为空
			getParentText="无";
		}
		
		// When the stored text is empty, the box shows "无", and a "P" user who saves without
		// editing sends that text as the comment.
		ftxtCound.setText(Html.fromHtml(getParentText));
	}
	
	private void initStudentView(){
		
		time1=(TextView)view3.findViewById(R.id.studbook_txt_time1);
		time2=(TextView)view3.findViewById(R.id.studbook_txt_time2);
		time3=(TextView)view3.findViewById(R.id.studbook_txt_time3);
		
		rg11 = (RadioGroup)view3.findViewById(R.id.studbook_rg_11);
		rg12 = (RadioGroup)view3.findViewById(R.id.studbook_rg_12);
		rg13 = (RadioGroup)view3.findViewById(R.id.studbook_rg_13);
		etCan1 = (EditText)view3.findViewById(R.id.studbook_txt_can1);
		
		rg21 = (RadioGroup)view3.findViewById(R.id.studbook_rg_21);
		rg22 = (RadioGroup)view3.findViewById(R.id.studbook_rg_22);
		rg23 = (RadioGroup)view3.findViewById(R.id.studbook_rg_23);
		rg24 = (RadioGroup)view3.findViewById(R.id.studbook_rg_24);
		etCan2 = (EditText)view3.findViewById(R.id.studbook_txt_can2);
		
		rg31 = (RadioGroup)view3.findViewById(R.id.studbook_rg_31);
		rg32 = (RadioGroup)view3.findViewById(R.id.studbook_rg_32);
		rg33 = (RadioGroup)view3.findViewById(R.id.studbook_rg_33);
		rg34 = (RadioGroup)view3.findViewById(R.id.studbook_rg_34);
		etCan3 = (EditText)view3.findViewById(R.id.studbook_txt_can3);
		
		rg41 = (RadioGroup)view3.findViewById(R.id.studbook_rg_41);
		rbCount= (RadioButton)view3.findViewById(R.id.studbook_rb_count);
		txtCount= (TextView)view3.findViewById(R.id.studbook_txt_count);
		rg42 = (RadioGroup)view3.findViewById(R.id.studbook_rg_42);
		rg43 = (RadioGroup)view3.findViewById(R.id.studbook_rg_43);
		
		rg51 = (RadioGroup)view3.findViewById(R.id.studbook_rg_51);
		rg52 = (RadioGroup)view3.findViewById(R.id.studbook_rg_52);
		
		rg61 = (RadioGroup)view2.findViewById(R.id.family_accout_rg_1);
		rg62 = (RadioGroup)view2.findViewById(R.id.family_accout_rg_2);
		
		etCan4 = (EditText)view3.findViewById(R.id.studbook_txt_can4);
		etCan5 = (EditText)view3.findViewById(R.id.studbook_txt_can5);
		etCan6 = (EditText)view3.findViewById(R.id.studbook_txt_can6);
		
		txtFamilyAccount = (TextView)view2.findViewById(R.id.family_accout_txt_1);

		

		// Every text field and radio group in the student form is disabled or locked, whatever the
		// user's identity, so this section is display-only.
		etCan2.setEnabled(false);
		etCan1.setEnabled(false);
		etCan2.setEnabled(false);
		etCan3.setEnabled(false);
		etCan4.setEnabled(false);
		etCan5.setEnabled(false);
		etCan6.setEnabled(false);

		txtCount.setEnabled(false);

		rg11.LockAll();
		rg12.LockAll();
		rg13.LockAll();
		
		rg21.LockAll();
		rg22.LockAll();
		rg23.LockAll();
		rg24.LockAll();
		
		rg31.LockAll();
		rg32.LockAll();
		rg33.LockAll();
		rg34.LockAll();
		
		rg41.LockAll();
		rg42.LockAll();
		rg43.LockAll();
		
		rg51.LockAll();
		rg52.LockAll();
		
		final JSONObject json=studentData._JsonData;
		
		// rg41 is locked but never given a tag; the defecation count is shown through rbCount and
		// txtCount instead.
		rg11.SetCheckForTag(json.optString("SP_Attendance"));
		rg12.SetCheckForTag(json.optString("SP_Emotion"));
		rg13.SetCheckForTag(json.optString("SP_Greeting"));
		
		rg21.SetCheckForTag(json.optString("DIET_Appetite"));
		rg22.SetCheckForTag(json.optString("DIET_PaceOfEating"));
		rg23.SetCheckForTag(json.optString("DIET_EMOTION"));
		rg24.SetCheckForTag(json.optString("DIET_DrinkAmount"));
		
		rg31.SetCheckForTag(json.optString("AS_MentalState"));
		rg32.SetCheckForTag(json.optString("AS_Mood"));
		rg33.SetCheckForTag(json.optString("AS_Participation"));
		rg34.SetCheckForTag(json.optString("AS_Interaction"));
		
		rg42.SetCheckForTag(json.optString("PS_Urine"));
		rg43.SetCheckForTag(json.optString("PS_Perspire"));
		
		rg51.SetCheckForTag(json.optString("NAP_FallAsleep"));
		rg52.SetCheckForTag(json.optString("NAP_HealthCondition"));
		
		etCan1.setText(json.optString("SP_Text"));

		etCan2.setText(json.optString("DIET_TEXT"));

		etCan3.setText(json.optString("AS_Text"));

		etCan4.setText(json.optString("NAP_Text"));

		etCan5.setText(json.optString("TM_Amount"));
		etCan6.setText(json.optString("Text"));
		
		// Each time is shown with a "1、", "2、" or "3、" prefix, so an empty field still shows its
		// number.
		time1.setText("1、"+json.optString("TM_Time1"));
		time2.setText("2、"+json.optString("TM_Time2"));
		time3.setText("3、"+json.optString("TM_Time3"));
		
		// A result of 0 checks rbCount and leaves txtCount unchanged. Any other value unchecks it
		// and shows the number, so "3" makes txtCount read "3".
		int getDefcat=ComFun.DspInt(json.optString("PS_DefecationTimes"));
		

		if(getDefcat==0){
			rbCount.setChecked(true);
		}else{
			rbCount.setChecked(false);
			txtCount.setText(String.valueOf(getDefcat));
		}
		
	}
	
	
	private void clickSent(){
		
		if(UserMstr.User.getIdentity().equals("P")){
			showLoadingDiaLog(getActivity(), "保存中...");
			
			String Signature="0";
			String ParentReadStatus="0";
			
			// Only tag 1 sets ParentReadStatus to "1"; any other tag keeps "0".
			int tag=ComFun.DspInt(frg1.GetSelectTag());
			
			if(tag==1){
				ParentReadStatus="1";
			}
			
			// Tags 1 and 2 pass through as Signature, and anything else sends "0"; for example,
			// tag 2 gives "2".
			tag=ComFun.DspInt(frg2.GetSelectTag());
			
			if(tag==1){
				Signature="1";
			}else if(tag==2){
				Signature="2";
			}
			
			final JSONObject json=studentData._JsonData;
			
			// VDATE from the JSON is sent to the service as the entry's date, not the display
			// value _Date.
			String date=json.optString("VDATE");
			
			
			WebService.Set_ParentReadStatus(null, UserMstr.User.getSchool_No(),
					UserMstr.User.getClass_No(), date, UserMstr.User.getAccount(), 
					ftxtCound.getText().toString(), Signature, ParentReadStatus,UserMstr.User.getAccount(), 
					new WebService.WebCallback(){

						@Override
						public void CompleteCallback(String id, Object obj) {
							// The loading dialog is closed before any result is handled, so it is
							// dismissed on both the failure and the success paths.
							cancleDiaLog();
							
							if(obj==null){
								MyAlertDialog.Show(main, "保存失败！");
							}else{
								// The reply is parsed with DspInt, and only a number above 0
								// counts as a successful save.
								int result=ComFun.DspInt(obj);
								
								if(result>0){
									MyAlertDialog.Show(main, "保存成功！");
									
									// onSent runs before the fragment removes itself, so the
									// listener can refresh its own data while this fragment is
									// still attached.
									if(onCallBack!=null){
										onCallBack.onSent();
										main.RemoveBottom(thisFragment);
									}
									
								}else{
									MyAlertDialog.Show(main, "保存失败！");
								}
							}
						}});
		}
	}
	
	
	/**
	 * Implemented by whoever opens this fragment; onSent is called once for each save that the
	 * server reports as successful.
	 */
	public interface DetallCallBack{
		void onSent();
	}
}
