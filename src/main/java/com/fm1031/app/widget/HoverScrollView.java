/*
 * A ScrollView that hands every change of its vertical scroll offset to one optional listener; the
 * horizontal offset and the old values are dropped.
 */
package com.fm1031.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position on every scroll, so a screen can pin a
 * bar at the top once the content above it has scrolled away.
 */
public class HoverScrollView extends ScrollView {

	private OnScrollListener onScrollListener;

	public HoverScrollView(Context context) {
		super(context);
	}

	public HoverScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HoverScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The ScrollView handling runs first, so the listener sees the view in its already
		// scrolled state.
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			// t is the new scrollY in pixels, 0 at the top, and it rises as the content moves up.
			onScrollListener.onScroll(t);
		}
	}

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}
}
