/*
 * Composes and sends a school message. Tapping the people field fetches class groups, using an
 * endpoint chosen by identity, and splits them into group name, group id and child lists before
 * opening a member picker. The picker's choice fills checkChildAry and the people text. Sending
 * checks the fields, encodes the chosen members, posts them with flags derived from identity, and
 * on success notifies onCallBack and closes the page. isLoading blocks a second fetch or send
 * while one is pending.
 */
package com.melvovan.Contact2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 校方消息发送页面
 */

public class SchoolMsgCreatFragment extends BaseFragment {
	private View rootView;
	/**
	 * Lets the inner listeners pass this fragment to RemoveBottom.
	 */
	private SchoolMsgCreatFragment thisFragment;
	private ImageButton backBtn;
	private ImageButton sentBtn;
	private TextView peopleTxt;
	private EditText titleTxt;
	private EditText wordTxt;
	private CheckBox leaderCheck;
	private RelativeLayout leaderLayout;

	private InternalMembersFragment members;
	private MainActivity main;

	/**
	 * groupNameAry, groupIDAry and groupChildAry are parallel lists indexed by group position in
	 * the server reply.
	 */
	private ArrayList<String> groupNameAry;
	private ArrayList<String> groupIDAry;
	private ArrayList<ArrayList<JSONObject>> groupChildAry;

