/*
 * Exposes native blur routines, whose library the static block loads once when the class is first
 * initialized.
 */
package com.telbefen.app.jni;

import android.graphics.Bitmap;

public class ImageBlur {
	static {
		System.loadLibrary("libImageBlur");
	}

	/**
	 * Native blur methods
	 */
	public native static void blurBitMap(Bitmap bitmap, int r);

	public native static void blurIntArray(int[] buffer, int w, int h, int r);
}
