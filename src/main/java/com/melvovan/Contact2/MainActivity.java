/*
 * Hosts the main screen: a tab host whose tabs BookTabHost fills according to the user's
 * permissions, a left sliding menu holding MainMenuFragment, and detail pages stacked over the tab
 * content. onCreate sets up the sliding menu, builds the tabs and raises ComData.IsOpenAPP so the
 * first content fragment opens the menu once. Fragments call back into it to open or close the
 * menu, show progress, and push or pop detail pages through OpenBottom, OpenRight and
 * RemoveBottom. Opening or closing the menu or a page hides the soft keyboard first. A
 * RESULT_CANCELED result rebuilds the tabs for the current identity.
 */
package com.melvovan.Contact2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.melvovan.Contact2.Common.BookTabHost;
import com.melvovan.Contact2.Common.ComData;
import com.melvovan.Contact2.Common.UserMstr;
import com.melvovan.Contact2.Common.UserPermission;
import com.melvovan.Contact2.UIBase.BaseFragment;
import com.melvovan.Contact2.UIBase.MyAlertDialog;

public class MainActivity extends  SlidingFragmentActivity implements  View.OnClickListener {

    public MainMenuFragment menuFragment;
    /**
     * Set in initSlidingMenu, which runs in onCreate before any method here uses it.
     */
    SlidingMenu sm;
    private ProgressDialog progress;
    private FragmentTabHost mTabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, which is why this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_activity);
        initSlidingMenu();
        Log.v("Zyo", "onCreate  mTabHost:"+mTabHost);
        InitView(UserMstr.User.getIdentity());
        // Raised after the tabs exist; LookbookFragment reads it to open the menu once and then
        // clears it.
        ComData.IsOpenAPP = true;
    }

	public void StartLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, 0);
		// slide up
		overridePendingTransition(R.anim.in_from_bottom, android.R.anim.fade_out);
		BookTabHost.removeTabHost();
        this.finish();
        
	}
	 private void saveMenuData() {
		// menuFragment stays null until MainMenuFragment.onCreateView runs, so the refill is
		// skipped while it is null.
		if(menuFragment != null) {
			menuFragment.creatMenuData();
        }
	}
    @SuppressLint("CutPasteId")
	private void InitView(String identity) {
    	if(this != null && !this.isFinishing()){
   
    		if(mTabHost == null) {
    			mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
    			mTabHost.setup(this, getSupportFragmentManager(), R.id.main_activity_tabcontent);	
    		}

			mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
			mTabHost.setup(this, getSupportFragmentManager(), R.id.main_activity_tabcontent);
			// Clearing first keeps a rebuild from adding the same tabs twice.
			mTabHost.clearAllTabs();

			BookTabHost.setContext(this);
			// Users with contact-book permission start on menu number 4; others start on 1 with
			// FragmentType set to "School".
			if(UserPermission.getContactBook()){
				ComData.OpenMenuNum = 4;
			}else{
				ComData.OpenMenuNum = 1;
				ComData.FragmentType = "School";
			}
			
			BookTabHost.seleteMenuTabHost(mTabHost, ComData.OpenMenuNum, identity);
			Log.v("Zyo", "MainActivity-InitView");
			if(mTabHost == null){
				mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
					@Override
					public void onTabChanged(String tabId) {
						Log.v("Zyo", "MainActivity-InitView: ChangeTabHost");
					}
	
				});
			}
    	}
	}
    /**
     * 開始做SlingMenu
     */
    private void initSlidingMenu() {
        // SlidingFragmentActivity needs a behind view; the replace below puts a new
        // MainMenuFragment into its main_frame_left container.
        setBehindContentView(R.layout.main_frame_left);
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        // commitAllowingStateLoss runs the transaction later, so the menu fragment's view does not
        // exist yet when saveMenuData runs below.
        ft.replace(R.id.main_frame_left, new MainMenuFragment()).commitAllowingStateLoss();

        sm = getSlidingMenu();
        sm.setMode(SlidingMenu.LEFT);
        // 這個是設定當你的menu出來時，外面那塊黑黑的圖要多大
        sm.setShadowWidthRes(R.dimen.shadow_width);

        // set the behind View Offset
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setMenu(R.layout.main_frame_left);
        sm.setShadowDrawable(R.drawable.sliding_shadow_left);

        // Every close returns the menu to left-only mode, undoing the LEFT_RIGHT mode that
        // OpenRight switches to.
        sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {

            @Override
            public void onClosed() {
                sm.setMode(SlidingMenu.LEFT);
                sm.setSecondaryMenu(R.layout.main_frame_left);
            }

        });

        saveMenuData();
        
    }
    
    public void closeSlidingLeftMove() {
		// TOUCHMODE_NONE stops swipe-opening; openSlidingLeftMove restores margin swipes and is
		// called by RemoveBottom when a page is popped.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);	
	}
    
    public void openSlidingLeftMove() {
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);	
	}

 
    public void OpenMenu() {
    	CloseInput();
    	sm.showMenu(true);
    }
    
    public void CloseMenu() {
    	CloseInput();
        sm.showContent();
    }

    //延迟500毫秒后关闭Menu
    protected void delayToCloseMenu() {
    	// Handler() binds to the calling thread's looper, so this has to be called from a thread
    	// with one, normally the main thread.
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable() {
    		@Override
    		public void run() {
    		    CloseMenu();
    		} 
    	}, 500);
    }

    public void showProgress(String title) {
    	// A dialog that is still showing is cancelled and a new one created, so only the latest
    	// title is on screen.
    	if (progress == null) {
    		progress  =  MyAlertDialog.ShowProgress(this, title);
    	} else {
    		if ( progress.isShowing()) {
    			progress.cancel();
    		}
    		progress  =  MyAlertDialog.ShowProgress(this, title);   		
    	}
    	progress.show();
    }

    public void closeProgress() {
    	if (progress != null) {
    		progress.cancel();
    	}
    }

	@Override
    public boolean onTouchEvent(MotionEvent event) {
		CloseInput();
        return super.onTouchEvent(event);
    }

	@Override
	 public void onBackPressed() {
		 // With no detail pages stacked, back asks to exit; otherwise it pops the top page that
		 // OpenBottom added.
		 int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
		 if (backStackCount == 0) {
			 callExit();
		 } else {
			 super.onBackPressed();
		 }
	 }

	 public void callExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The positive button only dismisses the dialog; the negative one finishes the
			// activity and ends the process with System.exit(0).
			builder.setMessage("\u786e\u8ba4\u9000\u51fa\u5417\uff1f")
			       .setCancelable(false)
			       .setPositiveButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       })
			       .setNegativeButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        		 finish();
			                 System.exit(0);
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
	 }

	@Override
	public void onClick(View v) {
		CloseInput();
		// Each content fragment's menu button routes here, as LookbookFragment does with its own;
		// any other id is ignored.
		switch (v.getId()) {
		case R.id.todaybook_btn_menu :
		case R.id.replybook_btn_menu :
		case R.id.sendbook_btn_menu:
		case R.id.lookbook_btn_menu:
		case R.id.editbook_btn_menu:
			sm.showMenu(true);
			break;
		default:
			break;
		}
	}
	
	public void OpenRight(BaseFragment subFrm) {
		CloseInput();
		 // The right side is enabled only for this page; the closed listener set in
		 // initSlidingMenu switches back to LEFT mode.
		 sm.setMode(SlidingMenu.LEFT_RIGHT);
		 sm.setSecondaryMenu(R.layout.main_frame_right);
		 sm.setSecondaryShadowDrawable(R.drawable.sliding_shadow_right);
		 sm.showSecondaryMenu(); 
		 
		 // The fragment is placed only after the right menu finishes opening, and the listener
		 // unregisters itself so later opens do not replace it again.
		 sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
		 //this is how you detect that the right side menu is open
		                @Override
		                public void onOpened() {
		                    getSupportFragmentManager().beginTransaction().replace(R.id.main_frame_right, subFrm).commitAllowingStateLoss();
		                    sm.setOnOpenedListener(null);
		                }

		     });
	 }

	public void CloseInput() {
		// peekDecorView returns null before the window has a decor view, so the keyboard is only
		// hidden once one exists.
		View view = getWindow().peekDecorView();	
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	//change Focs
	public void OpenKey() {
		getWindow().peekDecorView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.v("Zyo", "Chang Focs :" + v.toString());
			}
		});
	}
	
	
	public void ShowContent() {
		CloseInput();
        sm.showContent();
    }

	
	public void OpenBottom(BaseFragment subFrm) {
		CloseInput();
		FragmentTransaction transaction = this.getSupportFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(R.anim.in_from_bottom, android.R.anim.fade_out);
		// add keeps the current tab fragment under the detail page, and the back-stack entry lets
		// the back press pop it.
		transaction.add(R.id.main_activity_tabcontent , subFrm);
		transaction.addToBackStack(subFrm.getClass().getName());
		transaction.commitAllowingStateLoss();
	}
	
	public void RemoveBottom(BaseFragment subFrm) {
		CloseInput();
		openSlidingLeftMove();
		// Pops the entry recorded by OpenBottom, then also removes subFrm in a separate
		// transaction with the slide-down animation.
		getSupportFragmentManager().popBackStack();
		FragmentTransaction transaction = this.getSupportFragmentManager()
				.beginTransaction();
		transaction.setCustomAnimations(android.R.anim.fade_in, R.anim.out_to_bottom);
		transaction.remove(subFrm);
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onResume() {
    	super.onResume();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Tabs are rebuilt for the current identity and the menu is closed.
		if (resultCode == RESULT_CANCELED) {
			Log.v("Zyo", "onActivityResult:"+ requestCode + "  mTabHost:"+ mTabHost);
			InitView(UserMstr.User.getIdentity());		
			ShowContent();
		}
	}
}
