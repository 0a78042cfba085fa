/*
 * Collects recipients, a title, content and a leader flag, then sends them with
 * Save_Internal_Send. Tapping the people field loads the main groups and then the user's own
 * groups into parallel lists. It opens InternalMembersFragment on them and keeps the picks for the
 * display text and for sending. isLoading blocks a second load or send while a request is open.
 * After an accepted send, onCallBack fires and the page removes itself; otherwise it stays with
 * its entries.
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
 * 内部主题发布页面: the internal twin of SchoolMsgCreatFragment, on the same layout and callback
 * type. Recipients are people picked in InternalMembersFragment from the main groups
 * (Get_Internal_GroupMain) followed by the user's own groups (Get_Internal_Group); the theme goes
 * out with Save_Internal_Send.
 */
public class InternalThemeCreatFragment extends BaseFragment {
	private View rootView;
	private InternalThemeCreatFragment thisFragment;
	private TextView peopleTxt;
	private EditText titleTxt;
	private EditText wordTxt;
	private CheckBox leaderCheck;
	private MainActivity main;

	/**
	 * groupNameAry, groupIDAry and groupChildAry are parallel: index i holds one group's name, ID
	 * and members, with main groups first.
	 */
	private ArrayList<String> groupNameAry;
	private ArrayList<String> groupIDAry;
	private ArrayList<ArrayList<JSONObject>> groupChildAry;
	/**
	 * Picked members per group; its outer index must match groupIDAry, since sentTheme tags each
	 * person with groupIDAry.get(i). It is null until the first pick.
	 */
	private ArrayList<ArrayList<JSONObject>> checkChildAry;
	/**
	 * Handed back to the members page, so earlier checks show again when it reopens.
	 */
	private ArrayList<ArrayList<Boolean>> saveCheckAry;
	/**
	 * True while the group lists load or a send waits for its reply, so further taps on people or
	 * send do nothing.
	 */
	private boolean isLoading = false;

