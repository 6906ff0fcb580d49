/*
 * Builds its whole content in code: a vertical, centered box with a translucent black rounded
 * background holding a 40dp spinner and a white text line below it. The text view is the only part
 * kept in a field, so the setLoadText overloads can change the message while the dialog shows.
 */
package com.fm1031.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal "loading" dialog: a spinner over a line of text (加载中... until setLoadText).
 */
public class LoadingDialog extends Dialog {

	private final TextView loadText;

	public LoadingDialog(Context context) {
		super(context);
		// Must come before setContentView, because a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float dp = context.getResources().getDisplayMetrics().density;

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		int pad = (int) (16 * dp);
		// 32dp of side padding and 16dp above and below.
		box.setPadding(pad * 2, pad, pad * 2, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xcc000000);
		bg.setCornerRadius(8 * dp);
		box.setBackground(bg);

		ProgressBar progress = new ProgressBar(context);
		box.addView(progress, new LinearLayout.LayoutParams((int) (40 * dp), (int) (40 * dp)));

		loadText = new TextView(context);
		loadText.setTextColor(Color.WHITE);
		loadText.setText("加载中...");
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = (int) (8 * dp);
		box.addView(loadText, lp);

		setContentView(box);
		if (getWindow() != null) {
			// The window's own background is made transparent so only the rounded box is visible,
			// with no default frame around it.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	public void setLoadText(String text) {
		loadText.setText(text);
	}

	public void setLoadText(int resId) {
		loadText.setText(resId);
	}
}
