/*
 * A ListView with a pull-down header and a load-more footer, both driven from onTouchEvent. Each
 * move grows or shrinks either the header's visible height (stored as a negative top padding) or
 * the footer content's bottom margin, by the finger's travel divided by 1.8. ACTION_UP decides
 * whether to call the listener's onRefresh or onLoadMore. It then starts a Scroller, and
 * computeScroll plays the Scroller back into the same two setters, chosen by mScrollBack.
 * mPullRefreshing and mPullLoading stop a second callback until the owner calls stopRefresh or
 * stopLoadMore.
 */
package com.melvovan.Contact2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.melvovan.Contact2.R;

/**
 * A ListView with a pull-down header (pull past the header's height and let go: onRefresh) and a
 * footer "查看更多" (tap it or pull up past it: onLoadMore, when enabled with
 * setPullLoadEnable(true)). The owner calls stopRefresh() / stopLoadMore() when the data has come.
 */
public class XListView extends ListView {

	/**
	 * mScrollBack picks which setter computeScroll feeds. Header and footer share the one
	 * Scroller, so starting a footer scroll takes over a header scroll that is still running.
	 */
	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	//上拉超過此距離 (px) 放開即載入更多
	private static final int PULL_LOAD_MORE_DELTA = 50;
	//拉動距離與手指移動的比例
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * Header and footer share these states. setHeaderState ignores a repeat of the current state,
	 * but setFooterState redraws on every call.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * -1 means no gesture is under way. It is set on ACTION_DOWN, or on the first event of a
	 * gesture whose DOWN never arrived, and reset on UP or CANCEL.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private IXListViewListener mListViewListener;

	// header
	private LinearLayout mHeaderView;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	/**
	 * Besides being the refresh threshold, this is the offset between top padding and visible
	 * height: padding = visible height - mHeaderViewHeight.
	 */
	private int mHeaderViewHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mPullRefreshing = false;

	// footer
	private LinearLayout mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHintView;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Guards addFooterView so the footer is added only on the first setAdapter.
	 */
	private boolean mIsFooterReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	/**
	 * The header starts fully hidden and is added as a non-selectable row. A footer tap goes
	 * through startLoadMore, whose own check ignores the tap while pull-load is disabled.
	 */
	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// the content's fixed height (60dp in the layout): pulled past it, letting go refreshes
		mHeaderViewHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		// Must come after mHeaderViewHeight is read, because the padding is computed from it.
		setHeaderVisibleHeight(0);
		addHeaderView(mHeaderView, null, false);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer content stays hidden and unclickable until the owner enables pull-load.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes last, once
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	//開關「查看更多」
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Disabling also collapses the footer margin and clears mPullLoading, so a later enable
		// starts from a normal, idle footer.
		if (!enable) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setClickable(false);
			mPullLoading = false;
			setFooterBottomMargin(0);
		} else {
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterView.setClickable(true);
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	//下拉刷新結束
	public void stopRefresh() {
		// A call while no refresh is running does nothing, so the header is not collapsed from
		// under a pull in progress.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	//載入更多結束
	public void stopLoadMore() {
		// Only the footer's look is reset here; its margin is collapsed on ACTION_UP.
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	//上次更新時間
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Gives a gesture whose DOWN went elsewhere a start point, so its first MOVE has a delta
		// of 0 instead of a jump.
		if (mLastY == -1)
			mLastY = ev.getRawY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down. For example, an 18 px move down adds 18 / 1.8 =
			// 10 px to the header.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header is partly shown, upward moves also go to it and shrink it. The
			// header is always checked before the footer.
			if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// pulling the header down
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// pulling the footer up
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// Only when the header row is in view. If the list has scrolled away, an open header
			// is left as it is.
			if (getFirstVisiblePosition() == 0) {
				// Refresh needs a pull strictly past the full height: with a 60 px header, 61 px
				// fires onRefresh and 60 px does not.
				if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null)
						mListViewListener.onRefresh();
				}
				// Also runs right after a refresh starts, so an over-pulled header shrinks back to
				// its full height.
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// The margin must pass 50 px. At 1/1.8 of the finger's travel, that takes at least
				// 90 px of upward travel.
				if (mEnablePullLoad && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA)
					startLoadMore();
				resetFooterHeight();
			}
			break;
		}
		// Every event still reaches ListView, so the list scrolls as usual alongside the pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// computeScroll runs during drawing. postInvalidate asks for another frame until the
		// Scroller reports it is finished.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLL_BACK_HEADER)
				setHeaderVisibleHeight(mScroller.getCurrY());
			else
				setFooterBottomMargin(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * Shared by the footer tap and the pull-up. It does nothing while disabled or while a load is
	 * already waiting for stopLoadMore.
	 */
	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading)
			return;
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null)
			mListViewListener.onLoadMore();
	}

	private void updateHeaderHeight(float delta) {
		// The int cast drops the fraction of each move's share, so slow moves add less than 1/1.8
		// of their travel.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		// While refreshing, the header keeps its loading state even when it is pulled further.
		if (!mPullRefreshing) {
			if (getHeaderVisibleHeight() > mHeaderViewHeight)
				setHeaderState(STATE_READY);
			else
				setHeaderState(STATE_NORMAL);
		}
		// Keeps the list pinned to its top row, so a growing header pushes the rows down instead
		// of the list scrolling.
		setSelection(0);
	}

	//收回表頭: 刷新中時留下整個表頭, 否則全部收起
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0)
			return;
		// While refreshing at or below full height the header stays where it is; for example, at
		// 40 px with a 60 px header it stays at 40.
		if (mPullRefreshing && height <= mHeaderViewHeight)
			return;
		int finalHeight = 0;
		if (mPullRefreshing && height > mHeaderViewHeight)
			finalHeight = mHeaderViewHeight;
		mScrollBack = SCROLL_BACK_HEADER;
		// Example: refreshing at 150 px with a 60 px header scrolls from 150 by -90 down to 60
		// over 400 ms.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// The margin grows with the upward pull; setFooterBottomMargin clamps a negative result to
		// 0.
		int height = getFooterBottomMargin() + (int) delta;
		if (!mPullLoading) {
			if (height > PULL_LOAD_MORE_DELTA)
				setFooterState(STATE_READY);
			else
				setFooterState(STATE_NORMAL);
		}
		setFooterBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLL_BACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	// the header hides behind a negative top padding: a ListView measures a row of height 0 at full height
	private int getHeaderVisibleHeight() {
		// Example with a 60 px header: padding -60 gives 0 visible, and padding 30 gives 90
		// visible.
		return mHeaderView.getPaddingTop() + mHeaderViewHeight;
	}

	private void setHeaderVisibleHeight(int height) {
		// The clamp keeps the padding at -mHeaderViewHeight or above, so the header never hides
		// further than fully hidden.
		if (height < 0)
			height = 0;
		mHeaderView.setPadding(0, height - mHeaderViewHeight, 0, 0);
	}

	private void setHeaderState(int state) {
		if (state == mHeaderState)
			return;
		if (state == STATE_LOADING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			// the arrow points down while pulling and up once letting go refreshes
			mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
			mHeaderHintView.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		mHeaderState = state;
	}

	/**
	 * Reads the margin from the content's LinearLayout params, so it assumes the footer layout
	 * puts the content in a LinearLayout.
	 */
	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int height) {
		if (height < 0)
			height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = height;
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterHintView.setVisibility(View.INVISIBLE);
			mFooterProgress.setVisibility(View.VISIBLE);
		} else {
			mFooterProgress.setVisibility(View.INVISIBLE);
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}
}
