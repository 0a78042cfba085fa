/*
 * Shows a paged list of photo albums for the user's school and lets the user open, create, edit or
 * delete them. onCreateView builds and wires the view once and keeps it in mView, then schedules
 * the first fetch 500 ms later. Every fetch goes through getSqlSelect(int), which sends a row
 * offset to WebService.Get_Photo_List. The callback replaces the adapter's rows when mPageIndex is
 * 0 and appends them otherwise. Row edit and delete buttons share the isLoading flag, so a second
 * delete dialog or edit screen is not opened while one is pending; create, edit and delete each
 * finish by reloading from offset 0.
 */
package com.melvovan.Contact2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvovan.Contact2.Common.ComFun;
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment showing the album list; also the click listener for its menu and new-album buttons.
 */
public class InternalPhotoFragment extends BaseFragment implements View.OnClickListener{
    private View mView;
    private MainActivity main;
    private ImageButton mMenuBtn , mNewBtn , mSelectBtn;
    private XListView mListView;
    private ItemAdapter mItemAdapter;
    /**
     * Row offset of the latest request: 0 means the response replaces the list, a positive value
     * means it is appended.
     */
    private int mPageIndex;
    /**
     * Time in milliseconds of the last pull-to-refresh; 0 until the first one, which the header
     * shows as just now.
     */
    private long mLastRefreshTime;
    /**
     * Edit screen last opened from a row's edit button; its isRemoving() state is used to release
     * isLoading.
     */
    private InternalPhotoInsertFragment insertFragment;
    /**
     * Guard shared by the row delete and edit buttons so only one of their actions starts at a
     * time.
     */
    private boolean isLoading = false;
    private String SCHOOL_NO = "";
    /**
     * Album photo limit passed to the create and edit screens; getView overwrites it with
     * PHOTO_MAX of each row it draws.
     */
    private int Max = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built only once; later calls reuse it with its loaded rows and schedule no
        // new fetch.
        if (mView ==null) {
            mView = inflater.inflate(R.layout.internal_photolist_fragment, container,
                    false);
            initRootView();
            SCHOOL_NO = UserMstr.User.getSchool_No();
            Handler handler = new Handler();
            // The first fetch runs 500 ms after the view is created instead of during
            // onCreateView.
            handler.postDelayed(new Runnable() {
                public void run() {
                    getSqlSelect();
                }
            }, 500);
        }
        // Clears the guard whenever the view is handed out again, so returning from an edit screen
        // unlocks the row buttons.
        isLoading = false;
        // A cached view may still be attached to its old container; it is detached because a view
        // that already has a parent cannot be added to another.
        ViewGroup parent = (ViewGroup) mView.getParent();
        main = (MainActivity)this.getActivity();
        main.CloseMenu();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    public void initRootView(){
        mMenuBtn = (ImageButton)mView.findViewById(R.id.internal_photo_fragment_btn_Menu);
        mNewBtn = (ImageButton)mView.findViewById(R.id.internal_photo_fragment_btn_Insert);
        mMenuBtn.setOnClickListener(this);
        mNewBtn.setOnClickListener(this);
        mListView = (XListView) mView.findViewById(R.id.internal_photo_fragment_listview_list);

        // Permission index 5 decides whether the new-album button shows; a null permission list
        // hides it.
        if (UserMstr.User.getSchoolPermission() != null && UserMstr.User.getSchoolPermission().get(5)) {
            mNewBtn.setVisibility(View.VISIBLE);
        } else  {
            mNewBtn.setVisibility(View.GONE);
        }
        mListView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch down the header label is set before the user pulls: under a minute or
                // never refreshed shows just now, otherwise whole minutes, e.g. 150000 ms ago
                // gives 2.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long current = System.currentTimeMillis();
                    if (mLastRefreshTime == 0 || current - mLastRefreshTime < 60000) {
                        mListView.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    } else {
                        long passMinutes = (current - mLastRefreshTime) / 60000;
                        mListView.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format,
                                passMinutes));
                    }
                }

                return false;
            }
        });
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getSqlSelect();
                // The timestamp is taken when the request is sent, not when the response arrives.
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                // The offset sent is the count of rows already shown. Because mPageIndex is now
                // non-zero, the response is appended instead of replacing the list.
                mPageIndex = mItemAdapter.getCount();
                getSqlSelect(mPageIndex);
            }
        });
        // Load-more stays off until a response returns a full page.
        mListView.setPullLoadEnable(false);
        mItemAdapter = new ItemAdapter(this.getActivity());
        mListView.setAdapter(mItemAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // The item is the JSONObject held by the adapter; its TITLE and C_KEY go to the
                // detail screen under "TITLE" and "sKey".
                JSONObject jObj = (JSONObject)adapterView.getItemAtPosition(position);
                InternalPhotoItemFragment itemFragment = new InternalPhotoItemFragment();
                Bundle bundle = new Bundle();
                bundle.putString("TITLE", jObj.optString("TITLE"));
                bundle.putString("sKey",jObj.optString("C_KEY"));
                itemFragment.setArguments(bundle);
                main.OpenBottom(itemFragment);
            }
        });

        // Resets the header and footer indicators of the new list.
        onLoad();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.internal_photo_fragment_btn_Menu:
                main.OpenMenu();
                break;
            case R.id.internal_photo_fragment_btn_Insert:
                InternalPhotoInsertFragment insertFragment = new InternalPhotoInsertFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("Max", Max);
                insertFragment.setArguments(bundle);
                insertFragment.onPFCallBack = new InternalPhotoInsertFragment.PFPallBack() {
                    public void onPFCreatCallBack(String school) {
                        getSqlSelect();
                    }
                };
                ((MainActivity) getActivity()).OpenBottom(insertFragment);
                break;
        }
        // This transition runs after every click handled here, including the menu button.
        main.overridePendingTransition(R.anim.in_from_bottom, android.R.anim.fade_out);
    }

    private void getSqlSelect() {
        // Offset 0 makes the response callback replace the list rather than append to it.
        mPageIndex=0;
        getSqlSelect(mPageIndex);
    }

    private void getSqlSelect(int pageIndex) {
        // The loading dialog stays up until the response callback closes it.
        showLoadingDiaLog(getActivity(),"加载中...");
        // The offset is sent as a string together with the user, school, class and identity
        // values.
        WebService.Get_Photo_List(null, UserMstr.User.getUserID(),SCHOOL_NO, UserMstr.User.getClass_No(),UserMstr.User.getIdentity(),String.valueOf(pageIndex), new WebService.WebCallback() {
            @Override
            public void CompleteCallback(String id, Object obj) {
                // Stops the refresh and load-more indicators first, whatever the response holds.
                onLoad();
                cancleDiaLog();
                // A null result turns off load-more; a null first page (no album left) empties the list.
                if (obj==null) {
                    if (mPageIndex == 0) mItemAdapter.setData(new JSONArray());
                    mListView.setPullLoadEnable(false);
                    DisplayToast("查无资料");
                } else {
                    JSONArray json=(JSONArray)obj;
                    if (mPageIndex > 0) {
                        mItemAdapter.addData(json);
                    }
                    else {
                        mItemAdapter.setData(json);
                    }
                    // 20 rows is treated as a full page: 20 rows turns load-more on and the next
                    // offset is 20, while 7 rows turns it off.
                    if (json.length() < 20) {
                        mListView.setPullLoadEnable(false);
                    }
                    else {
                        mListView.setPullLoadEnable(true);
                    }
                }
            }
        });
    }

    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    /**
     * Holds the rows as JSONObjects; getItem returns them for the item click handler to cast.
     */
    private class ItemAdapter extends BaseAdapter{
        private Context context;
        private ArrayList<JSONObject> data ;

        public ItemAdapter(Context _context){
            context =_context;
            data =new ArrayList<JSONObject>();
        }

        /**
         * A row that getJSONObject cannot read is printed and skipped, so the count can end up
         * lower than the array length.
         */
        public void addData(JSONArray jsonArray) {
            for (int i=0; i< jsonArray.length(); i++) {
                try {
                    data.add(jsonArray.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Clears the old rows and reuses addData, so the list is redrawn only once.
         */
        public void setData(JSONArray jsonArray) {
            data.clear();
            this.addData(jsonArray);
        }

        public BaseAdapter getBaseAdapter(){
            return this;
        }
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so visibility and click listeners are set again on every call
            // instead of only when inflating.
            if (convertView==null){
                convertView=LayoutInflater.from(context).inflate(R.layout.internal_photolist_row,null);
            }

            ImageButton mDeleteBtn = (ImageButton)convertView.findViewById(R.id.internal_photolist_row_btn_Delete);
            TextView mTitleTxt = (TextView)convertView.findViewById(R.id.internal_photolist_row_txt_title);
            ImageButton mEditBtn = (ImageButton)convertView.findViewById(R.id.internal_photolist_row_btn_Edit);
            final JSONObject json = data.get(position);
            // The logged-in account is compared with ENTRY_ID; a null account hides both buttons.
            String account = UserMstr.User.getAccount();
            // Only the author of an album may edit or delete it
            if(account != null && account.equals(json.optString("ENTRY_ID"))) {
                mDeleteBtn.setVisibility(View.VISIBLE);
                mEditBtn.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the space of the hidden buttons so titles line up across rows.
                mDeleteBtn.setVisibility(View.INVISIBLE);
                mEditBtn.setVisibility(View.INVISIBLE);
            }
            // Max is overwritten on each draw, so it holds the value from whichever row was drawn
            // last.
            Max = ComFun.DspInt(json.optString("PHOTO_MAX"));
            mTitleTxt.setText(json.optString("TITLE"));
            mDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("Tavi", "loading:"+isLoading);
                    // Once the edit screen opened earlier is being removed, the guard is released
                    // so this row can act.
                    if (insertFragment != null && insertFragment.isRemoving()) {
                        isLoading = false;
                    }
                    if (!isLoading) {
                        isLoading = true;
                        // Both dialog outcomes release the guard; confirming sends the delete and
                        // reloads the list from offset 0 whatever the response is.
                        showDialog("提示", "确定删除电子相册？", "确定", "取消", getActivity(), new DialogCallBack() {
                            @Override
                            public void onEnter() {
                                // The guard is released before the request is sent, so another
                                // delete can start while this one is in flight.
                                isLoading = false;
                                WebService.Save_Photo_Delete(null, UserMstr.User.getUserID(), json.optString("C_KEY"), new WebService.WebCallback(){
                                    @Override
                                    public void CompleteCallback(String id, Object obj) {
                                        getSqlSelect();
                                    }
                                });
                            }

                            @Override
                            public void onCancle() {
                                isLoading = false;
                            }
                        });
                    }

                }
            });
            mEditBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (insertFragment != null && insertFragment.isRemoving()) {
                        isLoading = false;
                    }
                    if (!isLoading) {
                        isLoading = true;
                        // Kept in the field so later clicks can check whether it is being removed;
                        // until then, or until the view is reused, isLoading stays true.
                        insertFragment = new InternalPhotoInsertFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("Max", Max);
                        bundle.putString("TITLE", json.optString("TITLE"));
                        bundle.putString("C_KEY",json.optString("C_KEY"));
                        insertFragment.setArguments(bundle);
                        insertFragment.onPFCallBack = new InternalPhotoInsertFragment.PFPallBack() {
                            @Override
                            public void onPFCreatCallBack(String school) {
                                // After the edit screen saves, the list is reloaded from offset 0.
                                getSqlSelect();
                            }
                        };
                        ((MainActivity) getActivity()).OpenBottom(insertFragment);
                    }
                }
            });

            return convertView;
        }
    }

}