	/** Called after a send the server accepted, just before this page removes itself. */
	public SchoolMsgCreatFragment.ITNMCallBack onCallBack;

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
		// Assigned after initRootView, which works because its listeners read these fields only
		// when clicked.
		thisFragment = this;
		main = (MainActivity) getActivity();
		main.closeSlidingLeftMove();
		return rootView;
	}

	private void initRootView() {
		ImageButton backBtn = (ImageButton) rootView.findViewById(R.id.ITN_ThemePublish_Back);
		ImageButton sentBtn = (ImageButton) rootView.findViewById(R.id.ITN_ThemePublish_Sent);
		peopleTxt = (TextView) rootView.findViewById(R.id.ITN_ThemePublish_People);
		titleTxt = (EditText) rootView.findViewById(R.id.ITN_ThemePublish_Title);
		wordTxt = (EditText) rootView.findViewById(R.id.ITN_ThemePublish_Word);
		leaderCheck = (CheckBox) rootView.findViewById(R.id.ITN_ThemePublish_Check);
		RelativeLayout leaderLayout = (RelativeLayout) rootView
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
		// As on the school page, only "A" sees the leader checkbox.
		leaderLayout.setVisibility(UserMstr.User.getIdentity().equals("A") ? View.VISIBLE : View.GONE);
	}

	// 读取主群组, 再读取自订群组, 合并后打开人员选取
	private void startGetGroupData() {
		if (!isLoading) {
			isLoading = true;
			showLoadingDiaLog(getActivity(), "读取人员清单...");
			// The lists are rebuilt on each load but saveCheckAry is kept, so it lines up only
			// when the server returns the same groups in the same order.
			groupNameAry = new ArrayList<String>();
			groupIDAry = new ArrayList<String>();
			groupChildAry = new ArrayList<ArrayList<JSONObject>>();
			WebService.Get_Internal_GroupMain(null, UserMstr.User.getUserID(), new WebService.WebCallback() {
				@Override
				public void CompleteCallback(String id, Object obj) {
					addGroups(obj);
					// Starts only inside the first reply, so main groups always come before own
					// groups.
					WebService.Get_Internal_Group(null, UserMstr.User.getUserID(), new WebService.WebCallback() {
						@Override
						public void CompleteCallback(String id, Object obj) {
							// Cleared only after the second reply, so the two-step load counts as
							// one busy period.
							isLoading = false;
							cancleDiaLog();
							addGroups(obj);
							if (groupNameAry.size() > 0) {
								openSeleteFragment();
							} else {
								DisplayToast("查无资料");
							}
						}
					});
				}
			});
		}
	}

	/** A reply is an array of {GroupName, GroupID, value: [member,...]}; null adds nothing. */
	private void addGroups(Object obj) {
		if (obj != null) {
			JSONArray json = (JSONArray) obj;
			for (int i = 0; i < json.length(); i++) {
				JSONObject groupsjson = json.optJSONObject(i);
				groupNameAry.add(groupsjson.optString("GroupName"));
				groupIDAry.add(groupsjson.optString("GroupID"));
				JSONArray childsjson = groupsjson.optJSONArray("value");
				ArrayList<JSONObject> childs = new ArrayList<JSONObject>();
				// A group without a "value" array gets an empty member list, which keeps the three
				// lists the same length.
				for (int j = 0; childsjson != null && j < childsjson.length(); j++) {
					childs.add(childsjson.optJSONObject(j));
				}
				groupChildAry.add(childs);
			}
		}
	}

	private void openSeleteFragment() {
		InternalMembersFragment members = new InternalMembersFragment();
		members.GroupName = groupNameAry;
		members.ChildJson = groupChildAry;
		members.ChildNameKeyAry = new String[] { "JOB_DESC", "NAME" };
		members.BoolAry = saveCheckAry;
		members.onCallBack = new InternalMembersFragment.CallBack() {
			@Override
			public void onSelete(ArrayList<ArrayList<JSONObject>> ischeckAry,
					ArrayList<ArrayList<Boolean>> booleanAry) {
				checkChildAry = ischeckAry;
				saveCheckAry = booleanAry;
				String peoples = "";
				for (int i = 0; i < ischeckAry.size(); i++) {
					for (int j = 0; j < ischeckAry.get(i).size(); j++) {
						// Names are joined with commas and the last comma is cut below, so picks A
						// and B show as "A,B".
						peoples = peoples + ischeckAry.get(i).get(j).optString("NAME") + ",";
					}
				}
				peopleTxt.setText(peoples.substring(0, peoples.length() - 1));
				isLoading = false;
			}

			@Override
			public void onBack() {
				isLoading = false;
			}
		};
		main.OpenRight(members);
	}

	// 发送主题
	private void sentTheme() {
		// Checks run in the order members, title, content, so only the first missing item is
		// reported.
		if (checkChildAry == null) {
			DisplayToast("请选择成员!");
		} else if (titleTxt.getText().length() == 0) {
			DisplayToast("请输入标题!");
		} else if (wordTxt.getText().length() == 0) {
			DisplayToast("请输入內容!");
		} else if (!isLoading) {
			isLoading = true;
			// Each picked person becomes GroupID=EMP_NO=SCHOOL_NO=CODE_JOB, joined by "^".
			String peopleData = "";
			for (int i = 0; i < checkChildAry.size(); i++) {
				for (int j = 0; j < checkChildAry.get(i).size(); j++) {
					JSONObject json = checkChildAry.get(i).get(j);
					// Example: group ID G1 with EMP_NO E5, SCHOOL_NO S2 and CODE_JOB J3 gives
					// "G1=E5=S2=J3". A second person adds "^" and its own entry, and the final "^"
					// is cut below.
					peopleData = peopleData + groupIDAry.get(i) + "=" + json.optString("EMP_NO")
							+ "=" + json.optString("SCHOOL_NO") + "=" + json.optString("CODE_JOB") + "^";
				}
			}
			peopleData = peopleData.substring(0, peopleData.length() - 1);
			// s1 and s2 as on the school page: "A" sends "1" with the leader box, else "2"; "B" sends s2 "2".
			String S1Type = "0";
			String S2Type = "0";
			// Any other identity leaves both at "0"; "A" keeps s2 at "0" and "B" keeps s1 at "0".
			if (UserMstr.User.getIdentity().equals("A")) {
				S1Type = leaderCheck.isChecked() ? "1" : "2";
			}
			if (UserMstr.User.getIdentity().equals("B")) {
				S2Type = "2";
			}
			// The arguments are, in order: user ID, title, content, school number, s1, an empty
			// string, s2, another empty string, and the recipient string.
			WebService.Save_Internal_Send(null, UserMstr.User.getUserID(),
					titleTxt.getText().toString(), wordTxt.getText().toString(),
					UserMstr.User.getSchool_No(), S1Type, "", S2Type, "", peopleData,
					new WebService.WebCallback() {
						@Override
						public void CompleteCallback(String id, Object obj) {
							isLoading = false;
							// Any non-null reply counts as accepted. On null the page keeps its
							// entries, so the user can send again.
							if (obj != null) {
								if (onCallBack != null) {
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
