/*
 * Holds the current radius and eases it towards a new target on every displayAmp call. onDraw just
 * paints a filled circle of that radius at the view's centre. initSize must be called first, since
 * with baseSize 0 every target radius is 0.
 */
package com.fm1031.app.widget.RichInput;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring behind the record button that swells with the microphone level: displayAmp takes an
 * amplitude (0..32767) and the circle grows from the button's size (initSize) up to twice it,
 * animated over the set duration.
 */
public class RIVoiceAmpView extends View {

	/**
	 * The largest 16-bit sample value; louder readings are clamped to it.
	 */
	private static final int MAX_AMP = 32767;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int baseSize;
	/**
	 * Milliseconds each move towards a new level takes.
	 */
	private int animDurance = 100;
	private float radius;
	private ValueAnimator animator;

	public RIVoiceAmpView(Context context) {
		this(context, null);
	}

	public RIVoiceAmpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#4049cbc9"));
	}

	/** The record button's diameter. */
	public void initSize(int size) {
		baseSize = size;
		// The resting radius equals the button's own radius.
		radius = size / 2f;
		invalidate();
	}

	public void setAnimDurance(int durance) {
		animDurance = durance;
	}

	public void displayAmp(int amp) {
		float level = Math.max(0, Math.min(amp, MAX_AMP)) / (float) MAX_AMP;
		// The radius grows linearly with the clamped level. For example, size 100 and amp 16384
		// give a level of about 0.5 and a target of about 75.
		float target = baseSize / 2f * (1 + level);
		// Cancelling the running animation and starting the new one from the current radius stops
		// the circle from jumping when updates arrive faster than the duration.
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(radius, target);
		animator.setDuration(animDurance);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				radius = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
	}
}
