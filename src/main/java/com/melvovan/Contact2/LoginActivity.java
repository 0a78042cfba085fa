/*
 * Logs a user in and opens the main screen. onCreate fills the fields from the last saved row and
 * starts the login at once when both the account and the password are present. startLogin checks
 * the input and calls Login. On success it builds a UserData and hands it to a chain of three
 * calls (school permissions, internal permissions, server time), each started from the previous
 * callback. loginDone then publishes the user to the shared globals, saves the credentials and
 * starts MainActivity. isLoading and the progress dialog span the whole chain.
 */
package com.melvovan.Contact2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.melvovan.Contact2.Common.ComData;
import com.melvovan.Contact2.Common.ComFun;
import com.melvovan.Contact2.Common.LocalFun;
import com.melvovan.Contact2.Common.SQLCode;
import com.melvovan.Contact2.Common.UserData;
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseActivity;
import com.melvovan.Contact2.UIBase.MyAlertDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登入页面. Fills UserMstr.User from Login, the two permission strings and the server clock,
 * remembers the login in ASC_MSTR, then starts MainActivity and finishes.
 */
public class LoginActivity extends BaseActivity {

	private EditText userTxt, pswdTxt;
	/**
	 * Created for each attempt; it is closed either in the failure branch or in loginDone.
	 */
	private ProgressDialog progress;
	/**
	 * Stays true from the Login call until a failure or loginDone, so both the button and the
	 * automatic start are ignored in between.
	 */
	private boolean isLoading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		userTxt = (EditText) findViewById(R.id.login_activity_user);
		pswdTxt = (EditText) findViewById(R.id.login_activity_pswd);
		ImageButton okBtn = (ImageButton) findViewById(R.id.login_activity_btnok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CloseInput();
				startLogin();
			}
		});

		// The last row saved is the last login. Logout blanks its password, so only the account
		// is filled in then; with both present the login runs at once.
		Cursor cursor = new LocalFun(this).RunSqlQuery(SQLCode.SQLite_SelectAscMstr, null);
		// The query may return null; the cursor is closed after the single read.
		if (cursor != null) {
			if (cursor.moveToLast()) {
				userTxt.setText(ComFun.ObjectToString(cursor.getString(0)));
				pswdTxt.setText(ComFun.ObjectToString(cursor.getString(1)));
			}
			cursor.close();
		}
		if (userTxt.getText().length() > 0 && pswdTxt.getText().length() > 0) {
			startLogin();
		}
	}

	private void startLogin() {
		// The account is trimmed but the password is used exactly as typed.
		final String user = userTxt.getText().toString().trim();
		final String pswd = pswdTxt.getText().toString();
		if (user.length() == 0) {
			DisplayToast("请输入帐号!");
		} else if (pswd.length() == 0) {
			DisplayToast("请输入密码!");
		} else if (!isLoading) {
			isLoading = true;
			progress = MyAlertDialog.ShowProgress(this, "登录中...");
			progress.show();
			WebService.Login(null, user, pswd, new WebService.WebCallback() {
				@Override
				public void CompleteCallback(String id, Object obj) {
					if (obj == null) {
						isLoading = false;
						progress.dismiss();
						DisplayToast("帐号或密码错误!");
					} else {
						// Only the first row of the reply is read.
						JSONObject json = ((JSONArray) obj).optJSONObject(0);
						UserData userData = new UserData();
						userData.setUserID(user);
						userData.setUserPSWD(pswd);
						userData.setIdentity(json.optString("IDENTITY_TYPE"));
						userData.setAccount(json.optString("ACCOUNT"));
						userData.setName(json.optString("USER_NAME"));
						userData.setPhoto(json.optString("USER_PHOTO"));
						userData.setSchool_No(json.optString("SCHOOL_NO"));
						userData.setSchool_Name(json.optString("SCHOOL_NAME"));
						userData.setClass_No(json.optString("CLASS_NO"));
						userData.setClass_CName(json.optString("CLASS_CNAME"));
						userData.setClass_EName(json.optString("CLASS_ENAME"));
						JSONArray branchs = json.optJSONArray("BRANCH");
						// The null check sits in the loop condition, so a reply without BRANCH
						// gives an empty branch list.
						for (int i = 0; branchs != null && i < branchs.length(); i++) {
							// Branch is an inner class of UserData, so it is created through the
							// instance.
							UserData.Branch branch = userData.new Branch();
							branch.setSchool_No(branchs.optJSONObject(i).optString("SCHOOL_NO"));
							branch.setSchool_Name(branchs.optJSONObject(i).optString("SCHOOL_NAME"));
							userData.getBranchList().add(branch);
						}
						// The dialog stays open and isLoading stays set while the remaining calls
						// run.
						getPermissions(userData);
					}
				}
			});
		}
	}

	// 权限, 然后服务器时间
	private void getPermissions(final UserData user) {
		// The calls run one after another, so loginDone runs only after all three have answered.
		WebService.Get_SchoolPermissions(null, user.getUserID(), user.getSchool_No(), new WebService.WebCallback() {
			@Override
			public void CompleteCallback(String id, Object obj) {
				user.setSchoolPermission(toPermission(obj));
				WebService.Get_InternalPermissions(null, user.getUserID(), user.getSchool_No(), new WebService.WebCallback() {
					@Override
					public void CompleteCallback(String id, Object obj) {
						user.setInternalPermission(toPermission(obj));
						WebService.Get_NowTime(null, new WebService.WebCallback() {
							@Override
							public void CompleteCallback(String id, Object obj) {
								JSONObject json = ((JSONArray) obj).optJSONObject(0);
								user.setDate(json.optString("TIME1"));
								// Time keeps a leading space and is cut from HH:mm:ss to HH:mm, so
								// Date followed by Time reads as the date, a space, then the time.
								user.setTime(" " + ComFun.DspDate(json.optString("TIME2"), "HH:mm:ss", "HH:mm"));
								loginDone(user);
							}
						});
					}
				});
			}
		});
	}

	/**
	 * The raw reply is a string of '0'/'1', character i being permission i. Every entry the
	 * screens read exists and is false unless the string says '1'.
	 */
	private ArrayList<Boolean> toPermission(Object obj) {
		String flags = ComFun.ObjectToString(obj).trim();
		ArrayList<Boolean> list = new ArrayList<Boolean>();
		// A reply of "101" gives true, false, true and then five false entries (eight in all); a
		// ten-character reply gives ten entries.
		for (int i = 0; i < Math.max(8, flags.length()); i++) {
			list.add(i < flags.length() && flags.charAt(i) == '1');
		}
		return list;
	}

	private void loginDone(UserData user) {
		// Published before MainActivity starts, because other screens read UserMstr.User and
		// ComData.FragmentType; "Internal" is the starting mode.
		UserMstr.User = user;
		ComData.IsEdtorMode = false;
		ComData.IsServerOutTime = false;
		ComData.FragmentType = "Internal";
		// The saved account and password are what onCreate reads back on the next start.
		new LocalFun(this).RunSqlNoQuery(SQLCode.SQLite_SaveAscMstr,
				new Object[] { user.getUserID(), user.getUserPSWD() });
		progress.dismiss();
		isLoading = false;
		startActivity(new Intent(this, MainActivity.class));
		// Finishing means the back key in MainActivity does not return to the login page.
		finish();
	}
}
