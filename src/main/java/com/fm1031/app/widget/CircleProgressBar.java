/*
 * A view that draws a grey full ring and, on top of it, a teal round-capped arc whose sweep is
 * progress out of 100, starting at twelve o'clock. setProgress stores the value, redraws and then
 * tells the optional listener; onDraw fits a square ring inside the padding and centers it in the
 * view, insetting it by half the stroke so the ring is never clipped.
 */
package com.fm1031.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress bar (0..100): a grey ring with the progress drawn over it clockwise from the
 * top. Each setProgress is reported to the listener; reaching the maximum reports onComplete.
 */
public class CircleProgressBar extends View {

	private static final int MAX = 100;

	private int progress;
	private int pathWidth;
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private AbOnProgressListener listener;

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default stroke is 4dp; setPathWidth takes raw pixels.
		pathWidth = (int) (4 * context.getResources().getDisplayMetrics().density);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setColor(Color.parseColor("#e0e0e0"));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(Color.parseColor("#49cbc9"));
	}

	public void setPathWidth(int width) {
		pathWidth = width;
		invalidate();
	}

	public void setProgress(int progress) {
		// Stored without clamping; onDraw clamps only the drawn sweep, and the listener receives
		// the raw value.
		this.progress = progress;
		invalidate();
		if (listener != null) {
			listener.onProgress(progress);
			// onComplete fires on every call at or above 100, so setting 100 twice reports
			// completion twice.
			if (progress >= MAX) {
				listener.onComplete(progress);
			}
		}
	}

	/** Back to 0, without telling the listener. */
	public void reset() {
		progress = 0;
		invalidate();
	}

	public void setAbOnProgressListener(AbOnProgressListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is centered on the oval, so half its width is moved inward on each side; in a
		// 100×100 view with no padding and an 8px stroke the oval spans 4 to 96.
		float half = pathWidth / 2f;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + half;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + half;
		oval.set(left, top, left + size - pathWidth, top + size - pathWidth);
		pathPaint.setStrokeWidth(pathWidth);
		progressPaint.setStrokeWidth(pathWidth);
		canvas.drawArc(oval, 0, 360, false, pathPaint);
		// The value is clamped to 0..100 before scaling, so 25 gives a sweep of 90 degrees, and -5
		// or 150 give 0 or 360.
		float sweep = 360f * Math.max(0, Math.min(progress, MAX)) / MAX;
		// Angle 0 is three o'clock, so starting at -90 makes the arc begin at the top and grow
		// clockwise.
		canvas.drawArc(oval, -90, sweep, false, progressPaint);
	}

	public interface AbOnProgressListener {
		void onProgress(int progress);

		void onComplete(int progress);
	}
}
