/*
 * A GridLayoutManager that auto-measures its RecyclerView and refuses vertical scrolling, so an
 * enclosing scroll container does all the scrolling.
 */
package com.fm1031.app.widget.recycleview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid for a RecyclerView inside a ScrollView: the RecyclerView is measured to hold every row
 * and does not scroll itself; the ScrollView scrolls.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

	public FullyGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
		setAutoMeasureEnabled(true);
	}

	@Override
	public boolean canScrollVertically() {
		// Returning false means the RecyclerView never consumes vertical drags.
		return false;
	}
}
