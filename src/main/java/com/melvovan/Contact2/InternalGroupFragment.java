/*
 * Shows the current user's internal groups in a list that is fetched again and rebuilt each time
 * the view is created. The add button opens a create fragment, and the adapter callbacks either
 * open an edit fragment or ask for confirmation and delete a group. Creating, saving and deleting
 * each reload the list when they finish. The isLoading flag keeps a second edit or delete from
 * starting while one is in progress.
 */
package com.melvovan.Contact2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.adapters.InternalGroupAdapter;
import com.melvovan.datas.InternalGroupItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 
 * @Description: 内部通讯录 群组列表
 * 
 */
public class InternalGroupFragment extends BaseFragment
{
	private ImageButton menuBtn;
	private ImageButton addBtn;

	private ListView listView;
	private View rootView;
	private View headView;

	private MainActivity main;
	private InternalGroupCreatFragment groupCreat;
	/**
	 * Kept so that a later action can check whether this edit fragment is being removed.
	 */
	private InternalGroupEditFragment groupEdit;

	/**
	 * Set when an edit or delete starts; cleared by the delete result or cancel, or by the next
	 * action once the edit fragment is being removed.
	 */
	private boolean isLoading = false;

	private InternalGroupAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view and its listeners are built only once, while the group list is reloaded on
		// every call.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.internal_group_fragment, container, false);

			headView = inflater.inflate(R.layout.internal_group_head, null, false);

			initRootView();
		}

		isLoading = false;
		loadGroupList();

		// Detaches the cached view from any previous container before it is returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
		{
			parent.removeView(rootView);
		}

		main = (MainActivity) getActivity();
		main.closeSlidingLeftMove();

		return rootView;
	}

	private void initRootView()
	{
		menuBtn = (ImageButton) rootView.findViewById(R.id.ITN_Group_Menu);
		addBtn = (ImageButton) rootView.findViewById(R.id.ITN_Group_Add);
		listView = (ListView) rootView.findViewById(R.id.ITN_Group_ListView);
		listView.addHeaderView(headView);
		listView.setAdapter(null);

		menuBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				main.OpenMenu();
			}
		});

		addBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A new create fragment is made on each click, and its callback reloads the list
				// once a group is created.
				groupCreat = new InternalGroupCreatFragment();
				groupCreat.onCreatCallBack = new InternalGroupCreatFragment.CreatCallBack()
				{
					@Override
					public void onCreatGroup()
					{
						loadGroupList();
					}
				};
				main.OpenBottom(groupCreat);
			}
		});
	}

	/**
	 * The items are added to the same list the adapter was constructed with, after the
	 * construction.
	 */
	private void initListView(JSONArray json)
	{
		listView.deferNotifyDataSetChanged();

		List<InternalGroupItem> list = new ArrayList<InternalGroupItem>();
		adapter = new InternalGroupAdapter(getActivity(), list);

		for (int i = 0; i < json.length(); i++)
		{
			InternalGroupItem item = new InternalGroupItem();
			item.GROUP_NAME = json.optJSONObject(i).optString("GROUP_NAME");
			item.GROUP_NO = json.optJSONObject(i).optString("GROUP_NO");
			list.add(item);
		}
		Log.v("Zyo", "Get:" + json.length());
		listView.setAdapter(adapter);

		adapter.callBack = new InternalGroupAdapter.IGACallBack()
		{
			@Override
			public void removeGroup(InternalGroupItem _item)
			{
				removeListItem(_item.GROUP_NO);
			}

			@Override
			public void editGroup(InternalGroupItem _item)
			{
				// The edit fragment never clears this flag, so it is reset here once that fragment
				// is being removed.
				if (groupEdit != null && groupEdit.isRemoving())
				{
					groupEdit = null;
					isLoading = false;
				}

				if (!isLoading)
				{
					isLoading = true;
					groupEdit = new InternalGroupEditFragment();
					groupEdit.GroupNO = _item.GROUP_NO;
					groupEdit.GroupName = _item.GROUP_NAME;
					// Reloads the list after a successful save.
					groupEdit.onSaveCallBack = new InternalGroupEditFragment.SaveCallBack()
					{
						@Override
						public void onSaveGroup()
						{
							loadGroupList();
						}
					};
					main.OpenBottom(groupEdit);
				}
			}
		};
	}

	private void loadGroupList()
	{
		// Blanks the list while loading; if the request fails it stays blank.
		listView.setAdapter(null);
		listView.deferNotifyDataSetChanged();

		WebService.Get_Internal_GroupLIst(null, UserMstr.User.getUserID(), new WebService.WebCallback()
		{
			@Override
			public void CompleteCallback(String id, Object obj)
			{
				if (obj != null)
				{
					JSONArray json = (JSONArray) obj;

					initListView(json);
				}
			}
		});
	}

	private void removeListItem(String groupKey)
	{
		if (groupEdit != null && groupEdit.isRemoving())
		{
			groupEdit = null;
			isLoading = false;
		}

		if (!isLoading)
		{
			isLoading = true;
			// The flag stays set while the dialog is open; cancel or any server reply clears it,
			// and only a successful delete reloads the list.
			showDialog("提示", "确定删除群组？", "确定", "取消", getActivity(), new BaseFragment.DialogCallBack()
			{
				@Override
				public void onEnter()
				{
					WebService.Save_Internal_DeleteGroup(null, UserMstr.User.getUserID(), groupKey, new WebService.WebCallback()
					{
						@Override
						public void CompleteCallback(String id, Object obj)
						{
							isLoading = false;
							if (obj != null)
								loadGroupList();

						}
					});
				}

				@Override
				public void onCancle()
				{
					isLoading = false;
				}
			});
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.v("Zyo", "InternalOptionFragment is destory");
		// Dismisses any loading dialog that is still showing.
		cancleDiaLog();
	}
}
