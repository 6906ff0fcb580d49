/*
 * The one call to make at application start; it only passes the context on to EmotionHandler.init.
 */
package com.telbefen.app.im.base;

import android.content.Context;

import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionHandler;

/**
 * Start of the app's chat views: builds the emotion code table once, when the application
 * starts, so that every emotion text and editor shows its codes as pictures.
 */
public class IMEntrance {

	public static void init(Context context) {
		EmotionHandler.init(context);
	}
}
