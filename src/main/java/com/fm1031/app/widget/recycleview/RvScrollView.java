/*
 * Compares the movement since ACTION_DOWN with the system touch slop; once this returns true,
 * ScrollView's own onTouchEvent drives the gesture.
 */
package com.fm1031.app.widget.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * ScrollView around a RecyclerView: a vertical drag is taken by the ScrollView, taps and
 * sideways drags stay with the children.
 */
public class RvScrollView extends ScrollView {

	private final int touchSlop;
	private float downX, downY;

	public RvScrollView(Context context) {
		this(context, null);
	}

	public RvScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = e.getX();
			downY = e.getY();
			// super still sees the down event so the ScrollView records its starting point, and
			// returning false lets the child receive the down.
			super.onInterceptTouchEvent(e);
			return false;
		case MotionEvent.ACTION_MOVE:
			float dy = Math.abs(e.getY() - downY);
			// For example, with a 16 px slop, dy 20 and dx 5 is taken as a scroll, while dy 20 and
			// dx 30 stays with the child.
			if (dy > touchSlop && dy > Math.abs(e.getX() - downX)) {
				return true;
			}
			return false;
		default:
			return super.onInterceptTouchEvent(e);
		}
	}
}
