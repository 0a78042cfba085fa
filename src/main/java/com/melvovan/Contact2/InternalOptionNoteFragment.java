/*
 * Shows one option item, InitItem, in a header row above a ListView of its choices. The user can
 * vote for a choice during its start/end window, send a message, or open a Q&A screen.
 * ComData.FragmentType selects the Internal or School service for loading, voting and sending. The
 * root view is inflated once, but initRootView and initListView run on every onCreateView, and a
 * vote reloads the choices to refresh the counts. When the fragment is destroyed, it calls
 * onCallBack.onBack so the calling screen can reload.
 */
package com.melvovan.Contact2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovan.Contact2.Common.ComData;
import com.melvovan.Contact2.Common.ComFun;
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.adapters.InternalOptionNoteAdapter;
import com.melvovan.datas.InternalOptionItem;
import com.melvovan.datas.InternalOptionNoteItem;

import java.util.ArrayList;

import org.json.JSONArray;

//內部選項-公布
public class InternalOptionNoteFragment extends BaseFragment
{
    private View rootView;
    private ImageButton backBtn;
    private ImageButton QABtn;
    private ListView listView;
    /**
     * Inflated separately and added as the list's header, so the item details and message box
     * scroll together with the choices.
     */
    private View headView;
    private ImageView photoImg;
    private ImageButton sentBtn;
    private TextView timeTxt;
    private TextView noteTxt;
    private TextView titleTxt;
    private TextView groupTxt;
    private TextView nameTxt;
    private TextView activityTimeTxt;
    private MainActivity main;
    /**
     * Guards only sentMsgClick, so one message is sent at a time.
     */
    private boolean isLoading=false;
    /**
     * Must be set before the view is created, because initRootView reads its fields without a null
     * check.
     */
    public InternalOptionItem InitItem;
    /**
     * Null until the first successful load; the vote callbacks act only when it is set.
     */
    private InternalOptionNoteAdapter adapter;
    private EditText reMsgEdit;
    /**
     * The fragment itself, passed to RemoveBottom by the back button listener.
     */
    private InternalOptionNoteFragment thisFragment;
    /**
     * Optional; called from onDestroy when set.
     */
    public IONFCallBack onCallBack;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Both views are inflated only once and reused on later onCreateView calls.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.internal_optionnote_fragment, container, false);
            headView=inflater.inflate(R.layout.internal_optionnote_head,null,false);
        }
        // A view can have only one parent, so a reused rootView is detached before it is returned
        // again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
        {
            parent.removeView(rootView);
        }

        // initRootView runs on every call, so the header texts and listeners are reset from
        // InitItem each time.
        main = (MainActivity) getActivity();
        initRootView();
        initListView();
        thisFragment=this;
        return rootView;
    }
    private void initRootView()
    {
        backBtn=(ImageButton)rootView.findViewById(R.id.ITN_OptionNote_Back);
        QABtn=(ImageButton)rootView.findViewById(R.id.ITN_OptionNote_QA);
        listView=(ListView)rootView.findViewById(R.id.ITN_OptionNote_List);
        // Added before any adapter is set, because older ListView versions reject addHeaderView
        // after setAdapter; a cached view keeps the header it has.
        if (listView.getHeaderViewsCount() == 0)
            listView.addHeaderView(headView);
        // No adapter until initListView's answer arrives, so only the header shows meanwhile.
        listView.setAdapter(null);
        sentBtn=(ImageButton)headView.findViewById(R.id.ITN_OptionNote_Sent);
        nameTxt=(TextView)headView.findViewById(R.id.ITN_OptionNote_Name);
        activityTimeTxt=(TextView)headView.findViewById(R.id.ITN_OptionNote_Txt0);
        titleTxt=(TextView)headView.findViewById(R.id.ITN_OptionNote_Title);
        noteTxt=(TextView)headView.findViewById(R.id.ITN_OptionNote_Txt1);
        groupTxt=(TextView)headView.findViewById(R.id.ITN_OptionNote_Txt2);
        timeTxt=(TextView)headView.findViewById(R.id.ITN_OptionNote_Txt3);
        reMsgEdit=(EditText)headView.findViewById(R.id.ITN_CheckNote_Msg);
        photoImg=(ImageView)headView.findViewById(R.id.ITN_OptionNote_Icon);
        //listview lock scroll  -- 可以選字
        reMsgEdit.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // While a finger is on the message box, the ListView is told not to intercept, so
                // drags move the text selection instead of scrolling the list. Interception is
                // allowed again on ACTION_UP.
                if (view.getId() == R.id.ITN_CheckNote_Msg)
                {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        default:
                            break;
                    }
                }
                // Returns false so the EditText still handles the event itself.
                return false;
            }
        });
        //Init Data
        nameTxt.setText(InitItem._Name);
        titleTxt.setText(InitItem._Title);
        noteTxt.setText(InitItem._Note);
        activityTimeTxt.setText(InitItem._ActivityTime);
        // Prefixes the group name with "To:".
        groupTxt.setText("To:"+InitItem._SentTo);
        timeTxt.setText(InitItem._SentTime);
        photoImg.setImageBitmap(InitItem._PhotoBitmap);

        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                main.RemoveBottom(thisFragment);
            }
        });
        sentBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sentMsgClick();
            }
        });
        QABtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openReMsg();
            }
        });
    }

    /**
     * Does nothing when InitItem is null. Each branch parses the same fields into a new list, then
     * binds a new adapter, which replaces the old one and shows fresh vote counts.
     */
    private void initListView()
    {
        if(InitItem!=null)
        {
            //讀取中
            showLoadingDiaLog(getActivity(),"选項載入中...");
            if(ComData.FragmentType.equals("Internal"))
            {
                WebService.Get_Internal_OptionItem(null, UserMstr.User.getUserID(), InitItem._ID, new WebService.WebCallback()
                {
                    @Override
                    public void CompleteCallback(String id, Object obj)
                    {
                        cancleDiaLog();
                        // On failure a toast is shown and any adapter already bound stays in
                        // place.
                        if(obj==null)
                        {
                            DisplayToast("載入失敗！");
                        }
                        else
                        {
                            //取出資料
                            JSONArray json = (JSONArray) obj;
                            ArrayList<InternalOptionNoteItem> list=new ArrayList<InternalOptionNoteItem>();
                            for (int i = 0; i < json.length(); i++)
                            {
                                InternalOptionNoteItem item = new InternalOptionNoteItem();
                                item.OPTION_TEXT=json.optJSONObject(i).optString("OPTION_TEXT");
                                item.VOTE_COUNT=json.optJSONObject(i).optString("VOTE_COUNT");
                                item.COUNT=json.optJSONObject(i).optString("COUNT");
                                item.USER_OPTION=json.optJSONObject(i).optString("USER_OPTION");
                                item.VOTE=json.optJSONObject(i).optString("VOTE");
                                item.OPTION_ID=json.optJSONObject(i).optString("OPTION_ID");
                                // The item key and entry id come from InitItem rather than the
                                // row, so each vote sends the parent item's key.
                                item.OPTION_KEY=InitItem._ID;
                                item.ENTRY_ID=InitItem._ENTRY_ID;
                                item.START_DATE=json.optJSONObject(i).optString("START_DATE");
                                item.START_TIME=json.optJSONObject(i).optString("START_TIME");
                                item.EXP_DATE=json.optJSONObject(i).optString("EXP_DATE");
                                item.EXP_TIME=json.optJSONObject(i).optString("EXP_TIME");
                                list.add(item);
                            }
                            //設置為列表
                            adapter=new InternalOptionNoteAdapter(main,list);
                            adapter.onCallBack=new InternalOptionNoteAdapter.IOACallBack()
                            {
                                @Override
                                public void onItemClick(InternalOptionNoteItem item)
                                {
                                    // A tap on a choice row goes to sentTicket, which checks the
                                    // voting window before sending.
                                    sentTicket(item);
                                }
                            };
                            listView.setAdapter(adapter);
                        }
                    }
                });
            }
            else if(ComData.FragmentType.equals("School"))
            {
                // The School service also takes the user's school number and an empty string
                // before the item key.
                WebService.Get_School_OptionItem(null, UserMstr.User.getUserID(),UserMstr.User.getSchool_No(),"", InitItem._ID, new WebService.WebCallback()
                {
                    @Override
                    public void CompleteCallback(String id, Object obj)
                    {
                        cancleDiaLog();
                        if(obj==null)
                        {
                            DisplayToast("載入失敗！");
                        }
                        else
                        {
                            //取出資料
                            JSONArray json = (JSONArray) obj;
                            ArrayList<InternalOptionNoteItem> list=new ArrayList<InternalOptionNoteItem>();
                            for (int i = 0; i < json.length(); i++)
                            {
                                InternalOptionNoteItem item = new InternalOptionNoteItem();
                                item.OPTION_TEXT=json.optJSONObject(i).optString("OPTION_TEXT");
                                item.VOTE_COUNT=json.optJSONObject(i).optString("VOTE_COUNT");
                                item.COUNT=json.optJSONObject(i).optString("COUNT");
                                item.USER_OPTION=json.optJSONObject(i).optString("USER_OPTION");
                                item.VOTE=json.optJSONObject(i).optString("VOTE");
                                item.OPTION_ID=json.optJSONObject(i).optString("OPTION_ID");
                                item.START_DATE=json.optJSONObject(i).optString("START_DATE");
                                item.START_TIME=json.optJSONObject(i).optString("START_TIME");
                                item.EXP_DATE=json.optJSONObject(i).optString("EXP_DATE");
                                item.EXP_TIME=json.optJSONObject(i).optString("EXP_TIME");
                                item.OPTION_KEY=InitItem._ID;
                                item.ENTRY_ID=InitItem._ENTRY_ID;
                                list.add(item);
                            }
                            //設置為列表
                            adapter=new InternalOptionNoteAdapter(main,list);
                            adapter.onCallBack=new InternalOptionNoteAdapter.IOACallBack()
                            {
                                @Override
                                public void onItemClick(InternalOptionNoteItem item)
                                {
                                    sentTicket(item);
                                }
                            };
                            listView.setAdapter(adapter);
                        }
                    }
                });
            }
        }
    }
    //送出投票單
    private void sentTicket(final InternalOptionNoteItem item)
    {
        String getNowDate= ComFun.GetNowDate();
        String getNowTime=ComFun.GetNowTime("HHmm");
        int startDate= ComFun.DspInt(item.START_DATE);
        int startTime=ComFun.DspInt(item.START_TIME);
        int endDate=ComFun.DspInt(item.EXP_DATE);
        int endDTime=ComFun.DspInt(item.EXP_TIME);
        int nowDate=ComFun.DspInt(getNowDate);
        int nowTime=ComFun.DspInt(getNowTime);
        Log.v("Zyo","ItemDate:"+item.START_DATE+" ItemTime:"+item.START_TIME);
        Log.v("Zyo","nowDate:"+nowDate+"nowTime:"+nowTime);
        // On the start date the time must be past the start. With startTime 900, a nowTime of 900
        // is refused and 901 is allowed.
        if(nowDate>=startDate && !(nowDate == startDate && nowTime <= startTime))
        {
            // On the end date the end time is inclusive. With endDTime 1730, a nowTime of 1730 is
            // allowed and 1731 is refused.
            if(nowDate<=endDate && !(nowDate == endDate && nowTime > endDTime))
            {
                //可以點選
                showLoadingDiaLog(main,"提交中...");
                if(ComData.FragmentType.equals("Internal"))
                {
                    WebService.Save_Internal_OptionVote(null, UserMstr.User.getUserID(),item.OPTION_KEY, item.OPTION_ID, new WebService.WebCallback()
                    {
                        @Override
                        public void CompleteCallback(String id, Object obj)
                        {
                            // The adapter is set whenever a row could be clicked. The reload
                            // fetches the updated vote counts; a failed vote is told.
                            if(adapter!=null)
                            {
                                cancleDiaLog();
                                if(obj==null)DisplayToast("发送失败!");
                                // Reloads the choices whether or not the vote succeeded, so the
                                // list shows the counts held by the server.
                                initListView();
                            }
                        }
                    });
                }
                else if(ComData.FragmentType.equals("School"))
                {
                    // The School vote also sends the user's school and class numbers.
                    WebService.Save_School_OptionVote(null, UserMstr.User.getUserID(), UserMstr.User.getSchool_No(), UserMstr.User.getClass_No(), item.OPTION_KEY, item.OPTION_ID, new WebService.WebCallback()
                    {
                        @Override
                        public void CompleteCallback(String id, Object obj)
                        {
                            if(adapter!=null)
                            {
                                cancleDiaLog();
                                if(obj==null)DisplayToast("发送失败!");
                                // Same reload as the Internal branch, so the counts shown follow
                                // the server after each attempt.
                                initListView();
                            }
                        }
                    });
                }
            }
            else
            {
                //結束
                DisplayToast("投票時間已過！");
            }
        }
        else
        {
            //未開始
            DisplayToast("尚未開放投票！");
        }
    }
    //發送訊息
    private void sentMsgClick()
    {
        // An empty message box is refused with a prompt and nothing is sent.
        if(reMsgEdit.getText().length()==0)
        {
            DisplayToast("请输入讯息");
        }
        else
        {
            // A second tap while a send is pending is ignored.
            if(!isLoading)
            {
                isLoading=true;
                showLoadingDiaLog(main,"提交中...");
                if(ComData.FragmentType.equals("Internal"))
                {
                    // Sends the item key, the item note, the typed text and the entry id.
                    WebService.Save_Internal_OptionMssageg(null, UserMstr.User.getUserID(), InitItem._ID, InitItem._Note,reMsgEdit.getText().toString(), InitItem._ENTRY_ID, new WebService.WebCallback()
                    {
                        @Override
                        public void CompleteCallback(String id, Object obj)
                        {
                            // Cleared before checking the outcome, so a failed send can be
                            // retried.
                            isLoading=false;
                            cancleDiaLog();
                            // A failure is told and the typed message kept.
                            if(obj==null)
                            {
                                DisplayToast("发送失败!");
                                return;
                            }
                            DisplayToast("发送成功");
                            // The box is cleared only after a successful send.
                            reMsgEdit.setText("");
                        }
                    });
                }
                else if(ComData.FragmentType.equals("School"))
                {
                    // The School send adds the user's school and class numbers ahead of the same
                    // fields.
                    WebService.Save_School_OptionMssageg(null, UserMstr.User.getUserID(),UserMstr.User.getSchool_No(),UserMstr.User.getClass_No(), InitItem._ID, InitItem._Note,reMsgEdit.getText().toString(), InitItem._ENTRY_ID, new WebService.WebCallback()
                    {
                        @Override
                        public void CompleteCallback(String id, Object obj)
                        {
                            isLoading=false;
                            cancleDiaLog();
                            // A failure is told and the typed message kept.
                            if(obj==null)
                            {
                                DisplayToast("发送失败!");
                                return;
                            }
                            DisplayToast("发送成功");
                            reMsgEdit.setText("");
                        }
                    });
                }
            }
        }
    }
    //開啟對話
    private void openReMsg()
    {
        // Opens the Q&A screen for the same item; no callback is set on it.
        InternalOptionQAFragment qaFragment=new InternalOptionQAFragment();
        qaFragment.InitItem=InitItem;
        main.OpenBottom(qaFragment);
    }

    @Override
    public void onDestroy()
    {
        // Clears the dialog and the send guard, then notifies the caller. In the list screen,
        // onBack clears isLoading and reloads the list from page "0".
        super.onDestroy();
        Log.v("Zyo", "InternalOptionNoteFragment is destory");
        cancleDiaLog();
        isLoading=false;

        if(onCallBack!=null)
        {
            onCallBack.onBack();
        }
    }
    /**
     * Implemented by the caller to learn when this screen is destroyed.
     */
    public interface IONFCallBack
    {
        void onBack();
    }
}
