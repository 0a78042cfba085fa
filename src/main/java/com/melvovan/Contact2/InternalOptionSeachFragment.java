/*
 * Gathers search criteria: a start date and an end date picked through showDate, plus a keyword.
 * The fragment hands these to the registered onCallBack and then removes itself. A date still
 * showing the placeholder counts as not chosen and blocks the search with a toast.
 */
package com.melvovan.Contact2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvovan.Contact2.UIBase.BaseFragment;

public class InternalOptionSeachFragment extends BaseFragment
{
	private InternalOptionSeachFragment thisFragment;

	private ImageButton backBtn, sentBtn;
	private TextView time1Txt, time2Txt;
	private EditText keywordTxt;

	private View rootView;
	private MainActivity main;
	/**
	 * Used both as the initial label and as the marker for "no date chosen" in seachOption.
	 */
	private String timeDefault = "请输入时间";

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// 复用已缓存的rootView
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.internal_optionseach_fragment, container, false);
		}
		// 获得缓存并移除

		ViewGroup p = (ViewGroup) rootView.getParent();
		// The cached view is detached from its previous parent before it is returned, since a View
		// may have only one parent.
		if (p != null) p.removeView(rootView);
		main = (MainActivity) getActivity();
		initRootView();
		thisFragment = this;
		return rootView;
	}

	private void initRootView()
	{
		backBtn = (ImageButton) rootView.findViewById(R.id.ITN_OptionSeach_Back);
		sentBtn = (ImageButton) rootView.findViewById(R.id.ITN_OptionSeach_Sent);
		time1Txt = (TextView) rootView.findViewById(R.id.ITN_OptionSeach_Time1);
		time2Txt = (TextView) rootView.findViewById(R.id.ITN_OptionSeach_Time2);
		keywordTxt = (EditText) rootView.findViewById(R.id.ITN_OptionSeach_Keyword);
		time1Txt.setText(timeDefault);
		time2Txt.setText(timeDefault);

		time1Txt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDate(time1Txt,main);
			}
		});
		time2Txt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDate(time2Txt,main);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				main.RemoveBottom(thisFragment);
			}
		});
		sentBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				seachOption();
			}
		});
	}

	private void seachOption()
	{
		// The start date is checked before the end date, so at most one toast is shown per tap.
		if (time1Txt.getText().equals(timeDefault))
			DisplayToast("请输入開始日期");
		else if (time2Txt.getText().equals(timeDefault))
			DisplayToast("请输入结束日期");
		else if (onCallBack != null)
		{
			// Passes each date view's tag rather than its displayed text, and always passes "0" as
			// the type.
			onCallBack.onSeach(time1Txt.getTag().toString(),time2Txt.getTag().toString(), keywordTxt.getText().toString(), "0");
			main.RemoveBottom(thisFragment);
		}
	}

	/**
	 * Receives the start, end, keyword and type values of one search.
	 */
	public interface CallBack
	{
		void onSeach(String sTime,String eTime, String keyword, String type);
	}

	/**
	 * Public so the opener can assign it before the user taps send.
	 */
	public CallBack onCallBack;

}
