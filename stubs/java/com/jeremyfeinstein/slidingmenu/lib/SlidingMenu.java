// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), written for this project.
// Only the members MainActivity calls. No dragging or animation: the panes are shown and hidden at once.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds three panes, in this child order: the menu (left), the secondary menu (right) and the content.
 * Showing a menu makes its pane visible and slides the content aside so that behindOffset pixels of it
 * stay in view. Being first in child order, the menu pane wins findViewById over a duplicate id.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int LEFT_RIGHT = 2;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private static final int SHOW_CONTENT = 0;
	private static final int SHOW_MENU = 1;
	private static final int SHOW_SECONDARY = 2;

	private final FrameLayout mMenu;
	private final FrameLayout mSecondary;
	private final FrameLayout mContent;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private int mMenuRes;
	private int mSecondaryRes;
	private int mMode = LEFT;
	private int mState = SHOW_CONTENT;
	private int mBehindOffset;

	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;

	public SlidingMenu(Context context) {
		super(context);
		mMenu = new FrameLayout(context);
		mSecondary = new FrameLayout(context);
		mContent = new FrameLayout(context);
		addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mSecondary, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyState();
	}

	/** Used by SlidingFragmentActivity.setContentView. */
	public void setContent(View view) {
		mContent.removeAllViews();
		mContent.addView(view);
	}

	public void setMode(int mode) {
		// Any int is stored; the library's setMode throws IllegalStateException for a mode other
		// than LEFT, RIGHT or LEFT_RIGHT.
		mMode = mode;
	}

	// This stand-in draws no shadow or fade and takes no touch drags: these setters do nothing.
	public void setShadowWidthRes(int resId) {
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) mMenu.getLayoutParams()).rightMargin = mBehindOffset;
		((LayoutParams) mSecondary.getLayoutParams()).leftMargin = mBehindOffset;
		mMenu.requestLayout();
		mSecondary.requestLayout();
		applyState();
	}

	public void setFadeDegree(float degree) {
	}

	/** Inflates the layout into the menu pane; the layout already there is kept (no duplicate ids). */
	public void setMenu(int layoutRes) {
		if (layoutRes != mMenuRes) {
			mMenuRes = layoutRes;
			mMenu.removeAllViews();
			LayoutInflater.from(getContext()).inflate(layoutRes, mMenu, true);
		}
	}

	public void setShadowDrawable(int resId) {
	}

	/** Inflates the layout into the secondary (right) pane, unless that layout is already there. */
	public void setSecondaryMenu(int layoutRes) {
		if (layoutRes != mSecondaryRes) {
			mSecondaryRes = layoutRes;
			mSecondary.removeAllViews();
			LayoutInflater.from(getContext()).inflate(layoutRes, mSecondary, true);
		}
	}

	public void setSecondaryShadowDrawable(int resId) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public void showMenu(boolean animate) {
		open(SHOW_MENU);
	}

	/** Does nothing unless the mode is LEFT_RIGHT. */
	public void showSecondaryMenu() {
		if (mMode == LEFT_RIGHT) {
			open(SHOW_SECONDARY);
		}
	}

	/** Hides any menu; onClosed fires at once when a menu was showing. */
	public void showContent() {
		if (mState != SHOW_CONTENT) {
			mState = SHOW_CONTENT;
			applyState();
			if (mClosedListener != null) {
				mClosedListener.onClosed();
			}
		}
	}

	// onOpened is posted to the main looper, as the real menu reports it when its slide ends:
	// MainActivity.OpenRight sets its listener only after calling showSecondaryMenu.
	private void open(int state) {
		mState = state;
		applyState();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOpenedListener != null) {
					mOpenedListener.onOpened();
				}
			}
		});
	}

	private void applyState() {
		mMenu.setVisibility(mState == SHOW_MENU ? View.VISIBLE : View.INVISIBLE);
		mSecondary.setVisibility(mState == SHOW_SECONDARY ? View.VISIBLE : View.INVISIBLE);
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int slide = Math.max(0, width - mBehindOffset);
		if (mState == SHOW_MENU) {
			mContent.setTranslationX(slide);
		} else if (mState == SHOW_SECONDARY) {
			mContent.setTranslationX(-slide);
		} else {
			mContent.setTranslationX(0);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyState();
	}
}
