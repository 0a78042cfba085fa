/*
 * Builds static dialog helpers: ShowProgress returns a progress dialog that the caller shows and
 * dismisses, while Show and Dismiss track the last message box in a static field.
 */
package com.melvovan.Contact2.UIBase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public class MyAlertDialog {
	//最後一個 Show 出的訊息框, 供 Dismiss 關閉
	private static AlertDialog _dialog;

	//建立進度框 (不顯示, 由呼叫者 show)
	public static ProgressDialog ShowProgress(Context context, String msg) {
		ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage(msg);
		// The back key cannot close it, so every caller has to dismiss it itself.
		pd.setCancelable(false);
		return pd;
	}

	//顯示只有確定鍵的訊息框
	public static void Show(Context context, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setPositiveButton("确定", null);
		// Only the last box is kept; earlier boxes still showing cannot be closed through Dismiss.
		_dialog = builder.create();
		_dialog.show();
	}

	//關閉最後一個訊息框
	public static void Dismiss() {
		if (_dialog != null) {
			if (_dialog.isShowing())
				_dialog.dismiss();
			_dialog = null;
		}
	}
}
