/*
 * Lets a user pick a branch, class and send state in the list header, list matching students'
 * records for the user's current date, check rows and mark them sent. One onClick handles the
 * header fields, the query button and the send button. Pickers are FilterSelectFragment screens
 * opened through main.OpenRight; the user's choice comes back through SelectCallback into the text
 * views, and the tags hold the codes. getSentList rebuilds Itemlist and the adapter from
 * Get_SendList. Sending collects checked rows, calls Set_SendStatus, then re-runs the query
 * through onClick(btnQuery). Editing a row opens StudbookFragment, whose onSent reloads the list.
 */
package com.melvovan.Contact2;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovan.Contact2.Common.ComFun;
import com.melvovan.Contact2.Common.StringUtils;
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.Common.WebService.WebCallback;
import com.melvovan.Contact2.FilterSelectFragment.FilterData;
import com.melvovan.Contact2.FilterSelectFragment.ItemAdapter;
import com.melvovan.Contact2.FilterSelectFragment.OnCallback;
import com.melvovan.Contact2.StudbookFragment.StudCallBack;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.UIBase.MyAlertDialog;
import com.melvovan.Contact2.adapters.SentBookAdapter;
import com.melvovan.Contact2.adapters.SentBookAdapter.SBACallBack;
import com.melvovan.datas.SentBookItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class SendbookFragment extends BaseFragment implements
		View.OnClickListener {

	private MainActivity main;
	private View rootView;
	private ListView listView;
	private TextView txtNowDate, txtBranch, txtClass, txtState;
	private ImageButton btnQuery;
	/**
	 * Stays null until the first query replies and is replaced on each query. Select-all,
	 * select-none and send all check it for null.
	 */
	private List<SentBookItem> Itemlist;
	private SentBookAdapter adapter;
	/**
	 * Labels for state codes "1" and "0" in the state picker; getSentList uses the same texts as
	 * literals.
	 */
	private String Send = "已上传";
	private String UnSend = "未发送";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The view and its list header are built once and reused when the view is re-created.
		if (rootView == null) {
			View head = inflater.inflate(R.layout.sendbook_list_head, null, false);
			rootView = inflater.inflate(R.layout.sendbook_fragment, container,
					false);
			ImageButton ibToolMenu = (ImageButton) rootView.findViewById(R.id.sendbook_btn_menu);
			ImageButton ibToolSend = (ImageButton) rootView.findViewById(R.id.sendbook_btn_send);
			listView = (ListView) rootView.findViewById(R.id.sendbook_listview);
			
			// The menu button goes to the hosting activity, which this cast requires to implement
			// OnClickListener.
			ibToolMenu.setOnClickListener((OnClickListener) getActivity());
			ibToolSend.setOnClickListener(this);
			
			listView.addHeaderView(head);
			listView.setAdapter(null);
			
			txtNowDate = (TextView) head.findViewById(R.id.sendbook_txt_date);
			txtBranch = (TextView) head.findViewById(R.id.sendbook_txt_branch);
			txtBranch.setOnClickListener(this);
			// The branch defaults to the user's own school. The tag holds the school number, which
			// the query and class picker read, and the text holds its name.
			txtBranch.setTag(UserMstr.User.getSchool_No());
			txtBranch.setText(UserMstr.User.getSchool_Name());
			txtClass = (TextView) head.findViewById(R.id.sendbook_txt_class);
			txtClass.setOnClickListener(this);
			txtState = (TextView) head.findViewById(R.id.sendbook_txt_state);
			txtState.setOnClickListener(this);
			// An empty tag means all states and is passed as the state filter.
			txtState.setTag("");
			txtState.setText("全部");
			btnQuery = (ImageButton) head.findViewById(R.id.sendbook_btn_query);
			btnQuery.setOnClickListener(this);
			
			TextView txtdate = (TextView) rootView.findViewById(R.id.sendbook_txt_date);
			txtdate.setText("日期Date:" + UserMstr.User.getDate()+ UserMstr.User.getTime());
			ImageButton btnSelall = (ImageButton) head.findViewById(R.id.sendbook_btn_selall);
			btnSelall.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					if (Itemlist == null) return;
					for (int i = 0; i < Itemlist.size(); i++) {
						Itemlist.get(i)._Check = true;
					}
					adapter.notifyDataSetChanged();
				}
			});
			ImageButton btnSelnull = (ImageButton) head.findViewById(R.id.sendbook_btn_selnull);
			btnSelnull.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					if (Itemlist == null) return;
					for (int i = 0; i < Itemlist.size(); i++) {
						Itemlist.get(i)._Check = false;
					}
					adapter.notifyDataSetChanged();
				}
			});
		}
		// The shown date is refreshed each time the view is created.
		txtNowDate.setText(ComFun.DspDate(new Date(), "yyyy-MM-dd"));
		ViewGroup parent = (ViewGroup) rootView.getParent();
		   if (parent != null)  
		    parent.removeView(rootView);
		main = (MainActivity) getActivity();

		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendbook_txt_branch: {
			final FilterSelectFragment filter = new FilterSelectFragment();
			filter._FilterSet = filter.new FilterSet();
			filter._FilterSet.setMethodName("Get_UserSchool_Own");
			filter._FilterSet.setCode("CODE_ID");
			filter._FilterSet.setDesc("CODE_DESC");
			filter._FilterSet.getMap().put("USERID", UserMstr.User.getAccount());

			filter._CallBack = new OnCallback() {
				// Adds one picker entry for each branch in the user's branch list.
				public void OpenCallback(String id, ItemAdapter adapter) {
					for (int i = 0; i < UserMstr.User.getBranchList().size(); i++) {
						FilterData item = filter.new FilterData();
						item.setCode(UserMstr.User.getBranchList().get(i).getSchool_No());
						item.setDesc(UserMstr.User.getBranchList().get(i).getSchool_Name());
						adapter.add(item);
					}
					adapter.notifyDataSetChanged();
				}
				public void SelectCallback(String Code, String Desc){
					txtBranch.setTag(Code);
					txtBranch.setText(Desc);
					// a class of the previous branch is chosen again
					txtClass.setTag("");
					txtClass.setText("");
					main.ShowContent();
				}
			};

			main.OpenRight(filter);
			break;
		}
		case R.id.sendbook_txt_class: {
			// The class picker sends the branch as School_NO, so a branch must be chosen first.
			if (txtBranch.getTag() == null|| txtBranch.getTag().toString().length() == 0) {
				DisplayToast("请选择分校!");
				break;
			}
			FilterSelectFragment filter = new FilterSelectFragment();
			filter._FilterSet = filter.new FilterSet();
			// Identities A, B and C use User_MultiClass_ALL and the rest User_MultiClass; both are
			// given School_NO and User_ID.
			if (UserMstr.User.getIdentity().equals("B") || UserMstr.User.getIdentity().equals("A")
					|| UserMstr.User.getIdentity().equals("C")) {
				filter._FilterSet.setMethodName("User_MultiClass_ALL");
			}else{
				filter._FilterSet.setMethodName("User_MultiClass");
			}
			filter._FilterSet.setCode("CLASS_NO");
			filter._FilterSet.setDesc("CLASS_CHI");
			filter._FilterSet.getMap().put("School_NO",txtBranch.getTag().toString());
			filter._FilterSet.getMap().put("User_ID",UserMstr.User.getAccount());

			filter._CallBack = new OnCallback() {
				// Adds no entries of its own.
				public void OpenCallback(String id, ItemAdapter adapter) {}
				public void SelectCallback(String Code, String Desc) {
					txtClass.setTag(Code);
					txtClass.setText(Desc);
					main.ShowContent();
				}
			};

			main.OpenRight(filter);
			break;
		}
		case R.id.sendbook_txt_state: {
			final FilterSelectFragment filter = new FilterSelectFragment();
			filter._CallBack = new OnCallback() {
				// Three fixed choices: "" for all, "0" for not sent and "1" for sent.
				public void OpenCallback(String id, ItemAdapter adapter) {
					FilterData item = filter.new FilterData();
					item.setCode("");
					item.setDesc("全部");
					adapter.add(item);
					item = filter.new FilterData();
					item.setCode("0");
					item.setDesc(UnSend);
					adapter.add(item);
					item = filter.new FilterData();
					item.setCode("1");
					item.setDesc(Send);
					adapter.add(item);
					adapter.notifyDataSetChanged();
				}
				public void SelectCallback(String Code, String Desc) {
					txtState.setTag(Code);
					txtState.setText(Desc);
					main.ShowContent();
				}
			};

			main.OpenRight(filter);
			break;
		}
		case R.id.sendbook_btn_query:
			// A query needs non-empty branch and class tags.
			if (txtBranch.getTag() == null|| txtBranch.getTag().toString().length() == 0) {
			DisplayToast("请选择分校!");
			break;
			}
			if (txtClass.getTag() == null|| txtClass.getTag().toString().length() == 0) {
			DisplayToast("请选择班级!");
			break;
			}
			getSentList();
			break;
		case R.id.sendbook_btn_send:
			List<String> listStud = new ArrayList<String>();
			List<String> listDate = new ArrayList<String>();
			String Branch = null, ClassNo = null;

			if (Itemlist != null) {
				for (int i = 0; i < Itemlist.size(); i++) {
					// Branch and class come from the last row. Every row of one query carries the
					// same pair, because getSentList copies them from a single branch and class.
					Branch = Itemlist.get(i)._Branch;
					ClassNo = Itemlist.get(i)._ClassNo;
					if (Itemlist.get(i)._Check) {
						listStud.add(Itemlist.get(i)._StudNo);
						// Stored dates use yyyy-MM-dd and are sent as yyyyMMdd.
						listDate.add(ComFun.DspDate(Itemlist.get(i)._Date,
								"yyyy-MM-dd", "yyyyMMdd"));
					}
				}
				if (listStud.size() == 0) {
					DisplayToast("请选择需要发送的学生");
					break;
				}
				// The dialog shows before the network check and is cancelled if the network is
				// unavailable.
				final ProgressDialog pd = MyAlertDialog.ShowProgress(main,"提交中...");
				pd.show();
				if (!ComFun.checkNetworkState(main)) {
					MyAlertDialog.Show(main, "当前网络不可用，请设置后重试！");
					pd.cancel();
					break;
				}
				// Student numbers and dates are joined in the same order. For example, two checked
				// rows give "S1,S2" and the two matching dates.
				String stud = StringUtils.join(listStud.toArray(), ',');
				String date = StringUtils.join(listDate.toArray(), ',');
				// The status "1" is the same code the state picker uses for the sent label.
				WebService.Set_SendStatus(null, Branch, ClassNo, date, stud,"1", UserMstr.User.getAccount(),new WebCallback() {
					public void CompleteCallback(String id, Object obj) {
						pd.cancel();
						if (obj == null) {
							MyAlertDialog.Show(main, "提交失败!");
						} else if (ComFun.DspInt(obj.toString()) >= 1) {
							MyAlertDialog.Show(main, "提交成功!");
							// Goes back through the query case, so the branch and class checks run
							// before getSentList.
							onClick(btnQuery);
						} else {
							MyAlertDialog.Show(main, "提交失败!");
						}
					}
				});
			}
			break;
		}
	}

	/**
	 * The branch and class are captured as finals, so every row of this reply gets the values used
	 * in the request. The user's date is sent without dashes. A null reply leaves the list empty
	 * with no adapter.
	 */
	private void getSentList() {
		if (Itemlist != null)
			Itemlist.clear();
		listView.setAdapter(null);
		Log.v("Sendbook","getSentList1");
		showLoadingDiaLog(getActivity(), "查詢中...");
		Log.v("Sendbook","getSentList2");
		final String branch = txtBranch.getTag().toString();
		final String classNo = txtClass.getTag().toString();
		String date = UserMstr.User.getDate().replace("-", "");
		Log.v("Sendbook","getSentList3");
		WebService.Get_SendList(null, branch, classNo, date, "",
				txtState.getTag().toString(), new WebCallback() {
					public void CompleteCallback(String id, Object obj) {
						cancleDiaLog();
						
						if (obj != null) {	
							JSONArray json = (JSONArray) obj;

							Itemlist = new ArrayList<SentBookItem>();
							for (int i = 0; i < json.length(); i++) {
								SentBookItem item = new SentBookItem();
								String stud_no = json.optJSONObject(i).optString("ACCOUNT");
								item._Name = json.optJSONObject(i).optString("STUDENT_NAME");
								// A Send_Flag of "0" gives the not-sent label; any other value,
								// including a missing one, gives the sent label.
								item._State = json.optJSONObject(i).optString("Send_Flag").equals("0") ? "未发送" : "已上传";
								// Kept in dashed form and converted only when sending.
								item._Date = UserMstr.User.getDate();
								item._Branch = branch;
								item._ClassNo = classNo;
								item._StudNo = stud_no;
								Itemlist.add(item);
							}
							adapter = new SentBookAdapter(main, Itemlist);
							adapter.notifyDataSetChanged();
							adapter.onCallBack=new SBACallBack(){
								
								@Override
								public void onEdit(SentBookItem item){
									onClickEdit(item);
								}
							};
							listView.setAdapter(adapter);
						}
					}
				});
		
	}
	/**
	 * Passes the row's branch, class, student and date to StudbookFragment with state 1. Its
	 * onSent callback runs the query again.
	 */
	private void onClickEdit (SentBookItem item){
		StudbookFragment studFragment=new StudbookFragment();
		studFragment.Branch=item._Branch;
		studFragment.ClassNo=item._ClassNo;
		studFragment.StudNo=item._StudNo;
		studFragment.StudChi=item._Name;
		studFragment.Date=item._Date;
		studFragment.state=1;
		
		studFragment.onCallBack=new StudCallBack(){
			public void onSent()
			{
				getSentList();
			}
		};
		main.OpenBottom(studFragment);
	}
}
