/*
 * Builds a new internal group: the user names it in the list header, picks members from a remote
 * list of groups, reviews the picks in a list and sends them to be saved. openSeleteFragment
 * fetches the groups and opens InternalMembersFragment with them and the previous check states.
 * Its onSelete hands back the chosen members per group, which initListView turns into rows.
 * newGroupAry and groupNameAry share group indexes, and updateListView relies on that for each
 * row's group name. isLoading blocks a second fetch or save while one is running, and a successful
 * save notifies onCreatCallBack and closes the fragment.
 */
package com.melvovan.Contact2;

import android.os.Bundle;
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

public class InternalGroupCreatFragment extends BaseFragment {
    private TextView nameTxt, seleteTxt;
    private ImageButton backBtn, sentBtn;
    private ListView listView;

    private InternalGroupCreatAdapter adapter;
    /**
     * Chosen members per group, indexed like groupNameAry; null until the first selection comes
     * back.
     */
    private ArrayList<ArrayList<JSONObject>> newGroupAry;
    /**
     * Check states from the member list, given back to it on the next open so earlier picks show
     * as checked; null on the first open.
     */
    private ArrayList<ArrayList<Boolean>> saveCheckAry;
    private ArrayList<String> groupNameAry;

    private View heatView, rootView;
    private MainActivity main;
    private InternalGroupCreatFragment thisFragment;
    private InternalMembersFragment members;
    private boolean isLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.internal_groupcreat_fragment, container, false);
            // The header holding the name field and the selection text is inflated without a
            // parent and becomes the list's header view.
            heatView = inflater.inflate(R.layout.internal_groupcreat_head, null, false);
            initRootView();
        }
        // 防止重复调用布局(onCreateView)
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        thisFragment = this;
        main = (MainActivity) getActivity();
        main.closeSlidingLeftMove();
        return rootView;
    }

    private void initRootView() {
        backBtn = (ImageButton) rootView.findViewById(R.id.ITN_GroupCreat_Back);
        sentBtn = (ImageButton) rootView.findViewById(R.id.ITN_GroupCreat_Sent);
        listView = (ListView) rootView.findViewById(R.id.ITN_GroupCreat_ListView);

        // The header is added before any adapter is set, which older ListView versions require.
        // The null adapter leaves only the header showing until members are chosen.
        listView.addHeaderView(heatView);
        listView.setAdapter(null);

        nameTxt = (TextView) heatView.findViewById(R.id.ITN_GroupCreat_Name);
        seleteTxt = (TextView) heatView.findViewById(R.id.ITN_GroupCreat_PeopleTxt);

        seleteTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSeleteFragment();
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
                saveNewGroup();
            }
        });
    }

    /**
     * updateListView makes a new adapter each time, so the removal callback has to be attached
     * again after every rebuild.
     */
    private void initListView() {
        updateListView();
        adapter.onCallBack = new InternalGroupCreatAdapter.IGCACallBack() {
            @Override
            public void removeItem(InternalGroupCreatItem _item) {
                // Removes the tapped person from every group by rebuilding each group's list
                // without that EMP_NO and putting it back at the same index. For example, groups
                // [[A,B],[B,C]] with B removed become [[A],[C]]. Groups that empty out stay as
                // empty lists, which keeps the indexes in line with groupNameAry.
                for (int i = 0; i < newGroupAry.size(); i++) {
                    ArrayList<JSONObject> jsonlist = new ArrayList<>();
                    for (int j = 0; j < newGroupAry.get(i).size(); j++) {
                        JSONObject json = newGroupAry.get(i).get(j);
                        if (!_item.EMP_NO.equals(json.optString("EMP_NO")))
                            jsonlist.add(json);
                    }
                    newGroupAry.remove(i);
                    newGroupAry.add(i, jsonlist);
                }
                initListView();
            }
        };
    }

    private void updateListView() {
        listView.deferNotifyDataSetChanged();
        ArrayList<InternalGroupCreatItem> list = new ArrayList<>();
        // Flattens the groups in order into one row per member. A member with JOB_DESC "D" and
        // NAME "N" in group 0 gets the title "D - N" and groupNameAry.get(0) as its SCHOOL_NAME.
        for (int i = 0; i < newGroupAry.size(); i++) {
            for (int j = 0; j < newGroupAry.get(i).size(); j++) {
                JSONObject json = newGroupAry.get(i).get(j);
                InternalGroupCreatItem item = new InternalGroupCreatItem();
                item.Title = json.optString("JOB_DESC") + " - " + json.optString("NAME");
                item.EMP_NO = json.optString("EMP_NO");
                item.SCHOOL_NAME = groupNameAry.get(i);
                list.add(item);
            }
        }

        adapter = new InternalGroupCreatAdapter(getActivity(), list);
        listView.setAdapter(adapter);
    }

    private void openSeleteFragment() {
        if (!isLoading) {
            isLoading = true;
            showLoadingDiaLog(getActivity(), "读取人员清单...");
            // A new member fragment is made on every open; it only appears once the web call
            // answers with data.
            members = new InternalMembersFragment();

            // Both lists are rebuilt on every open that gets an answer, so group order follows the
            // latest response; the names stay until then, for the rows already chosen.
            final ArrayList<ArrayList<JSONObject>> groupChildAry = new ArrayList<>();
            WebService.Get_Internal_GroupUserList(null, UserMstr.User.getUserID(), new WebService.WebCallback() {
                @Override
                public void CompleteCallback(String id, Object obj) {
                    isLoading = false;
                    cancleDiaLog();
                    // A null answer closes the dialog and clears isLoading without opening
                    // anything.
                    if (obj != null) {
                        JSONArray json = (JSONArray) obj;
                        groupNameAry = new ArrayList<>();
                        // Each array element is a group object with a "GroupName" string and a
                        // "value" array of member objects. A group's member list is added to
                        // groupChildAry in the same pass as its name, so both lists share indexes.
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject groupsjson = json.optJSONObject(i);
                            groupNameAry.add(groupsjson.optString("GroupName"));

                            JSONArray childsjson = groupsjson.optJSONArray("value");
                            ArrayList<JSONObject> childs = new ArrayList<>();
                            groupChildAry.add(childs);
                            for (int j = 0; j < childsjson.length(); j++) {
                                childs.add(childsjson.optJSONObject(j));
                            }
                        }

                        members.GroupName = groupNameAry;
                        members.ChildJson = groupChildAry;
                        members.BoolAry = saveCheckAry;
                        members.ChildNameKeyAry = new String[]{"JOB_DESC", "NAME"};
                        members.onCallBack = new InternalMembersFragment.CallBack() {
                            @Override
                            public void onSelete(ArrayList<ArrayList<JSONObject>> ischeckAry, ArrayList<ArrayList<Boolean>> booleanAry) {
                                // Both arrays are taken as handed back, replacing the earlier
                                // selection rather than merging with it.
                                newGroupAry = ischeckAry;
                                saveCheckAry = booleanAry;

                                initListView();
                                isLoading = false;
                            }

                            @Override
                            public void onBack() {
                                isLoading = false;
                            }
                        };
                        main.OpenRight(members);
                    }

                }
            });
        }
    }

    private void saveNewGroup() {
        // Nothing is sent before members have been chosen, or while a fetch or save is running.
        if (newGroupAry == null || newGroupAry.size() == 0 || isLoading)
            return;
        isLoading = true;

        String newGroupData = "";
        // Each member becomes EMP_NO;SCHOOL_NO;CODE_JOB;JOB_DESC followed by a bar, so two members
        // give "e1;s1;c1;j1|e2;s2;c2;j2|" with a trailing bar.
        for (int i = 0; i < newGroupAry.size(); i++) {
            for (int j = 0; j < newGroupAry.get(i).size(); j++) {
                JSONObject json = newGroupAry.get(i).get(j);
                newGroupData = newGroupData + json.optString("EMP_NO") + ";" + json.optString("SCHOOL_NO") + ";" + json.optString("CODE_JOB") + ";" + json.optString("JOB_DESC") + "|";
            }
        }

        // The group name is read from the header's text field at send time, together with the
        // user's ID and school number.
        WebService.Save_Internal_GroupItem(null, UserMstr.User.getUserID(), UserMstr.User.getSchool_No(),
                "", nameTxt.getText().toString(), "", newGroupData, new WebService.WebCallback() {
                    @Override
                    public void CompleteCallback(String id, Object obj) {
                        // Only a non-null response closes the fragment; a failure is told and
                        // the group can be saved again.
                        isLoading = false;
                        if (obj != null) {
                            if (onCreatCallBack != null)
                                onCreatCallBack.onCreatGroup();
                            main.RemoveBottom(thisFragment);
                        } else {
                            DisplayToast("发送失败!");
                        }
                    }
                });


    }

    // 建立群组回传
    public CreatCallBack onCreatCallBack;

    /**
     * Called after a successful save, just before this fragment asks the activity to remove it.
     */
    public interface CreatCallBack {
        public void onCreatGroup();
    }
}
