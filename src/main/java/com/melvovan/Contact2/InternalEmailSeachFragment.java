/*
 * Collects a start date, an end date and a type filter for an internal mail search, and hands them
 * to whoever set onCallBack. The layout is inflated and wired only once, but both dates are reset
 * to the placeholder on every creation. The send button checks that both dates were picked and
 * maps the type field's tag to a filter value. It then calls onSeach and asks the activity to
 * remove this fragment.
 */
package com.melvovan.Contact2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvovan.Contact2.UIBase.BaseFragment;

public class InternalEmailSeachFragment extends BaseFragment {
    private TextView startTimeTxt, endTimeTxt;
    private TextView schoolTxt, classTxt, typeTxt;
    private ImageButton backBtn, sentBtn;

    private String timeDefault = "请输入时间";
    private String[] typeAry = {"全部", "未读取", "已读取"};

    private MainActivity main;
    private View rootView;
    private InternalEmailSeachFragment thisFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is kept between calls, so inflation and listener wiring happen only on the
        // first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.internal_emailseach_fragment, container, false);
            creatRootView();
        }
        // 防止重复调用布局(onCreateView)
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A reused view may still be attached to its old container. Detaching it lets the returned
        // view be added again without the child-already-has-a-parent error.
        if (parent != null) {
            parent.removeView(rootView);
        }
        main = (MainActivity) getActivity();
        // Runs on every creation, so reopening the fragment clears any dates picked before.
        initRootView();
        thisFragment = this;
        return rootView;
    }

    private void creatRootView() {
        backBtn = (ImageButton) rootView.findViewById(R.id.ITN_EmailSeach_Back);
        sentBtn = (ImageButton) rootView.findViewById(R.id.ITN_EmailSeach_Sent);
        startTimeTxt = (TextView) rootView.findViewById(R.id.ITN_EmailSeach_Time1);
        endTimeTxt = (TextView) rootView.findViewById(R.id.ITN_EmailSeach_Time2);
        typeTxt = (TextView) rootView.findViewById(R.id.ITN_EmailSeach_Type);

        typeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogList(typeTxt, typeAry, main);
            }
        });

        startTimeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDate(startTimeTxt, main);
            }
        });
        endTimeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDate(endTimeTxt, main);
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
                seachOption();
            }
        });
    }

    private void initRootView() {
        startTimeTxt.setText(timeDefault);
        endTimeTxt.setText(timeDefault);
    }

    private void seachOption() {
        // Only the shown text is compared with the placeholder; the values actually sent come from
        // the fields' tags.
        if (startTimeTxt.getText().equals(timeDefault)) {
            DisplayToast("请输入開始日期");
            return;
        }
        if (endTimeTxt.getText().equals(timeDefault)) {
            DisplayToast("请输入结束日期");
            return;
        }

        // A missing tag or "-1" gives an empty type, "0" and "1" pass through as they are, and any
        // other tag also leaves the type empty.
        String type = "";
        if (typeTxt.getTag() != null) {
            if (typeTxt.getTag().toString().equals("-1"))
                type = "";
            if (typeTxt.getTag().toString().equals("0"))
                type = "0";
            if (typeTxt.getTag().toString().equals("1"))
                type = "1";
        }

        // With no callback set, nothing is sent and the fragment stays open.
        if (onCallBack != null) {
            onCallBack.onSeach(startTimeTxt.getTag().toString(), endTimeTxt.getTag().toString(), type, "0");
            main.RemoveBottom(thisFragment);
        }
    }

    public CallBack onCallBack;

    public interface CallBack {
        public void onSeach(String startTime, String endTime, String type, String flag);
    }

}
