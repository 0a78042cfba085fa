/*
 * Splash screen that registers Crashlytics, constructs LocalDb and requests the server end time.
 * After a one-second delay it opens LoginActivity and finishes. onDestroy removes the pending
 * runnable, so leaving during the delay doesn't open the login screen. The static onComplete
 * stores a callback in a static field.
 */
package com.melvovan.Contact2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.melvovan.Contact2.Common.ComData;
import com.melvovan.Contact2.Common.ComFun;
import com.melvovan.Contact2.Common.LocalDb;
import com.melvovan.Contact2.Common.WebService;
import com.melvovan.Contact2.UIBase.BaseActivity;

import io.fabric.sdk.android.Fabric;

public class WellComeActivity extends BaseActivity {
	private Handler delayHandler = new Handler();
	private Runnable delayRunnable;

	/**
	 * Static, so the stored callback outlives any single activity instance.
	 */
	private static WellCallback _wellCallBack;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		//加入fabric
		
		setContentView(R.layout.welcome_activity);
		
		// The instance is not kept.
		new LocalDb(this);
		
		// Runs alongside the one-second delay, so login may open before the reply. The value is
		// stored only when the reply is non-null; otherwise the earlier ComData.ServerEndTime is
		// left unchanged.
		getEndTime();//取得伺服器結束時間
		
		delayRunnable = new Runnable() {
			
			@Override
			public void run() {
				openLoginActivity();
			}
		};
		
		delayHandler.postDelayed(delayRunnable, 1000L); //延遲一秒

	}
	
	@Override
	protected void onDestroy() {
		// Back during the splash: login does not open after the app has left.
		delayHandler.removeCallbacks(delayRunnable);
		super.onDestroy();
	}

	/**
	 * 完成後執行的函式
	 * @param call
	 */
	public static void onComplete(WellCallback call) {
		_wellCallBack = call;
	}
	
	public interface WellCallback {
		public void CompleteCallback();
	}
	
	// 開啟登入視窗
	private void openLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.in_from_bottom, android.R.anim.fade_out);
		// Finishing right after starting login removes the splash from the back stack, so Back
		// from login does not return here.
		finish();

	}

	private void getEndTime(){
		
		WebService.Get_EndTime(null,
				new WebService.WebCallback() {
					@Override
					public void CompleteCallback(String id, Object obj) {
						
						if(obj!=null){
							ComData.ServerEndTime=ComFun.DspInt(obj);
						}
					}
				});
	}
	
	

}
