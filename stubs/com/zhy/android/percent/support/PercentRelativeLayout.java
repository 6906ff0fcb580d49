// Stand-in for the percent-support PercentRelativeLayout: a RelativeLayout whose children may size themselves
// as a fraction of it with app:layout_widthPercent / app:layout_heightPercent (e.g. "50%"); the attributes
// are declared in res/values/stubs_attrs.xml.
package com.zhy.android.percent.support;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public RelativeLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof LayoutParams) {
                ((LayoutParams) lp).applyPercent(width, height);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams {

        private float mWidthPercent = -1;
        private float mHeightPercent = -1;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Only width and height take a percent here; the percent-support library also reads
            // margin and text-size percents.
            int widthAttr = context.getResources().getIdentifier("layout_widthPercent", "attr", context.getPackageName());
            int heightAttr = context.getResources().getIdentifier("layout_heightPercent", "attr", context.getPackageName());
            if (widthAttr != 0) {
                mWidthPercent = fraction(context, attrs, widthAttr);
            }
            if (heightAttr != 0) {
                mHeightPercent = fraction(context, attrs, heightAttr);
            }
        }

        private static float fraction(Context context, AttributeSet attrs, int attr) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
            try {
                return a.getFraction(0, 1, 1, -1f);
            } finally {
                a.recycle();
            }
        }

        void applyPercent(int parentWidth, int parentHeight) {
            // The percent is taken of the spec size and stays in width and height for good,
            // whereas the library restores each child's own size after layout.
            if (mWidthPercent >= 0 && parentWidth > 0) {
                width = Math.round(parentWidth * mWidthPercent);
            }
            if (mHeightPercent >= 0 && parentHeight > 0) {
                height = Math.round(parentHeight * mHeightPercent);
            }
        }
    }
}
