/*
 * Shows reply-book entries for a leader account in a list whose header holds branch, class,
 * date-range and read-state filters. The query button checks the filters, then CheckTime fetches
 * the server hour and loadList asks the service matching the user's identity for rows.
 * creatLoadList turns each row into a ReplyBookItemData and keeps only those that pass the
 * send-flag, date and hour rules. Tapping a row, or marking checked rows, passes the items to
 * sentIsRead, which posts one read-status request per item and reloads through CheckTime when the
 * request made for the last item answers. dateH, set by CheckTime, is shared with the list
 * builder.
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
import com.melvovan.Contact2.adapters.ReplyBookAdapterA;
import com.melvovan.datas.ReplyBookItemData;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

public class ReplybookLeaderFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Inflated once and kept across view recreation, so the filters and loaded rows survive when
	 * the fragment is shown again.
	 */
	private View rootView;
	private MainActivity main;

	TextView  txtBranch, txtClass, txtStDate, txtEndDate, txtState;
	ReplyBookAdapterA adapter;
	private ImageButton setBtn;

	final String Send = "已读取";
	final String UnSend = "未读取";

	/**
	 * Today's date from the user record as yyyyMMdd, recomputed for every row in creatLoadList.
	 */
	private String nowDay;
	/**
	 * Server hour as an "HH" string, written by CheckTime and read by creatLoadList to decide
	 * which rows to show.
	 */
	private String dateH;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Only the first call inflates and wires the views; later calls return the same tree.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.replybook_leader_fragment,
					container, false);

			// Inflated without a parent and added as a list header, so list positions are one
			// ahead of adapter indexes.
			View head = inflater.inflate(R.layout.replybook_leader_head,
					null, false);

			ListView lvList = (ListView) rootView
					.findViewById(R.id.replybook_leader_listview);
			ImageButton ibToolMenu = (ImageButton) rootView
					.findViewById(R.id.replybook_leader_menu);
			setBtn = (ImageButton) rootView.findViewById(R.id.replybook_leader_mark);



			lvList.addHeaderView(head);
			adapter = new ReplyBookAdapterA(getActivity());
			lvList.setAdapter(adapter);
			lvList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					onReplybookItemClick(position);

				}
			});

			txtBranch = (TextView) head.findViewById(R.id.replybook_txt_branch);
			txtBranch.setOnClickListener(this);
			// The branch filter starts on the user's own school, so a query can run without first
			// picking a branch.
			txtBranch.setTag(UserMstr.User.getSchool_No());
			txtBranch.setText(UserMstr.User.getSchool_Name());

			// The class tag is not set here; it stays null until a class is picked, and the query
			// button refuses to run until then.
			txtClass = (TextView) head.findViewById(R.id.replybook_txt_class);
			txtClass.setOnClickListener(this);

			txtStDate = (TextView) head.findViewById(R.id.replybook_txt_st);
			txtStDate.setOnClickListener(this);
			// This placeholder text is what the query button checks to tell that no date was
			// picked.
			txtStDate.setText("选择日期");

			txtEndDate = (TextView) head.findViewById(R.id.replybook_txt_end);
			txtEndDate.setOnClickListener(this);
			txtEndDate.setText("选择日期");

			txtState = (TextView) head.findViewById(R.id.replybook_txt_state);
			txtState.setOnClickListener(this);
			// An empty tag means no state filter; it is the same code as the first entry in the
			// state picker.
			txtState.setTag("");
			txtState.setText("全部");

			ImageButton btnSelall = (ImageButton) rootView.findViewById(R.id.replybook_btn_selectall);
			btnSelall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the _Check flags change; nothing is sent until the mark button is
					// pressed.
					for (int i = 0; i < adapter.getCount(); i++) {
						adapter.getItem(i)._Check = true;
					}
					adapter.notifyDataSetChanged();
				}
			});

			ibToolMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					main.OpenMenu();
				}
			});
			setBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Collects every checked row in adapter order and hands them to sentIsRead,
					// which empties this list as it sends.
					ArrayList<ReplyBookItemData> sentAry = new ArrayList<ReplyBookItemData>();
					for (int i = 0; i < adapter.getCount(); i++) {
						if (adapter.getItem(i)._Check) {
							sentAry.add(adapter.getItem(i));
						}
					}
					sentIsRead(sentAry);
				}
			});
			ImageButton btnQuery = (ImageButton) head.findViewById(R.id.replybook_btn_query);
			btnQuery.setOnClickListener(this);

		}
		// A reused view may still be attached to the container from the previous creation, and a
		// view can have only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Refreshed on every call because the click handlers call into the hosting activity
		// through this field.
		this.main = (MainActivity) this.getActivity();
		return rootView;
	}

	private void onReplybookItemClick(int position)
	{
		// The list has a header view at position 0, so list positions are one ahead of adapter
		// indexes; a tap on the header is ignored.
		if (position < 1)
		{
			return;
		}
		// Position 3 in the list is adapter item 2 because of the header.
		ReplyBookItemData data = adapter.getItem(position - 1);
		ReplyBookDetailFragment replybookdetail = new ReplyBookDetailFragment();
		replybookdetail.studentData = data;
		main.OpenBottom(
				replybookdetail

		);


		// 已读数据
		ArrayList<ReplyBookItemData> sentAry = new ArrayList<ReplyBookItemData>();
		// Opening an entry also reports it as read, which reloads the list once the request
		// answers.
		sentAry.add(data);
		sentIsRead(sentAry);
	}

	// Consumes the list from the front; the list is reloaded after the last item's reply
	private void sentIsRead(ArrayList<ReplyBookItemData> dataAry) {
		Log.d("Book","sentIsRead");
		if (dataAry.size() != 0) {
			// The index is only a counter. Each pass sends dataAry.get(0) and removes it, so with
			// three items getAryLength is 3, then 2, then 1, and only the third request's callback
			// reloads.
			for (int i = dataAry.size() - 1; i >= 0; i--) {
				final ReplyBookItemData _data = dataAry.get(0);
				final String branch = txtBranch.getTag().toString();
				final String classNo = txtClass.getTag().toString();
				// The date and student account come from the row's raw JSON, while branch and
				// class come from the current filter tags, not from the row.
				final String date = _data._JsonData.optString("VDATE");
				final String userID = UserMstr.User.getAccount();
				final String studentID = _data._JsonData.optString("ACCOUNT");
				final int getAryLength = dataAry.size();
				if (getAryLength > 0) {
					dataAry.remove(0);
				}

				// Identities A and C post through the president call and B through the supervise
				// call; for any other identity the item is removed without a request.
				if (UserMstr.User.getIdentity().equals("A")) {
					WebService.Set_PresidentReadStatus(null,branch, classNo,date, studentID, userID,
	                    new WebService.WebCallback() {
	                        @Override
	                        public void CompleteCallback(String id, Object obj) {
	                            Log.d("Book", "sentIsRead1 obj" + obj);
	                            // Compares the list size captured before this item was removed, so
	                            // only the request made for the final item triggers the reload.
	                            if (getAryLength == 1) {
									CheckTime();
								}
	                        }
	                    }
					);
				}



				if (UserMstr.User.getIdentity().equals("B")) {
					WebService.Set_SuperviseReadStatus(null,branch, classNo,date, studentID, userID,
						new WebService.WebCallback() {
							@Override
							public void CompleteCallback(String id, Object obj) {
								Log.d("Book", "sentIsRead2 obj" + obj);
								if (getAryLength == 1) {
									CheckTime();
								}
							}
						}
					);
				}

				if (UserMstr.User.getIdentity().equals("C")) {
					WebService.Set_PresidentReadStatus(null, branch, classNo, date, studentID, userID,
							new WebService.WebCallback() {
								@Override
								public void CompleteCallback(String id, Object obj) {
									Log.d("Book", "sentIsRead3 obj" + obj);
									if (getAryLength == 1) {
										CheckTime();
									}
								}
							}
					);
				}
			}
		}
	}

	private void CheckTime() {
		Log.d("Book","CheckTime");
		// When the server time arrives, the hour in its first row is stored in dateH and then the
		// list is loaded.
		WebService.Get_NowTime(null, new WebService.WebCallback() {
			public void CompleteCallback(String id, Object obj) {
				final JSONArray json = (JSONArray) obj;
				// With no server time the hour stays as it was and the list still loads.
				if (json != null)
					dateH = ComFun.DspDate(json.optJSONObject(0).optString("TIME2"), "HH:mm:ss", "HH");
				loadList();
			}
		}
		);
	}

	private void loadList() {
		Log.d("Book","loadList");
		final String branch = txtBranch.getTag().toString();
		final String classNo = txtClass.getTag().toString();
		// The date fields show yyyy-MM-dd text and are reformatted to yyyyMMdd for the service.
		final String stDate = ComFun.DspDate(txtStDate.getText().toString(), "yyyy-MM-dd", "yyyyMMdd");
		final String endDate = ComFun.DspDate(txtEndDate.getText().toString(), "yyyy-MM-dd", "yyyyMMdd");
		final String getState = txtState.getTag().toString();

		showLoadingDiaLog(getActivity(), "查询中");

		// Identity A uses the president list; B and C both use the supervise list. The loading
		// dialog is closed in each callback.
		if (UserMstr.User.getIdentity().equals("A")) {
			  WebService.Get_PresidentReadList(null, branch, classNo, stDate, endDate, getState,
	                new WebService.WebCallback() {
	                    @Override
	                    public void CompleteCallback(String id,
	                                                 Object obj) {
	                        cancleDiaLog();
	                        if (obj == null) {
	                            DisplayToast("查无此资料");
	                        } else {
	                            final JSONArray json = (JSONArray) obj;

								creatLoadList(json);

	                        }
	                    }
	                });
		}

		if (UserMstr.User.getIdentity().equals("B")) {
			WebService.Get_SuperviseReadList(null, branch, classNo, stDate, endDate, getState,
					new WebService.WebCallback() {
						@Override
						public void CompleteCallback(String id,
													 Object obj) {
							cancleDiaLog();
							if (obj == null) {
								DisplayToast("查无此资料");
							} else {
								final JSONArray json = (JSONArray) obj;

								creatLoadList(json);
							}
						}
					});
		}



		if (UserMstr.User.getIdentity().equals("C")) {
			WebService.Get_SuperviseReadList(null, branch, classNo, stDate, endDate, getState,
					new WebService.WebCallback() {
						@Override
						public void CompleteCallback(String id,
													 Object obj) {
							cancleDiaLog();
							if (obj == null) {
								DisplayToast("查无此资料");
							} else {
								final JSONArray json = (JSONArray) obj;

								creatLoadList(json);
							}
						}
					});
		}
	}

	private void creatLoadList(JSONArray json) {
		adapter.clear();

		for (int i = 0; i < json.length(); i++) {

			String date = json.optJSONObject(i).optString("VDATE");
			String STUDENT_NAME = json.optJSONObject(i).optString("STUDENT_NAME");
			String TEACHER_NAME = json.optJSONObject(i).optString("TEACHER_NAME");
			String Parents_Text = json.optJSONObject(i).optString("Parents_Text");
			String PresidentFlag = json.optJSONObject(i).optString("President_Flag");
			String PersidentDate = json.optJSONObject(i).optString("President_Date");
			String WriteTeacher = json.optJSONObject(i).optString("WRITE_NAME");

			// For identity B the teacher column shows the president's date as MM/dd when one
			// exists, plus a note when President_Flag is "1". Either one makes the name non-blank,
			// so _State is then set below.
			if (UserMstr.User.getIdentity().equals("B")) {
				if (PersidentDate.equals("null") || PersidentDate.equals("")
						|| PersidentDate == null) {
				} else {
					TEACHER_NAME = ComFun.DspDate(PersidentDate, "yyyyMMdd",
							"MM/dd");
				}
				if (PresidentFlag.equals("1")) {
					TEACHER_NAME += "  园長已阅";
				}

			}

			// The text is trimmed and paired single quotes are removed; empty text or a literal
			// "null" becomes "无" before the label is prefixed.
			if (Parents_Text != null) {
				Parents_Text = Parents_Text.trim().replace("\'\'", ""); // 家長交待事項
			} else {
				Parents_Text = "";
			}
			if (Parents_Text.length() == 0 || Parents_Text.toLowerCase().equals("null")) {
				Parents_Text = "无";
			}

			Parents_Text = "家长交代事项:" + Parents_Text;

			ReplyBookItemData item = new ReplyBookItemData();
			item._Date = ComFun.DspDate(date, "yyyyMMdd", "MM/dd");
			item._Week = ComFun.DspWeek(date, "yyyyMMdd");
			item._Name = STUDENT_NAME;
			item._Home = Parents_Text;
			item._WriteTeacher = "填写老师:"+ WriteTeacher;
			if (TEACHER_NAME != null) {
				if (TEACHER_NAME.trim().length() > 0) {
					item._State = "老师已签阅";
				}
			}
			// Every row gets the class name currently shown in the filter, not a value from the
			// row.
			item._Class = (String) txtClass.getText();
			item._Special = "";
			item._SignFag = "0";
			item._JsonData = json.optJSONObject(i);

			// A row is shown when Send_Flag is 1 and either its day is not after today or the
			// server hour has reached ComData.ServerEndTime; editor mode shows every row.
			boolean canShow = false;

			String seletDay = ComFun.DspDate(date, "yyyyMMdd", "yyyyMMdd");
			nowDay = ComFun.DspDate(UserMstr.User.getDate(), "yyyy-MM-dd", "yyyyMMdd");
			int isSent = ComFun.DspInt(json.optJSONObject(i).optString("Send_Flag"));

			// yyyyMMdd strings compare as integers in date order, since the year digits come first
			// and then the month and day.
			if (ComFun.DspInt(seletDay) <= ComFun.DspInt(nowDay) && isSent ==1) {
				canShow = true;
			}

			// Once the server hour reaches the end-time setting, sent rows with later dates are
			// shown as well.
			if (ComFun.DspInt(dateH) >= ComData.ServerEndTime && isSent ==1) {
				canShow = true;
			}
			if (ComData.IsEdtorMode ){
				canShow = true;
			}
			if (canShow) {
				adapter.add(item);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.replybook_txt_branch: {
				final FilterSelectFragment filter = new FilterSelectFragment();
				// Branch choices come from the user's stored branch list, filled in OpenCallback;
				// picking one clears the class so that a class must be chosen again for the new
				// branch.
				filter._FilterSet = filter.new FilterSet();
				filter._FilterSet.setMethodName("Get_UserSchool_Own");
				filter._FilterSet.setCode("CODE_ID");
				filter._FilterSet.setDesc("CODE_DESC");
				filter._FilterSet.getMap().put("USERID",
						UserMstr.User.getAccount());
				filter._CallBack = new FilterSelectFragment.OnCallback() {

					@Override
					public void SelectCallback(String Code, String Desc) {
						txtBranch.setTag(Code);
						txtBranch.setText(Desc);
						// a class of the previous branch is chosen again
						txtClass.setTag("");
						txtClass.setText("");

						main.ShowContent();
					}

					@Override
					public void OpenCallback(String id, FilterSelectFragment.ItemAdapter adapter) {

						for (int i = 0; i < UserMstr.User.getBranchList().size(); i++) {
							FilterSelectFragment.FilterData item = filter.new FilterData();
							item.setCode(UserMstr.User.getBranchList().get(i).getSchool_No());
							item.setDesc(UserMstr.User.getBranchList().get(i).getSchool_Name());
							adapter.add(item);
						}
						adapter.notifyDataSetChanged();
					}
				};
				main.OpenRight(filter);
			}
			break;
			case R.id.replybook_txt_class: {
				// Classes are looked up by school number, so a branch must be chosen first.
				if (txtBranch.getTag() == null || txtBranch.getTag().toString().length() == 0) {
					// 未选分校
					DisplayToast("请选择分校!");
					return;
				}
				final FilterSelectFragment filter = new FilterSelectFragment();
				filter._FilterSet = filter.new FilterSet();
				// The chosen class number becomes the tag sent as classNo to the list and
				// read-status calls.
				filter._FilterSet.setMethodName("User_MultiClass_ALL");
				filter._FilterSet.setCode("CLASS_NO");
				filter._FilterSet.setDesc("CLASS_CHI");
				filter._FilterSet.getMap().put("School_NO",txtBranch.getTag().toString());
				filter._FilterSet.getMap().put("User_ID",UserMstr.User.getAccount());
				filter._CallBack = new FilterSelectFragment.OnCallback() {

					@Override
					public void SelectCallback(String Code, String Desc) {
						txtClass.setTag(Code);
						txtClass.setText(Desc);

						main.ShowContent();
					}

					@Override
					public void OpenCallback(String id, FilterSelectFragment.ItemAdapter adapter) {
					}
				};
				main.OpenRight(filter);
			}
			break;
			case R.id.replybook_txt_st: {
				final Calendar c = Calendar.getInstance();
				// The picker opens on today's date.
				new DatePickerDialog(main, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

						// Calendar months are zero-based, so the month gets 1 added; the month and
						// day are written without padding.
						txtStDate.setText(year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth);

					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)
				).show();
			}
			break;
			case R.id.replybook_txt_end: {
				final Calendar c = Calendar.getInstance();
				new DatePickerDialog(main, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

						txtEndDate.setText(year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth);

					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)
				).show();
			}
			break;
			case R.id.replybook_txt_state: {

				final FilterSelectFragment filter = new FilterSelectFragment();
				filter._CallBack = new FilterSelectFragment.OnCallback() {

					@Override
					public void SelectCallback(String Code, String Desc) {
						txtState.setTag(Code);
						txtState.setText(Desc);

						main.ShowContent();
					}

					@Override
					public void OpenCallback(String id, FilterSelectFragment.ItemAdapter adapter) {
						// The codes "", "0" and "1" stand for all, unread and read; the chosen
						// code becomes the state tag that loadList sends.
						FilterSelectFragment.FilterData item = filter.new FilterData();
						item.setCode("");
						item.setDesc("全部");
						adapter.add(item);

						item = filter.new FilterData();
						item.setCode("0");
						item.setDesc("未读取");
						adapter.add(item);

						item = filter.new FilterData();
						item.setCode("1");
						item.setDesc("已读取");
						adapter.add(item);

						adapter.notifyDataSetChanged();
					}
				};
				main.OpenRight(filter);
			}
			break;
			case R.id.replybook_btn_query: {
				// The list is cleared before validation, so a rejected query leaves it empty.
				adapter.clear();
				if (txtBranch.getTag() == null || txtBranch.getTag().toString().length() == 0) {
					// 未选分校
					DisplayToast("请选择分校!");
					return;
				}
				if (txtClass.getTag() == null || txtClass.getTag().toString().length() == 0) {
					// 未选班级
					DisplayToast("请选择班级!");
					return;
				}
				if (txtStDate.getText().length() == 0 || txtStDate.getText().equals("选择日期")) {
					// 未选择开始日期
					DisplayToast("请选择开始日期!");
					return;
				}
				if (txtEndDate.getText().length() == 0 || txtEndDate.getText().equals("选择日期")) {
					// 未选择结束日期
					DisplayToast("请选择结束日期!");
					return;
				}

				// All filters are set; the server hour is fetched before loading so the show rules
				// use a current value.
				CheckTime();
			}
			break;
			default:
				break;
		}
	}
}
