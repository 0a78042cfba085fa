/*
 * Builds the tab strip of a shared FragmentTabHost for the side-menu entry being opened, and
 * chooses the tabs from the user's identity and permission lists. All state is static: the host,
 * the identity code and the MainActivity that inflates tab views and supplies the screen width.
 * setContext or changeTabHost must provide the activity before seleteMenuTabHost first runs,
 * because the tab views and widths come from it. seleteMenuTabHost adopts the host and hands off
 * by position to one menu builder. changeTabHost later clears every tab and rebuilds for another
 * position.
 */
package com.melvovan.Contact2.Common;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.melvovan.Contact2.EditbookFragment;
import com.melvovan.Contact2.InternalACalendarFragment;
import com.melvovan.Contact2.InternalCheckFragment;
import com.melvovan.Contact2.InternalCheckResultFragment;
import com.melvovan.Contact2.InternalEmailFragment;
import com.melvovan.Contact2.InternalEmailNoteFragment;
import com.melvovan.Contact2.InternalGroupFragment;
import com.melvovan.Contact2.InternalMainFragment;
import com.melvovan.Contact2.InternalOptionFragment;
import com.melvovan.Contact2.InternalPhotoFragment;
import com.melvovan.Contact2.LookbookFragment;
import com.melvovan.Contact2.MainActivity;
import com.melvovan.Contact2.R;
import com.melvovan.Contact2.ReplybookLeaderFragment;
import com.melvovan.Contact2.ReplybookTeacherFragment;
import com.melvovan.Contact2.SchoolCheckFragment;
import com.melvovan.Contact2.SchoolCheckResultFragment;
import com.melvovan.Contact2.SchoolMsgListFragment;
import com.melvovan.Contact2.SchoolOptionFragment;
import com.melvovan.Contact2.SendbookFragment;
import com.melvovan.Contact2.TodaybookFragment;

import java.util.ArrayList;

import org.json.JSONArray;

public class BookTabHost extends SlidingFragmentActivity {
    /**
     * Holds the last spec created. changeTabHost also takes a non-null value as a sign that
     * seleteMenuTabHost has already run.
     */
    private static TabHost.TabSpec _spec;
    /**
     * Set by the first seleteMenuTabHost call and then kept. Later calls ignore their tabhost
     * argument until removeTabHost clears this.
     */
    private static FragmentTabHost _tabhost;
    /**
     * Identity code passed to seleteMenuTabHost and compared with "B", "T", "P" and "S". It must
     * not be null when menu 0 or 4 is built.
     */
    private static String _identity;
    private static String TAG = "Zyo";
    /**
     * Used to inflate tab views, read the screen width and show progress. The casts in setContext
     * and changeTabHost throw ClassCastException for any other Activity type.
     */
    private static MainActivity _mainActivity;


    public static void setContext (Activity con){
        _mainActivity = (MainActivity)con;
    };

    /**
     * Stores the position in ComData.OpenMenuNum, then rebuilds from scratch with the stored
     * identity. Until a host and a spec exist, it only records the activity.
     */
    public static void changeTabHost(int postion,  Activity con) {
        _mainActivity = (MainActivity)con;
        if (_tabhost != null && _spec != null) {

            ComData.OpenMenuNum = postion;
            clearTabHost();
            seleteMenuTabHost(_tabhost, postion, _identity);
        }
    }

    /**
     * Selects tab 0 and then removes every tab. The host reference stays, so the next build reuses
     * it.
     */
    public static void clearTabHost() {
        if (_tabhost != null) {
            _tabhost.setCurrentTab(0);
            _tabhost.clearDisappearingChildren();
            _tabhost.clearAnimation();
            _tabhost.clearFocus();
            _tabhost.clearAllTabs();
        }
    }

    /**
     * Drops the host after clearing it, so the next seleteMenuTabHost adopts the host it is given.
     */
    public static void removeTabHost() {
        if (_tabhost != null) {
            clearTabHost();
            _tabhost = null;
        }
    }

