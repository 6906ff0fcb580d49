/*
 * One Runnable, reposted every DEFAULT_INTERVAL ms on a main-thread Handler, turns the pages, and
 * isAutoScroll gates it. Removing callbacks before each start keeps at most one run queued. Touch
 * handling pauses only when auto scroll was running and resumes only what it paused, tracked by
 * stoppedByTouch.
 */
package com.telbefen.app.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that turns to the next page every few seconds once startAutoScroll is called, back
 * to the first after the last, until stopAutoScroll. A touch holds it; it goes on when the finger
 * is lifted.
 */
public class AutoScrollViewPager extends ViewPager {

	/**
	 * Milliseconds between page turns, and also the wait before the first turn.
	 */
	public static final int DEFAULT_INTERVAL = 3000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean isAutoScroll;
	private boolean stoppedByTouch;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			// Ends the chain: once auto scroll is off, no further run is posted.
			if (!isAutoScroll) {
				return;
			}
			scrollOnce();
			handler.postDelayed(this, DEFAULT_INTERVAL);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		// Removing first keeps repeated starts from queuing several chains.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, DEFAULT_INTERVAL);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeCallbacks(scrollTask);
	}

	private void scrollOnce() {
		// With no adapter, or zero or one page, there is nothing to turn, but the task keeps
		// reposting.
		if (getAdapter() == null || getAdapter().getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= getAdapter().getCount()) {
			// Wraps to the first page without animation; with 4 pages, index 3 jumps to 0.
			setCurrentItem(0, false);
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
			stoppedByTouch = true;
			stopAutoScroll();
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
			stoppedByTouch = false;
			startAutoScroll();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops the queued run when the view leaves the window; isAutoScroll keeps its value.
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
