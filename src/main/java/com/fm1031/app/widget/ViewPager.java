/*
 * Checks each horizontal move before the support ViewPager sees it. Both onInterceptTouchEvent and
 * onTouchEvent measure the move from the last ACTION_DOWN and drop it when mayPage refuses that
 * direction. scrollDirection is static, so every instance shares it and it keeps its last value
 * until it is set again.
 */
package com.fm1031.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for a zoomed picture: scrollDirection, set by the page's zoom listener, says which
 * swipes may turn the page: 2 both (the picture fits), 1 only to the previous page (its left edge
 * is showing), -1 only to the next page (its right edge is showing), 0 none (the swipe pans the
 * picture).
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	/**
	 * Any value other than 2, 1 or -1 behaves like 0 and blocks paging.
	 */
	public static int scrollDirection = 2;

	/**
	 * Set only on ACTION_DOWN in onInterceptTouchEvent, which sees the down event first;
	 * onTouchEvent reuses it.
	 */
	private float downX;

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		try {
			// Returning false leaves the move with the child picture so it can pan. For example,
			// with scrollDirection 1, a leftward move of dx -30 stays with the picture.
			if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mayPage(ev.getX() - downX)) {
				return false;
			}
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Applies the same rule once the pager already owns the gesture; a refused move is dropped
		// rather than passed on.
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mayPage(ev.getX() - downX)) {
			return false;
		}
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/** dx > 0: the finger moves right, towards the previous page. */
	private static boolean mayPage(float dx) {
		switch (scrollDirection) {
		case 2:
			return true;
		case 1:
			return dx > 0;
		case -1:
			return dx < 0;
		default:
			return false;
		}
	}
}
