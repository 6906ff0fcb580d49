/*
 * Shows a drawable through an image matrix. fit() resets it to the centred fit, zoom() scales it
 * around a focus point, and drags translate it. Every change passes through clampAndApply, which
 * keeps the image covering the view or centred, updates onLeftSide and onRightSide, and installs
 * the matrix. mScale mirrors the zoom and stays clamped to 1..MAX_SCALE. onTouchEvent always
 * consumes events, so a parent that wants a swipe must intercept it, and pagerCanScroll plus the
 * edge flags expose what that decision needs.
 */
package com.obrinex.lib_eco_im.ui.view.IvGalleryBigImg;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image fitted into the view that can be pinched (up to MAX_SCALE), double-tapped to zoom and,
 * when zoomed, dragged. While it is zoomed the gallery pages only when the image's edge is reached
 * (onLeftSide / onRightSide); a tap is a click.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /** the image's left edge is at (or right of) the view's left edge */
    public boolean onLeftSide = true;
    /** the image's right edge is at (or left of) the view's right edge */
    public boolean onRightSide = true;

    /**
     * The whole transform, fit scale, zoom and pan together; clampAndApply reads it back only
     * through mapRect.
     */
    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private float mScale = 1f;          // relative to the fitted size
    /**
     * The previous pointer position, which drag deltas are measured from.
     */
    private float mLastX;
    private float mLastY;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // MATRIX makes ImageView use setImageMatrix instead of its own scaling.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous callback, so at scale 2 a factor of 1.1
                // asks for 2.2.
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap is confirmed only after the double-tap timeout, so a double tap
                // never also fires a click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles: a zoomed image returns to the fit, a fitted one zooms to 2x
                // around the tapped point.
                if (mScale > 1f) {
                    fit();
                } else {
                    zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    /**
     * Whether the gallery may page: the image is not zoomed.
     */
    public boolean pagerCanScroll() {
        return mScale <= 1f;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each new image is re-fitted and its zoom reset.
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before layout the size is 0 and fit() bails out; re-fitting here uses the real size,
        // also after a rotation.
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so a pinch, a tap and a drag can all be recognised from
        // the same stream.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only with one finger, no pinch in progress and the image zoomed; at the
                // fit size clampAndApply would centre it back anyway.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1 && mScale > 1f) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    clampAndApply();
                }
                // Updated even when not dragging, so a drag that starts later does not jump by a
                // stale delta.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // When one finger of a pinch lifts, tracking continues from a remaining finger so
                // the next drag does not jump: if index 0 lifts keep 1, otherwise keep 0.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(keep);
                mLastY = event.getY(keep);
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Centres the whole image in the view.
     */
    private void fit() {
        Drawable d = getDrawable();
        int w = getWidth();
        int h = getHeight();
        // Reset before the early return, so pagerCanScroll reports true even when there is nothing
        // to fit.
        mScale = 1f;
        if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // The smaller ratio fits the whole image: a 1080x1920 view and a 2000x1000 image give s =
        // min(0.54, 1.92) = 0.54, a 1080x540 image, offset (0, 690).
        float s = Math.min((float) w / d.getIntrinsicWidth(), (float) h / d.getIntrinsicHeight());
        mMatrix.reset();
        mMatrix.postScale(s, s);
        mMatrix.postTranslate((w - d.getIntrinsicWidth() * s) / 2f, (h - d.getIntrinsicHeight() * s) / 2f);
        clampAndApply();
    }

    private void zoom(float factor, float focusX, float focusY) {
        // Clamped to [1, MAX_SCALE]: at 2.8 a factor of 1.2 gives 3.36, which becomes 3, and at
        // 1.05 a factor of 0.9 gives 0.945, which becomes 1 and triggers a full re-fit.
        float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        if (target == 1f) {
            fit();
            return;
        }
        // The matrix already holds mScale, so only the ratio is applied; going from 2 to 3 posts
        // 1.5 around the focus, keeping that point under the fingers.
        mMatrix.postScale(target / mScale, target / mScale, focusX, focusY);
        mScale = target;
        clampAndApply();
    }

    /**
     * Keeps the image on screen (centred along a side smaller than the view) and notes which edges
     * are reached.
     */
    private void clampAndApply() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // The image bounds in view coordinates after the current matrix.
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(mRect);
        int w = getWidth();
        int h = getHeight();
        float dx = 0;
        float dy = 0;
        // A side no wider than the view is centred; a wider side has any gap at its left or right
        // edge closed. For w 1080 and an image spanning 50..1700, dx is -50.
        if (mRect.width() <= w) {
            dx = (w - mRect.width()) / 2f - mRect.left;
        } else if (mRect.left > 0) {
            dx = -mRect.left;
        } else if (mRect.right < w) {
            dx = w - mRect.right;
        }
        if (mRect.height() <= h) {
            dy = (h - mRect.height()) / 2f - mRect.top;
        } else if (mRect.top > 0) {
            dy = -mRect.top;
        } else if (mRect.bottom < h) {
            dy = h - mRect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        // One pixel of tolerance absorbs float rounding; a centred image has both flags true.
        onLeftSide = mRect.left + dx >= -1;
        onRightSide = mRect.right + dx <= w + 1;
        setImageMatrix(mMatrix);
    }
}