    /**
     * Positions outside 0 to 5 add no tabs. The builders append to any tabs already present, so
     * callers clear first, as changeTabHost does.
     */
    public static void seleteMenuTabHost(FragmentTabHost tabhost, int postion, String identity) {
        if(_tabhost == null)
            _tabhost = tabhost;
        _identity = identity;
        // Placeholder spec that is never added; the builders overwrite it.
        _spec = _tabhost.newTabSpec("tag1");
        // Menus 2, 3 and 5 set the host to GONE, so each build makes it visible again.
        _tabhost.setVisibility(View.VISIBLE);
        switch (postion) {
            case 0:
                menu0();
                break;
            case 1:
                menu1();
                break;
            case 2:
                menu2();
                break;
            case 3:
                menu3();
                break;
            case 4:
                menu4();
                break;
            case 5:
                menu5();
                break;
            default:
                break;

        }
    }

    //园所校内
    private static void menu0() {
        // Three parallel lists that are appended together, so index i of each list describes the
        // same tab.
        ArrayList<String> tabName = new ArrayList<String>();
        ArrayList<String> tabid = new ArrayList<String>();
        ArrayList<Class<?>> viewFragment = new ArrayList<Class<?>>();

        viewFragment.clear();

        // The theme and option tabs always appear and exactly one message tab is added, so menu 0
        // has between three and six tabs.
        viewFragment.add(InternalMainFragment.class);
        tabName.add("查看主题");
        tabid.add("internal_theme");

        // The internal permission list is read by index (1, 2, 3 and 5) and each entry is
        // unboxed. The list must hold at least six entries, and a null entry throws on unboxing.
        if (UserMstr.User.getInternalPermission().get(3)) {
            viewFragment.add(InternalCheckFragment.class);
            tabName.add("主题审查");
            tabid.add("internal_check");
        }

        // Identity "B" never gets the result tab, whatever permission 2 holds.
        if (!_identity.equals("B") && UserMstr.User.getInternalPermission().get(2)) {
            viewFragment.add(InternalCheckResultFragment.class);
            tabName.add("审查结果");
            tabid.add("internal_checkout");
        }

        viewFragment.add(InternalOptionFragment.class);
        tabName.add("意见调查");
        tabid.add("internal_option");


        // Permission 5 selects the full message fragment. Otherwise the note fragment is used
        // under the same title with a different tag.
        if (UserMstr.User.getInternalPermission().get(5)) {
            viewFragment.add(InternalEmailFragment.class);
            tabName.add("意见留言");
            tabid.add("internal_seachemail");
        } else {
            viewFragment.add(InternalEmailNoteFragment.class);
            tabName.add("意见留言");
            tabid.add("internal_onlyemail");
        }

        if (UserMstr.User.getInternalPermission().get(1)) {
            viewFragment.add(InternalGroupFragment.class);
            tabName.add("群组管理");
            tabid.add("internal_group");
        }

        int tabNum = viewFragment.size();
        // Example: a 1080-pixel-wide screen with six tabs gives 180 pixels per tab.
        int tabwidth = getTabWidth(tabNum);

        // The size 14 set here is replaced by 16 in the loop below.
        View[] viewAry = creatOnlyTitleTabView(tabNum, tabwidth, (float) 14);

        for (int i = 0; i < viewFragment.size(); i++) {
            setOnlyTitleTabViewData(viewAry[i], tabName.get(i), 16);
            // With five or more tabs, each title is split after its second character onto two
            // lines. Every title here has four characters, so both substrings are valid.
            if(viewFragment.size() >= 5){
                String changename = tabName.get(i);
                String firstLine = changename.substring(0, 2);
                String secondLine = changename.substring(2, changename.length());
                changename = firstLine + "\n" + secondLine;
                getOnlyTitle(viewAry[i]).setText(changename);
            }
            _spec = _tabhost.newTabSpec(tabid.get(i)).setIndicator(viewAry[i]);
            _tabhost.addTab(_spec, viewFragment.get(i), null);

        }

        System.gc();
        // Opens the first tab, which is always the theme list.
        _tabhost.setCurrentTab(0);
    }
    //校董校内
    private static void menu1() {
        ArrayList<String> tabName = new ArrayList<String>();
        ArrayList<String> tabid = new ArrayList<String>();
        ArrayList<Class<?>> viewFragment = new ArrayList<Class<?>>();

        viewFragment.clear();

        // The message-list and option tabs always appear. The school permission list is
        // null-checked before indices 1, 2 and 6 are read, so this menu has between two and five
        // tabs.
        viewFragment.add(SchoolMsgListFragment.class);
        tabName.add("查看讯息");
        tabid.add("school_msg");

        if (UserMstr.User.getSchoolPermission() != null && UserMstr.User.getSchoolPermission().get(2)) {
            viewFragment.add(SchoolCheckFragment.class);
            tabName.add("讯息审查");
            tabid.add("school_msg_check");
        }

        if ( UserMstr.User.getSchoolPermission() != null && UserMstr.User.getSchoolPermission().get(1)) {
            viewFragment.add(SchoolCheckResultFragment.class);
            tabName.add("审查结果");
            tabid.add("school_msg_checkend");
        }

        viewFragment.add(SchoolOptionFragment.class);
        tabName.add("意见调查");
        tabid.add("school_option");

        // The message tab needs getShowSchoolEmailTab. Without permission 6 the note tab also
        // needs getMenuEmailBar, so this menu may have no message tab at all.
        if(UserPermission.getShowSchoolEmailTab()){
            if (UserMstr.User.getSchoolPermission() != null && UserMstr.User.getSchoolPermission().get(6)) {
                viewFragment.add(InternalEmailFragment.class);
                tabName.add("意见留言");
                tabid.add("school_seachemail");
            } else {
                if(UserPermission.getMenuEmailBar()) {
                    viewFragment.add(InternalEmailNoteFragment.class);
                    tabName.add("意见留言");
                    tabid.add("school_onlyemail");
                }
            }
        }


        int tabNum = viewFragment.size();
        int tabwidth = getTabWidth(tabNum);

        View[] viewAry = creatOnlyTitleTabView(tabNum, tabwidth, (float) 14);

        for (int i = 0; i < viewFragment.size(); i++) {
            setOnlyTitleTabViewData(viewAry[i], tabName.get(i), 16);
            // This reaches five only when every optional tab is present, and the titles are then
            // split as in menu 0.
            if(viewFragment.size() >= 5){
                String changename = tabName.get(i);
                String firstLine = changename.substring(0, 2);
                String secondLine = changename.substring(2, changename.length());
                changename = firstLine + "\n" + secondLine;
                getOnlyTitle(viewAry[i]).setText(changename);
            }
            _spec = _tabhost.newTabSpec(tabid.get(i)).setIndicator(viewAry[i]);
            _tabhost.addTab(_spec, viewFragment.get(i), null);

        }

        System.gc();

        _tabhost.setCurrentTab(0);
    }

