/*
 * Shows one month of calendar entries in a list. The view is inflated once and cached, the month
 * label and a yyyy-MM-dd month string start at today, and the first load from WebService runs half
 * a second after the view is created. The previous and next buttons shift that month string and
 * reload, and each reload builds a new ItemAdapter from the returned JSONArray. Rows carry edit
 * and delete buttons gated by the entry's owner and by permission flags. Edit and the new button
 * open an InternalACalendarInsertFragment whose callback reloads the month, while isLoading keeps
 * the rows to one editor or delete dialog at a time.
 */
package com.melvovan.Contact2;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvovan.Contact2.Common.ComFun;
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.UIBase.MyAlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

public class InternalACalendarFragment extends BaseFragment implements View.OnClickListener {

	private MainActivity main;
	private View mView;
	private ImageButton mMenuBtn;
	private ImageButton mNewBtn;
	private ListView mListView;
	private ImageButton mTopBtn;
	private TextView mMonthTxt;
	private ImageButton mBottomBtn;
	/**
	 * Day within the shown month in yyyy-MM-dd form; every load derives its date range from it,
	 * and the month buttons rewrite it.
	 */
	private String mMonthstring;
	/**
	 * Editor opened from a row's edit button, kept so the row guards can tell when it has been
	 * removed and clear isLoading.
	 */
	private InternalACalendarInsertFragment aCalendar;
	/**
	 * Set while a delete dialog or row editor is open; row buttons do nothing while it is true.
	 */
	private boolean isLoading=false;
	/**
	 * Last adapter built from a non-null result; while it stays null, each onCreateView schedules
	 * a fresh load.
	 */
	private ItemAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated and wired only once; later calls reuse it and keep the month
		// already chosen.
		if (mView == null) {
			mView = inflater.inflate(
					R.layout.internal_acalendarlist_fragment, container, false);
			initRootView();
			mMonthTxt.setText(ComFun.GetNowDate("yyyy.MM"));
			mMonthstring = ComFun.GetNowDate("yyyy-MM-dd");
		}

