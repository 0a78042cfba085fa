/*
 * Gives fragments a set of shared dialog helpers: one reusable centred toast, one tracked loading
 * dialog, a confirm box and a list chooser. The date and date-time pickers write a display string
 * into a TextView's text and a compact one into its tag. A picker opens on the date in the tag,
 * then on the one in the text, then on now. The loading dialog is a single field, so
 * showLoadingDiaLog and cancleDiaLog must be paired through it.
 */
package com.melvovan.Contact2.UIBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

public class BaseFragment extends Fragment {
	//於畫面中央顯示訊息
	private Toast toast;
	//讀取中的進度框
	private ProgressDialog loadingDialog;

	//於畫面中央顯示訊息
	protected void DisplayToast(String Msg) {
		// One toast per fragment is reused, so quick messages replace the text instead of queuing
		// one after another.
		if (toast == null) {
			toast = Toast.makeText(getActivity(), Msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setText(Msg);
		}
		toast.show();
	}

	//顯示讀取中的進度框 (先關掉前一個)
	protected void showLoadingDiaLog(Context context, String msg) {
		// Only one dialog is tracked; the previous one is closed first, because once the reference
		// is overwritten it could no longer be closed.
		cancleDiaLog();
		loadingDialog = MyAlertDialog.ShowProgress(context, msg);
		loadingDialog.show();
	}

	//關閉讀取中的進度框, 沒有時不做事
	protected void cancleDiaLog() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing())
				loadingDialog.dismiss();
			// Cleared so that a second cancel does nothing.
			loadingDialog = null;
		}
	}

	//確認框: 確定 -> onEnter, 取消 -> onCancle
	protected void showDialog(String title, String msg, String ok, String cancel, Context context,
			final DialogCallBack callBack) {
		// The dialog can also be closed with the back key, and then neither callback runs.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callBack.onEnter();
			}
		});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callBack.onCancle();
			}
		});
		builder.show();
	}

	public interface DialogCallBack {
		void onEnter();

		void onCancle();
	}

	//清單選擇: text = 選項, tag = 選項序號減一 (第一項為 "-1")
	protected void showDialogList(final TextView view, final String[] items, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				view.setText(items[which]);
				// With items {"全部", "A", "B"}, picking the first item gives tag "-1" and picking
				// "A" gives "0".
				view.setTag(String.valueOf(which - 1));
			}
		});
		builder.show();
	}

	//日期選擇: text = yyyy-MM-dd, tag = yyyyMMdd
	protected void showDate(final TextView view, Context context) {
		Calendar c = Calendar.getInstance();
		// The tag is tried first, then the text; if neither parses, the picker opens on today.
		Date start = parseDate(view.getTag(), "yyyyMMdd");
		if (start == null)
			start = parseDate(view.getText(), "yyyy-MM-dd");
		if (start != null)
			c.setTime(start);
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int month, int day) {
				Calendar set = Calendar.getInstance();
				// Clearing zeroes the fields that are not set (time of day and milliseconds), so
				// text and tag come from the same clean value.
				set.clear();
				// DatePicker months start at 0, the same as Calendar, so they pass through
				// unchanged.
				set.set(year, month, day);
				view.setText(format(set.getTime(), "yyyy-MM-dd"));
				view.setTag(format(set.getTime(), "yyyyMMdd"));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	//日期時間選擇: text = yyyy-MM-dd HH:mm, tag = yyyyMMdd;HHmm
	protected void showDateTime(final TextView view, final Context context) {
		final Calendar c = Calendar.getInstance();
		Date start = parseDate(view.getTag(), "yyyyMMdd;HHmm");
		if (start == null)
			start = parseDate(view.getText(), "yyyy-MM-dd HH:mm");
		if (start != null)
			c.setTime(start);
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, final int year, final int month, final int day) {
				// The time picker opens only after a date is chosen; cancelling it writes nothing,
				// not even the date.
				new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker picker, int hour, int minute) {
						Calendar set = Calendar.getInstance();
						set.clear();
						set.set(year, month, day, hour, minute);
						view.setText(format(set.getTime(), "yyyy-MM-dd HH:mm"));
						view.setTag(format(set.getTime(), "yyyyMMdd;HHmm"));
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	//字串依格式轉日期, 不合格式時回傳 null
	private static Date parseDate(Object value, String pattern) {
		if (value == null)
			return null;
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// Strict parsing rejects out-of-range fields: a month of 13 returns null instead of
		// rolling into the next year. Characters after a match are ignored.
		sdf.setLenient(false);
		try {
			return sdf.parse(value.toString());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Formats in the device's default locale.
	 */
	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
