/*
 * Stores a target number and a duration through the chainable setters, and start runs a
 * ValueAnimator from 0 to the target that rewrites the text on each frame. Call the setters before
 * start, because each start builds a new animator from the fields as they are at that moment.
 */
package com.fm1031.app.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fm1031.app.util.RiseNumberBase;

/**
 * TextView that counts up from 0 to a number over the duration once start is called, then calls
 * the EndListener. An int counts in whole numbers, a float with two decimals.
 */
public class RiseNumberTextView extends TextView implements RiseNumberBase {

	private float number;
	/**
	 * Set by whichever withNumber overload was called last; it chooses the text format.
	 */
	private boolean isInt = true;
	private long duration = 1000;
	private EndListener endListener;

	public RiseNumberTextView(Context context) {
		super(context);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public RiseNumberTextView withNumber(float number) {
		this.number = number;
		isInt = false;
		return this;
	}

	@Override
	public RiseNumberTextView withNumber(int number) {
		this.number = number;
		isInt = true;
		return this;
	}

	@Override
	public RiseNumberTextView setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	@Override
	public void setOnEnd(EndListener callback) {
		endListener = callback;
	}

	@Override
	public void start() {
		// Always counts from 0, so a negative target counts down.
		ValueAnimator animator = ValueAnimator.ofFloat(0, number);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				// Ints are truncated, not rounded, so 99.7 shows as 99. Floats are formatted in
				// the default locale to two decimals, so 3.14159 shows as 3.14.
				setText(isInt ? String.valueOf((int) value) : String.format("%.2f", value));
				// The last update has fraction 1, so the end listener is called from this update
				// callback on the final frame.
				if (animation.getAnimatedFraction() >= 1f && endListener != null) {
					endListener.onEndFinish();
				}
			}
		});
		animator.start();
	}

	public interface EndListener {
		void onEndFinish();
	}
}
