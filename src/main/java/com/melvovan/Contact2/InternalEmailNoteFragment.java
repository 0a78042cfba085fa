/*
 * Shows a single-message form in one of two modes chosen by openType. The caller sets openType,
 * InitItem and onCallBack before the view is created. In "look" mode it fetches the message by
 * InitItem.T_NO and shows it read-only; for School data it adds a handled checkbox whose state the
 * status button sends. In "sent" and "sent_back" modes it posts the typed name, phone, email and
 * note through the Internal or School save call. Each time the fragment is destroyed it calls
 * onCallBack.onBackList, which is how the list fragment knows to reload.
 */
package com.melvovan.Contact2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvovan.Contact2.Common.ComData;
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.datas.InternalEmailItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class InternalEmailNoteFragment extends BaseFragment {

	private ImageButton menuBtn, sentBtn, statusSentBtn;
	private EditText nameTxt, phoneTxt, emailTxt, noteTxt;
	private TextView userTxt , ChkUser;
	private MainActivity main;
	private View rootView;
	/**
	 * Set in onCreateView so the anonymous listeners can pass this fragment to RemoveBottom.
	 */
	InternalEmailNoteFragment thisFragment;
	/**
	 * Used in "look" mode. ENTRY_ID and USER_NAME fill the header line, and T_NO picks the message
	 * to fetch and the status to change.
	 */
	public InternalEmailItem InitItem;
	/**
	 * "look" displays a message. "sent" and "sent_back" both compose and differ only in whether
	 * the top button opens the menu or closes this fragment.
	 */
	public String openType = "sent";

	public IENCallBack onCallBack;

	/**
	 * Guards sentEmail and sentEmailStatus, so a second tap while a request is pending does
	 * nothing.
	 */
	private boolean isLoading = false;

	/**
	 * Its selected state is the handled flag: selected sends "1", otherwise "0".
	 */
	private ImageView ChkBtn;
	private RelativeLayout statusLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Views are looked up once and kept. initRootView still runs on every view creation, so
		// the mode, listeners and fetch are applied each time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.internal_emailnote_fragment,
					container, false);
			menuBtn = (ImageButton) rootView
					.findViewById(R.id.ITN_EmailNote_Menu);
			sentBtn = (ImageButton) rootView
					.findViewById(R.id.ITN_EmailNote_Sent);
			statusSentBtn = (ImageButton) rootView
					.findViewById(R.id.ITN_EmailNote_Sent2);
			ChkBtn = (ImageView) rootView
					.findViewById(R.id.ITN_EmailNote_CHK);
			nameTxt = (EditText) rootView
					.findViewById(R.id.ITN_EmailNote_Name);
			phoneTxt = (EditText) rootView
					.findViewById(R.id.ITN_EmailNote_Phone);
			emailTxt = (EditText) rootView
					.findViewById(R.id.ITN_EmailNote_Email);
			noteTxt = (EditText) rootView
					.findViewById(R.id.ITN_EmailNote_Note);
			userTxt = (TextView) rootView
					.findViewById(R.id.ITN_EmailNote_UserData);
			ChkUser = (TextView) rootView
					.findViewById(R.id.ITN_EmailNote_User);
			statusLayout = (RelativeLayout) rootView.findViewById(R.id.ITN_EmailNote_PLAN);
			
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		main = (MainActivity) getActivity();
		thisFragment = this;
		main.CloseMenu();

		initRootView();

		return rootView;
	}

	private void initRootView() {

		if (openType.equals("look")) {
			sentBtn.setVisibility(View.GONE);
			nameTxt.setEnabled(false);
			phoneTxt.setEnabled(false);
			emailTxt.setEnabled(false);
			// The note stays enabled with its key listener removed, so it can't be typed into. The
			// other fields are disabled outright.
			noteTxt.setKeyListener(null);
			noteTxt.setEnabled(true);
			// userTxt is hidden by alpha rather than visibility, so it keeps its place in the
			// layout in both modes.
			userTxt.setAlpha(1);
			userTxt.setText(InitItem.ENTRY_ID + " " + InitItem.USER_NAME);
			
			
			// Status controls appear only for non-Internal data. ChkUser is blanked here and
			// filled by getEmail when the reply arrives.
			if(!ComData.FragmentType.equals("Internal"))
			{
				statusSentBtn.setVisibility(View.VISIBLE);
				statusLayout.setVisibility(View.VISIBLE);
				ChkUser.setText("");
				ChkBtn
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v.isSelected()) {
							v.setSelected(false);
						} else {
							v.setSelected(true);
						}
					}
				});
				statusSentBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {	
						sentEmailStatus();
					}
				});

			}
			

			getEmail();

			menuBtn.setImageResource(R.drawable.tool_back);
			menuBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					main.RemoveBottom(thisFragment);
				}
			});
		} else {
			sentBtn.setVisibility(View.VISIBLE);
			nameTxt.setEnabled(true);
			phoneTxt.setEnabled(true);
			emailTxt.setEnabled(true);
			noteTxt.setEnabled(true);
			userTxt.setAlpha(0);

			if (openType.equals("sent")) {
				menuBtn.setImageResource(R.drawable.tool_menu);
				menuBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						main.OpenMenu();
					}
				});
			} else if (openType.equals("sent_back")) {

				menuBtn.setImageResource(R.drawable.tool_back);
				menuBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						main.RemoveBottom(thisFragment);
					}
				});
			}

			sentBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sentEmail();
				}
			});

		}
	}

	private void sentEmail() {
		if (isLoading)
			return;
		isLoading = true;
		// Only the note is required; name, phone and email may be left empty.
		if (noteTxt.getText().length() <= 0) {
			DisplayToast("请输入內容");
			isLoading = false;
		} else {
			showLoadingDiaLog(getActivity(), "发送中...");

			if (ComData.FragmentType.equals("Internal")) {
				WebService.Save_Internal_EMail(null, UserMstr.User.getUserID(),
						UserMstr.User.getSchool_No(), nameTxt.getText().toString(),
						phoneTxt.getText().toString(), emailTxt.getText()
								.toString(), noteTxt.getText().toString(),
						new WebService.WebCallback() {

							@Override
							public void CompleteCallback(String id, Object obj) {
								// A failure is told and the form kept. Success clears the form; in
								// "sent_back" mode it then closes itself, which triggers
								// onBackList through onDestroy.
								cancleDiaLog();
								if (obj == null) {
									isLoading = false;
									DisplayToast("发送失败!");
									return;
								}
								DisplayToast("发送成功");
								nameTxt.setText("");
								phoneTxt.setText("");
								emailTxt.setText("");
								noteTxt.setText("");

								isLoading = false;
								if (openType.equals("sent_back")) {
									main.RemoveBottom(thisFragment);
								}

							}
						});
			} else if (ComData.FragmentType.equals("School")) {
				// Handles failure and success the same way as the Internal save above.
				WebService.Save_School_EMail(null, UserMstr.User.getUserID(),
						UserMstr.User.getSchool_No(), nameTxt.getText().toString(),
						phoneTxt.getText().toString(), emailTxt.getText()
								.toString(), noteTxt.getText().toString(),
						new WebService.WebCallback() {

							@Override
							public void CompleteCallback(String id, Object obj) {
								cancleDiaLog();
								if (obj == null) {
									isLoading = false;
									DisplayToast("发送失败!");
									return;
								}
								DisplayToast("发送成功");
								nameTxt.setText("");
								phoneTxt.setText("");
								emailTxt.setText("");
								noteTxt.setText("");

								isLoading = false;

								if (openType.equals("sent_back")) {
									main.RemoveBottom(thisFragment);
								}
							}
						});
			}

		}
	}
	
	/**
	 * Sends the School handled flag for InitItem.T_NO. On success isLoading stays set and the
	 * fragment removes itself; onDestroy then clears the flag and calls onBackList.
	 */
	private void sentEmailStatus()
	{
		if (isLoading)
			return;
		isLoading = true;

		showLoadingDiaLog(getActivity(), "发送中...");
		
		// Taken together, the two tests reduce to FragmentType being "School".
		if (!ComData.FragmentType.equals("Internal")
				&& ComData.FragmentType.equals("School")) {	
			String status = "0";
			if (ChkBtn.isSelected()) {
				status = "1";
			}
			WebService.Set_School_EMailStatus(null, UserMstr.User.getUserID(), InitItem.T_NO, status, new WebService.WebCallback() {

				@Override
				public void CompleteCallback(String id, Object obj) {
					cancleDiaLog();
					if (obj == null) {
						isLoading = false;
						DisplayToast("发送失败!");
						return;
					}
					DisplayToast("修改成功");
					main.RemoveBottom(thisFragment);
				}
			});
		}
	}
	
	private void getEmail() {
		showLoadingDiaLog(getActivity(), "资料读取中...");
		if (ComData.FragmentType.equals("Internal")) {
			WebService.Get_Internal_EMailItem(null, UserMstr.User.getUserID(),
					UserMstr.User.getSchool_No(), InitItem.T_NO, new WebService.WebCallback() {

						@Override
						public void CompleteCallback(String id, Object obj) {
							cancleDiaLog();
							if (obj == null) {
								DisplayToast("查无资料");
							} else {
								JSONArray json = (JSONArray) obj;
								// Only the first element of the reply is read.
								JSONObject jsonobj = json.optJSONObject(0);
								nameTxt.setText(jsonobj.optString("NAME"));
								phoneTxt.setText(jsonobj.optString("TEL"));
								emailTxt.setText(jsonobj.optString("EMAIL"));
								noteTxt.setText(jsonobj.optString("NOTE"));
							}
						}
					});
		} else if (ComData.FragmentType.equals("School")) {
			WebService.Get_School_EMailItem(null, UserMstr.User.getUserID(),
					UserMstr.User.getSchool_No(), InitItem.T_NO, new WebService.WebCallback() {

						@Override
						public void CompleteCallback(String id, Object obj) {
							cancleDiaLog();
							
							if (obj == null) {
								DisplayToast("查无资料");
							} else {
								JSONArray json = (JSONArray) obj;
								JSONObject jsonobj = json.optJSONObject(0);
								nameTxt.setText(jsonobj.optString("NAME"));
								phoneTxt.setText(jsonobj.optString("TEL"));
								emailTxt.setText(jsonobj.optString("EMAIL"));
								noteTxt.setText(jsonobj.optString("NOTE"));
								
								String CStatus = jsonobj.optString("CHK_STATUS");
								String CName = jsonobj.optString("STATUS_NAME");
								
								// A non-empty STATUS_NAME is shown in parentheses as the name of
								// the person who handled it.
								if(CName.equals(""))
								{
									ChkUser.setText("");
								}
								else
								{
									ChkUser.setText("(处理人员：" + CName + ")");
								}
								
								// Only "1" marks the checkbox. Any other value, including a
								// missing field, clears it.
								if(CStatus.equals("1"))
								{
									ChkBtn.setSelected(true);
								}
								else
								{
									ChkBtn.setSelected(false);
								}
							}
							
						}
					});
		}
	}

	/**
	 * Runs however the fragment goes away: the back button, a successful send in "sent_back" mode,
	 * or a status change. It resets the flag, then tells the caller so the list reloads.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		cancleDiaLog();
		isLoading = false;
		if (onCallBack != null) {
			onCallBack.onBackList();
		}
	}

	/**
	 * In the list fragment, returning from a read reloads the last criteria, and returning from
	 * compose reloads the default range.
	 */
	public interface IENCallBack {
		public void onBackList();
	}
}
