/*
 * setAdapter replaces all children with freshly built tag views and wires each view's click to the
 * shared listener with that tag's index.
 */
package com.fm1031.widget.labeltag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * FlowLayout filled from a TagAdapter; a tap on a tag goes to the OnTagClickListener with the
 * tag's position.
 */
public class TagFlowLayout extends FlowLayout {

	private OnTagClickListener mOnTagClickListener;

	public TagFlowLayout(Context context) {
		super(context);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mOnTagClickListener = listener;
	}

	public <T> void setAdapter(TagAdapter<T> adapter) {
		// Earlier tags are removed, so each call rebuilds the whole set.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tag = adapter.getView(this, i, adapter.getItem(i));
			// Copied to a final local so each click listener keeps its own index.
			final int position = i;
			tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it may be set before or after
					// setAdapter.
					if (mOnTagClickListener != null) {
						mOnTagClickListener.onTagClick(v, position, TagFlowLayout.this);
					}
				}
			});
			addView(tag);
		}
	}

	public interface OnTagClickListener {
		boolean onTagClick(View view, int position, FlowLayout parent);
	}
}
