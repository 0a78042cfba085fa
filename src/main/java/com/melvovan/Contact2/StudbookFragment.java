/*
 * Shows and submits a daily record form for one student, made of sixteen custom radio groups, six
 * text fields, three time slots and a count field paired with a "none" radio button. onCreateView
 * binds every view, then either loads the saved record through WebService.Get_StudentEdit (state
 * 1) or resets the form (state 0). Both paths end in CheckLeaveAndLock once data is applied, which
 * locks the other inputs while rg11's tag is 2. onClick handles the rest: picking a student or a
 * canned text through FilterSelectFragment, picking times, and, on OK, flattening every value into
 * one pipe-separated KEY-value string sent with WebService.Set_StudentEdit. Branch, ClassNo,
 * StudNo, StudChi, Date and state are read in onCreateView, so callers set them before the view is
 * created.
 */
package com.melvovan.Contact2;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melvovan.Contact2.Common.ComFun;
import com.melvovan.Contact2.Common.StringUtils;
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.UIBase.MyAlertDialog;
import com.melvovan.Contact2.UIBase.RadioGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class StudbookFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Holds the sixteen radio groups in a fixed order; initViews, CheckLeaveAndLock and the
	 * listener setup loop walk this list instead of naming each group.
	 */
	private ArrayList<RadioGroup> _allRadioGrupAry = new ArrayList<RadioGroup>();
	private MainActivity main;
	/**
	 * Kept so the anonymous submit callback can pass the fragment to RemoveBottom, since inside
	 * that callback "this" is the callback object.
	 */
	private StudbookFragment thisFragment;

	public String Branch;
	public String ClassNo;
	public String StudNo;
	public String StudChi;
	public String Date;
	// 1 loads the saved record of the student, 0 starts with blank fields
	public int state;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.studbook_fragment, container, false);

		main = (MainActivity) getActivity();
		main.closeSlidingLeftMove();

		ImageButton btnNo = (ImageButton) rootView.findViewById(R.id.studbook_btn_no);
		ImageButton btnOk = (ImageButton) rootView.findViewById(R.id.studbook_btn_ok);
		btnNo.setOnClickListener(this);
		btnOk.setOnClickListener(this);

		txtStud = (TextView) rootView.findViewById(R.id.studbook_txt_stud);
		// With no preset student the label becomes a picker; with one, its tag holds the student
		// number that the OK handler later sends.
		if (StudNo == null) {
			txtStud.setOnClickListener(this);
		} else {
			txtStud.setTag(StudNo);
			txtStud.setText(StudChi);
		}
		txtNowDate=(TextView) rootView.findViewById(R.id.studbook_txt_date);
		// Shows the device's current date, while submission uses UserMstr.User.getDate() instead.
		txtNowDate.setText(ComFun.DspDate(new Date(), "yyyy-MM-dd"));
		btnCan1 = (ImageButton) rootView.findViewById(R.id.studbook_btn_can1);
		btnCan2 = (ImageButton) rootView.findViewById(R.id.studbook_btn_can2);
		btnCan3 = (ImageButton) rootView.findViewById(R.id.studbook_btn_can3);
		btnCan5 = (ImageButton) rootView.findViewById(R.id.studbook_btn_can5);
		btnCan6 = (ImageButton) rootView.findViewById(R.id.studbook_btn_can6);

		btnCan1.setOnClickListener(this);
		btnCan2.setOnClickListener(this);
		btnCan3.setOnClickListener(this);
		btnCan5.setOnClickListener(this);
		btnCan6.setOnClickListener(this);

		time1 = (TextView) rootView.findViewById(R.id.studbook_txt_time1);
		time2 = (TextView) rootView.findViewById(R.id.studbook_txt_time2);
		time3 = (TextView) rootView.findViewById(R.id.studbook_txt_time3);
		time1.setOnClickListener(this);
		time2.setOnClickListener(this);
		time3.setOnClickListener(this);

		rg11 = (RadioGroup) rootView.findViewById(R.id.studbook_rg_11);
		rg12 = (RadioGroup) rootView.findViewById(R.id.studbook_rg_12);
		rg13 = (RadioGroup) rootView.findViewById(R.id.studbook_rg_13);
		etCan1 = (EditText) rootView.findViewById(R.id.studbook_txt_can1);

		rg21 = (RadioGroup) rootView.findViewById(R.id.studbook_rg_21);
		rg22 = (RadioGroup) rootView.findViewById(R.id.studbook_rg_22);
		rg23 = (RadioGroup) rootView.findViewById(R.id.studbook_rg_23);
		rg24 = (RadioGroup) rootView.findViewById(R.id.studbook_rg_24);
		etCan2 = (EditText) rootView.findViewById(R.id.studbook_txt_can2);

		rg31 = (RadioGroup) rootView.findViewById(R.id.studbook_rg_31);
		rg32 = (RadioGroup) rootView.findViewById(R.id.studbook_rg_32);
		rg33 = (RadioGroup) rootView.findViewById(R.id.studbook_rg_33);
		rg34 = (RadioGroup) rootView.findViewById(R.id.studbook_rg_34);
		etCan3 = (EditText) rootView.findViewById(R.id.studbook_txt_can3);

		rg41 = (RadioGroup) rootView.findViewById(R.id.studbook_rg_41);
		rg42 = (RadioGroup) rootView.findViewById(R.id.studbook_rg_42);
		rg43 = (RadioGroup) rootView.findViewById(R.id.studbook_rg_43);

		rg51 = (RadioGroup) rootView.findViewById(R.id.studbook_rg_51);
		rg52 = (RadioGroup) rootView.findViewById(R.id.studbook_rg_52);
		etCan4 = (EditText) rootView.findViewById(R.id.studbook_txt_can4);

		etCan5 = (EditText) rootView.findViewById(R.id.studbook_txt_can5);
		etCan6 = (EditText) rootView.findViewById(R.id.studbook_txt_can6);

		txtCount = (EditText) rootView.findViewById(R.id.studbook_txt_count);
		txtCount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count > 0 means characters were inserted, so typing a number unchecks "none";
				// deleting text never rechecks it.
				if (count > 0)
					rbCount.setChecked(false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		_allRadioGrupAry.add(rg11);
		_allRadioGrupAry.add(rg12);
		_allRadioGrupAry.add(rg13);
		_allRadioGrupAry.add(rg21);
		_allRadioGrupAry.add(rg22);
		_allRadioGrupAry.add(rg23);
		_allRadioGrupAry.add(rg24);
		_allRadioGrupAry.add(rg31);
		_allRadioGrupAry.add(rg32);
		_allRadioGrupAry.add(rg33);
		_allRadioGrupAry.add(rg34);
		_allRadioGrupAry.add(rg41);
		_allRadioGrupAry.add(rg42);
		_allRadioGrupAry.add(rg43);
		_allRadioGrupAry.add(rg51);
		_allRadioGrupAry.add(rg52);

		// Bound before the state branch below because initViews and the load callback both set
		// this button.
		rbCount = (RadioButton) rootView.findViewById(R.id.studbook_rb_count);
		rbCount.setOnClickListener(this);

		if (state == 1) {
			// Here Date resolves to the String field, not java.util.Date, so "yyyy-MM-dd" becomes
			// "yyyyMMdd" before the lookup.
			Date = Date.replace("-", "");
			getStudentData(Date, StudNo);
		} else if (state == 0) {
			initViews();
		}

		for (int i = 0; i < _allRadioGrupAry.size(); i++) {
			initRadioGroupChilds(_allRadioGrupAry.get(i));
		}
		ScrollView svMain = (ScrollView) rootView.findViewById(R.id.studbook_sv_main);
		// Returning false leaves the touch unconsumed, so the keyboard closes and the view still
		// scrolls.
		svMain.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				main.CloseInput();
				return false;
			}
		});
		thisFragment = this;
		return rootView;
	}

	/**
	 * Resets the form: every group gets tag "0", "none" is checked, all free text is blanked, and
	 * the lock state is recomputed from rg11.
	 */
	private void initViews() {
		for (int i = 0; i < _allRadioGrupAry.size(); i++) {
			_allRadioGrupAry.get(i).SetCheckForTag("0");
		}
		rbCount.setChecked(true);
		txtCount.setText("");
		etCan1.setText("");
		etCan2.setText("");
		etCan3.setText("");
		etCan4.setText("");
		etCan5.setText("");
		etCan6.setText("");
		CheckLeaveAndLock();
	}

	/**
	 * Fills the form from the service reply for one date and student; a null reply or an empty
	 * array falls back to initViews.
	 */
	private void getStudentData(String _date, String _studentNo) {
		WebService
				.Get_StudentEdit(null, Branch, ClassNo, _date, _studentNo, new WebService.WebCallback() {
			@Override
			public void CompleteCallback(String id, Object obj) {
				if (obj == null) {
					initViews();
				} else {

					JSONArray json = (JSONArray) obj;
					if (json.length() == 0) {
						initViews();
					} else {
						// Every row overwrites the same views, so with several rows the last one
						// is what remains shown.
						for (int i = 0; i < json.length(); i++) {
							rg11.SetCheckForTag(json.optJSONObject(i).optString("SP_Attendance"));
							rg12.SetCheckForTag(json.optJSONObject(i).optString("SP_Emotion"));
							rg13.SetCheckForTag(json.optJSONObject(i).optString("SP_Greeting"));
							rg21.SetCheckForTag(json.optJSONObject(i).optString("DIET_Appetite"));
							rg22.SetCheckForTag(json.optJSONObject(i).optString("DIET_PaceOfEating"));
							rg23.SetCheckForTag(json.optJSONObject(i).optString("DIET_EMOTION"));
							rg24.SetCheckForTag(json.optJSONObject(i).optString("DIET_DrinkAmount"));
							rg31.SetCheckForTag(json.optJSONObject(i).optString("AS_MentalState"));
							rg32.SetCheckForTag(json.optJSONObject(i).optString("AS_Mood"));
							rg33.SetCheckForTag(json.optJSONObject(i).optString("AS_Participation"));
							rg34.SetCheckForTag(json.optJSONObject(i).optString("AS_Interaction"));

							// The count is parsed as an int, e.g. "2" gives 2; 0 checks "none",
							// otherwise the number is shown, and setting that text also fires the
							// watcher, which unchecks "none" again.
							int getDefcat = ComFun.DspInt(json.optJSONObject(i).optString("PS_DefecationTimes"));

							if (getDefcat == 0) {
								rbCount.setChecked(true);
							} else {
								rbCount.setChecked(false);
								txtCount.setText(String.valueOf(getDefcat));
                                Log.v("Zyo", "取得排便次數:" + getDefcat);
							}
							rg42.SetCheckForTag(json.optJSONObject(i).optString("PS_Urine"));
							rg43.SetCheckForTag(json.optJSONObject(i).optString("PS_Perspire"));
							rg51.SetCheckForTag(json.optJSONObject(i).optString("NAP_FallAsleep"));
							rg52.SetCheckForTag(json.optJSONObject(i).optString("NAP_HealthCondition"));

							etCan1.setText(json.optJSONObject(i).optString("SP_Text"));
							etCan2.setText(json.optJSONObject(i).optString("DIET_TEXT"));
							etCan3.setText(json.optJSONObject(i).optString("AS_Text"));
							etCan4.setText(json.optJSONObject(i).optString("NAP_Text"));
							etCan5.setText(json.optJSONObject(i).optString("TM_Amount"));
							etCan6.setText(json.optJSONObject(i).optString("Text"));

							// Each slot is shown with its index prefix, e.g. "1、9:05"; the submit
							// code strips these prefixes back off.
							time1.setText("1、" + json.optJSONObject(i).optString("TM_Time1"));
							time2.setText("2、" + json.optJSONObject(i).optString("TM_Time2"));
							time3.setText("3、" + json.optJSONObject(i).optString("TM_Time3"));
						}
						// Locks are recomputed only after all rows are applied, so rg11's final
						// value decides them.
						CheckLeaveAndLock();
					}
				}
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.studbook_btn_no:
			main.RemoveBottom(this);
			break;
		case R.id.studbook_btn_ok:
			// Stops before any dialog or request when no student tag is set, which happens while
			// the picker has not been used.
			if (txtStud.getTag() == null || txtStud.getTag().toString().length()==0 )
			{
				DisplayToast("请选择学生!");
				return;
			}
			// The record is saved under the user's date with dashes removed, not under the Date
			// field.
			String nowDate = UserMstr.User.getDate().replace("-", "");
			final ProgressDialog pd = MyAlertDialog.ShowProgress(main, "提交中...");
			pd.show();
			// Without network the progress dialog is cancelled and break leaves onClick without
			// sending anything.
			if (!ComFun.checkNetworkState(main)) {
				MyAlertDialog.Show(main, "当前网络不可用，请设置后重试！");
				pd.cancel();
				break;
			}

			// Only the first entry lacks a leading "|"; once the join output is cleaned below, the
			// pieces read like "SP_ATTENDANCE-1|SP_EMOTION-0|...". Radio values go through DspInt,
			// free text goes as typed.
			List<String> array = new ArrayList<String>();

			array.add("SP_ATTENDANCE-" + ComFun.DspInt(rg11.GetSelectTag()));
			array.add("|SP_EMOTION-" + ComFun.DspInt(rg12.GetSelectTag()));
			array.add("|SP_GREETING-" + ComFun.DspInt(rg13.GetSelectTag()));
			array.add("|SP_TEXT-" + ComFun.ObjectToString(etCan1.getText()));
			array.add("|DIET_APPETITE-" + ComFun.DspInt(rg21.GetSelectTag()));
			array.add("|DIET_PACEOFEATING-" + ComFun.DspInt(rg22.GetSelectTag()));
			array.add("|DIET_EMOTION-" + ComFun.DspInt(rg23.GetSelectTag()));
			array.add("|DIET_DRINKAMOUNT-" + ComFun.DspInt(rg24.GetSelectTag()));
			array.add("|DIET_TEXT-" + ComFun.ObjectToString(etCan2.getText()));
			array.add("|AS_MENTALSTATE-" + ComFun.DspInt(rg31.GetSelectTag()));
			array.add("|AS_MOOD-" + ComFun.DspInt(rg32.GetSelectTag()));
			array.add("|AS_PARTICIPATION-" + ComFun.DspInt(rg33.GetSelectTag()));
			array.add("|AS_INTERACTION-" + ComFun.DspInt(rg34.GetSelectTag()));
			array.add("|AS_TEXT-" + ComFun.ObjectToString(etCan3.getText()));

			// getDefecate returns 0 whenever "none" is checked, whatever the count field holds.
			array.add("|PS_DEFECATIONTIMES-" + getDefecate());
			array.add("|PS_URINE-" + ComFun.DspInt(rg42.GetSelectTag()));
			array.add("|PS_PERSPIRE-" + ComFun.DspInt(rg43.GetSelectTag()));
			array.add("|NAP_FALLASLEEP-" + ComFun.DspInt(rg51.GetSelectTag()));
			array.add("|NAP_HEALTHCONDITION-" + ComFun.DspInt(rg52.GetSelectTag()));
			array.add("|NAP_TEXT-" + ComFun.ObjectToString(etCan4.getText()));

			// The index prefixes added for display are removed, so only a value such as "9:05" is
			// sent.
			array.add("|TM_TIME1-" + ComFun.ObjectToString(time1.getText()).replace("1、", ""));
			array.add("|TM_TIME2-" + ComFun.ObjectToString(time2.getText()).replace("2、", ""));
			array.add("|TM_TIME3-" + ComFun.ObjectToString(time3.getText()).replace("3、", ""));
			array.add("|TM_AMOUNT-" + ComFun.ObjectToString(etCan5.getText()));

			array.add("|TEXT-" + ComFun.ObjectToString(etCan6.getText()));

			// Drops the list brackets and turns each ", |" into "|", leaving the entries separated
			// only by pipes.
			String sData = StringUtils.join(new Object[] { array, "" }).replace("[", "").replace("]", "")
					.replace(", |", "|");

			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>" + Branch);
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>" + ClassNo);
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>" + nowDate);
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>" + txtStud.getTag().toString());
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>" + sData);
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>" + UserMstr.User.getAccount());

			// Sends the tag of txtStud, which comes either from StudNo or from the student picker.
			WebService.Set_StudentEdit(null, Branch, ClassNo, nowDate, txtStud.getTag().toString(), sData,
					UserMstr.User.getAccount(), new WebService.WebCallback() {
						@Override
						public void CompleteCallback(String id, Object obj) {
							// The progress dialog is closed first, whatever the reply.
							pd.cancel();
							if (obj == null)
								MyAlertDialog.Show(main, "提交失败!");
							else {
								// Only a reply that DspInt reads as 1 counts as success; any other
								// non-null reply shows the failure message.
								if (ComFun.DspInt(obj.toString()) == 1)

									MyAlertDialog.Show(main, "提交成功!");
								else
									MyAlertDialog.Show(main, "提交失败!");
								// Runs for every non-null reply, success or not, but only in state
								// 1 with a listener set: the owner is notified and then this
								// fragment is removed.
								if (state == 1 && onCallBack != null) {
									onCallBack.onSent();
									main.RemoveBottom(thisFragment);
								}
							}
						}
					});

			break;

		case R.id.studbook_txt_stud:

			// Opens a list of the class's students; the chosen ACCOUNT becomes the label tag and
			// NAME its text.
			FilterSelectFragment filter = new FilterSelectFragment();
			filter._FilterSet = filter.new FilterSet();
			filter._FilterSet.setMethodName("Get_StudentAllList");
			filter._FilterSet.setCode("ACCOUNT");
			filter._FilterSet.setDesc("NAME");
			filter._FilterSet.getMap().put("School_NO", Branch);
			filter._FilterSet.getMap().put("Class_NO", ClassNo);
			filter._FilterSet.getMap().put("Date", ComFun.DspDate(new Date(), "yyyyMMdd"));
			filter._FilterSet.getMap().put("Status", "");
			filter._CallBack = new FilterSelectFragment.OnCallback() {
				@Override
				public void SelectCallback(String Code, String Desc) {
					txtStud.setTag(Code);
					txtStud.setText(Desc);
					Log.v("Zyo", "getstudent:" + Code + " " + UserMstr.User.getDate() );
					// Loads any saved record of the chosen student; this path passes the user date
					// as returned, without removing dashes.
					getStudentData(UserMstr.User.getDate(), Code);
					main.ShowContent();
				}

				@Override
				public void OpenCallback(String id, FilterSelectFragment.ItemAdapter adapter) {
				}
			};

			main.OpenRight(filter);
			break;

		case R.id.studbook_btn_can1:
		case R.id.studbook_btn_can2:
		case R.id.studbook_btn_can3:
		case R.id.studbook_btn_can5:
		case R.id.studbook_btn_can6:

			// Opens a list of canned phrases; the button chooses Type_ID, can1 to can3 giving "01"
			// to "03", can5 giving "04" and can6 giving "05".
			FilterSelectFragment canFilter = new FilterSelectFragment();
			canFilter._FilterSet = canFilter.new FilterSet();
			canFilter._FilterSet.setMethodName("CanDesc_Get");
			canFilter._FilterSet.setCode("CODE_DESC");
			canFilter._FilterSet.setDesc("CODE_DESC");
			canFilter._FilterSet.getMap().put("School_NO", Branch);

			if (v.getId() == R.id.studbook_btn_can1) {
				canFilter._FilterSet.getMap().put("Type_ID", "01");
			} else if (v.getId() == R.id.studbook_btn_can2) {
				canFilter._FilterSet.getMap().put("Type_ID", "02");
			} else if (v.getId() == R.id.studbook_btn_can3) {
				canFilter._FilterSet.getMap().put("Type_ID", "03");
			} else if (v.getId() == R.id.studbook_btn_can5) {
				canFilter._FilterSet.getMap().put("Type_ID", "04");
			} else if (v.getId() == R.id.studbook_btn_can6) {
				canFilter._FilterSet.getMap().put("Type_ID", "05");
			}
			canFilter._CallBack = new FilterSelectFragment.OnCallback() {
				@Override
				public void SelectCallback(String Code, String Desc) {

					// The clicked view decides the target field: can5 fills etCan4 and can6 fills
					// etCan6, so etCan5 has no picker and the chosen text replaces what was there.
					if (v.getId() == R.id.studbook_btn_can1) {
						etCan1.setText(Desc);
					} else if (v.getId() == R.id.studbook_btn_can2) {
						etCan2.setText(Desc);
					} else if (v.getId() == R.id.studbook_btn_can3) {
						etCan3.setText(Desc);
					} else if (v.getId() == R.id.studbook_btn_can5) {
						etCan4.setText(Desc);
					} else if (v.getId() == R.id.studbook_btn_can6) {
						etCan6.setText(Desc);
					}
					main.ShowContent();
				}

				@Override
				public void OpenCallback(String id, FilterSelectFragment.ItemAdapter adapter) {
				}
			};

			main.OpenRight(canFilter);
			break;

		case R.id.studbook_rb_count:
			// Checking "none" clears the typed count so the two inputs never disagree on screen.
			if (rbCount.isChecked()) {
				txtCount.setText("");
			}
			break;
		case R.id.studbook_txt_time1:
		case R.id.studbook_txt_time2:
		case R.id.studbook_txt_time3:
			// The picker starts at the current time in 24-hour mode.
			Calendar c = Calendar.getInstance();
			TimePickerDialog timePicker = new TimePickerDialog(main, new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					String minu = String.valueOf(minute);
					// Minutes below 10 get a leading zero, e.g. minute 5 becomes "05"; hours stay
					// unpadded, giving "1、9:05".
					if (minute / 10 == 0)
						minu = "0" + minu;

					if (R.id.studbook_txt_time1 == v.getId())
						time1.setText("1、" + hourOfDay + ":" + minu);
					else if (R.id.studbook_txt_time2 == v.getId())
						time2.setText("2、" + hourOfDay + ":" + minu);
					else if (R.id.studbook_txt_time3 == v.getId())
						time3.setText("3、" + hourOfDay + ":" + minu);
				}
			}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);

			timePicker.show();
			break;
		}
	}

	/**
	 * Lets the owner react after a submit made in state 1.
	 */
	public interface StudCallBack {
		void onSent();
	}

	public StudCallBack onCallBack;

	/**
	 * Every group gets the same handler: any change closes the keyboard and recomputes the locks,
	 * so picking tag 2 in rg11 locks the form at once.
	 */
	private void initRadioGroupChilds(RadioGroup _group) {

		_group.SetOnCheckedChange(new RadioGroup.RadioGroupCallBack() {
			@Override
			public void OnCheckedChange(int _num) {

				main.CloseInput();
				CheckLeaveAndLock();
			}
		});
	}
	/**
	 * Reads the typed count, e.g. "3" gives 3, then forces 0 if "none" is checked; an empty field
	 * also gives 0.
	 */
	private int getDefecate() {
		int getnum = 0;
		if (txtCount.getText().length() > 0)
			getnum = Integer.parseInt(txtCount.getText().toString());
		if (rbCount.isChecked())
			getnum = 0;
		return getnum;
	}

	/**
	 * When rg11's selected tag is 2, the other groups get LockAll and every time, text and
	 * picker control is disabled. Any other tag calls UnlockAll on all groups and re-enables
	 * those controls.
	 */
	private void CheckLeaveAndLock() {

		if (Integer.parseInt(rg11.GetSelectTag()) == 2) {
			for (int i = 0; i < _allRadioGrupAry.size(); i++) {
				// rg11 itself stays unlocked so the attendance value can be changed again, which
				// unlocks the rest.
				if (_allRadioGrupAry.get(i) != rg11)
					_allRadioGrupAry.get(i).LockAll();
			}

			time1.setEnabled(false);
			time2.setEnabled(false);
			time3.setEnabled(false);

			etCan1.setEnabled(false);
			etCan2.setEnabled(false);
			etCan3.setEnabled(false);
			etCan4.setEnabled(false);
			etCan5.setEnabled(false);
			etCan6.setEnabled(false);

			btnCan1.setEnabled(false);
			btnCan2.setEnabled(false);
			btnCan3.setEnabled(false);
			btnCan5.setEnabled(false);
			btnCan6.setEnabled(false);

			txtCount.setEnabled(false);
		} else {
			// Unlocking covers every group in the list, rg11 included.
			for (int i = 0; i < _allRadioGrupAry.size(); i++) {
				_allRadioGrupAry.get(i).UnlockAll();
			}

			time1.setEnabled(true);
			time2.setEnabled(true);
			time3.setEnabled(true);

			etCan1.setEnabled(true);
			etCan2.setEnabled(true);
			etCan3.setEnabled(true);
			etCan4.setEnabled(true);
			etCan5.setEnabled(true);
			etCan6.setEnabled(true);

			btnCan1.setEnabled(true);
			btnCan2.setEnabled(true);
			btnCan3.setEnabled(true);
			btnCan5.setEnabled(true);
			btnCan6.setEnabled(true);

			txtCount.setEnabled(true);
		}

	}

	/**
	 * View references bound in onCreateView; they stay null until that runs, and the load and lock
	 * methods use them.
	 */
	TextView time1;
	TextView time2;
	TextView time3;
	TextView txtStud;
	TextView txtNowDate;
	EditText txtCount;
	RadioButton rbCount;
	ImageButton btnCan1;
	ImageButton btnCan2;
	ImageButton btnCan3;
	ImageButton btnCan5;
	ImageButton btnCan6;
	EditText etCan1;
	EditText etCan2;
	EditText etCan3;
	EditText etCan4;
	EditText etCan5;
	EditText etCan6;
	RadioGroup rg11;
	RadioGroup rg12;
	RadioGroup rg13;
	RadioGroup rg21;
	RadioGroup rg22;
	RadioGroup rg23;
	RadioGroup rg24;
	RadioGroup rg31;
	RadioGroup rg32;
	RadioGroup rg33;
	RadioGroup rg34;
	RadioGroup rg41;
	RadioGroup rg42;
	RadioGroup rg43;
	RadioGroup rg51;
	RadioGroup rg52;
}
