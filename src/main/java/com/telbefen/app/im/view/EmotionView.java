/*
 * A thin subclass of the library's grid that adds only setEditText; the grid itself does the
 * inserting and deleting.
 */
package com.telbefen.app.im.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionEditText;
import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionGrid;

/**
 * The emotion panel under the app's input fields: the chat library's emotion grid, writing into
 * the editor given to setEditText (a tap inserts the emotion, the delete cell deletes).
 */
public class EmotionView extends EmotionGrid {

	public EmotionView(Context context) {
		super(context);
	}

	public EmotionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEditText(Activity activity, EmotionEditText editText) {
		// Passes the editor to setEmotionEditText; the grid writes into it.
		setEmotionEditText(editText);
	}
}
