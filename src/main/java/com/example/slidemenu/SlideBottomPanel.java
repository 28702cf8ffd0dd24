/*
 * Keeps the panel's state in mPanelShowing and applies it only as a translationY, recomputed after
 * every layout so size changes are followed. Touches run in order: dispatchTouchEvent records on
 * ACTION_DOWN whether the finger landed on the panel and on its bar, onInterceptTouchEvent takes
 * the gesture from children once a drag passes the touch slop in the allowed direction, and
 * onTouchEvent then shows or hides. A tap without a drag past the slop is caught after dispatch on
 * ACTION_UP.
 */
package com.example.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose last child is a bottom panel. While hidden, only the panel's first child
 * (its bar; 60dp if the panel has no children) shows at the bottom. A tap or an upward drag on the
 * hidden panel shows it whole; a downward drag on its bar, or hide(), puts it back.
 */
public class SlideBottomPanel extends FrameLayout {
	private boolean mPanelShowing = false;
	private boolean mTracking;
	private boolean mOnBar;
	private float mDownY;
	private final int mTouchSlop;
	private final int mDefaultBarHeight;

	public SlideBottomPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDefaultBarHeight = (int) (60 * getResources().getDisplayMetrics().density);
	}

	public boolean isPanelShowing() {
		return mPanelShowing;
	}

	public void hide() {
		mPanelShowing = false;
		placePanel();
	}

	private void show() {
		mPanelShowing = true;
		placePanel();
	}

	private View getPanel() {
		return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
	}

	private int getBarHeight(View panel) {
		if (panel instanceof ViewGroup && ((ViewGroup) panel).getChildCount() > 0) {
			return ((ViewGroup) panel).getChildAt(0).getHeight();
		}
		return mDefaultBarHeight;
	}

	private void placePanel() {
		View panel = getPanel();
		if (panel != null) {
			// Hidden offset is panel height minus bar height, floored at 0: a 500px panel with a
			// 60px bar moves down 440px, leaving the bar at the bottom.
			panel.setTranslationY(mPanelShowing ? 0 : Math.max(0, panel.getHeight() - getBarHeight(panel)));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		placePanel();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View panel = getPanel();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// getTop plus translation gives where the panel appears now, so hit tests use the
			// visible top, not the laid-out one.
			float panelTop = panel == null ? 0 : panel.getTop() + panel.getTranslationY();
			mTracking = panel != null && ev.getY() >= panelTop;
			mOnBar = mTracking && ev.getY() < panelTop + getBarHeight(panel);
			mDownY = ev.getY();
		}
		// Children still get the event first; the tap check below runs whether or not a child
		// consumed it.
		boolean handled = super.dispatchTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			// A touch that stays within the slop counts as a tap and opens the hidden panel, even
			// if a child handled it.
			if (mTracking && !mPanelShowing && Math.abs(ev.getY() - mDownY) < mTouchSlop) {
				show();
			}
			mTracking = false;
		}
		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mTracking && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - mDownY;
			// Up-drags only open a hidden panel, and down-drags only close a showing one when they
			// began on its bar.
			if ((!mPanelShowing && dy < -mTouchSlop) || (mPanelShowing && mOnBar && dy > mTouchSlop)) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without tracking the touch began above the panel, so normal handling applies.
		if (!mTracking) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - mDownY;
			if (!mPanelShowing && dy < -mTouchSlop) {
				show();
			} else if (mPanelShowing && mOnBar && dy > mTouchSlop) {
				hide();
			}
		}
		// Consumes every tracked event so the rest of the gesture keeps coming here.
		return true;
	}
}
