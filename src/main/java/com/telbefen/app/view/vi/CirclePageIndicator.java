/*
 * Draws one dot per adapter page, spaced two diameters apart from centre to centre. The current
 * page is tracked through the pager's onPageSelected and forwarded with the other callbacks to an
 * optional listener. The width it asks for grows with the page count, so changing pagers triggers
 * a new layout.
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
 * A row of dots under a ViewPager, one per page, the current page's dot filled. Page changes are
 * passed on to the listener given to setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private final float mRadius;
	private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 3 dp converted to pixels, so the dots keep their size across screen
		// densities.
		mRadius = 3 * context.getResources().getDisplayMetrics().density;
		mPagePaint.setColor(Color.parseColor("#88FFFFFF"));
		mFillPaint.setColor(Color.WHITE);
	}

	public void setViewPager(ViewPager view) {
		// Passing the same pager again returns early, so this view is never added to it twice as a
		// listener.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		// The measured width depends on the page count, so a new pager needs a new layout as well
		// as a redraw.
		requestLayout();
		invalidate();
	}

	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// mCurrentPage is set directly, so the right dot is filled whether or not the pager
		// reports a page change.
		mViewPager.setCurrentItem(initialPosition);
		mCurrentPage = initialPosition;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private int pageCount() {
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = pageCount();
		// The width is count diameters, plus (count - 1) gaps of one diameter each, plus 1 px. For
		// example, with a radius of 6 px and 3 pages, 36 + 24 + 1 = 61 plus padding. With 0 pages
		// the gap term is negative, which is why Math.max is used below.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + (count - 1) * mRadius * 2 + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(Math.max(width, 0), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = pageCount();
		if (count == 0) {
			return;
		}
		// The step of four radii is one diameter plus one gap, which matches onMeasure.
		float step = mRadius * 4;
		float total = (count - 1) * step;
		// total is the span between the first and last centres, and the row is centred in the
		// content area. For example, with width 100, no padding, radius 6 and 3 pages, step is 24,
		// total is 48 and startX is 26, giving centres at 26, 50 and 74.
		float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			// The modulo keeps a stored page number at or past count on one of the drawn dots.
			canvas.drawCircle(startX + i * step, cy, mRadius, i == mCurrentPage % count ? mFillPaint : mPagePaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only a selection moves the filled dot, so during a drag it stays on the old page.
		mCurrentPage = position;
		invalidate();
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
