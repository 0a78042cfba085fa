/*
 * Collects a search filter for the internal message list, made up of a date range, a type, a name
 * and a theme, and hands it back through ITNMSCallBack. Sending stores the filter in resoultAry
 * and removes the fragment, and the callback fires from onDestroy. Leaving with the back button
 * stores nothing, so no search runs.
 */
package com.melvovan.Contact2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvovan.Contact2.Common.ComFun;
import com.melvovan.Contact2.UIBase.BaseFragment;

public class InternalMainSeachFragment extends BaseFragment {

	private MainActivity main;
	private View rootView;
	private InternalMainSeachFragment thisFragment;
	public ITNMSCallBack onCallBack;

	private ImageButton backBtn, sentBtn;
	private TextView timeTxt1, timeTxt2, typeTxt;
	private EditText nameTxt, themeTxt;
	/**
	 * Placeholder shown until a date is picked; sentSeach treats a field still showing it as
	 * unchosen.
	 */
	private String timeDefault = "请选择日期";
	/**
	 * Options offered for the type field; the value sent is the text of typeTxt's tag, which
	 * starts at -1.
	 */
	private String[] typeAry = new String[] { "无", "未读取", "已读取" };

	private String[] resoultAry;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated and wired once, then detached from any old parent when the fragment's view is
		// created again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.internal_mainseach_fragment, container,
					false);
			initRootView();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		thisFragment = this;
		main = (MainActivity) this.getActivity();
		main.closeSlidingLeftMove();
		return rootView;
	}

	private void initRootView() {

		backBtn = (ImageButton) rootView
				.findViewById(R.id.ITN_MainSeach_Back);
		sentBtn = (ImageButton) rootView
				.findViewById(R.id.ITN_MainSeach_Sent);

		timeTxt1 = (TextView) rootView.findViewById(R.id.ITN_MainSeach_TimeTxt1);
		timeTxt2 = (TextView) rootView.findViewById(R.id.ITN_MainSeach_TimeTxt2);
		nameTxt = (EditText) rootView.findViewById(R.id.ITN_MainSeach_Name);
		themeTxt = (EditText) rootView.findViewById(R.id.ITN_MainSeach_Theme);
		typeTxt = (TextView) rootView.findViewById(R.id.ITN_MainSeach_Type);

		timeTxt1.setText(timeDefault);
		timeTxt2.setText(timeDefault);
		typeTxt.setTag(-1);

		timeTxt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDate(timeTxt1, main);
			}
		});

		timeTxt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDate(timeTxt2, main);
			}
		});

		typeTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogList(typeTxt, typeAry, main);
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
				sentSeach();
			}
		});

	}

	private void sentSeach() {

		// Both dates must be chosen before anything is stored; otherwise a toast names the missing
		// one.
		if (timeTxt1.getText().equals(timeDefault)) {
			DisplayToast("请选择開始日期!");
		} else if (timeTxt2.getText().equals(timeDefault)) {
			DisplayToast("请选择结束日期!");
		} else {
			
			Log.v("Zyo", typeTxt.getTag().toString());
			
			if (onCallBack != null) {
				// Picked dates are turned from yyyy-MM-dd into the yyyyMMdd form the list query
				// sends.
				String time1 = ComFun.DspDate(timeTxt1.getText().toString(),
						"yyyy-MM-dd", "yyyyMMdd");
				String time2 = ComFun.DspDate(timeTxt2.getText().toString(),
						"yyyy-MM-dd", "yyyyMMdd");
				// Order start, end, type, name, theme matches the callback's parameters as read in
				// onDestroy.
				resoultAry = new String[] { time1, time2, typeTxt.getTag().toString(),
						nameTxt.getText().toString(),
						themeTxt.getText().toString() };
				// The result is not sent here; removing the fragment leads to onDestroy, which
				// delivers it. With no callback set, pressing send does nothing.
				main.RemoveBottom(thisFragment);
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
		Log.v("Zyo", "InternalMainSeachFragment is destory");
		cancleDiaLog();
		// resoultAry is only set by a completed send, so leaving by back reaches the list with no
		// new search.
		if (onCallBack != null && resoultAry != null) {
			onCallBack.onSeachCallBack(resoultAry[0], resoultAry[1],
					resoultAry[2], resoultAry[3], resoultAry[4]);
		}

	}

	public interface ITNMSCallBack {
		public void onSeachCallBack(String time1, String time2, String type,
				String name, String theme);
	}
}