		// The first load is posted to run half a second later on this thread's looper instead of
		// during view creation.
		if (adapter == null) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					getSqlSelect();
				}
			}, 500);
		}

		ViewGroup parent = (ViewGroup) mView.getParent();
		main = (MainActivity) getActivity();
		main.CloseMenu();
		// The cached view may still be attached to a container from an earlier call, so it is
		// detached before being returned to be added again.
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}

	public void initRootView() {
		mMenuBtn = (ImageButton) mView
				.findViewById(R.id.Internal_ACalendar_Fragment_btn_Menu);
		mNewBtn = (ImageButton) mView
				.findViewById(R.id.Internal_ACalendar_Fragment_btn_Insert);
		mTopBtn = (ImageButton) mView
				.findViewById(R.id.Internal_ACalendar_Fragment_btn_topmonth);
		mMonthTxt = (TextView) mView
				.findViewById(R.id.Internal_ACalendar_Fragment_txt_month);
		mBottomBtn = (ImageButton) mView
				.findViewById(R.id.Internal_ACalendar_Fragment_btn_bottommonth);

		mMenuBtn.setOnClickListener(this);
		mNewBtn.setOnClickListener(this);
		mTopBtn.setOnClickListener(this);
		mBottomBtn.setOnClickListener(this);

		mListView = (ListView) mView
				.findViewById(R.id.Internal_ACalendar_Fragment_listview_list);

		// Index 6 of the internal permissions or index 4 of the school permissions shows the new
		// button; the rows use the same indices to gate editing.
		if (UserMstr.User.getInternalPermission() != null
				&& (UserMstr.User.getInternalPermission().get(6)
					|| UserMstr.User.getSchoolPermission().get(4))) {
			mNewBtn.setVisibility(View.VISIBLE);
			
		} else {
			mNewBtn.setVisibility(View.GONE);
			
		}

	}

	@Override
	public void onClick(View v) {
		MainActivity mainActivity = (MainActivity) getActivity();
		switch (v.getId()) {
		case R.id.Internal_ACalendar_Fragment_btn_Menu:
			mainActivity.OpenMenu();
			break;
		case R.id.Internal_ACalendar_Fragment_btn_Insert:
			// This local editor shadows the field, so the isLoading guard in the rows does not
			// track it; an empty skey opens it for a new entry, and its callback reloads the
			// month.
			InternalACalendarInsertFragment aCalendar = new InternalACalendarInsertFragment();
			Bundle bundle = new Bundle();
			bundle.putString("skey", "");
			aCalendar.setArguments(bundle);
			aCalendar.onAcCallBack = new InternalACalendarInsertFragment.ACCallBack() {

				@Override
				public void onAcCreatCallBack() {
					getSqlSelect();
				}
			};
			mainActivity.OpenBottom(aCalendar);
			break;
		case R.id.Internal_ACalendar_Fragment_btn_topmonth:
			// Both the label and the stored date are derived from the old mMonthstring with an
			// offset of -1 passed to ComFun.dateFormat, so the label must be set before
			// mMonthstring changes.
			mMonthTxt.setText(ComFun.dateFormat(mMonthstring, "yyyy-MM-dd",
					"yyyy.MM", -1));
			mMonthstring = ComFun.dateFormat(mMonthstring, "yyyy-MM-dd",
					"yyyy-MM-dd", -1);
			getSqlSelect();
			break;
		case R.id.Internal_ACalendar_Fragment_btn_bottommonth:
			// Same as the previous-month case, with offset 1.
			mMonthTxt.setText(ComFun.dateFormat(mMonthstring, "yyyy-MM-dd",
					"yyyy.MM", 1));
			mMonthstring = ComFun.dateFormat(mMonthstring, "yyyy-MM-dd",
					"yyyy-MM-dd", 1);
			getSqlSelect();
			break;
		}
		// Runs after every button, including the month buttons that open nothing.
		getActivity().overridePendingTransition(R.anim.in_from_bottom,
				android.R.anim.fade_out);
	}

	private void getSqlSelect() {

		final ProgressDialog pd = MyAlertDialog.ShowProgress(getActivity(),
				"加载中...");
		pd.show();

		// Range trace: yyyy-MM-dd becomes yyyyMMdd, its first six characters yyyyMM are read as an
		// int, and the query runs from yyyyMM01 to yyyyMM plus the day count, such as yyyyMM31 for
		// a 31-day month; a month never has fewer than 28 days, so the count always adds two
		// digits.
		String getdate = mMonthstring.replace("-", "");

		int getDayCount = ComFun.GetDayOfMonthCount(getdate);

		int getMonth = ComFun.DspInt(getdate.substring(0, 6));

		getdate = String.valueOf(getMonth) + "01";
		String monthEnd = String.valueOf(getMonth) + String.valueOf(getDayCount);

		WebService.Get_Calendar_MonthList(null, UserMstr.User.getUserID(),
				getdate, monthEnd, UserMstr.User.getSchool_No(),
				UserMstr.User.getClass_No(), UserMstr.User.getIdentity(),
				new WebService.WebCallback() {

					@Override
					public void CompleteCallback(String id, Object obj) {
						// A null result shows an empty list without replacing the adapter field;
						// the progress dialog is dismissed in both branches.
						if (obj == null) {
							mListView.setAdapter(new ItemAdapter(
									getActivity(), new JSONArray()));
							pd.dismiss();
						} else {
							JSONArray json = (JSONArray) obj;
							adapter = new ItemAdapter(getActivity(), json);
							mListView.setAdapter(adapter);
							pd.dismiss();
						}
					}
				});
	}

	/**
	 * Binds one JSONArray of entry objects to the list rows; getItem and getItemId both return the
	 * position, not the entry.
	 */
	private class ItemAdapter extends BaseAdapter {

		private Context context;
		private JSONArray json;

		public ItemAdapter(Context _context, JSONArray _json) {
			this.context = _context;
			this.json = _json;
		}

		public BaseAdapter getBaseAdapter() {
			return ItemAdapter.this;
		}

		@Override
		public int getCount() {
			return json.length();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Rows whose TYPE_STATUS is "0" get a fresh row, with none of their views bound.
			if (convertView == null || json.optJSONObject(position).optString("TYPE_STATUS").equals("0"))
				convertView = LayoutInflater.from(context).inflate(
						R.layout.internal_acalendarlist_row, null);
			String getType = json.optJSONObject(position).optString(
					"TYPE_STATUS");
			final String getEntryID = json.optJSONObject(position).optString(
					"ENTRY_ID");
			// Rows of type 0 skip all binding below; type 1 rows get the school icon and type 2
			// rows the internal icon, and each type is checked against its own edit permission.
			if (!getType.equals("0")) {
				RelativeLayout mitemRl = (RelativeLayout) convertView
						.findViewById(R.id.internal_acalendarlist_row_rl_item);
				ImageButton mDeleteBtn = (ImageButton) convertView
						.findViewById(R.id.internal_acalendarlist_row_btn_Delete);
				TextView mDayTxt = (TextView) convertView
						.findViewById(R.id.internal_acalendarlist_row_txt_day);
				TextView mTitleTxt = (TextView) convertView
						.findViewById(R.id.internal_acalendarlist_row_txt_title);
				ImageButton mEditBtn = (ImageButton) convertView
						.findViewById(R.id.internal_acalendarlist_row_btn_Edit);
				ImageView titleImg = (ImageView) convertView
						.findViewById(R.id.ITN_AClistRow_TitleImg);
				
				// 判斷是否有編輯權限 (必需自己的和有權限的才可以編輯)。
				if (getType.equals("1")) {
					titleImg.setImageResource(R.drawable.school_small);
					if (UserMstr.User.getSchoolPermission() != null
							&& UserMstr.User.getSchoolPermission().get(4)
							&& getEntryID.equals(UserMstr.User.getUserID())) {
						
						mEditBtn.setVisibility(View.VISIBLE);
					} else {
						mEditBtn.setVisibility(View.GONE);
					}
				}
				
				if (getType.equals("2")) {
					titleImg.setImageResource(R.drawable.internal_small);
					if (UserMstr.User.getInternalPermission() != null
							&& UserMstr.User.getInternalPermission().get(6)
							&& getEntryID.equals(UserMstr.User.getUserID())) {
						
						mEditBtn.setVisibility(View.VISIBLE);
					} else {
						mEditBtn.setVisibility(View.GONE);
					}
				}

				// 判斷是否有刪除權限(只有自己發的才可以刪除)。

				if (getEntryID.equals(UserMstr.User.getUserID())) {
					mDeleteBtn.setVisibility(View.VISIBLE);
				} else {
					mDeleteBtn.setVisibility(View.GONE);
				}

				// 判斷是否有顏色
				if (!json.optJSONObject(position).optString("COLOR").equals("")) {
					// Color.parseColor throws IllegalArgumentException on a string it cannot read.
					mitemRl.setBackgroundColor(Color.parseColor(json
							.optJSONObject(position).optString("COLOR")));
				}
				// 換時間格式

				String Date1 = json.optJSONObject(position).optString("DATE");
				
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
				// If parsing fails, as it does on an empty DATE, date2 keeps the current time and
				// the stack trace is printed.
				Date date2 = new Date();
				try {
					date2 = format.parse(Date1);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// An empty DATE leaves the day text as it was.
				if (!Date1.equals(""))
					mDayTxt.setText(ComFun.GetNowDate("MM/dd", date2)
							+ "\n"
									+ ComFun.DspWeek(Date1, "yyyyMMdd"));
				mTitleTxt.setText(json.optJSONObject(position).optString(
						"NOTE"));

				mDeleteBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// isLoading stops a second confirm dialog or editor from opening while one
						// is pending. It is cleared once the editor fragment is being removed or
						// gone (closed by Back), because no callback resets it then.
						if (aCalendar!=null&&(aCalendar.isRemoving()||!aCalendar.isAdded())) {
							aCalendar=null;
							isLoading=false;
						}
						if (!isLoading) {
							isLoading=true;
							showDialog("提示", "确定删除行事历？","确定" ,"取消", getActivity() ,new BaseFragment.DialogCallBack() {
								
								@Override
								public void onEnter() {
									// The delete request is sent and isLoading is cleared at once;
									// the list reloads only when the web call completes.
									WebService.Save_Calendar_Delete(null, UserMstr.User.getUserID(),json.optJSONObject(position).optString("C_KEY"), new WebService.WebCallback() {

		                                @Override
		                                public void CompleteCallback(String id,Object obj) {
		                                    getSqlSelect();
		                                 }
		                             });
									isLoading=false;
								}

								@Override
								public void onCancle() {
									Log.v("Zyo", "isCancle");
									isLoading=false;
								}
							});
						}
						
					}
				});

				mEditBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (aCalendar!=null&&(aCalendar.isRemoving()||!aCalendar.isAdded())) {
							aCalendar=null;
							isLoading=false;
						}
						if (!isLoading) {
							isLoading=true;
							// isLoading stays true while this editor is open; no callback clears
							// it, so the check above resets it once the editor is removed or no
							// longer added.
							aCalendar = new InternalACalendarInsertFragment();
							Bundle bundle = new Bundle();
							bundle.putString("skey",json.optJSONObject(position)
									.optString("C_KEY"));
							aCalendar.setArguments(bundle);
							// When the editor reports a save, the current month is reloaded.
							aCalendar.onAcCallBack = new InternalACalendarInsertFragment.ACCallBack() {

								@Override
								public void onAcCreatCallBack() {
									getSqlSelect();
								}
							};
							((MainActivity) getActivity())
									.OpenBottom(aCalendar);
						}
						
					}
				});
			}
			return convertView;
		}

	}

}
