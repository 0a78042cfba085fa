/*
 * Base Activity that removes the title bar and gives subclasses a centered toast and keyboard
 * hiding; it also hides the keyboard whenever the screen pauses.
 */
package com.melvovan.Contact2.UIBase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class BaseActivity extends Activity {
	//於畫面中央顯示訊息
	private Toast toast;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before any setContentView, so subclasses should set their layout after
		// calling super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //不顯示titleBar
	}
	

	//於畫面中央顯示訊息
	protected void DisplayToast(String Msg){
		
		// One Toast is reused, so a new message replaces the text of the one already showing
		// instead of queueing another.
		if(toast == null){
			toast = Toast.makeText(this, Msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}else{
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setText(Msg);
		}
		
		toast.show();
	}
	
	//關閉鍵盤
	protected void CloseInput() {
		// peekDecorView returns null before the window's decor exists, and in that case there is
		// nothing to hide.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	//關閉鍵盤
	@Override
	public void onPause() {
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	
}
