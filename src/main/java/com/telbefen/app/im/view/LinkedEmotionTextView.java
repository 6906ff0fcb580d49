/*
 * Pairs a text view with its own movement method. The method finds the link under the touch,
 * highlights or clicks it, and sets the view's mLinkHit flag. The view's onTouchEvent then returns
 * that flag instead of the usual result, so touches that miss a link pass to the parent.
 */
package com.telbefen.app.im.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionTextView;

/**
 * Emotion text whose links can be tapped while the rest of the text leaves the touch to its
 * parent (a list row stays clickable): with LocalLinkMovementMethod set, the view only takes
 * touches that land on a link.
 */
public class LinkedEmotionTextView extends EmotionTextView {

	/**
	 * Set by LocalLinkMovementMethod during the current touch event and cleared at the start of
	 * each one.
	 */
	private boolean mLinkHit;

	public LinkedEmotionTextView(Context context) {
		super(context);
	}

	public LinkedEmotionTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinkedEmotionTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Cleared before super runs, because the movement method sets it only on a hit; a hit from
		// an earlier event must not carry over.
		mLinkHit = false;
		boolean handled = super.onTouchEvent(event);
		// With any other movement method, the normal result is kept.
		if (getMovementMethod() instanceof LocalLinkMovementMethod) {
			return mLinkHit;
		}
		return handled;
	}

	/**
	 * Runs a link's onClick when the touch goes up on it and reports the touch as not handled
	 * everywhere else.
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {

		private static LocalLinkMovementMethod sInstance;

		/**
		 * One shared instance serves every view; it holds no per-view state, since the hit flag
		 * lives on the view.
		 */
		public static LocalLinkMovementMethod getInstance() {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			// Moves and other actions are reported as not handled, so a drag over the text goes to
			// the parent.
			if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
				return false;
			}
			// Turns touch coordinates into layout coordinates by removing padding and adding
			// scroll.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			if (layout == null) {
				return false;
			}
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			// getOffsetForHorizontal snaps to the line's end when the touch is past the text. The
			// right-edge check makes a touch to the right of a short line find no link.
			ClickableSpan[] links = x <= layout.getLineRight(line) ? buffer.getSpans(off, off, ClickableSpan.class)
					: new ClickableSpan[0];
			if (links.length == 0) {
				Selection.removeSelection(buffer);
				return false;
			}
			// Down only selects the link to highlight it; the click fires on up.
			if (action == MotionEvent.ACTION_UP) {
				links[0].onClick(widget);
			} else {
				Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
			}
			if (widget instanceof LinkedEmotionTextView) {
				((LinkedEmotionTextView) widget).mLinkHit = true;
			}
			return true;
		}
	}
}
