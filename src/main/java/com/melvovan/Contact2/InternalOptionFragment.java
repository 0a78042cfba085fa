/*
 * Shows a paged, searchable list of option items fetched from the web service, by default for the
 * range from ComFun.GetSubDate(-90) to the current date with an empty search. The view is built
 * once and reused, and every onCreateView empties the list and reloads page "0". All loading goes
 * through creaListView, which is blocked by isLoading, stores its filter in sentDatas and appends
 * each answer to the shared list. The create, search and note-screen callbacks each clear the list
 * and reload page "0". Scrolling to the bottom asks for the next page, using listCount as the page
 * argument.
 */
package com.melvovan.Contact2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.melvovan.Contact2.Common.ComFun;
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.adapters.InternalOptionAdapter;
import com.melvovan.datas.InternalOptionItem;

import java.util.ArrayList;

import org.json.JSONArray;

//選項
public class InternalOptionFragment extends BaseFragment
{
    /**
     * Inflated only on the first onCreateView and kept afterwards, so the views and listeners set
     * in initRootView survive later calls.
     */
    private View rootView;
    private ImageButton menuBtn;
    private ImageButton creatBtn;
    private ImageButton seachBtn;
    private ListView listView;
    /**
     * Emptied in place by clearList rather than replaced, so each new adapter is built on this
     * same list.
     */
    private ArrayList<InternalOptionItem> list;
    /**
     * Replaced by every clearList; the web callback compares against it to tell whether its answer
     * is still current.
     */
    private InternalOptionAdapter adapter;
    private MainActivity main;
    /**
     * First visible row from the last scroll event, restored after a page loads; clearList resets
     * it to 0.
     */
    private int listPosition=0;
    /**
     * Rows appended since the last clear; it is sent as the next page argument, and 0 marks a
     * first load.
     */
    private int listCount=0;
    /**
     * True while a list request is pending or while the note screen opened by openOptionNote is
     * showing; it blocks both creaListView and openOptionNote.
     */
    private boolean isLoading=false;
    /**
     * Last filter sent, as {subDate, nowDate, seach, page}. Listeners reuse it, and it is first
     * set in onCreateView through initListView, before any listener can fire.
     */
    private String[] sentDatas;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.internal_option_fragment, container, false);
            initRootView();
        }
        // Cleared so the reload below is not skipped when an earlier request or an open note
        // screen left it true.
        isLoading=false;
        // A view can have only one parent, so a reused rootView is detached before the container
        // adds it again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
        {
            parent.removeView(rootView);
        }

        // Must be assigned before initListView, because clearList passes it to the adapter
        // constructor.
        main = (MainActivity) getActivity();
        initListView();
        return rootView;
    }

    private void initRootView()
    {
        menuBtn = (ImageButton) rootView.findViewById(R.id.ITN_Option_Menu);
        creatBtn = (ImageButton) rootView.findViewById(R.id.ITN_Option_Creat);
        seachBtn = (ImageButton) rootView.findViewById(R.id.ITN_Option_Seach);
        listView = (ListView) rootView.findViewById(R.id.ITN_Option_List);
        // The list shows nothing until the first page arrives and creaListView binds the adapter.
        listView.setAdapter(null);
        //新增選項
        creatBtn.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InternalOptionCreatFragment CreatFragment=new InternalOptionCreatFragment();
                CreatFragment.onCallBack=new InternalOptionCreatFragment.IOCFCallBack()
                {
                    @Override
                    public void onCreatBack()
                    {
                        // After a new item is created, the list is cleared and rebuilt from page
                        // "0" with the last filter, so the new item appears.
                        clearList();
                        creaListView(sentDatas[0],sentDatas[1],sentDatas[2],"0");
                    }
                };
                main.OpenBottom(CreatFragment);
            }
        });
        //Menu
        menuBtn.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                main.OpenMenu();
            }
        });
        //查詢
        seachBtn.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InternalOptionSeachFragment seachFragment=new InternalOptionSeachFragment();
                seachFragment.onCallBack=new InternalOptionSeachFragment.CallBack()
                {
                    @Override
                    public void onSeach(String subDate, String nowDate, String seach,String page)
                    {
                        // clearList makes a new adapter, so a request still pending fails the
                        // asked != adapter check when it answers.
                        clearList();
                        // the pending page, if any, is dropped when it answers
                        isLoading = false;
                        creaListView(subDate,nowDate,seach,"0");
                    }
                };
                main.OpenBottom(seachFragment);
            }
        });
        //listview
        listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Kept so setSelection can return to this row after the adapter is rebound.
                listPosition = firstVisibleItem;

                //捲到底時讀取下一頁
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0)
                {
                    creaListView(sentDatas[0], sentDatas[1],sentDatas[2], String.valueOf(listCount));
                }
            }
        });

        //判斷權限
        if(UserMstr.User.getInternalPermission().get(2))
        {
            creatBtn.setVisibility(View.VISIBLE);
            creatBtn.setEnabled(true);
        }
        else
        {
            creatBtn.setVisibility(View.GONE);
            creatBtn.setEnabled(false);
        }


    }
    private void initListView()
    {
        if (list == null)
        {
            list = new ArrayList<>();
        }
        // listView is already set at this point, because initRootView runs on the first
        // onCreateView.
        clearList();
        String nowDate=ComFun.GetNowDate();
        String subDate=ComFun.GetSubDate(-90);

        creaListView(subDate, nowDate,"","0");
    }
    /**
     * Clears the image cache, empties the list, detaches the adapter and zeroes the counters. It
     * then builds a new adapter on the same list, and that new identity is what makes any pending
     * answer stale.
     */
    private void clearList()
    {
        if(adapter!=null)
        {
            adapter.imageLoader.clearCache();
            adapter.notifyDataSetChanged();
        }
        if(list!=null)
        {
            list.clear();
        }

        listView.setAdapter(null);
        listCount=0;
        listPosition=0;
        adapter = new InternalOptionAdapter(main, list);
    }
    /**
     * Does nothing while a request is pending. The parameters are stored before sending, so later
     * pages repeat the same filter. An answer for a list cleared since is dropped.
     */
    private void creaListView(String subDate,String nowDate,String seach,String page)
    {
        //讀取中
        if(!isLoading)
        {
            isLoading = true;
            sentDatas=new String[]{subDate,nowDate,seach,page};
            // The loading dialog is shown only for the first page; later pages load without it.
            if(listCount==0)
            {
                showLoadingDiaLog(getActivity(), "资料读取中...");
            }
            // Captures the adapter at request time; a clearList before the answer replaces the
            // field, and the answer is then dropped.
            final InternalOptionAdapter asked = adapter;
            WebService.Get_Internal_OptionList(null,UserMstr.User.getUserID(),UserMstr.User.getIdentity() ,subDate,nowDate,seach,page, new WebService.WebCallback()
            {
                @Override
                public void CompleteCallback(String id, Object obj)
                {
                    // The list started again (a new search) since this was asked.
                    if(asked!=adapter)return;
                    cancleDiaLog();
                    isLoading=false;
                    // A null answer on the first page shows "no data". On a later page, a null
                    // answer leaves the rows already loaded as they are, without a message.
                    if(obj==null)
                    {
                        if(listCount==0)
                        {
                            DisplayToast("查无资料");
                        }
                    }
                    else
                    {
                        //取出資料
                        JSONArray json = (JSONArray) obj;
                        // Each row is appended and counted, so after a page listCount equals the
                        // total rows loaded and becomes the next page argument.
                        for (int i = 0; i < json.length(); i++)
                        {
                            InternalOptionItem item = new InternalOptionItem();
                            item._Name = json.optJSONObject(i).optString("USER_NAME");
                            item._Title = json.optJSONObject(i).optString("TITLE");
                            item._Note=json.optJSONObject(i).optString("NOTE");
                            item._ID=json.optJSONObject(i).optString("C_KEY");
                            item._SentTo=json.optJSONObject(i).optString("GROUP_NAME");
                            item._IS_VOTE=json.optJSONObject(i).optString("IS_VOTE");
                            item._ENTRY_ID=json.optJSONObject(i).optString("ENTRY_ID");
                            item._USER_PHOTO=json.optJSONObject(i).optString("USER_PHOTO");
                            String sentDate=json.optJSONObject(i).optString("ENTRY_DATE");
                            String sentTime=json.optJSONObject(i).optString("ENTRY_TIME");
                            // Turns the yyyyMMdd date and HHmmss time into "yyyy.MM.dd" and
                            // "HH:mm", joined by four spaces.
                            item._SentTime=ComFun.DspDate(sentDate,"yyyyMMdd","yyyy.MM.dd")+"    "+ComFun.DspDate(sentTime,"HHmmss","HH:mm");
                            String startDate=json.optJSONObject(i).optString("START_DATE");
                            String endDate=json.optJSONObject(i).optString("EXP_DATE");
                            item._ActivityTime=ComFun.DspDate(startDate,"yyyyMMdd","yyyy.MM.dd")+"-"+ComFun.DspDate(endDate,"yyyyMMdd","yyyy.MM.dd");
                            list.add(item);
                            listCount++;
                        }
                        //設定adapter
                        adapter.onCallBack=new InternalOptionAdapter.IOACallBack()
                        {
                            @Override
                            public void onItemClick(InternalOptionItem item)
                            {
                                openOptionNote(item);
                            }
                        };
                        adapter.notifyDataSetChanged();
                        // Rebinding resets the scroll position, so setSelection puts the
                        // previously first visible row back on top.
                        listView.setAdapter(adapter);
                        listView.setSelection(listPosition);
                    }
                }
            });
        }
    }
    /**
     * Sets isLoading so a second tap and the bottom-scroll loads are ignored while the note screen
     * is open. The screen's onBack clears the flag and reloads the list.
     */
    private void openOptionNote(InternalOptionItem item)
    {
        if(!isLoading)
        {
            isLoading=true;
            InternalOptionNoteFragment optionNotFragment=new InternalOptionNoteFragment();
            optionNotFragment.InitItem=item;
            optionNotFragment.onCallBack=new InternalOptionNoteFragment.IONFCallBack()
            {
                @Override
                public void onBack()
                {
                    isLoading=false;
                    //返回後重新讀取列表
                    clearList();
                    // Rebuilds from page "0" with the last filter, so changes made on the note
                    // screen show in the list.
                    creaListView(sentDatas[0], sentDatas[1],sentDatas[2], "0");
                }
            };
            main.OpenBottom(optionNotFragment);
        }

    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.v("Zyo", "InternalOptionFragment is destory");
        // Dismisses any loading dialog still showing when the fragment goes away.
        cancleDiaLog();
    }


}
