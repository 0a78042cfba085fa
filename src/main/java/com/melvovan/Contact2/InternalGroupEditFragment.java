/*
 * Lets the user edit the members of one internal group, whose number and name the caller puts in
 * GroupNO and GroupName before the view is created. Each time the view is created it fetches the
 * group's current members into GroupAry and rebuilds the list from them. The header's select
 * button fetches every group with its users, marks the ones already in this group, and opens a
 * multi-select fragment; a non-empty selection replaces GroupAry. Save serializes GroupAry, posts
 * it, then calls onSaveCallBack and closes this fragment. The shared isLoading flag stops select
 * and save from starting while another request is pending.
 */
package com.melvovan.Contact2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.adapters.InternalGroupCreatAdapter;
import com.melvovan.datas.InternalGroupCreatItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InternalGroupEditFragment extends BaseFragment
{
	private View rootView;
	/**
	 * List header inflated once; it holds the group-name title and the select button.
	 */
	private View heatView;

	private ImageButton backBtn;
	private ImageButton saveBtn;
	private ListView listView;

	private TextView groupNameTxt;
	private ImageButton seleteBtn;

	private InternalGroupEditFragment thisFragment;
	private MainActivity main;

	/**
	 * Set by the caller before the view is created; the name is written to the header only on the
	 * first inflation, because initRootView runs once.
	 */
	public String GroupName;
	public String GroupNO;

	// **初始化资料
	private InternalGroupCreatAdapter adapter;
	/**
	 * Raw member JSON objects; the source for both the displayed list and the data sent on save.
	 */
	private ArrayList<JSONObject> GroupAry;
	/**
	 * Rebuilt from GroupAry on every list refresh; its EMP_NO values decide which users are
	 * pre-checked in the selector.
	 */
	private ArrayList<InternalGroupCreatItem> userItemAry = new ArrayList<>();

	/**
	 * Parallel per-group lists filled in step by getGroupUserList, so index i refers to the same
	 * group in each; saveCheckAry[i][j] is true when child j of group i is already a member.
	 */
	private ArrayList<String> groupNameAry;
	private ArrayList<String> groupIDAry;
	private ArrayList<ArrayList<JSONObject>> groupChildAry;
	private ArrayList<ArrayList<Boolean>> saveCheckAry;

	private InternalMembersFragment members;

	private boolean isLoading = false;

	public SaveCallBack onSaveCallBack;

	public static interface SaveCallBack
	{
		public void onSaveGroup();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflated view and its listeners are kept across onCreateView calls, while the member
		// data is fetched again on each call.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.internal_groupedit_fragment, container, false);

			heatView = inflater.inflate(R.layout.internal_groupedit_head, null, false);

			initRootView();
		}

		isLoading = false;

		getGroupData();

		// A cached rootView may still be attached to its previous container, and returning it
		// while attached would make the framework throw when it adds the view again.
		ViewGroup parent = (ViewGroup) rootView.getParent();

		if (parent != null)
			parent.removeView(rootView);

		thisFragment = this;
		main = (MainActivity) getActivity();
		main.closeSlidingLeftMove();

		return rootView;
	}

	private void initRootView()
	{
		backBtn = (ImageButton) rootView.findViewById(R.id.ITN_GroupEdit_Back);
		saveBtn = (ImageButton) rootView.findViewById(R.id.ITN_GroupEdit_Save);
		listView = (ListView) rootView.findViewById(R.id.ITN_GroupEdit_ListView);
		// The header is added before any adapter is set, the order ListView needs on older
		// platform versions.
		listView.addHeaderView(heatView);
		listView.setAdapter(null);

		groupNameTxt = (TextView) heatView.findViewById(R.id.ITN_GroupEdit_Title);
		seleteBtn = (ImageButton) heatView.findViewById(R.id.ITN_GroupEdit_Selete);

		groupNameTxt.setText(GroupName);

		seleteBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getGroupUserList();
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				main.RemoveBottom(thisFragment);
			}
		});

		saveBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				saveGroup();
			}
		});
	}

	/**
	 * 读取群组内成员列表
	 */
	private void getGroupData()
	{
		if (GroupAry != null)// get all member of the group
			GroupAry.clear();

		// Blocks select and save until the member request answers.
		isLoading = true;

		WebService.Get_Internal_GroupDetl(null, UserMstr.User.getUserID(), GroupNO, new WebService.WebCallback()
		{
			@Override
			public void CompleteCallback(String id, Object obj)
			{
				isLoading = false;
				// A null result means the request failed; the list keeps its previous contents and
				// isLoading is already cleared.
				if (obj != null)
				{
					JSONArray json = (JSONArray) obj;

					saveCheckAry = new ArrayList<ArrayList<Boolean>>();
					GroupAry = new ArrayList<JSONObject>();// init child array
					for (int i = 0; i < json.length(); i++)
						GroupAry.add(json.optJSONObject(i));

					initListView();
				}
			}
		});
	}

	/**
	 * updateListView swaps in a new adapter, so the removal callback must be attached again after
	 * every change to GroupAry.
	 */
	private void initListView()
	{
		Log.d("Book", "initListView");
		updateListView();

		adapter.onCallBack = new InternalGroupCreatAdapter.IGCACallBack()
		{
			@Override
			public void removeItem(InternalGroupCreatItem _item)
			{
				// Walks backwards so that removing index i does not shift entries not yet checked;
				// adapter index i matches GroupAry index i because the adapter was built from
				// GroupAry in order. A row matches when its EMP_NO equals the entry's ACCOUNT or
				// EMP_NO and the SCHOOL_NAME is the same; every match is removed.
				for (int i = GroupAry.size() - 1; i >= 0; i--)
				{
					JSONObject json = GroupAry.get(i);
					if ((_item.EMP_NO.equals(json.optString("ACCOUNT")) || _item.EMP_NO.equals(json.optString("EMP_NO"))) && _item.SCHOOL_NAME.equals(json.optString("SCHOOL_NAME")))
					{
						adapter.remove(i);
						GroupAry.remove(i);
					}
				}
			}
		};
	}

	private void updateListView()
	{
		listView.deferNotifyDataSetChanged();

		userItemAry = new ArrayList<>();
		for (int j = 0; j < GroupAry.size(); j++)
		{
			JSONObject json = GroupAry.get(j);
			InternalGroupCreatItem item = new InternalGroupCreatItem();
			// JOB_DESC "A" and NAME "B" give the title "A - B".
			item.Title = json.optString("JOB_DESC") + " - " + json.optString("NAME");

			if (!json.optString("EMP_NO").equals(""))//有可能没有EMP_NO这个字段 
				item.EMP_NO = json.optString("EMP_NO");

			// When both fields are non-empty, ACCOUNT wins over EMP_NO.
			if (!json.optString("ACCOUNT").equals(""))
				item.EMP_NO = json.optString("ACCOUNT");

			item.SCHOOL_NAME = json.optString("SCHOOL_NAME");
			userItemAry.add(item);
		}

		adapter = new InternalGroupCreatAdapter(getActivity(), userItemAry);
		listView.setAdapter(adapter);
	}

	/**
	 * 获取规定群组名下的成员列表
	 */
	private void getGroupUserList()
	{
		// A click is ignored while another request is pending.
		if (!isLoading)
		{
			isLoading = true;
			showLoadingDiaLog(getActivity(), "读取人员清单...");
			groupNameAry = new ArrayList<String>();
			groupIDAry = new ArrayList<String>();
			groupChildAry = new ArrayList<ArrayList<JSONObject>>();

			WebService.Get_Internal_GroupUserList(null, UserMstr.User.getUserID(), new WebService.WebCallback()
			{
				@Override
				public void CompleteCallback(String id, Object obj)
				{
					isLoading = false;
					cancleDiaLog();

					if (obj != null)
					{
						JSONArray json = (JSONArray) obj;
						Log.d("BOOKS", json.toString());

						// Each group entry carries GroupName, GroupID and a "value" array of
						// users, and all three lists grow together.
						for (int i = 0; i < json.length(); i++)
						{
							JSONObject groupsjson = json.optJSONObject(i);
							groupNameAry.add(groupsjson.optString("GroupName"));
							groupIDAry.add(groupsjson.optString("GroupID"));

							JSONArray childsjson = groupsjson.optJSONArray("value");
							ArrayList<JSONObject> childs = new ArrayList<JSONObject>();
							groupChildAry.add(childs);

							for (int j = 0; j < childsjson.length(); j++)
								childs.add(childsjson.optJSONObject(j));
						}
						// The selector opens only on success; after a failure the dialog closes
						// and nothing else happens.
						openSeleteFragment();
					}
				}
			});
		}

	}

	/**
	 * 开启多选列表
	 */
	private void openSeleteFragment()
	{
		// Builds a check matrix with the same shape as groupChildAry, comparing EMP_NO only. With
		// current members "A1" and group 0 children "B2" and "A1", row 0 becomes [false, true].
		saveCheckAry = new ArrayList<ArrayList<Boolean>>();

		for (int i = 0; i < groupChildAry.size(); i++)
		{
			saveCheckAry.add(new ArrayList<Boolean>());

			for (int j = 0; j < groupChildAry.get(i).size(); j++)
			{
				boolean isSame = false;

				for (int s = 0; s < userItemAry.size(); s++)
				{
					String myGroupUserID = userItemAry.get(s).EMP_NO;
					String defaultUserID = groupChildAry.get(i).get(j).optString("EMP_NO");

					if (myGroupUserID.equals(defaultUserID))
						isSame = true;
				}
				saveCheckAry.get(i).add(isSame);
			}

		}

		members = new InternalMembersFragment();
		members.GroupName = groupNameAry;
		members.ChildJson = groupChildAry;
		members.BoolAry = saveCheckAry;
        members.ChildNameKeyAry = new String[] {"JOB_DESC", "NAME"};

		members.onCallBack = new InternalMembersFragment.CallBack()
		{
			@Override
			public void onSelete(ArrayList<ArrayList<JSONObject>> ischeckAry, ArrayList<ArrayList<Boolean>> booleanAry)
			{
				// The selection replaces GroupAry, and the list and its removal callback are then
				// rebuilt from it.
				changeGroupAry(ischeckAry);
				isLoading = false;
				initListView();
			}

			@Override
			public void onBack()
			{
				isLoading = false;
			}
		};

		main.OpenRight(members);
	}

	/**
	 * 以选取结果更新群组成员清单
	 * 
	 * @param ischeckAry
	 */
	private void changeGroupAry(ArrayList<ArrayList<JSONObject>> ischeckAry)
	{
		// A null or empty selection leaves the current members unchanged.
		if (ischeckAry != null && ischeckAry.size() != 0)
		{
			if (GroupAry != null)
				GroupAry.clear();

			GroupAry = new ArrayList<JSONObject>();
			for (int i = 0; i < ischeckAry.size(); i++)
				for (int j = 0; j < ischeckAry.get(i).size(); j++)
				{
					JSONObject json = ischeckAry.get(i).get(j);
					GroupAry.add(json);
				}
		}
	}

	private void saveGroup()
	{
		// Saving needs at least one member and no pending request.
		if (GroupAry != null && GroupAry.size() != 0 && !isLoading)
		{
			isLoading = true;

			showLoadingDiaLog(getActivity(), "保存中...");

			String newGroupData = "";

			for (int i = 0; i < GroupAry.size(); i++)
			{
				JSONObject json = GroupAry.get(i);

				String EMP_NO = "";

				if (!json.optString("EMP_NO").equals(""))
					EMP_NO = json.optString("EMP_NO");

				if (!json.optString("ACCOUNT").equals(""))
					EMP_NO = json.optString("ACCOUNT");

				// Each member is encoded as EMP_NO;SCHOOL_NO;CODE_JOB;JOB_DESC followed by "|", so
				// two members give "A1;S1;C1;D1|A2;S1;C2;D2|".
				newGroupData += EMP_NO + ";" + json.optString("SCHOOL_NO") + ";" + json.optString("CODE_JOB") + ";" + json.optString("JOB_DESC") + "|";
			}

			WebService.Save_Internal_GroupItem(null, UserMstr.User.getUserID(), UserMstr.User.getSchool_No(), GroupNO, GroupName, "", newGroupData, new WebService.WebCallback()
			{
				@Override
				public void CompleteCallback(String id, Object obj)
				{
					isLoading = false;
					cancleDiaLog();
					// On failure only the dialog closes; the fragment stays open and the user can
					// save again.
					if (obj != null)// 保存成功
					{
						if (onSaveCallBack != null)
							onSaveCallBack.onSaveGroup();

						main.RemoveBottom(thisFragment);
					}
				}
			});
		}
	}
}
