/*
 * Splits the width into equal columns, one per page, and draws each title centred in its column. A
 * full-width base line runs under the titles, and with Underline a bar one column wide sits on top
 * of it. The bar's position and the highlighted title both come from mCurrentPage plus
 * mPositionOffset, which onPageScrolled keeps current. A tap picks a page by dividing its x
 * position by the column width.
 */
package com.telbefen.app.view.vi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The pages' titles side by side over a ViewPager, the current one highlighted; with the
 * Underline footer style a bar under the current title follows the pager. Tapping a title opens
 * its page. Titles come from TitleProvider.getTitle when the adapter is one, else getPageTitle.
 */
public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener {

	public enum IndicatorStyle {
		None, Underline
	}

	private ViewPager mViewPager;
	private int mCurrentPage;
	/**
	 * This is the fraction, from 0 up to 1, by which the pager has moved from mCurrentPage toward
	 * the next page.
	 */
	private float mPositionOffset;
	private IndicatorStyle mFooterIndicatorStyle = IndicatorStyle.None;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFooterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mTextColor = Color.parseColor("#666666");
	private final int mSelectedColor = Color.parseColor("#49cbc9");
	private final float mFooterLineHeight;
	private final float mFooterIndicatorHeight;
	private final float mPadding;

	public TitlePageIndicator(Context context) {
		this(context, null);
	}

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = context.getResources().getDisplayMetrics().density;
		// The text size is in sp, so titles follow the user's font size setting.
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				context.getResources().getDisplayMetrics()));
		// Centre alignment makes the x passed to drawText the middle of each column.
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mFooterPaint.setColor(mSelectedColor);
		mFooterLineHeight = 1 * dp;
		mFooterIndicatorHeight = 3 * dp;
		mPadding = 10 * dp;
	}

	public void setViewPager(ViewPager view) {
		// Passing the same pager again returns early, so this view is not added twice as a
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
		invalidate();
	}

	public void setFooterIndicatorStyle(IndicatorStyle style) {
		mFooterIndicatorStyle = style;
		invalidate();
	}

	private int count() {
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	private String title(int position) {
		PagerAdapter adapter = mViewPager.getAdapter();
		if (adapter instanceof TitleProvider) {
			// A TitleProvider adapter's title is returned as it is, taking precedence over
			// getPageTitle.
			return ((TitleProvider) adapter).getTitle(position);
		}
		CharSequence title = adapter.getPageTitle(position);
		// A null page title becomes an empty string.
		return title == null ? "" : title.toString();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// The height is the text height, plus mPadding above and below, plus a band as tall as the
		// indicator. The width always takes whatever size it is given, because the columns simply
		// share that width.
		int height = (int) (getPaddingTop() + getPaddingBottom() + mPadding * 2 + (fm.descent - fm.ascent)
				+ mFooterIndicatorHeight);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = count();
		if (count == 0) {
			return;
		}
		// Every title gets the same column width whatever its length. For example, 300 px across 3
		// pages gives 100 px per column.
		float colWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		float bottom = getHeight() - getPaddingBottom();
		// The baseline centres the glyphs in the area above the indicator band. For example, with
		// a top of 0, a bottom of 60 and an indicator 6 px tall, the centre is 27; with an ascent
		// of -14 and a descent of 4, the baseline is 27 + 5 = 32.
		float baseline = (getPaddingTop() + bottom - mFooterIndicatorHeight) / 2 - (fm.ascent + fm.descent) / 2;
		// The highlight moves once a drag is past halfway. For example, page 1 with an offset of
		// 0.6 highlights page 2.
		int selected = mPositionOffset > 0.5f ? mCurrentPage + 1 : mCurrentPage;
		for (int i = 0; i < count; i++) {
			boolean isSelected = i == selected;
			mTextPaint.setColor(isSelected ? mSelectedColor : mTextColor);
			mTextPaint.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			canvas.drawText(title(i), getPaddingLeft() + colWidth * (i + 0.5f), baseline, mTextPaint);
		}
		// The thin base line is drawn whatever the indicator style is.
		canvas.drawRect(getPaddingLeft(), bottom - mFooterLineHeight, getWidth() - getPaddingRight(), bottom, mFooterPaint);
		if (mFooterIndicatorStyle == IndicatorStyle.Underline) {
			// The bar slides with the pager. For example, page 1 with an offset of 0.5 and a
			// column width of 100 puts its left edge at 150.
			float left = getPaddingLeft() + colWidth * (mCurrentPage + mPositionOffset);
			canvas.drawRect(left, bottom - mFooterIndicatorHeight, left + colWidth, bottom, mFooterPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int count = count();
		if (count == 0) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float colWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
			// Integer truncation picks the column. For example, x 250 with no padding and a column
			// width of 100 gives page 2.
			int page = (int) ((ev.getX() - getPaddingLeft()) / colWidth);
			if (page >= 0 && page < count) {
				mViewPager.setCurrentItem(page);
			}
		}
		return true;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the leftmost visible page and the offset runs toward the next one, so
		// mCurrentPage + mPositionOffset moves smoothly during a drag.
		mCurrentPage = position;
		mPositionOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		// mCurrentPage is updated only when the pager is at rest. During a drag, onPageScrolled
		// already tracks the position, and taking the target here would make the bar jump. For
		// example, at page 0 with offset 0.3, selecting page 1 would draw the bar at 1.3 until the
		// next scroll callback.
		if (mPositionOffset == 0) {
			mCurrentPage = position;
			invalidate();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
