/*
 * Touch handling is split three ways. onInterceptTouchEvent decides for each gesture whether to
 * take it from the list, onTouchEvent then sizes the header from the drag, and closeHeader resets
 * the text and height. mPulling carries the decision between them.
 */
package com.fm1031.widget.autopage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView (getRefreshableView) under a pull header. While pulling is enabled, dragging down
 * with the list at its top opens the header (下拉刷新, then 松开刷新 past the threshold); it closes
 * on release and on onRefreshComplete. Disabled, the list scrolls as a plain ListView.
 */
public class PullToRefreshListView extends LinearLayout {

	private final ListView mListView;
	private final TextView mHeader;
	private final int mTouchSlop;
	private final int mThreshold;
	private boolean mPullEnabled = true;
	private boolean mPulling;
	private float mDownY;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float dp = context.getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels, for example 120 px at density 2.
		mThreshold = (int) (60 * dp);

		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setText("下拉刷新");
		// The header starts at height 0; the list's weight of 1 gives it all the remaining height.
		addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

		mListView = new ListView(context);
		// An id lets the list's state be saved and restored with the view hierarchy.
		mListView.setId(View.generateViewId());
		addView(mListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	public ListView getRefreshableView() {
		return mListView;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		mPullEnabled = enabled;
		if (!enabled) {
			closeHeader();
		}
	}

	public void onRefreshComplete() {
		closeHeader();
	}

	private boolean listAtTop() {
		// An empty list counts as being at its top, so pulling works with no items.
		if (mListView.getChildCount() == 0) {
			return true;
		}
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mPullEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward drag beyond the slop with the list at its top starts a pull. Once
			// mPulling is true, returning it sends the rest of the gesture to onTouchEvent.
			if (ev.getY() - mDownY > mTouchSlop && listAtTop()) {
				mPulling = true;
			}
			break;
		default:
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPullEnabled || !mPulling) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The header grows by half the finger's travel: a 300 px drag gives 150 px, which is
			// past a 120 px threshold.
			int height = (int) Math.max(0, (ev.getY() - mDownY) / 2);
			mHeader.setText(height >= mThreshold ? "松开刷新" : "下拉刷新");
			setHeaderHeight(height);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			closeHeader();
			return true;
		default:
			return true;
		}
	}

	private void closeHeader() {
		mPulling = false;
		mHeader.setText("下拉刷新");
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		// Layout params are reapplied only on change, which avoids a layout request for every move
		// that keeps the same height.
		if (lp.height != height) {
			lp.height = height;
			mHeader.setLayoutParams(lp);
		}
	}
}
