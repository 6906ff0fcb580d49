/*
 * Gates both ViewPager touch entry points on one flag: while locked the pager neither intercepts
 * nor handles touches, so its children get every gesture.
 */
package com.fm1031.app.widget.fresco;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable pictures: a locked pager does not page, and the pointer errors that
 * zoom gestures cause inside ViewPager's touch handling are swallowed.
 */
public class HackyViewPager extends ViewPager {

	private boolean isLocked;

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isLocked) {
			return false;
		}
		// An IllegalArgumentException from super is treated as no interception, which leaves the
		// gesture with the child.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The short-circuit means a locked pager never calls super, so it neither pages nor tracks
		// a drag.
		return !isLocked && super.onTouchEvent(ev);
	}

	public boolean isLocked() {
		return isLocked;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}
}
