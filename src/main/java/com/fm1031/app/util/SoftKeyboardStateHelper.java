/*
 * Detects the soft keyboard opening and closing. It listens to every global layout of the
 * activity's decor view and compares the root height with the bottom of the visible window frame.
 * A gap above 15% of the root height counts as an open keyboard. The open flag makes listeners
 * hear only transitions, not every layout. The keyboard height is stored in KV so callers can size
 * panels before the keyboard opens again.
 */
package com.fm1031.app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * 软键盘弹出/收起的监听: 按窗口可见区域与根视图高度之差判断, 键盘高度记在 KV 里供下次使用
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface SoftKeyboardStateListener {
		/**
		 * @param keyboardHeightInPx 键盘高度
		 * @param heightChanged      与上次记下的高度不同
		 */
		void onSoftKeyboardOpened(int keyboardHeightInPx, boolean heightChanged);

		void onSoftKeyboardClosed();
	}

	private static final String KEY_KEYBOARD_HEIGHT = "soft_keyboard_height";
	/** 高度差超过屏幕高度的这个比例才算键盘 */
	private static final float KEYBOARD_MIN_RATIO = 0.15f;

	/**
	 * Listeners are called in the order they were added, on every open and close transition.
	 */
	private final List<SoftKeyboardStateListener> listeners = new LinkedList<SoftKeyboardStateListener>();
	private final View activityRootView;
	private boolean isSoftKeyboardOpened;

	public SoftKeyboardStateHelper(Activity activity) {
		activityRootView = activity.getWindow().getDecorView();
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		activityRootView.getWindowVisibleDisplayFrame(r);
		int rootHeight = activityRootView.getRootView().getHeight();
		int heightDiff = rootHeight - r.bottom;
		// Example: rootHeight 1920 and frame bottom 1100 give a diff of 820, above the 288
		// threshold (15%), so the keyboard counts as open. rootHeight > 0 skips layouts that
		// happen before the view has a size.
		if (!isSoftKeyboardOpened && rootHeight > 0 && heightDiff > rootHeight * KEYBOARD_MIN_RATIO) {
			isSoftKeyboardOpened = true;
			int lastHeight = getLastKeyboardHeight();
			// Compared with the stored height; the first open after install compares against 0, so
			// it reports changed and saves the height.
			boolean changed = lastHeight != heightDiff;
			if (changed) {
				KV.put(KEY_KEYBOARD_HEIGHT, heightDiff);
				KV.commit();
			}
			for (SoftKeyboardStateListener listener : listeners) {
				listener.onSoftKeyboardOpened(heightDiff, changed);
			}
		} else if (isSoftKeyboardOpened && heightDiff <= rootHeight * KEYBOARD_MIN_RATIO) {
			isSoftKeyboardOpened = false;
			for (SoftKeyboardStateListener listener : listeners) {
				listener.onSoftKeyboardClosed();
			}
		}
	}

	/**
	 * 上次记下的键盘高度, 没有时为 0
	 */
	public int getLastKeyboardHeight() {
		return KV.getInt(KEY_KEYBOARD_HEIGHT, 0);
	}

	public void addStateListener(SoftKeyboardStateListener listener) {
		listeners.add(listener);
	}
}
