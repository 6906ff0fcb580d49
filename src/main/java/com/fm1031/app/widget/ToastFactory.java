/*
 * Every overload funnels into toast(Context, String, String, boolean). That method builds a short
 * toast and, when an icon applies, replaces its view with a framed row of icon and text. The http
 * helpers only choose between the server message and a fallback resource before calling it.
 */
package com.fm1031.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The app's toasts. type is "success", "info", "error" or "failed" and picks the icon beside the
 * text; showIcon false shows the text alone.
 */
public class ToastFactory {

	public static void toast(Context context, String msg, String type) {
		// The overloads without showIcon always ask for the icon.
		toast(context, msg, type, true);
	}

	public static void toast(Context context, int resId, String type) {
		toast(context, context.getString(resId), type, true);
	}

	public static void toast(Context context, int resId, String type, boolean showIcon) {
		toast(context, context.getString(resId), type, showIcon);
	}

	public static void toast(Context context, String msg, String type, boolean showIcon) {
		// Using the application context keeps the toast from holding on to an activity. The
		// caller's context is used only if it returns no application context.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Toast toast = Toast.makeText(app, msg, Toast.LENGTH_SHORT);
		// If showIcon is false or the type is unknown or null, no icon is used and the platform's
		// default toast view is kept.
		int icon = showIcon ? iconOf(type) : 0;
		if (icon != 0) {
			LinearLayout box = new LinearLayout(app);
			// The custom view replaces the default one entirely, so it supplies its own platform
			// toast frame and white text.
			box.setBackgroundResource(android.R.drawable.toast_frame);
			TextView text = new TextView(app);
			text.setText(msg);
			text.setTextColor(0xffffffff);
			text.setGravity(Gravity.CENTER_VERTICAL);
			text.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
			text.setCompoundDrawablePadding((int) (8 * app.getResources().getDisplayMetrics().density));
			box.addView(text);
			toast.setView(box);
		}
		toast.show();
	}

	/** The server's msg when it has one, else the string resource. */
	public static void httpSuccessResponseToast(Context context, String msg, int defaultResId) {
		// Null and empty messages both fall back; for example, msg "" shows the text of
		// defaultResId.
		toast(context, TextUtils.isEmpty(msg) ? context.getString(defaultResId) : msg, "success");
	}

	/** The server's msg when it has one, else the string resource. */
	public static void httpFailedResponseToast(Context context, String msg, int defaultResId) {
		toast(context, TextUtils.isEmpty(msg) ? context.getString(defaultResId) : msg, "error");
	}

	private static int iconOf(String type) {
		if ("success".equals(type)) {
			return android.R.drawable.presence_online;
		} else if ("info".equals(type)) {
			return android.R.drawable.ic_dialog_info;
		} else if ("error".equals(type) || "failed".equals(type)) {
			return android.R.drawable.ic_dialog_alert;
		}
		// Matching is exact and case-sensitive. Because equals is called on the constant, a null
		// type falls through to here instead of failing.
		return 0;
	}
}
