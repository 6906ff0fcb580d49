package com.telbefen.app.im.view;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Set over links after them, it takes their underline away and keeps their colour.
 */
public class NoUnderlineSpan extends CharacterStyle implements UpdateAppearance {

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
	}
}
