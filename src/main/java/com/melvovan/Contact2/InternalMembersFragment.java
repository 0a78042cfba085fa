/*
 * Lets the user tick members, grouped, in an ExpandableListView built from public fields the
 * caller fills before the view is created: group names, member JSON per group, the keys used for
 * each member's label and the starting check states. Send returns the ticked members' JSON per
 * group and a matching grid of booleans through CallBack.onSelete. Back reports onBack. Both end
 * by main.ShowContent().
 */
package com.melvovan.Contact2;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.adapters.InternalMembersAdapters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InternalMembersFragment extends BaseFragment {

	public ArrayList<String> GroupName;
	public ArrayList<ArrayList<JSONObject>> ChildJson;
	public String ChildNameType ="Internal";
	private ImageButton backBtn, sentBtn;
	private View rootView;
	private MainActivity main;
	public CallBack onCallBack;
	/**
	 * Check states passed to the adapter, one list per group; getCheckedData replaces it with the
	 * states at send time.
	 */
	public ArrayList<ArrayList<Boolean>> BoolAry;
	/**
	 * Ticked members' JSON, index-aligned with groups, rebuilt on each send.
	 */
	public ArrayList<ArrayList<JSONObject>> hasCheckAry;
	/**
	 * Keys whose values are joined by " - " into a member's label: keys NAME and DEPT with values
	 * A and B give "A - B". Null or empty gives empty labels.
	 */
	public String[] ChildNameKeyAry;
	private InternalMembersAdapters viewAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.internal_members_fragment,
					container, false);
			// The list is built 200 ms after first inflation only; a reused view keeps the list it
			// already has.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					initRootView();
				}
			}, 200);
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		main = (MainActivity) getActivity();
		main.closeSlidingLeftMove();
		return rootView;

	}

	@SuppressWarnings("unchecked")
	private void initRootView() {

		final ExpandableListView elv = (ExpandableListView) rootView
				.findViewById(R.id.expandableListView);
		backBtn = (ImageButton) rootView.findViewById(R.id.ITN_Members_Back);
		sentBtn = (ImageButton) rootView.findViewById(R.id.ITN_Members_Sent);

		
		elv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			// 展开时就将其他的展开组全部折叠
			@Override
			public void onGroupExpand(int groupPosition) {
				// Opening one group collapses every other index below getCount, so one group at
				// most stays open.
				for (int i = 0; i < elv.getCount(); i++) {
					if (groupPosition != i) {
						elv.collapseGroup(i);
					}
				}
			}

		});

		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();

		for (int i = 0; i < GroupName.size(); i++) {
			Map<String, String> group = new HashMap<String, String>();
			group.put("group", GroupName.get(i));
			groups.add(group);
		}

		// Kept index-aligned with ChildJson so the checkbox positions read in getCheckedData map
		// back to the same JSON objects.
		List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
		for (int i = 0; i < ChildJson.size(); i++) {

			List<Map<String, String>> child = new ArrayList<Map<String, String>>();

			for (int j = 0; j < ChildJson.get(i).size(); j++) {
				JSONObject json = ChildJson.get(i).get(j);
				Map<String, String> childData = new HashMap<String, String>();
				String SaveChildTitle = "";
				if (ChildNameKeyAry !=null && ChildNameKeyAry.length>0){
					
					for(int s=0;s<ChildNameKeyAry.length;s++){	
	
						if (s!=0){
							SaveChildTitle += " - "; 
						}
						SaveChildTitle += json.optString(ChildNameKeyAry[s]);  
					}
				}
				childData.put("child", SaveChildTitle);
				child.add(childData);
			}
			childs.add(child);
		}

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (onCallBack != null) {
					onCallBack.onBack();
				}
				main.ShowContent();
			}
		});

		// No member groups is treated as a failed load: the page reports onBack and closes without
		// setting an adapter or the send listener.
		if (childs.size() == 0) {
			DisplayToast("读取名单错误，请重新读取。");
			if (onCallBack != null) {
				onCallBack.onBack();
			}
			main.ShowContent();
		} else {

			sentBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getCheckedData();
				}
			});

			viewAdapter = new InternalMembersAdapters(getActivity(), groups,
					childs, BoolAry);
			elv.setAdapter(viewAdapter);

		}
	}

	private void getCheckedData() {

		if (onCallBack != null) {

			// Per group, per child, a map read with the child's own index as key to get its tick.
			List<List<HashMap<Integer, Boolean>>> getcheckary = viewAdapter.childCheckBoxState;

			hasCheckAry = new ArrayList<ArrayList<JSONObject>>();
			BoolAry = new ArrayList<ArrayList<Boolean>>();

			Log.v("Zyo", "getcheckary:" + getcheckary.size());

			boolean hasChecked = false;

			// Group 0 with three members, the second ticked, gives BoolAry [[false, true, false]]
			// and hasCheckAry holding only that member's JSON.
			for (int i = 0; i < getcheckary.size(); i++) {

				BoolAry.add(new ArrayList<Boolean>());
				hasCheckAry.add(new ArrayList<JSONObject>());

				for (int j = 0; j < getcheckary.get(i).size(); j++) {

					if (getcheckary.get(i).get(j).get(j)) {
						Log.v("Zyo", "is true :" + i + "/" + j);
						hasCheckAry.get(i).add(ChildJson.get(i).get(j));
						hasChecked = true;
						BoolAry.get(i).add(true);

					} else {
						BoolAry.get(i).add(false);
					}

				}
			}

			// With nothing ticked the page stays open, since the return skips ShowContent.
			if (!hasChecked) {
				DisplayToast("至少选择一個");
				return;
			}
			onCallBack.onSelete(hasCheckAry, BoolAry);
		}
		// Reached with no callback set too, so send then just closes the page.
		main.ShowContent();
	}

	public interface CallBack {
		void onBack();

		void onSelete(ArrayList<ArrayList<JSONObject>> _jsonAry,
				ArrayList<ArrayList<Boolean>> _boolAry);
	}
}
