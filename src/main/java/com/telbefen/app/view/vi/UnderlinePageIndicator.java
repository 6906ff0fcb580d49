/*
 * The bar's position comes from mCurrentPage plus mPositionOffset, which onPageScrolled keeps
 * current while the pager moves. setCurrentItem jumps the bar straight to a page. Every pager
 * callback is forwarded to the optional listener after this view's own state has been updated.
 */
package com.telbefen.app.view.vi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar under a row of tabs: the view's width is split into one slot per page and the bar fills
 * the current page's slot, following the pager while it is dragged. Page changes are passed on
 * to the listener given to setOnPageChangeListener.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mPositionOffset;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public UnderlinePageIndicator(Context context) {
		this(context, null);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.parseColor("#49cbc9"));
	}

	public void setViewPager(ViewPager viewPager) {
		if (mViewPager == viewPager) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = viewPager;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = viewPager.getCurrentItem();
		invalidate();
	}

	/**
	 * setViewPager must have been called first. Clearing the offset here moves the bar at once,
	 * without waiting for the pager's callbacks.
	 */
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		mPositionOffset = 0;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		// For example, a width of 300 and 3 pages give slots of 100; page 1 with an offset of 0.25
		// draws the bar from 125 to 225.
		float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		float left = getPaddingLeft() + slot * (mCurrentPage + mPositionOffset);
		// The bar fills the view's whole height inside the padding, so the view's height sets the
		// bar's thickness.
		canvas.drawRect(left, getPaddingTop(), left + slot, getHeight() - getPaddingBottom(), mPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the left page and positionOffset runs toward the next page, so the bar
		// slides continuously.
		mCurrentPage = position;
		mPositionOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// mCurrentPage is updated only at rest, so a mid-drag selection does not make the bar jump
		// ahead of the scroll position.
		if (mPositionOffset == 0) {
			mCurrentPage = position;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
