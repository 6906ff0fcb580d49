/*
 * Wraps the list handed in as it is; a null list counts as empty.
 */
package com.fm1031.widget.labeltag;

import android.view.View;

import java.util.List;

/**
 * Makes the tag views of a TagFlowLayout, one per item.
 */
public abstract class TagAdapter<T> {

	private final List<T> mTagDatas;

	public TagAdapter(List<T> datas) {
		mTagDatas = datas;
	}

	public int getCount() {
		return mTagDatas == null ? 0 : mTagDatas.size();
	}

	public T getItem(int position) {
		return mTagDatas.get(position);
	}

	/**
	 * Must return a view with no parent, because TagFlowLayout adds the view itself and sets its
	 * click listener.
	 */
	public abstract View getView(FlowLayout parent, int position, T t);
}
