/*
 * Wraps a PopupWindow holding a plain list of the given strings, anchored to the view passed in.
 * List clicks are forwarded as positions to whatever listener is set at the time of the tap. The
 * popup stays open until dismiss is called or the user touches outside it.
 */
package com.fm1031.app.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * The menu that drops down from the right end of a screen's navigation bar: one row per item;
 * a tap reports the row's position to the OnPopupItemClickListener (which dismisses the menu).
 */
public class RightNavPopupMenu {

	private final View anchor;
	private final PopupWindow popup;
	private OnPopupItemClickListener listener;

	public RightNavPopupMenu(Activity activity, View anchor, String[] items) {
		this.anchor = anchor;
		float dp = activity.getResources().getDisplayMetrics().density;

		ListView list = new ListView(activity);
		// Rows use the platform's one-line layout, so a reported position is an index into items.
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(4 * dp);
		bg.setStroke(1, Color.parseColor("#dddddd"));
		list.setBackground(bg);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no listener set, a tap does nothing and the menu stays open.
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});

		// The popup is 140 dp wide and as tall as its rows. The true flag makes it focusable, so
		// it takes key input; for example, the back key closes it.
		popup = new PopupWindow(list, (int) (140 * dp), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable must be set for outside touches and the back key to dismiss the
		// popup. Transparent keeps the list's own rounded frame visible.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
	}

	public void setOnPopupItemClickListener(OnPopupItemClickListener listener) {
		this.listener = listener;
	}

	/** Below the anchor, at its right edge. */
	public void show() {
		// Gravity.RIGHT lines up the popup's right edge with the anchor's right edge, with no
		// extra offset.
		popup.showAsDropDown(anchor, 0, 0, Gravity.RIGHT);
	}

	public void dismiss() {
		popup.dismiss();
	}

	public interface OnPopupItemClickListener {
		void onItemClick(int position);
	}
}
