/*
 * Contract for configuring a RiseNumberTextView through chained calls that return the view, then
 * calling start.
 */
package com.fm1031.app.util;

import com.fm1031.app.widget.RiseNumberTextView;

public interface RiseNumberBase {
	public RiseNumberTextView withNumber(float number);
	public RiseNumberTextView withNumber(int number);
	RiseNumberTextView setDuration(long duration);
	/**
	 * Returns void, so it cannot be chained like the other setters.
	 */
	void setOnEnd(RiseNumberTextView.EndListener callback);
	public void start();
}
