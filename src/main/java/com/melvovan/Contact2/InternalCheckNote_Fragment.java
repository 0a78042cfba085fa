/*
 * Shows one item for review and lets the reviewer answer two radio groups and an optional remark,
 * then saves the result through the web service. The opener must set InitItem, and may set
 * SentType, before the view is created; initRootView fills in the fields and sets both groups from
 * the item's flags and the user's identity. Sending asks for confirmation, maps the groups to a
 * status code and closes the screen when the service answers. When the fragment is destroyed it
 * calls onCallBack if one is set, which the list screen uses to reload.
 */
package com.melvovan.Contact2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.UIBase.RadioGroup;
import com.melvovan.datas.InternalThemeCheckItem;

public class InternalCheckNote_Fragment extends BaseFragment {
	private View rootView;

	private ImageButton backBtn;
	private ImageButton sentBtn;
	private ImageView photoImg;

	private TextView nameTxt;
	private TextView titleTxt;
	private TextView txt1Txt;
	private TextView txt2Txt;
	private TextView txt3Txt;
	private EditText msgTxt;

	private RadioGroup group1;
	private RadioGroup group2;
	
	private LinearLayout g1Layout;

	/**
	 * Chooses the save service in sentCheckType: "Internal" or "School"; any other value sends
	 * nothing.
	 */
	public String SentType = "Internal";// Or School
	public InternalThemeCheckItem InitItem;
	private InternalCheckNote_Fragment thisFragment;
	private MainActivity main;
	/**
	 * Set by the first send and cleared only in onDestroy, so each shown instance sends at most
	 * once.
	 */
	private boolean isLoading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views and listeners are set up only once, while initRootView below runs on every
		// creation so that the fields follow InitItem.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.internal_checknote_fragment, container, false);
			backBtn = (ImageButton) rootView.findViewById(R.id.ITN_CheckNote_Back);
			sentBtn = (ImageButton) rootView.findViewById(R.id.ITN_CheckNote_Sent);
			titleTxt = (TextView) rootView.findViewById(R.id.ITN_CheckNote_Title);
			nameTxt = (TextView) rootView.findViewById(R.id.ITN_CheckNote_Name);
			txt1Txt = (TextView) rootView.findViewById(R.id.ITN_CheckNote_Txt1);
			txt2Txt = (TextView) rootView.findViewById(R.id.ITN_CheckNote_Txt2);
			txt3Txt = (TextView) rootView.findViewById(R.id.ITN_CheckNote_Txt3);
			msgTxt = (EditText) rootView.findViewById(R.id.ITN_CheckNote_Msg);
			group1 = (RadioGroup) rootView.findViewById(R.id.ITN_CheckNote_Group1);
			group2 = (RadioGroup) rootView.findViewById(R.id.ITN_CheckNote_Group2);
			photoImg = (ImageView) rootView.findViewById(R.id.ITN_CheckNote_Icon);
			g1Layout = (LinearLayout) rootView.findViewById(R.id.ITN_CheckNote_G1Layout);
			group1.SetOnCheckedChange(new RadioGroup.RadioGroupCallBack() {
				@Override
				public void OnCheckedChange(int _num) {
					// Index 0 locks group2 at tag "-1"; any other index unlocks it and selects
					// "0". In both cases the remark is cleared and disabled.
					if (_num == 0) // 是
					{
						group2.LockAll();
						group2.SetCheckForTag("-1");
					} else // 否
					{
						group2.UnlockAll();
						group2.SetCheckForTag("0");
					}
					msgTxt.setText("");
					msgTxt.setEnabled(false);
				}
			});
			group2.SetOnCheckedChange(new RadioGroup.RadioGroupCallBack() {
				@Override
				public void OnCheckedChange(int _num) {
					// The remark can be edited only when group2 reports an index other than 0.
					if (_num == 0) // 是
					{
						msgTxt.setText("");
						msgTxt.setEnabled(false);
					} else // 否
					{
						msgTxt.setEnabled(true);
					}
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
					// The save runs only after the user confirms the dialog.
					showDialog("提示", "通过后就会发送到用戶端", "确认发送", "取消发送", main, new BaseFragment.DialogCallBack() {
						@Override
						public void onEnter() {
							sentCheckType();
						}
						@Override
						public void onCancle() {
							
						}
					});
				}
			});
		}
		initRootView();
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// The listeners above rely on main and thisFragment, which are set here.
		main = (MainActivity) this.getActivity();
		thisFragment = this;
		return rootView;
	}

	private void initRootView() {
		// Starts with group2 locked at "-1" and the remark disabled but holding the earlier
		// remark; the rules below then adjust both groups.
		group2.SetCheckForTag("-1");
		group2.LockAll();
		titleTxt.setText(InitItem.Title);
		nameTxt.setText(InitItem.Name);
		txt1Txt.setText(InitItem.Note);
		txt2Txt.setText(InitItem.Time);
		txt3Txt.setText("");
		msgTxt.setEnabled(false);
		photoImg.setImageBitmap(InitItem.PhotoBitmap);
		msgTxt.setText(InitItem.ReCheck);
		// group1 gets tag "0" when CHECK_FLAG2 is anything but "0", or when an identity "A" user
		// views an item with CHECK_FLAG1 "1"; otherwise it gets "1".
		if (!InitItem.CHECK_FLAG2.equals("0"))
		{
			group1.SetCheckForTag("0");
		}else if(UserMstr.User.getIdentity().equals("A") && InitItem.CHECK_FLAG1.equals("1"))
		{
			group1.SetCheckForTag("0");
		}
		else
		{
			group1.SetCheckForTag("1");
		}
		
		// Statuses "2" and "3" select group2 tags "0" and "1".
		if (InitItem.CheckType.equals("2"))
		{
			group2.SetCheckForTag("0");
		}
		if (InitItem.CheckType.equals("3")) {
			group2.SetCheckForTag("1");
		}

		// Identity "B" hides the whole group1 row.
		if(UserMstr.User.getIdentity().equals("B"))
		{
			g1Layout.setVisibility(View.GONE);
		}else
		{
			g1Layout.setVisibility(View.VISIBLE);
		}
		
		//已审核
		if (InitItem.CheckType.equals("2") || 
				InitItem.CheckType.equals("3") || 
				(UserMstr.User.getIdentity().equals("A") && InitItem.CHECK_FLAG1.equals("1"))
				) {
			group1.LockAll();
			sentBtn.setEnabled(false);
		} else {
			group1.UnlockAll();
			sentBtn.setEnabled(true);
			// In this branch the status is neither "2" nor "3", so setting group2 to "0" overrides
			// nothing set above.
			if (group1.GetSelectTag().equals("1"))// 否
			{
				group2.UnlockAll();
				group2.SetCheckForTag("0");
			}
		}
	}

	private void sentCheckType() {
		if (!isLoading)
		{

			isLoading = true;
			final String status;
			String remk = msgTxt.getText().toString();
			// group1 "0" gives status "1"; otherwise group2 "1" gives "3", and any other tag, "-1"
			// included, gives "2".
			if (group1.GetSelectTag().equals("0")) {
				status = "1";
			} else {
				if (group2.GetSelectTag().equals("1")) {
					status = "3";
				} else {
					status = "2";
				}
			}
			if (SentType == "Internal")
			{
				WebService.Save_Internal_CheckItem(null, 
						UserMstr.User.getUserID(), UserMstr.User.getSchool_No(), InitItem.ThemeID,
						UserMstr.User.getIdentity(),
						status, remk, new WebService.WebCallback() {
							@Override
							public void CompleteCallback(String id, Object obj) {
								// Closes the screen whatever the result.
								main.RemoveBottom(thisFragment);
							}
						});
			}
			if (SentType == "School")// 发送到学校信息
			{
				WebService.Save_School_CheckItem(null, 
						UserMstr.User.getUserID(), UserMstr.User.getSchool_No(), InitItem.ThemeID,
						UserMstr.User.getIdentity(),
						status, remk, new WebService.WebCallback() {
							@Override
							public void CompleteCallback(String id, Object obj) {
								main.RemoveBottom(thisFragment);
							}
						});
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("AppLog", "InternalCheckNote is destory");
		cancleDiaLog();
		// Called on every destroy, including after the back button, so the list reloads even when
		// nothing was saved.
		if(onCallBack != null)
			onCallBack.onCheckSent();
		isLoading = false;
	}

	public interface ICNCallBack {
		public void onCheckSent();
	}

	/**
	 * Set by the opener before showing the screen; when it is null, no one is told.
	 */
	public ICNCallBack onCallBack;
}
