/*
 * Shows groups and their children in an expandable list, with a check mark on every row whose
 * state lives in the adapter rather than in the views. childCheckBoxState holds one flag per
 * child, and groupChecks holds whether every child of a group is checked. A child click flips its
 * flag and then resetGroupCheckBox recomputes the group flag; a group-check click pushes its new
 * value to all the group's children through setChildsChecked. Both paths call
 * notifyDataSetChanged, and since rows are inflated afresh on each call, every redraw rebuilds the
 * marks from this state.
 */
package com.melvovan.Contact2.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovan.Contact2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InternalMembersAdapters extends BaseExpandableListAdapter {
	// 保存每个child的选中状态
	public List<List<HashMap<Integer, Boolean>>> childCheckBoxState = new ArrayList<List<HashMap<Integer, Boolean>>>();
	/**
	 * Each group map's text is read under the key "group", and each child map's text under
	 * "child".
	 */
	private List<Map<String, String>> groups;
	private List<List<Map<String, String>>> childs;
	private Context context;

	// 组元素中的状态，true：该组的所有孩子都被选中，false：该组至少有一个孩子没被选中
	private ArrayList<Boolean> groupChecks;

	/*
	 * @param context
	 * 
	 * @param groups
	 * 
	 * @param childs
	 * 
	 * @param checkArys(用于控制孩子是否有选中标记)
	 */
	public InternalMembersAdapters(Context context,
			List<Map<String, String>> groups,
			List<List<Map<String, String>>> childs, ArrayList<ArrayList<Boolean>> checkArys) {
		this.groups = groups;
		this.childs = childs;
		this.context = context;

		// Must exist before InitCheckBoxState runs, because that method appends to it.
		groupChecks = new ArrayList<Boolean>();
		InitCheckBoxState(checkArys);
	}

	/**
	 * Appends one entry per group to both state lists, so childs needs a list for every group and
	 * checkArys, when given, the same shape. For example checkArys [[true,true],[true,false]]
	 * gives groupChecks [true,false].
	 */
	public void InitCheckBoxState(ArrayList<ArrayList<Boolean>> checkArys) {
		for (int i = 0; i < this.groups.size(); i++) {
			List<HashMap<Integer, Boolean>> item = new ArrayList<HashMap<Integer, Boolean>>();
			// A group with no children never enters the inner loop, so it stays true.
			boolean isAllCheck = true;
			for (int j = 0; j < this.childs.get(i).size(); j++) {
				HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
				
				//控制孩子的是否选中的标记
				if (checkArys != null) {
					
					// Comparing with == false unboxes the Boolean, so a null entry would throw.
					if (checkArys.get(i).get(j) == false) {
						Log.v("MembersLog","i:"+i+"/"+"j:"+j+" = "+ false);
						isAllCheck = false;
					}
					
					map.put(j, checkArys.get(i).get(j));
				} else {
					Log.v("MembersLog","i:"+i+"/"+"j:"+j+" = "+ "(null)"+false);
					map.put(j, false);
					isAllCheck = false;
				}
				
				item.add(map);
			}
			Log.v("MembersLog","isAlllCheck:"+isAllCheck);
			groupChecks.add(isAllCheck);
			childCheckBoxState.add(item);
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// 先取Child中的数据，由Map来装
		String string = ((Map<String, String>) getChild(groupPosition,
				childPosition)).get("child");

		// A new row is inflated on every call and convertView is not used, so the check mark must
		// always be restored from childCheckBoxState.
		LayoutInflater infalInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout linearLayout = (LinearLayout) infalInflater.inflate(
				R.layout.internal_members_child, null);

		TextView tv = (TextView) linearLayout
				.findViewById(R.id.expandable_child_title);
		ImageView groupBg = (ImageView) linearLayout
				.findViewById(R.id.expandable_child_bg);
		final ImageView check = (ImageView) linearLayout
				.findViewById(R.id.expandable_child_check);

		tv.setText(string);

		// 如果Child是最后一个，则需要另一张最底部背景图
		if (childPosition == (getChildrenCount(groupPosition) - 1)) {
			// Only the last child gets the end background; other children keep the layout's
			// default.
			groupBg.setImageResource(R.drawable.doroto_expandable_endbg);
		}

		// 点击Child时，切换CheckBox状态
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view's selected state and the stored flag are flipped together so a later
				// redraw shows the same mark.
				if (check.isSelected()) {
					check.setSelected(false);
					childCheckBoxState.get(groupPosition).get(childPosition)
							.put(childPosition, false);
				} else {
					check.setSelected(true);
					childCheckBoxState.get(groupPosition).get(childPosition)
							.put(childPosition, true);
				}
				// Refresh Group CheckBox state
				resetGroupCheckBox(groupPosition);
			}
		});

		// 每一次getChildView调用时，都要根据map中保存的状态，对CheckBox初始化
		check.setSelected(childCheckBoxState.get(groupPosition)
				.get(childPosition).get(childPosition));

		return linearLayout;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childs.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// 先取Group中的数据，由Map来装
		String string = groups.get(groupPosition).get("group");

		LayoutInflater infalInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout linearLayout = (LinearLayout) infalInflater.inflate(
				R.layout.internal_members_group, null);

		TextView textView = (TextView) linearLayout.findViewById(R.id.group_tv);
		textView.setText(string);
		ImageView groupArrow = (ImageView) linearLayout
				.findViewById(R.id.expandable_group_arrow);
		ImageView groupBg = (ImageView) linearLayout
				.findViewById(R.id.expandable_group_bg);
		final ImageView groupCheck = (ImageView) linearLayout
				.findViewById(R.id.expandable_group_check);

		// 每一次getGroupView调用时，都要对GroupCheckBox初始化
		if (groupChecks.get(groupPosition) == true) {
			groupCheck.setSelected(true);
		} else {
			groupCheck.setSelected(false);
		}

		// 控制GroupCheckBox选中事件会扩展到对应Child的CheckBox
		groupCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					v.setSelected(false);
				} else {
					v.setSelected(true);
				}
				// Children are updated first, then the group's own flag is stored to match the
				// mark just shown.
				setChildsChecked(v.isSelected(), groupPosition);
				groupChecks.set(groupPosition, v.isSelected());
			}
		});

		// Collapsed groups show the up arrow with the closed background, and expanded ones the
		// down arrow with the open background.
		if (!isExpanded) {
			groupArrow.setImageResource(R.drawable.doroto_expandable_up);
			groupBg.setImageResource(R.drawable.doroto_expandable_closebg);
		} else {
			groupArrow.setImageResource(R.drawable.doroto_expandable_down);
			groupBg.setImageResource(R.drawable.doroto_expandable_openbg);
		}
		return linearLayout;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// With children not selectable, the list's own child-click handling is off and the row's
		// listener does the toggling.
		return false;
	}

	/*
	 * 设置该组所有child的选中状态
	 * 
	 * @param bool true：child都呈现选中true，false：都呈现取消状态
	 * 
	 * @param groupPosition
	 */
	private void setChildsChecked(boolean bool, int groupPosition) {
		// 通过改变map集合中checkBox的勾选状态 来让他自动刷新视图
		for (int i = 0; i < childCheckBoxState.get(groupPosition).size(); i++) {
			// Each child's map is keyed by its own index, so the key written is i.
			childCheckBoxState.get(groupPosition).get(i).put(i, bool);
		}
		notifyDataSetChanged();
	}

	/*
	 * 当点击每一个child的时候调用，关联group应该呈现的状态
	 * 
	 * @param groupPostion
	 */
	private void resetGroupCheckBox(int groupPostion) {
		// 大前提：全组所有child都被选中，group才会被选中
		boolean getAllChildCheck = true;
		for (int i = 0; i < childCheckBoxState.get(groupPostion).size(); i++) {
			// 循环把该group下的所有child轮询，如果存在一个child没选中，那么getAllCheck就为false
			if (childCheckBoxState.get(groupPostion).get(i).get(i) == false) {
				getAllChildCheck = false;
			}
		}
		// 设置checkedgroup的状态
		groupChecks.set(groupPostion, getAllChildCheck);
		// 这个过程的目的实际上就是保存集合中checkBox的状态 这个是我们设置集合中的状态
		notifyDataSetChanged();
	}
}
