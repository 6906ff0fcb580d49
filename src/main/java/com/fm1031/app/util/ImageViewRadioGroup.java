/*
 * Each added ImageView gets a wrapping click listener that repaints every item in the shared list.
 * The icon therefore reflects the last click, whatever order addSelector was called in.
 */
package com.fm1031.app.util;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组图标按钮, 同一时刻只有一个显示选中(亮色)图标; 点击时先切换图标再交给原来的点击监听
 */
public class ImageViewRadioGroup {

	private final List<Item> items = new ArrayList<Item>();

	private static class Item {
		ImageView view;
		int selectedRes;
		int normalRes;
	}

	/**
	 * @param selectedRes 选中时的图标
	 * @param normalRes   未选中时的图标
	 */
	public void addSelector(ImageView view, final View.OnClickListener listener, int selectedRes, int normalRes) {
		final Item item = new Item();
		item.view = view;
		item.selectedRes = selectedRes;
		item.normalRes = normalRes;
		items.add(item);
		// New items start unselected, and adding one does not change which item is selected.
		view.setImageResource(normalRes);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(item);
				// listener may be null; the icons still switch.
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	private void select(Item selected) {
		for (Item item : items) {
			// Items are compared by reference. clearSelected passes null, which matches no item,
			// so every item gets normalRes.
			item.view.setImageResource(item == selected ? item.selectedRes : item.normalRes);
		}
	}

	/**
	 * 全部显示为未选中
	 */
	public void clearSelected() {
		select(null);
	}
}
