/*
 * Draws one dot per page of the attached ViewPager, centred horizontally, with the selected page
 * in the fill paint and the rest in the page paint. setViewPager records the current item and
 * registers a listener that updates mCurrentPage and redraws. The page count is read from the
 * adapter at each draw, so a changed adapter shows on the next invalidate. Both paints start with
 * Paint's default black, so the dots look alike until the two colour setters are called.
 */
package com.obrinex.lib_eco_im.ui.view.Emotion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under the emotion pages: one per page, the current one filled.
 */
public class EmotionPageIndicator extends View {

    private ViewPager mViewPager;
    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private int mCurrentPage;

    public EmotionPageIndicator(Context context) {
        this(context, null);
    }

    public EmotionPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 3dp radius, for example 6 px at density 2.
        mRadius = 3 * getResources().getDisplayMetrics().density;
        mPaintPage.setStyle(Paint.Style.FILL);
        mPaintFill.setStyle(Paint.Style.FILL);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mCurrentPage = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                invalidate();
            }
        });
        requestLayout();
        invalidate();
    }

    public void setFillColor(int color) {
        mPaintFill.setColor(color);
        invalidate();
    }

    public void setPageColor(int color) {
        mPaintPage.setColor(color);
        invalidate();
    }

    /**
     * Zero without a pager or without an adapter, which makes onDraw draw nothing.
     */
    private int getCount() {
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the dot diameter plus vertical padding plus one pixel; at radius 6 with no
        // padding that is 13 px. Width takes whatever the parent offers.
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // A single page gets no dots, since there is nothing to switch to.
        if (count <= 1) {
            return;
        }
        // Centres sit three radii apart, leaving one radius of space between dots. For 4 pages at
        // radius 6 on a 300 px view: gap 18, span 54, first centre 123, then 141, 159 and 177.
        float gap = mRadius * 3;
        float width = (count - 1) * gap;
        float cx = (getWidth() - width) / 2f;
        // Only the top padding shifts the dots; horizontal padding is not applied.
        float cy = getPaddingTop() + mRadius;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(cx + i * gap, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
        }
    }
}