    //参考资料
    private static void menu2() {
        // A single tab with an empty indicator and the host hidden; menus 3 and 5 use the same
        // shape.
        _spec = _tabhost.newTabSpec("internal_acalendar").setIndicator("");
        _tabhost.setVisibility(View.GONE);
        _tabhost.addTab(_spec, InternalACalendarFragment.class, null);
        _tabhost.setCurrentTab(0);
    }

    //我的照片
    private static void menu3() {
        _spec = _tabhost.newTabSpec("internal_photo").setIndicator("");
        _tabhost.setVisibility(View.GONE);
        _tabhost.addTab(_spec, InternalPhotoFragment.class, null);
        _tabhost.setCurrentTab(0);
    }

    //今日宝贝
    private static void menu4() {
        // The first check reads the identity passed to seleteMenuTabHost, while the second reads
        // only the logged-in user's identity.
        if (_identity.equals("T")||UserMstr.User.getIdentity().equals("C")) {
            int tabNum = 3;
            int tabwidth = getTabWidth(tabNum);

            // Three equal icon tabs, for example 360 pixels each on a 1080-pixel screen.
            View[] viewAry = creatTabView(tabNum, tabwidth);
            setTabViewData(viewAry[0], "编缉", R.drawable.tab_edit_btn);
            setTabViewData(viewAry[1], "发送", R.drawable.tab_sent_btn);
            setTabViewData(viewAry[2], "家长签阅&回复", R.drawable.tab_signread_btn);
            _spec = _tabhost.newTabSpec("Tedit").setIndicator(viewAry[0]);
            _tabhost.addTab(_spec, EditbookFragment.class, null);
            _spec = _tabhost.newTabSpec("Tsend").setIndicator(viewAry[1]);
            _tabhost.addTab(_spec, SendbookFragment.class, null);
            _spec = _tabhost.newTabSpec("Treply_teacher").setIndicator(viewAry[2]);
            _tabhost.addTab(_spec, ReplybookTeacherFragment.class, null);
            _tabhost.setCurrentTab(0);
        }

        // The same edit and send fragments as above, but with the leader reply fragment and tags
        // prefixed D instead of T.
        if (UserMstr.User.getIdentity().equals("A") || UserMstr.User.getIdentity().equals("B")) {
            int tabNum = 3;
            int tabwidth = getTabWidth(tabNum);

            View[] viewAry = creatTabView(tabNum, tabwidth);
            setTabViewData(viewAry[0], "编缉", R.drawable.tab_edit_btn);
            setTabViewData(viewAry[1], "发送", R.drawable.tab_sent_btn);
            setTabViewData(viewAry[2], "家长签阅&回复", R.drawable.tab_signread_btn);
            _spec = _tabhost.newTabSpec("Dedit").setIndicator(viewAry[0]);
            _tabhost.addTab(_spec, EditbookFragment.class, null);
            _spec = _tabhost.newTabSpec("Dsend").setIndicator(viewAry[1]);
            _tabhost.addTab(_spec, SendbookFragment.class, null);
            _spec = _tabhost.newTabSpec("Dreply_leader").setIndicator(viewAry[2]);
            _tabhost.addTab(_spec, ReplybookLeaderFragment.class, null);
            _tabhost.setCurrentTab(0);
        }


        if (_identity.equals("P") || _identity.equals("S")) {
            int tabNum = 2;
            int tabwidth = getTabWidth(tabNum);
            View[] viewAry = creatOnlyTitleTabView(tabNum, tabwidth, (float) 18);

            setOnlyTitleTabViewData(viewAry[0], "今日家联本", 18);
            setOnlyTitleTabViewData(viewAry[1], "家联本查询", 18);

            _spec = _tabhost.newTabSpec("Pedit").setIndicator(viewAry[0]);
            _tabhost.addTab(_spec, TodaybookFragment.class, null);
            _spec = _tabhost.newTabSpec("Psend").setIndicator(viewAry[1]);
            _tabhost.addTab(_spec, LookbookFragment.class, null);

            // In editor mode tab 0 opens directly. Otherwise the server time decides, both now and
            // on every tap of tab 0.
            if (ComData.IsEdtorMode)
                _tabhost.setCurrentTab(0);
            else {
                checkTimeForP();
                // Replacing the click listener on tab 0's indicator means a tap no longer selects
                // that tab by itself. checkTimeForP chooses the tab once the server replies.
                _tabhost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkTimeForP();
                    }
                });
            }

        }


    }

    //数位信息
    private static void menu5() {
        InternalEmailNoteFragment emailfragment = new InternalEmailNoteFragment();
        emailfragment.openType = "look";

        _spec = _tabhost.newTabSpec("internal_email").setIndicator("");
        _tabhost.setVisibility(View.GONE);
        _tabhost.addTab(_spec, emailfragment.getClass(), null);
        _tabhost.setCurrentTab(0);

    }

    //依伺服器时间决定家长端停留在哪个分页
    private static void checkTimeForP() {
        // Progress stays on screen until the server time arrives, and both branches close it.
        _mainActivity.showProgress("读取资料中...");

        WebService.Get_NowTime(null, new WebService.WebCallback() {
            @Override
            public void CompleteCallback(String id, Object obj) {
                JSONArray json = (JSONArray) obj;
                // Takes the hour of the TIME2 field in the first JSON object, so the reply must be
                // a JSONArray that holds at least one object.
                String dateH = ComFun.DspDate(json.optJSONObject(0).optString("TIME2"), "HH:mm:ss", "HH");

                // Example with the default end hour 17: "17:05:00" gives 17, so the flag is set
                // and tab 0 is shown, while "09:30:00" gives 9 and tab 1 is selected.
                if (ComFun.DspInt(dateH) >= ComData.ServerEndTime) {
                    _mainActivity.closeProgress();
                    ComData.IsServerOutTime = true;
                    // Tab 0 is built as soon as it is added, before this flag is set, and shows
                    // nothing: leaving it and coming back builds it again with the flag.
                    if (_tabhost.getCurrentTab() == 0)
                        _tabhost.setCurrentTab(1);
                    _tabhost.setCurrentTab(0);
                } else {
                    _mainActivity.closeProgress();
                    _tabhost.setCurrentTab(1);
                }
            }
        });

    }

    //切换至指定的分页
    public static void changeCurrentTab(int position) {
        // TabHost.setCurrentTab ignores positions outside the current tab range.
        if (_tabhost != null)
            _tabhost.setCurrentTab(position);
    }

    //建立 TabHost 的 tabView
    private static View[] creatTabView(int _viewNum, int _viewWidth) {
        View[] viewAry = new View[_viewNum];

        for (int i = 0; i < _viewNum; i++) {
            // Inflating against _tabhost without attaching gives each view layout params from that
            // parent. That is why the width can be written immediately afterwards.
            viewAry[i] = _mainActivity.getLayoutInflater().inflate(R.layout.tool_btn_tab_icon, _tabhost, false);
            viewAry[i].getLayoutParams().width = _viewWidth;
        }
        return viewAry;
    }

    //建立只標題的 TabHost 的 tabView
    private static View[] creatOnlyTitleTabView(int _viewNum, int _viewWidth, Float _textsize) {
        View[] viewAry = new View[_viewNum];
        for (int i = 0; i < _viewNum; i++) {
            viewAry[i] = _mainActivity.getLayoutInflater().inflate(R.layout.tool_btn_tab_title, _tabhost, false);
            viewAry[i].getLayoutParams().width = _viewWidth;
            TextView title = (TextView) viewAry[i].findViewById(R.id.tabOnlyTitle);
            title.setTextSize(_textsize);
        }
        return viewAry;
    }

    //改變 Tab的長度
    private static void changeTabListWidth(View[] viewArray, int tabLength) {
        // Recomputes the per-tab width for tabLength tabs and applies it to every view in the
        // array, whatever the array's own length.
        int tabwidth = getTabWidth(tabLength);
        for (int i = 0; i < viewArray.length; i++) {
            viewArray[i].getLayoutParams().width = tabwidth;
        }
    }


    //設定 TabView的資料
    private static void setTabViewData(View _view, String _title, int _icon) {
        ImageView icon = (ImageView) _view.findViewById(R.id.tabIcon);
        TextView title = (TextView) _view.findViewById(R.id.tabTitle);
        icon.setImageResource(_icon);
        title.setText(_title);
    }

    //設定 只有Title的TabView的資料
    private static void setOnlyTitleTabViewData(View _view, String _title, float _textSize) {
        TextView title = (TextView) _view.findViewById(R.id.tabOnlyTitle);
        title.setText(_title);
        title.setTextSize(_textSize);
    }

    //取得 Tab的Title
    private static TextView getOnlyTitle(View _view) {
        return (TextView) _view.findViewById(R.id.tabOnlyTitle);
    }

    //以螢幕寬度除以Tab數 取得每個Tab的寬度
    private static int getTabWidth(int _aliquots) {
        // Integer division drops the remainder (1080 / 7 = 154), and zero tabs throws
        // ArithmeticException. Index 0 of getScreenPos is taken as the width.
        return ComFun.getScreenPos(_mainActivity)[0] / _aliquots;
    }
}
