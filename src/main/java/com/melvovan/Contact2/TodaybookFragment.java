/*
 * Shows one student's daily record for the user's school, class and date, and lets users whose
 * identity is not "S" save the parent read status, signature and note. onCreateView inflates the
 * layout once and keeps rootView across calls. Only when ComData.IsServerOutTime is true does it
 * open or close the menu and run initView. initView swaps intoView1 into view1, hides the scroll
 * view, and has creatView bind and lock the widgets before requesting the record. The web callback
 * fills every widget and shows the scroll view again only when at least one row came back. onClick
 * sends rg61, rg62 and etCan7 through Set_ParentReadStatus and reports success when the reply
 * parses above zero.
 */
package com.melvovan.Contact2;

import android.app.ProgressDialog;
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

import com.melvovan.Contact2.Common.ComData;
import com.melvovan.Contact2.Common.ComFun;
import com.melvovan.Contact2.Common.LoadImgFromUrl;
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.UIBase.MyAlertDialog;
import com.melvovan.Contact2.UIBase.RadioGroup;

import org.json.JSONArray;

public class TodaybookFragment extends BaseFragment implements
		View.OnClickListener {
	
	/**
	 * Refreshed from getActivity in both onCreateView and onClick; the photo click handler and the
	 * save callback read it.
	 */
	private MainActivity main;
	private View rootView;
	private ImageButton btnOk;
	private ViewGroup view1;
	private View intoView1;
	private View scrollView;
	private ImageView photo;
	/**
	 * One loader per fragment, used only by ShowImage.
	 */
	private LoadImgFromUrl loadimage = new LoadImgFromUrl();
	
	TextView time1;
	TextView time2;
	TextView time3;
	
	RadioGroup rg11;
	RadioGroup rg12;
	RadioGroup rg13;
	EditText etCan1;
	
	RadioGroup rg21;
	RadioGroup rg22;
	RadioGroup rg23;
	RadioGroup rg24;
	EditText etCan2;
	
	RadioGroup rg31;
	RadioGroup rg32;
	RadioGroup rg33;
	RadioGroup rg34;
	EditText etCan3;

	RadioGroup rg41;
	/**
	 * Checked when the record's PS_DefecationTimes is zero; otherwise it is unchecked and txtCount
	 * holds the number.
	 */
	private RadioButton rbCount;
	EditText txtCount;
	RadioGroup rg42;
	RadioGroup rg43;
	
	RadioGroup rg51;
	RadioGroup rg52;
	EditText etCan4;
	EditText etCan5;
	EditText etCan6;
	
	RadioGroup rg61;
	RadioGroup rg62;
	EditText etCan7;
	
	TextView teachNoteTxt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflation and listener wiring happen once; later calls reuse rootView, so the fields
		// bound in creatView keep pointing at live widgets.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.todaybook_fragment, container, false);
			// 菜单按钮
			ImageButton ibToolMenu = (ImageButton) rootView.findViewById(R.id.todaybook_btn_menu);
			scrollView = rootView.findViewById(R.id.todaybook_sv_main);
			btnOk=(ImageButton)rootView.findViewById(R.id.todaybook_btn_ok);
			
			view1 = (ViewGroup)rootView.findViewById(R.id.todaybook_view1);

			// Inflated with no parent so initView can add it to view1 itself.
			intoView1=inflater.inflate(R.layout.student_schooltype_layout, null, false);
			
			// 设置按钮事件
			ibToolMenu.setOnClickListener((View.OnClickListener) getActivity());
			// The menu button above goes to the hosting activity, which must implement
			// View.OnClickListener or the cast throws ClassCastException; the OK button comes to
			// this fragment's onClick.
			btnOk.setOnClickListener(this);
		}
		
		main =(MainActivity) getActivity();
		
		// When IsServerOutTime is false, no widget field is bound and nothing is loaded, so the
		// view is returned as inflated. IsOpenAPP is cleared after the first open, so only that
		// first visit opens the menu and later ones close it.
		if (ComData.IsServerOutTime) {
			if (ComData.IsOpenAPP) {
				// 第一次使用
				main.OpenMenu();
				ComData.IsOpenAPP = false;
			} else {
				main.CloseMenu();
				
			}
			initView();
		}
		
		// 解決ParentView 重新加入時會出現 has a parent 錯誤
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// Because rootView is reused, it can still be attached to the previous container;
		// detaching it here is what lets the cached view be returned again.
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}
	
	private void initView(){
		// Only the child at index 0 is removed, so with intoView1 as view1's sole child, repeated
		// calls replace it rather than stacking copies.
		if(view1.getChildCount()>0)
			view1.removeViewAt(0);
		view1.addView(intoView1);

		// The content stays invisible until the load callback sets alpha back to 1; on a null or
		// empty reply it remains hidden.
		scrollView.setAlpha(0);
		creatView();
	}
	
	private void loadTodayDataFromEdit() {
		showLoadingDiaLog(getActivity(),"查詢中...");
		// The user's date is sent with its dashes removed. A loading dialog is shown first and
		// closed in the callback.
		WebService.Get_StudentEdit(null,
				UserMstr.User.getSchool_No(),
				UserMstr.User.getClass_No(),
				UserMstr.User.getDate().replace("-", ""),
				UserMstr.User.getAccount(), 
				new WebService.WebCallback() {
					@Override
					public void CompleteCallback(String id, Object obj) {
						// Closed before any branch, so the dialog also goes away when the reply is
						// null.
						cancleDiaLog();
						if (obj == null)// 沒有資料
							DisplayToast("查无资料");
						else {
							JSONArray json = (JSONArray) obj;
							if (json.length() != 0) {
								// Each row writes to the same widgets, so when several rows come
								// back, the last row's values are what stays on screen.
								for (int i=0;i<json.length();i++) {
									// optString gives "" for a missing key, so a field absent from
									// the row still passes a string to SetCheckForTag.
									rg11.SetCheckForTag(json.optJSONObject(i).optString("SP_Attendance"));
									rg12.SetCheckForTag(json.optJSONObject(i).optString("SP_Emotion"));
									rg13.SetCheckForTag(json.optJSONObject(i).optString("SP_Greeting"));
									
									rg21.SetCheckForTag(json.optJSONObject(i).optString("DIET_Appetite"));
									rg22.SetCheckForTag(json.optJSONObject(i).optString("DIET_PaceOfEating"));
									rg23.SetCheckForTag(json.optJSONObject(i).optString("DIET_EMOTION"));
									rg24.SetCheckForTag(json.optJSONObject(i).optString("DIET_DrinkAmount"));
									
									rg31.SetCheckForTag(json.optJSONObject(i).optString("AS_MentalState"));
									rg32.SetCheckForTag(json.optJSONObject(i).optString("AS_Mood"));
									rg33.SetCheckForTag(json.optJSONObject(i).optString("AS_Participation"));
									rg34.SetCheckForTag(json.optJSONObject(i).optString("AS_Interaction"));
									
									rg42.SetCheckForTag(json.optJSONObject(i).optString("PS_Urine"));
									rg43.SetCheckForTag(json.optJSONObject(i).optString("PS_Perspire"));
									
									rg51.SetCheckForTag(json.optJSONObject(i).optString("NAP_FallAsleep"));
									rg52.SetCheckForTag(json.optJSONObject(i).optString("NAP_HealthCondition"));
									
									rg61.SetCheckForTag(json.optJSONObject(i).optString("Parents_Flag"));
									rg62.SetCheckForTag(json.optJSONObject(i).optString("Parents_Signature"));
									
									etCan1.setText(json.optJSONObject(i).optString("SP_Text"));
									etCan2.setText(json.optJSONObject(i).optString("DIET_TEXT"));
									etCan3.setText(json.optJSONObject(i).optString("AS_Text"));
									etCan4.setText(json.optJSONObject(i).optString("NAP_Text"));
									etCan5.setText(json.optJSONObject(i).optString("TM_Amount"));
									etCan6.setText(json.optJSONObject(i).optString("Text"));
									etCan7.setText(json.optJSONObject(i).optString("Parents_Text"));
									
									time1.setText("1、"+ json.optJSONObject(i).optString("TM_Time1"));
									time2.setText("2、"+ json.optJSONObject(i).optString("TM_Time2"));
									time3.setText("3、"+ json.optJSONObject(i).optString("TM_Time3"));
									
									// For example, "0" checks rbCount and leaves txtCount as it
									// was, while "3" unchecks it and shows 3.
									int getDefcat=ComFun.DspInt(json.optJSONObject(i).optString("PS_DefecationTimes"));
									if(getDefcat==0){
										rbCount.setChecked(true);
									}else{
										rbCount.setChecked(false);
										txtCount.setText(String.valueOf(getDefcat));
									}
									
									String getParentNote = json.optJSONObject(i).optString("Parent_Note");
									// An empty note, or the text "null" that optString returns for
									// a JSON null, is replaced with a placeholder before HTML
									// rendering.
									if(getParentNote .equals("") || getParentNote.equals("null") || getParentNote==null)
										getParentNote = "无";
									teachNoteTxt.setText(Html.fromHtml(getParentNote));
									
									// Final because the click listener below captures it; each row
									// installs a new listener, replacing the previous row's.
									final String path = json.optJSONObject(i).optString("PICTURE");
									
									ShowImage(path,photo);
									
									photo.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											WebViewFragment webFragment = new WebViewFragment();
											// IMAGE_URL is set before the fragment is opened
											// because WebViewFragment reads it when its view is
											// created.
											webFragment.IMAGE_URL = path;
											
											main.OpenBottom(webFragment);
										}
									});
								}
								
								// Reached only for a non-empty array, after all rows have been
								// applied.
								scrollView.setAlpha(1);
							} 
						}
						
					}
				});
	}
	
	/**
	 * Student-section widgets are looked up in view1, which works only after initView has added
	 * intoView1. The parent section, photo and note come from rootView.
	 */
	private void creatView(){
		time1 = (TextView)view1.findViewById(R.id.studbook_txt_time1);
		time2 = (TextView)view1.findViewById(R.id.studbook_txt_time2);
		time3 = (TextView)view1.findViewById(R.id.studbook_txt_time3);
		rg11 = (RadioGroup)view1.findViewById(R.id.studbook_rg_11);
		rg12 = (RadioGroup)view1.findViewById(R.id.studbook_rg_12);
		rg13 = (RadioGroup)view1.findViewById(R.id.studbook_rg_13);
		etCan1 = (EditText)view1.findViewById(R.id.studbook_txt_can1);
		
		rg21 = (RadioGroup)view1.findViewById(R.id.studbook_rg_21);
		rg22 = (RadioGroup)view1.findViewById(R.id.studbook_rg_22);
		rg23 = (RadioGroup)view1.findViewById(R.id.studbook_rg_23);
		rg24 = (RadioGroup)view1.findViewById(R.id.studbook_rg_24);
		etCan2 = (EditText)view1.findViewById(R.id.studbook_txt_can2);
		
		rg31 = (RadioGroup)view1.findViewById(R.id.studbook_rg_31);
		rg32 = (RadioGroup)view1.findViewById(R.id.studbook_rg_32);
		rg33 = (RadioGroup)view1.findViewById(R.id.studbook_rg_33);
		rg34 = (RadioGroup)view1.findViewById(R.id.studbook_rg_34);
		etCan3 = (EditText)view1.findViewById(R.id.studbook_txt_can3);
		
		rg41 = (RadioGroup)view1.findViewById(R.id.studbook_rg_41);
		rbCount = (RadioButton)view1.findViewById(R.id.studbook_rb_count);
		txtCount =(EditText)view1.findViewById(R.id.studbook_txt_count);
		rg42 = (RadioGroup)view1.findViewById(R.id.studbook_rg_42);
		rg43 = (RadioGroup)view1.findViewById(R.id.studbook_rg_43);
		
		rg51 = (RadioGroup)view1.findViewById(R.id.studbook_rg_51);
		rg52 = (RadioGroup)view1.findViewById(R.id.studbook_rg_52);

		rg61 = (RadioGroup)rootView.findViewById(R.id.todaybook_rg_61);
		rg62 = (RadioGroup)rootView.findViewById(R.id.todaybook_rg_62);
		
		etCan4 = (EditText)view1.findViewById(R.id.studbook_txt_can4);
		etCan5 = (EditText)view1.findViewById(R.id.studbook_txt_can5);
		etCan6 = (EditText)view1.findViewById(R.id.studbook_txt_can6);
		etCan7 = (EditText)rootView.findViewById(R.id.todaybook_txt_can7);
		
		photo = (ImageView)rootView.findViewById(R.id.todaybook_photo);
		teachNoteTxt = (TextView)rootView.findViewById(R.id.todaybook_teachnote);
		
		// 設定文字方框為不可編輯
		etCan2.setEnabled(false);
		etCan1.setEnabled(false);
		etCan2.setEnabled(false);
		etCan3.setEnabled(false);
		etCan4.setEnabled(false);
		etCan5.setEnabled(false);
		etCan6.setEnabled(false);
		txtCount.setEnabled(false);
		
		// Every student-section group is locked here; only rg61, rg62 and etCan7 can stay
		// editable.
		rg11.LockAll();//全部停用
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
		
		// For identity "S" the parent section is locked too and the save button is removed, so
		// onClick can't be triggered.
		if (UserMstr.User.getIdentity().equals("S")) {
			rg61.LockAll();
			rg62.LockAll();
			etCan7.setEnabled(false);
			btnOk.setVisibility(View.GONE);
		} 
		
		// Loading runs last because its callback writes to every field bound above.
		loadTodayDataFromEdit();
	}
	
	

	@Override
	public void onClick(View v) {
		
		main = (MainActivity)getActivity();
		
		switch (v.getId()) {
		case R.id.todaybook_btn_ok:
			
			final ProgressDialog pd=MyAlertDialog.ShowProgress(main, "保存中...");
			pd.show();
			
			final String SchoolNo = UserMstr.User.getSchool_No();
			final String ClassNo=UserMstr.User.getClass_No();
			final String StdDate = UserMstr.User.getDate().replace("-", "");
			final String StdNo = UserMstr.User.getAccount();
			final String Text = etCan7.getText().toString();
			// "0" is sent unless an option with a matching tag is chosen. For example, tag 2 in
			// rg62 gives Signature "2", while rg61 only tells tag 1 apart from everything else.
			String Signature = "0";
			String ParentReadStatus = "0";
			
			int tag = ComFun.DspInt(rg61.GetSelectTag());
			if (tag == 1)
				ParentReadStatus = "1";
			
			tag = ComFun.DspInt(rg62.GetSelectTag());
			if (tag == 1)
				Signature = "1";
			else if (tag == 2)
				Signature = "2";
			
			final String UserNo=UserMstr.User.getAccount();

			WebService.Set_ParentReadStatus(null, 
					SchoolNo, 
					ClassNo, 
					StdDate, 
					StdNo,
					Text, 
					Signature, 
					ParentReadStatus, 
					UserNo, 
					new WebService.WebCallback() {
						
						@Override
						public void CompleteCallback(String id, Object obj) {
							pd.cancel();
							// A null reply counts as failure. Otherwise the reply is parsed as an
							// int, and only a positive value counts as saved, so "1" reports
							// success and "0" reports failure.
							if(obj==null){
								MyAlertDialog.Show(main, "保存失败！");
								return;
							}
							int result = ComFun.DspInt(obj);
							if(result > 0){
								MyAlertDialog.Show(main, "保存成功！");
							} else {
								MyAlertDialog.Show(main, "保存失败！");
							}
							
						}
					});
			
			break;
		default:
			break;
		}

	}
	
	/**
	 * A non-null drawable returned by loadDrawable is set at once; otherwise the callback sets the
	 * image when it arrives.
	 */
	public void ShowImage(String url, final ImageView iv) {
		Drawable cacheImage = loadimage.loadDrawable(url,
				new LoadImgFromUrl.ImageCallback() {
					
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						iv.setImageDrawable(imageDrawable);
					}
				}, 0);
		if (cacheImage != null) {
			iv.setImageDrawable(cacheImage);
		}
	}
}
