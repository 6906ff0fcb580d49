/*
 * All animation runs in onDraw. Each frame blends the from and to crops by the time spent in the
 * current DURATION-long segment, maps the blend onto the view through the image matrix and
 * requests the next frame. from, to, startTime and drawableRect carry the segment between frames.
 */
package com.fm1031.app.widget.kenburnsview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

/**
 * ImageView that slowly pans and zooms across its picture (the Ken Burns effect): it moves from
 * one randomly placed crop of the picture to another, then starts the next move from there.
 */
public class KenBurnsView extends ImageView {

	private static final long DURATION = 10000;
	private static final float MIN_SCALE = 0.6f;

	private final Random random = new Random();
	private final Matrix matrix = new Matrix();
	private final RectF drawableRect = new RectF();
	private RectF from, to;
	private long startTime;

	public KenBurnsView(Context context) {
		this(context, null);
	}

	public KenBurnsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setImageMatrix only takes effect in the MATRIX scale type.
		super.setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
			// Checked before drawableRect is overwritten, because old crops do not fit a picture
			// of a new size.
			boolean resized = d.getIntrinsicWidth() != drawableRect.width() || d.getIntrinsicHeight() != drawableRect.height();
			drawableRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			long now = SystemClock.uptimeMillis();
			if (from == null || resized || now - startTime >= DURATION) {
				// A normal segment change starts from the previous target, so the motion is
				// continuous; after a size change both ends are new.
				from = to == null || resized ? randomCrop() : to;
				to = randomCrop();
				startTime = now;
			}
			// Clamped to 1. For example, 2500 ms into the segment gives t = 0.25, so each crop
			// edge has moved a quarter of the way.
			float t = Math.min(1f, (now - startTime) / (float) DURATION);
			RectF crop = new RectF(
					from.left + (to.left - from.left) * t, from.top + (to.top - from.top) * t,
					from.right + (to.right - from.right) * t, from.bottom + (to.bottom - from.bottom) * t);
			matrix.setRectToRect(crop, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.FILL);
			setImageMatrix(matrix);
			postInvalidateOnAnimation();
		}
		super.onDraw(canvas);
	}

	/** A crop of the picture with the view's aspect ratio, 60-100 % of the largest such crop. */
	private RectF randomCrop() {
		float viewRatio = getWidth() / (float) getHeight();
		float w = drawableRect.width(), h = drawableRect.height();
		// For example, a 1000 x 500 picture in a square view gives maxW = min(1000, 500) = 500; a
		// scale of 0.8 gives a 400 x 400 crop with left in 0-600 and top in 0-100.
		float maxW = Math.min(w, h * viewRatio);
		float scale = MIN_SCALE + random.nextFloat() * (1 - MIN_SCALE);
		float cw = maxW * scale, ch = cw / viewRatio;
		float left = random.nextFloat() * (w - cw), top = random.nextFloat() * (h - ch);
		return new RectF(left, top, left + cw, top + ch);
	}
}