	/**
	 * Chosen children per group; when sending, index i is paired with groupIDAry.get(i), so it
	 * depends on the picker keeping group order.
	 */
	private ArrayList<ArrayList<JSONObject>> checkChildAry;
	/**
	 * Check states handed back to the picker so earlier choices reappear when it is reopened.
	 */
	private ArrayList<ArrayList<Boolean>> saveCheckAry;
	private boolean isLoading = false;

/**
 * Notified after a successful send; may be left null.
 */
public ITNMCallBack onCallBack;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.internal_themepublish_fragment,
					container, false);
			initRootView();
		}
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
		}
		thisFragment = this;
		main = (MainActivity) getActivity();
		main.closeSlidingLeftMove();
		return rootView;
	}

	// 初始化一些控件
	private void initRootView() {
		backBtn = (ImageButton) rootView.findViewById(R.id.ITN_ThemePublish_Back);
		sentBtn = (ImageButton) rootView.findViewById(R.id.ITN_ThemePublish_Sent);
		peopleTxt = (TextView) rootView.findViewById(R.id.ITN_ThemePublish_People);
		titleTxt = (EditText) rootView.findViewById(R.id.ITN_ThemePublish_Title);
		wordTxt = (EditText) rootView.findViewById(R.id.ITN_ThemePublish_Word);
	
		leaderCheck = (CheckBox) rootView.findViewById(R.id.ITN_ThemePublish_Check);
		leaderLayout = (RelativeLayout) rootView
				.findViewById(R.id.ITN_ThemePublish_CheckLayout);
		peopleTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startGetGroupData();

			}
		});
		sentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sentTheme();
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				main.RemoveBottom(thisFragment);

			}
		});
        // The leader checkbox is shown only for identity "A", and its state only affects S1Type
        // for that identity.
        if(UserMstr.User.getIdentity().equals("A")){
        	leaderLayout.setVisibility(View.VISIBLE);
        }else{
        	leaderLayout.setVisibility(View.GONE);
        }

	}

	// 启动获取组群数据
	private void startGetGroupData() {
		if (!isLoading) {
			isLoading = true;
			 showLoadingDiaLog(getActivity(), "读取人员清单...");
			// Recreated on each fetch so groups from an earlier reply are not appended twice.
			groupNameAry = new ArrayList<String>();
			groupIDAry = new ArrayList<String>();
			groupChildAry = new ArrayList<ArrayList<JSONObject>>();
			// Identities B, A and C use the all-classes endpoint and all others use the per-user
			// one; both replies are parsed the same way.
			if(UserMstr.User.getIdentity().equals("B")||UserMstr.User.getIdentity().equals("A")||UserMstr.User.getIdentity().equals("C")){
				 WebService.Get_School_Class_ALL(null,UserMstr.User.getUserID(), new WebService.WebCallback() {

						@Override
						public void CompleteCallback(String id, Object obj) {
							isLoading = false;
							cancleDiaLog();
							// On a null reply the dialog closes and the picker is not opened.
							if (obj != null) {
								JSONArray json = (JSONArray) obj;
								JSONObject groupsjson;
								JSONArray childsjson;
								ArrayList<JSONObject> childs;
								// Each element carries GroupName, GroupID and a "value" array of
								// children; the child list is added before it is filled so its
								// index matches the group's.
								for (int i = 0; i < json.length(); i++) {
									groupsjson = json.optJSONObject(i);
									groupNameAry.add(groupsjson.optString("GroupName"));
									groupIDAry.add(groupsjson.optString("GroupID"));
									childsjson = groupsjson.optJSONArray("value");
									 childs = new ArrayList<JSONObject>();
									groupChildAry.add(childs);
									for (int j = 0; j < childsjson.length(); j++) {
										childs.add(childsjson.optJSONObject(j));
									}
								}
								openSeleteFragment();
							}

						}
					});
			}else{
			WebService.Get_School_Class(null,UserMstr.User.getUserID(), new WebService.WebCallback() {

				@Override
				public void CompleteCallback(String id, Object obj) {
					isLoading = false;
					cancleDiaLog();
					if (obj != null) {
						JSONArray json = (JSONArray) obj;
						JSONObject groupsjson;
						JSONArray childsjson;
						ArrayList<JSONObject> childs;
						for (int i = 0; i < json.length(); i++) {
							groupsjson = json.optJSONObject(i);
							groupNameAry.add(groupsjson.optString("GroupName"));
							groupIDAry.add(groupsjson.optString("GroupID"));
							childsjson = groupsjson.optJSONArray("value");
							 childs = new ArrayList<JSONObject>();
							groupChildAry.add(childs);
							for (int j = 0; j < childsjson.length(); j++) {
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

	// 打开人员选取的Fragment
	private void openSeleteFragment() {
		members = new InternalMembersFragment();
		members.GroupName = groupNameAry;
		members.ChildJson = groupChildAry;
		// Keys the picker uses to show each child's name.
		members.ChildNameKeyAry = new String[] { "CLASS_CNAME", "CLASS_ENAME" };
		members.BoolAry = saveCheckAry;
		members.onCallBack = new InternalMembersFragment.CallBack() {

			@Override
			public void onSelete(ArrayList<ArrayList<JSONObject>> ischeckAry,
					ArrayList<ArrayList<Boolean>> booleanAry) {
				checkChildAry = ischeckAry;
				saveCheckAry = booleanAry;
				// Builds the display text from CLASS_CNAME joined by commas; for picks "X" and "Y"
				// the text is "X,Y," and is then trimmed to "X,Y".
				String peoples = "";
				for (int i = 0; i < ischeckAry.size(); i++) {
					for (int j = 0; j < ischeckAry.get(i).size(); j++) {
						peoples = peoples
								+ ischeckAry.get(i).get(j)
										.optString("CLASS_CNAME") + ",";
					}
				}
				if (peoples.length() > 0) {
					peoples = peoples.substring(0, peoples.length() - 1);
				}
				peopleTxt.setText(peoples);
				isLoading = false;
			}

			@Override
			public void onBack() {
				isLoading = false;
		}
		};
		main.OpenRight(members);

	}

	// 发送 主题信息
	private void sentTheme() {
		// Empty text means the picker has not produced a choice yet.
		if (peopleTxt.getText().length() == 0
				|| peopleTxt.getText().equals("请选择")) {
			DisplayToast("请选择成员!");
		} else if (titleTxt.getText().length() == 0) {
			DisplayToast("请输入标题!");
		} else if (wordTxt.getText().length() == 0) {
			DisplayToast("请输入內容!");
		} else {
			if (!isLoading) {
				isLoading = true;
				String peopleData = "";
				String getGroupID;
				// Each chosen child is encoded as
				// groupID=CLASS_NO=LEARNING_SERIES_NO=LEARNING_COURSES_NO followed by ^; for group
				// "G" with class "C", series "S" and course "K" this gives "G=C=S=K^".
				for (int i = 0; i < checkChildAry.size(); i++) {
					getGroupID = groupIDAry.get(i);
					for (int j = 0; j < checkChildAry.get(i).size(); j++) {
						peopleData = peopleData + getGroupID
								+ "=";
						peopleData = peopleData
								+ checkChildAry.get(i).get(j)
										.optString("CLASS_NO")
								+ "=";
						peopleData = peopleData
								+ checkChildAry.get(i).get(j)
										.optString("LEARNING_SERIES_NO")
								+ "=";
						peopleData = peopleData
								+ checkChildAry.get(i).get(j)
										.optString("LEARNING_COURSES_NO")
								+ "^";
					}
				}
				// Drops the final ^ separator.
				peopleData = peopleData.substring(0, peopleData.length() - 1);
				// S1Type stays "0" unless the identity is A, where it is "1" with the leader box
				// checked and "2" otherwise; S2Type is "2" only for identity B.
				String S1Type = "0";
				String S2Type = "0";
				boolean getLeaderCheck = leaderCheck.isChecked();
				if (UserMstr.User.getIdentity().equals("A")) {
					S1Type = "2";
					if (getLeaderCheck) {
						S1Type = "1";
					}
				}
				if (UserMstr.User.getIdentity().equals("B")) {
					S2Type = "2";
				}
				WebService.Save_School_Send(null, UserMstr.User.getUserID(),
						titleTxt.getText().toString(), wordTxt.getText()
								.toString(), UserMstr.User.getSchool_No(),
						S1Type, "", S2Type, "", peopleData, new WebService.WebCallback() {

							@Override
							public void CompleteCallback(String id, Object obj) {
								// Only a non-null result notifies onCallBack and closes the page.
								// Otherwise the failure is told and the page stays open to send
								// again.
								isLoading = false;
								if (obj != null) {
									if(onCallBack!=null){
										onCallBack.onCreatCallBack();
									}
									main.RemoveBottom(thisFragment);
								} else {
									DisplayToast("发送失败!");
								}

							}
						});
			}

		}
	}
	
	/**
	 * Implemented by the opener to learn that a message was sent successfully.
	 */
	public interface ITNMCallBack{
		void onCreatCallBack();
	}
}
