/*
 * Lets a teacher pick a branch, a class and a day, then lists the students' reply-book entries for
 * that day and opens one for detail. The header views hold the selection: each filter TextView
 * keeps its code in its tag and its label in its text, and the query button reads those back. A
 * query first asks WebService for the server time and then loads the list. Tapping a row opens
 * ReplyBookDetailFragment through MainActivity, posts the teacher's read status, and reloads the
 * list when that call answers.
 */
package com.melvovan.Contact2;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovan.Contact2.Common.ComData;
import com.melvovan.Contact2.Common.ComFun;
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.adapters.ReplyBookAdapterT;
import com.melvovan.datas.ReplyBookItemData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public class ReplybookTeacherFragment extends BaseFragment implements View.OnClickListener
{
	private ListView listView;
	private View rootView;
	private MainActivity main;
	private TextView txtBranch;
	private TextView txtClass;
	private TextView txtDate;
	/**
	 * Rows behind the ListView, without the header, so row position p maps to index p - 1. It is
	 * cleared before each request and replaced by a new ArrayList on each reply that has data.
	 */
	private List<ReplyBookItemData> list;
	ReplyBookAdapterT adapter;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflated tree is kept in rootView and reused when the view is created again, so the
		// header, listeners and chosen filters survive. Only the first pass builds them.
		if ( rootView == null )
		{
			View headView = inflater.inflate(R.layout.replybook_teacher_head, null, false);
			rootView = inflater.inflate(R.layout.replybook_teacher_fragment, container, false);
			listView = (ListView) rootView.findViewById(R.id.replybook_listview);
			ImageButton ibToolMenu = (ImageButton) rootView.findViewById(R.id.replybook_btn_menu);
			// The header holds the filters and the query button and takes ListView position 0,
			// which is why item clicks subtract one.
			listView.addHeaderView(headView);
			listView.setAdapter(null);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					onReplybookItemClick(position);
				}
			});
			// Menu clicks go to the hosting activity, which must implement View.OnClickListener or
			// this cast throws ClassCastException.
			ibToolMenu.setOnClickListener((View.OnClickListener) getActivity());
			// 分校
			txtBranch = (TextView) headView.findViewById(R.id.replybook_txt_branch);
			txtBranch.setOnClickListener(this);
			// The branch defaults to the user's own school. The tag carries the school number that
			// later requests send, and the text carries the name shown.
			txtBranch.setTag(UserMstr.User.getSchool_No());
			txtBranch.setText(UserMstr.User.getSchool_Name());
			// 班級
			txtClass = (TextView) headView.findViewById(R.id.replybook_txt_class);
			txtClass.setOnClickListener(this);
			// 日期
			txtDate = (TextView) headView.findViewById(R.id.replybook_txt_date);
			txtDate.setOnClickListener(this);
			// 搜尋按鈕
			ImageButton btnQuery = (ImageButton) headView.findViewById(R.id.replybook_btn_query);
			btnQuery.setOnClickListener(this);

		}
		// 移除rootView
		ViewGroup group = (ViewGroup) rootView.getParent();
		if ( group != null )
		{
			group.removeView(rootView);
		}
		// main is refreshed on every creation so the callbacks below reach the current activity.
		main = (MainActivity) getActivity();
		return rootView;
	}
	@Override
	public void onClick(View v)
	{
		switch ( v.getId() )
		{
			// 分校
			case R.id.replybook_txt_branch:
			{
				final FilterSelectFragment filter = new FilterSelectFragment();
				filter._FilterSet = filter.new FilterSet();
				filter._FilterSet.setMethodName("Get_UserSchool_Own");
				filter._FilterSet.setCode("CODE_ID");
				filter._FilterSet.setDesc("CODE_DESC");
				filter._FilterSet.getMap().put("USERID", UserMstr.User.getAccount());
				filter._CallBack = new FilterSelectFragment.OnCallback()
				{

					@Override
					public void SelectCallback(String Code, String Desc)
					{
						txtBranch.setTag(Code);
						txtBranch.setText(Desc);
						// a class of the previous branch is chosen again
						txtClass.setTag("");
						txtClass.setText("");
						main.ShowContent();
					}

					@Override
					public void OpenCallback(String id, FilterSelectFragment.ItemAdapter adapter)
					{
						// Picker entries come from the user's cached branch list, one FilterData
						// per branch, followed by a single notifyDataSetChanged; an empty branch
						// list leaves the picker empty.
						for ( int i = 0 ; i < UserMstr.User.getBranchList().size() ; i++ )
						{
							FilterSelectFragment.FilterData data = filter.new FilterData();
							data.setCode(UserMstr.User.getBranchList().get(i).getSchool_No());
							data.setDesc(UserMstr.User.getBranchList().get(i).getSchool_Name());
							adapter.add(data);
						}
						adapter.notifyDataSetChanged();
					}
				};
				main.OpenRight(filter);
			}
				break;
			// 班級
			case R.id.replybook_txt_class:
			{
				// Class choices are requested per school number, so the picker is not opened until
				// a branch code is set; the tag is null-checked before toString.
				if ( txtBranch.getTag() == null || txtBranch.getTag().toString().length() == 0 )
				{
					DisplayToast("请选择分校!");
					break;
				}
				final FilterSelectFragment filter = new FilterSelectFragment();
				filter._FilterSet = filter.new FilterSet();
				filter._FilterSet.setMethodName("User_MultiClass");
				filter._FilterSet.setCode("CLASS_NO");
				filter._FilterSet.setDesc("CLASS_CHI");
				filter._FilterSet.getMap().put("School_NO", txtBranch.getTag().toString());
				filter._FilterSet.getMap().put("User_ID", UserMstr.User.getAccount());
				filter._CallBack = new FilterSelectFragment.OnCallback()
				{

					@Override
					public void SelectCallback(String Code, String Desc)
					{

						txtClass.setTag(Code);
						txtClass.setText(Desc);
						main.ShowContent();
					}

					@Override
					public void OpenCallback(String id, FilterSelectFragment.ItemAdapter adapter)
					{
						
					}
				};
				main.OpenRight(filter);
			}
				break;
			case R.id.replybook_btn_query:
			{
				// Filters are checked in the order branch, class, date. The first missing one
				// shows a toast and stops the query.
				if ( txtBranch.getTag() == null || txtBranch.getTag().toString().length() == 0 )
				{
					DisplayToast("请选择分校!");
					break;
				}
				if ( txtClass.getTag() == null || txtClass.getTag().toString().length() == 0 )
				{
					DisplayToast("请选择班级!");
					break;
				}
				if ( txtDate.getText().length() == 0 )
				{
					DisplayToast("请选择日期!");
					break;
				}
				CheckTime();
			}
				break;
			case R.id.replybook_txt_date:
			{
				// The dialog opens on today's date each time, not on the date already chosen.
				final Calendar c = Calendar.getInstance();
				DatePickerDialog d = new DatePickerDialog(main, new DatePickerDialog.OnDateSetListener()
				{
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
					{
						// DatePicker months start at 0, hence the +1. No zero padding is added, so
						// month index 2 and day 5 are written as 3 and 5.
						txtDate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					}
				}, 	c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)
				);
				d.show();
			}
				break;
		}
	}
	
	private void CheckTime()
	{
		WebService.Get_NowTime(null, new WebService.WebCallback()
		{
			
			@Override
			public void CompleteCallback(String id, Object obj)
			{
				// With no server time the list still loads.
				if (obj == null)
				{
					loadTeacherReadList();
					return;
				}
				JSONArray json = (JSONArray) obj;
				Log.v("Zyo", "CheckTime:" + json.toString());
				// TIME2 of the first row is cut to its hour, and the chosen and login dates become
				// yyyyMMdd digits, so they compare as integers: an earlier day gives a smaller
				// number.
				String dateH = ComFun.DspDate(json.optJSONObject(0).optString("TIME2"), "HH:mm:ss", "HH");
				String seletDay = ComFun.DspDate(txtDate.getText().toString(), "yyyy-MM-dd", "yyyyMMdd");
				String nowDay = ComFun.DspDate(UserMstr.User.getDate(), "yyyy-MM-dd", "yyyyMMdd");

				// Every branch below ends in loadTeacherReadList. Editor mode, an hour at or past
				// ComData.ServerEndTime, or a past selected day only change which line is logged
				// first.
				if ( ComData.IsEdtorMode )
				{

					loadTeacherReadList();
				} else
				{

					if ( ComFun.DspInt(dateH) >= ComData.ServerEndTime )
					{
						Log.v("Zyo", "超過發送時間:" + dateH);
						loadTeacherReadList();
					} else
					{
						if ( ComFun.DspInt(seletDay) < ComFun.DspInt(nowDay) )
						{
							Log.v("Zyo", "取得舊資料:" + dateH);
							loadTeacherReadList();
						} else
						{
							
							loadTeacherReadList();
						}
					}
				}
				
			}
		});

	}
	private void loadTeacherReadList()
	{
		// Old rows and the adapter are dropped before the request, so the list stays blank while
		// waiting and stays blank if nothing comes back.
		if (list != null )
		{
			list.clear();
		}
		listView.setAdapter(null);
		String SchoolNo =  txtBranch.getTag().toString();
		String ClassNo =  txtClass.getTag().toString();
		// The same day is sent as both range bounds, so the request covers only the selected date.
		String Date =  ComFun.DspDate(txtDate.getText().toString(), "yyyy-MM-dd", "yyyyMMdd");
		String DateT =  ComFun.DspDate(txtDate.getText().toString(), "yyyy-MM-dd", "yyyyMMdd");
		WebService.Get_TeacherReadList(null, SchoolNo, ClassNo, Date, DateT, "", new WebService.WebCallback()
		{
			
			@Override
			public void CompleteCallback(String id, Object obj)
			{
				if (obj == null )
				{
					DisplayToast("沒有資料");
				}
				else
				{
					JSONArray json = (JSONArray)obj;
					// A fresh list replaces the old one, and onReplybookItemClick and sentIsRead
					// index into whichever list is current.
					list = new ArrayList<ReplyBookItemData>();
					for ( int i = 0 ; i < json.length(); i++ )
					{
						ReplyBookItemData item =  new ReplyBookItemData();
						String date =  json.optJSONObject(i).optString("VDATE");
						String Parents_Signature =  json.optJSONObject(i).optString("Parents_Signature");
						String STUDENT_NAME =  json.optJSONObject(i).optString("STUDENT_NAME");
						String TEXT =  json.optJSONObject(i).optString("Parents_Text");
						// org.json's optString returns the text "null" for a JSON null, so empty,
						// blank and "null" notes all become the no-note placeholder.
						if ( TEXT == null || TEXT.equals("null") || TEXT.trim().equals("") )
						{
							TEXT="无";
						}
						TEXT = "家长交代事项:"+TEXT;
						item._Date = ComFun.DspDate(date, "yyyyMMdd", "MM/dd(EE)");
						item._Name= STUDENT_NAME;
						item._Home= TEXT;
						// Every row takes the class label shown in the header rather than a value
						// from the reply.
						item._Class = (String)txtClass.getText();
						item._SignFag = json.optJSONObject(i).optString("Teacher_Flag");
						item._JsonData = json.optJSONObject(i);
						// Signature code 0 or -1 means not signed, 1 means signed by a parent, and
						// 2 means signed by another elder. Any other value leaves _State unset.
						if ( Parents_Signature.equals("0") || Parents_Signature.equals("-1") )
						{
							item._State = "家长未签阅";
						}
						else if (Parents_Signature.equals("1") )
						{
							item._State = "父母签阅";
						}
						else if (Parents_Signature.equals("2") )
						{
							item._State = "其他长辈签阅";
						}
						
						// Outside editor mode, only rows whose Send_Flag parses to 1 are kept.
						if ( ComFun.DspInt(json.optJSONObject(i).optString("Send_Flag") )== 1 || ComData.IsEdtorMode )
						{
							list.add(item);
						}
						
					}
					adapter = new ReplyBookAdapterT(main, list);
					listView.setAdapter(adapter);
				}
			}
			
		});
	
	}
	
	private void onReplybookItemClick(int position)
	{
		// position 0 is the header view
		if ( list == null || position < 1 || position - 1 >= list.size() )
		{
			return;
		}
		// Header offset: position 1 is list index 0 and position 4 is index 3. The check above
		// rejects the header and positions left over after a reload shrank the list.
		ReplyBookItemData data = list.get(position-1);
		ReplyBookDetailFragment replybookdetail = new ReplyBookDetailFragment();
		// The detail opens before the read status is posted, so it does not wait on the network.
		replybookdetail.studentData = data;
		main.OpenBottom(replybookdetail);
		sentIsRead(data);
	}
	
	private void sentIsRead(ReplyBookItemData _data)
	{
		String SchoolNo = txtBranch.getTag().toString();
		String ClassNo = txtClass.getTag().toString();
		String Date =ComFun.DspDate(txtDate.getText().toString(), "yyyy-MM-dd", "yyyyMMdd");
		String userID =UserMstr.User.getAccount();
		// The student is identified by ACCOUNT, taken from the row's raw JSON kept in _JsonData.
		String studentID  =_data._JsonData.optString("ACCOUNT");
		
		WebService.Set_TeacherReadStatus(null, SchoolNo, ClassNo, Date, studentID, userID, new WebService.WebCallback()
		{
			@Override
			public void CompleteCallback(String id, Object obj)
			{
				
				// The list reloads on any reply, including a null one, so the shown flags come
				// from the server.
				loadTeacherReadList();
			}
			
		});
	}
	
}
