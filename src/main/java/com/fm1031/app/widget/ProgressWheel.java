/*
 * Draws a square, padded ring and, while spinning, a 90° arc that advances 8° per frame. spin and
 * stopSpinning only flip the spinning flag and invalidate. onDraw then redraws the arc and, only
 * while the flag is set, posts the next frame, so the animation stops by itself once stopSpinning
 * clears the flag.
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
 * A small busy indicator: an arc that runs round a faint ring while spinning.
 */
public class ProgressWheel extends View {

	private static final int ARC_DEGREES = 90;
	/**
	 * The arc moves one step per drawn frame, so a full turn takes 45 frames and the speed follows
	 * the frame rate.
	 */
	private static final int DEGREES_PER_FRAME = 8;

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private boolean spinning;
	private int angle;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float width = 2 * context.getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(width);
		rimPaint.setColor(Color.parseColor("#22000000"));
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(width);
		barPaint.setStrokeCap(Paint.Cap.ROUND);
		barPaint.setColor(Color.parseColor("#49cbc9"));
	}

	public void spin() {
		spinning = true;
		invalidate();
	}

	public void stopSpinning() {
		spinning = false;
		// Resetting the angle makes the next spin start again from the top.
		angle = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = rimPaint.getStrokeWidth() / 2;
		// The ring fits the smaller side of the padded area and is centred in the larger one. For
		// example, a 100×60 view with no padding gives size 60, left 20 and top 0.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		// Insetting by half the stroke width keeps the stroke inside the square, so it is not
		// clipped at the view's edges.
		bounds.set(left + half, top + half, left + size - half, top + size - half);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		if (spinning) {
			// Subtracting 90 puts angle 0 at the top, because drawArc measures clockwise from the
			// 3 o'clock position.
			canvas.drawArc(bounds, angle - 90, ARC_DEGREES, false, barPaint);
			angle = (angle + DEGREES_PER_FRAME) % 360;
			postInvalidateOnAnimation();
		}
	}
}
