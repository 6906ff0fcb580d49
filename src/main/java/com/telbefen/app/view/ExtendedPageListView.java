/*
 * Reports the first visible row to an OnPositionChangedListener each time it changes during
 * scrolling, then lets PageListView's paging check run. The last reported row is remembered, so
 * scroll callbacks that keep the same first row report nothing.
 */
package com.telbefen.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * PageListView that also tells an OnPositionChangedListener whenever the first visible row
 * changes; paging is PageListView's.
 */
public class ExtendedPageListView extends PageListView {

	private OnPositionChangedListener mPositionChangedListener;
	/**
	 * Starts at -1 so that the first scroll callback with visible rows is reported, even when that
	 * row is 0.
	 */
	private int mLastPosition = -1;

	public ExtendedPageListView(Context context) {
		super(context);
	}

	public ExtendedPageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendedPageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnPositionChangedListener(OnPositionChangedListener listener) {
		mPositionChangedListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// When visibleItemCount is 0 nothing is reported, because there is no first row to hand
		// over as the view.
		if (mPositionChangedListener != null && visibleItemCount > 0 && firstVisibleItem != mLastPosition) {
			mLastPosition = firstVisibleItem;
			mPositionChangedListener.onPositionChanged(this, firstVisibleItem, getChildAt(0));
		}
		// This must stay: the view registered itself as its own scroll listener, so this is the
		// only path into PageListView's load-next check.
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	public interface OnPositionChangedListener {
		/** position is the first visible row; view is that row. */
		void onPositionChanged(ExtendedPageListView listView, int position, View view);
	}
}
