/*
 * ListView that builds a pull-down refresh header and a tap-or-scroll load-more footer in code,
 * adds them as unselectable header and footer rows, and installs its own scroll listener. Dragging
 * down at the top grows the header's inner container. Releasing past the content height calls
 * startHeaderRefresh, which calls the listener's onRefresh, and the caller ends it with
 * stopRefresh. Load-more records the adapter count, then calls onLoadMore, and the caller ends it
 * with stopLoadMore or finish. setPullLoadEnable has to follow setAdapter, because it reads the
 * adapter's count. The mPullRefreshing and mPullLoading flags keep refresh and load-more from
 * starting while either one is running.
 */
package com.cyroro.listviewrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with a pull-down refresh header and a load-more footer. Load-more starts when the
 * footer is tapped or when a scroll stops at the bottom of the list.
 */
public class XListView extends ListView {

	/**
	 * onRefresh comes only from startHeaderRefresh and onLoadMore only from startLoadMore; each
	 * stays in progress until the caller ends it.
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * Header states are not stored; setHeaderState derives the arrow, progress bar and hint text
	 * from the value passed in.
	 */
	private static final int HEADER_NORMAL = 0;
	private static final int HEADER_READY = 1;
	private static final int HEADER_REFRESHING = 2;
	/**
	 * mFooterState keeps the footer state; FOOTER_NOMORE blocks startLoadMore until
	 * setPullLoadEnable(true) resets it to FOOTER_NORMAL.
	 */
	private static final int FOOTER_NORMAL = 0;
	private static final int FOOTER_LOADING = 1;
	private static final int FOOTER_NOMORE = 2;
	private static final int TEXT_COLOR = 0xff777777;

	/**
	 * True from startHeaderRefresh until stopRefresh; while set, a drag does not change the header
	 * state, releasing does not start a second refresh, and startLoadMore returns early.
	 */
	public boolean mPullRefreshing = false;

	private IXListViewListener mListViewListener;
	/**
	 * -1 marks that no touch is being tracked; it is reset on every action other than down and
	 * move.
	 */
	private float mLastY = -1;

	/**
	 * The height in this container's LayoutParams is the visible header height, 0 when collapsed;
	 * its content row keeps a fixed mHeaderContentHeight.
	 */
	private LinearLayout mHeaderContainer;
	/**
	 * 60dp in pixels: the drag height that arms a refresh and the height the header rests at while
	 * refreshing.
	 */
	private int mHeaderContentHeight;
	private TextView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;

	private LinearLayout mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private int mFooterState = FOOTER_NORMAL;
	/**
	 * Adapter count taken when a load-more starts; finish compares against it to tell whether any
	 * rows arrived.
	 */
	private int mLoadStartCount;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		float density = getResources().getDisplayMetrics().density;
		// For example, a density of 2 gives 120 px.
		mHeaderContentHeight = (int) (60 * density);

