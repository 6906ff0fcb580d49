/*
 * A ViewPager that lets page swipes through only when the current TouchImageView allows them. That
 * is either when pagerCanScroll() is true, or when the image sits at its left or right edge and
 * the drag moves in the direction that would reveal the neighbouring page. handleMotionEvent keeps
 * the down point in last and turns each later move or up into a dx/dy offset from it. Both touch
 * entry points apply the same rules and drop any event with two or more pointers. mCurrentView
 * must be set before touch events arrive.
 */
package com.obrinex.lib_eco_im.ui.view.IvGalleryBigImg;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {

    /**
     * Image shown on the current page; it is read on every touch event, so it has to be assigned
     * before the first one.
     */
    public TouchImageView mCurrentView;
    /**
     * First-pointer position of the latest ACTION_DOWN, the origin for every dx/dy until the next
     * down.
     */
    PointF last;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns null for down and for any other action, otherwise the offset from last; e.g. down at
     * x=300 then a move to x=260 gives dx=-40.
     */
    private float[] handleMotionEvent(MotionEvent event) {
        float[] dxdy = null;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                last = new PointF(event.getX(0), event.getY(0));
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                PointF curr = new PointF(event.getX(0), event.getY(0));
                dxdy = new float[]{curr.x - last.x, curr.y - last.y};
                break;
            default:
                break;
        }

        return dxdy;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean intercept = false;

        // The release reaches the pager before any other check, so it sees the up even when this
        // event is refused below or carries two pointers.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            onTouchEventSuper(event);
        }

        // Multi-touch (pinch) events never reach the pager and report as unhandled.
        if (event.getPointerCount() >= 2) {
            return intercept;
        }

        float[] dxdy = handleMotionEvent(event);

        if (mCurrentView.pagerCanScroll()) {
            intercept = onTouchEventSuper(event);

        } else {
            // dx<0 means the finger moves left, which pulls in the next page, so this needs the
            // image at its right edge; dx>0 pulls in the previous page and needs the left edge. A
            // null offset (down) is passed on at either edge so the pager can start tracking the
            // gesture.
            if (dxdy != null && mCurrentView.onRightSide && dxdy[0] < 0) {
                intercept = onTouchEventSuper(event);

            } else if (dxdy != null && mCurrentView.onLeftSide && dxdy[0] > 0) {
                intercept = onTouchEventSuper(event);

            } else if (dxdy == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
                intercept = onTouchEventSuper(event);
            }
        }

        return intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = false;

        // Same rules as onTouchEvent, applied to interception by the pager instead of handling.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onInterceptTouchEvent(event);
        }

        float[] dxdy = handleMotionEvent(event);

        if (event.getPointerCount() >= 2)
            return intercepted;

        try {
            if (mCurrentView.pagerCanScroll()) {
                intercepted = super.onInterceptTouchEvent(event);

            } else {
                if (dxdy != null && mCurrentView.onRightSide && dxdy[0] < 0) {
                    intercepted = super.onInterceptTouchEvent(event);

                } else if (dxdy != null && mCurrentView.onLeftSide && dxdy[0] > 0) {
                    intercepted = super.onInterceptTouchEvent(event);

                } else if (dxdy == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
                    intercepted = super.onInterceptTouchEvent(event);
                }
            }
        } catch (IllegalArgumentException e) {
            return intercepted;
        }

        return intercepted;
    }

    /**
     * Calls the ViewPager handler and reports an IllegalArgumentException from it as unhandled.
     */
    private boolean onTouchEventSuper(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