		LinearLayout headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.HORIZONTAL);
		headerContent.setGravity(Gravity.CENTER);
		mHeaderArrow = newText(context, "↓", 20);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding((int) (12 * density), 0, 0, 0);
		mHeaderHint = newText(context, "下拉刷新", 15);
		LinearLayout timeRow = new LinearLayout(context);
		timeRow.addView(newText(context, "上次更新：", 12));
		mHeaderTime = newText(context, "", 12);
		timeRow.addView(mHeaderTime);
		texts.addView(mHeaderHint);
		texts.addView(timeRow);
		headerContent.addView(mHeaderArrow);
		headerContent.addView(mHeaderProgress);
		headerContent.addView(texts);

		mHeaderContainer = new LinearLayout(context);
		mHeaderContainer.setOrientation(LinearLayout.VERTICAL);
		// Bottom gravity pins the content to the container's bottom edge, so a growing height
		// reveals the content from its lower edge upward.
		mHeaderContainer.setGravity(Gravity.BOTTOM);
		mHeaderContainer.addView(headerContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mHeaderContentHeight));
		// The outer layout is the actual list row, and the inner container's height is the one
		// that gets resized; starting it at 0 hides the header.
		LinearLayout header = new LinearLayout(context);
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		mFooterContent = new LinearLayout(context);
		mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
		mFooterContent.setGravity(Gravity.CENTER);
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint = newText(context, "查看更多", 15);
		mFooterHint.setPadding((int) (8 * density), 0, 0, 0);
		mFooterContent.addView(mFooterProgress);
		mFooterContent.addView(mFooterHint);
		// Only the content is hidden, so the footer row stays in the list; setPullLoadEnable shows
		// the content when load-more is enabled.
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes through the same guards as the scroll trigger, so a tap during a load, a
				// refresh or the no-more state does nothing.
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density)));
		addFooterView(footer, null, false);

		// Load-more on scroll depends on this listener; calling setOnScrollListener on this view
		// again replaces it.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the header and footer rows, so the last position is the footer
				// row. For example, 10 items give positions 0 to 11, and the check passes when the
				// scroll stops with position 11 visible.
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private TextView newText(Context context, String text, int sp) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(sp);
		tv.setTextColor(TEXT_COLOR);
		return tv;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Turns load-more on or off. A list with no rows keeps it off: load-more pages on from the
	 * last row shown.
	 */
	public void setPullLoadEnable(boolean enable) {
		ListAdapter adapter = getAdapter();
		// With headers or footers added, the adapter returned here counts those rows too, so the
		// test requires at least one data row. Without an adapter, load-more stays off.
		mEnablePullLoad = enable && adapter != null
				&& adapter.getCount() > getHeaderViewsCount() + getFooterViewsCount();
		if (mEnablePullLoad) {
			// Re-enabling clears a stuck loading flag and the no-more state.
			mPullLoading = false;
			setFooterState(FOOTER_NORMAL);
			mFooterContent.setVisibility(View.VISIBLE);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets only the value shown after the "上次更新：" label; the caller formats it.
	 */
	public void setRefreshTime2(String time) {
		mHeaderTime.setText(time);
	}

	/**
	 * Shows the header in its refreshing state and calls onRefresh at once.
	 */
	public void startHeaderRefresh() {
		// The flag is set before onRefresh is called, so a load-more started from inside the
		// callback is refused.
		mPullRefreshing = true;
		setHeaderState(HEADER_REFRESHING);
		setHeaderHeight(mHeaderContentHeight);
		setSelection(0);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderState(HEADER_NORMAL);
		// Collapses the header fully, including when it was held at content height during the
		// refresh.
		setHeaderHeight(0);
	}

	public void stopHeaderRefresh() {
		stopRefresh();
	}

	public void stopLoadMore() {
		// Only acts while a load is running, so a late call cannot clear FOOTER_NOMORE.
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(FOOTER_NORMAL);
		}
	}

	/**
	 * Ends a load-more. With noMore true and no row added since the load began, the footer says
	 * "没有更多了" and stops loading until setPullLoadEnable(true).
	 */
	public void finish(boolean noMore) {
		// Not guarded by mPullLoading, so it works even without a load in progress, using whatever
		// mLoadStartCount holds (0 before any load).
		mPullLoading = false;
		ListAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// Example: a load began with a count of 12. finish(true) at 12 gives FOOTER_NOMORE, while
		// at 17 it gives FOOTER_NORMAL because rows arrived despite noMore.
		setFooterState(noMore && count <= mLoadStartCount ? FOOTER_NOMORE : FOOTER_NORMAL);
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing || mFooterState == FOOTER_NOMORE
				|| mListViewListener == null) {
			return;
		}
		mPullLoading = true;
		ListAdapter adapter = getAdapter();
		// The count is taken before onLoadMore, since the listener may add rows before returning.
		mLoadStartCount = adapter == null ? 0 : adapter.getCount();
		setFooterState(FOOTER_LOADING);
		mListViewListener.onLoadMore();
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == HEADER_REFRESHING ? View.GONE : View.VISIBLE);
		mHeaderArrow.setRotation(state == HEADER_READY ? 180 : 0);
		mHeaderProgress.setVisibility(state == HEADER_REFRESHING ? View.VISIBLE : View.GONE);
		mHeaderHint.setText(state == HEADER_NORMAL ? "下拉刷新" : state == HEADER_READY ? "松开刷新" : "正在刷新");
	}

	private void setFooterState(int state) {
		mFooterState = state;
		mFooterProgress.setVisibility(state == FOOTER_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setText(state == FOOTER_NORMAL ? "查看更多" : state == FOOTER_LOADING ? "正在加载" : "没有更多了");
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Clamped at 0, because a drag upward can push the sum below zero and negative
		// LayoutParams heights carry special meanings.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers gestures whose ACTION_DOWN did not reach this method, so the first move does not
		// measure from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down the screen.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Only at the top of the list: a downward pull opens the header, and once it is open
			// the header follows the finger both ways.
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				// Dividing by 1.8 damps the pull; a 90 px finger move adds 50 px of header.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / 1.8f));
				if (!mPullRefreshing) {
					// The header is armed once its height passes the content height, for example
					// above 120 px at density 2.
					setHeaderState(getHeaderHeight() > mHeaderContentHeight ? HEADER_READY : HEADER_NORMAL);
				}
				// Keeps the header row at the top while its height changes under the finger.
				setSelection(0);
			}
			break;
		// Runs on up, cancel and any other action besides down and move.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Releasing an armed header starts a refresh. Otherwise the header collapses to 0,
				// or, during a refresh, drops back to the content height when pulled further.
				if (!mPullRefreshing && getHeaderHeight() > mHeaderContentHeight) {
					startHeaderRefresh();
				} else {
					setHeaderHeight(mPullRefreshing ? Math.min(getHeaderHeight(), mHeaderContentHeight) : 0);
				}
			}
			break;
		}
		// The event still goes to ListView, so normal scrolling runs alongside the header
		// handling.
		return super.onTouchEvent(ev);
	}
}
