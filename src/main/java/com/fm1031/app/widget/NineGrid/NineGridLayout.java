/*
 * A ViewGroup that lays out picture cells in rows. setAdapter adds, reuses or removes children to
 * match the adapter's count and lets the adapter fill each one; onMeasure sets every cell to one
 * third of the inner width minus gaps, or sizes a lone picture from its aspect ratio; onLayout
 * places each child by its index, column and row. Cells from earlier adapters are kept and
 * refilled, so a fresh cell is created only when the grid grows.
 */
package com.fm1031.app.widget.NineGrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Up to nine pictures in a grid: three columns of square cells, two columns for two or four
 * pictures, and one picture alone at two thirds of the width with its own height/width ratio
 * (LayoutParams.aspectHW; square when 0). The cells come from a NineGridAdapter.
 */
public class NineGridLayout extends ViewGroup {

	public static final int MAX_COUNT = 9;

	private final int mGap;
	private final int mDefaultCell;

	public NineGridLayout(Context context) {
		this(context, null);
	}

	public NineGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = context.getResources().getDisplayMetrics().density;
		mGap = (int) (4 * dp);
		mDefaultCell = (int) (80 * dp);
	}

	/** Shows the adapter's pictures, reusing the cells already made. */
	public void setAdapter(NineGridAdapter adapter) {
		// More than nine items are cut off; only the first nine positions are shown.
		int count = Math.min(adapter.getCount(), MAX_COUNT);
		if (getChildCount() > count) {
			// Extra cells are removed from the end, so the cells that stay keep their indexes.
			removeViews(count, getChildCount() - count);
		}
		for (int i = 0; i < count; i++) {
			View child;
			if (i < getChildCount()) {
				child = getChildAt(i);
				((LayoutParams) child.getLayoutParams()).aspectHW = 0;
			} else {
				// A new cell gets this layout's own LayoutParams, which carry aspectHW.
				child = adapter.initItemView(getContext());
				addView(child, generateDefaultLayoutParams());
			}
			child.setVisibility(VISIBLE);
			// The adapter is told how many are shown, so it can, for example, set aspectHW on a
			// single picture.
			adapter.displayItemView(child, i, count);
		}
		requestLayout();
	}

	/** Index of a cell, -1 when the view is not one. */
	public int getPositionByView(View view) {
		return indexOfChild(view);
	}

	private int columns(int count) {
		if (count == 1) {
			return 1;
		}
		// One column for a lone picture, two for two or four (a 2×2 block), three otherwise: five
		// pictures take 3 columns and 2 rows.
		return (count == 2 || count == 4) ? 2 : 3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int inner = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// The cell stays one third of the inner width even in two-column layouts, so cells are the
		// same size for every count; an inner width of 300 with a 12px gap gives (300 - 24) / 3 =
		// 92.
		int cell = widthMode == MeasureSpec.UNSPECIFIED ? mDefaultCell : Math.max(0, (inner - 2 * mGap) / 3);
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			// With no width limit the grid takes the width of three default cells and two gaps.
			inner = 3 * cell + 2 * mGap;
		}
		int contentHeight = 0;
		if (count == 1) {
			View child = getChildAt(0);
			int w = inner * 2 / 3;
			float aspect = ((LayoutParams) child.getLayoutParams()).aspectHW;
			// A lone picture is two thirds of the inner width wide and its height is width ×
			// aspectHW, capped at the inner width; with inner 300 the width is 200, an aspect of
			// 1.5 gives 300, and 2.0 would give 400, capped to 300.
			int h = aspect > 0 ? Math.min((int) (w * aspect), inner) : w;
			child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			contentHeight = h;
		} else if (count > 1) {
			int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
			for (int i = 0; i < count; i++) {
				getChildAt(i).measure(cellSpec, cellSpec);
			}
			// Rounded-up division gives the row count, so 5 pictures in 3 columns need 2 rows.
			int rows = (count + columns(count) - 1) / columns(count);
			contentHeight = rows * cell + (rows - 1) * mGap;
		}
		int width = widthMode == MeasureSpec.UNSPECIFIED ? inner + getPaddingLeft() + getPaddingRight()
				: MeasureSpec.getSize(widthMeasureSpec);
		// No children measure nothing, so the height is just the padding unless the parent's spec
		// forces more.
		setMeasuredDimension(width, resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int cols = columns(count);
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Position comes from the child's measured size and its index: with 3 columns, index 4
			// sits in column 1 of row 1.
			int left = getPaddingLeft() + (i % cols) * (w + mGap);
			int top = getPaddingTop() + (i / cols) * (h + mGap);
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Returning false for other params makes addView convert them through
		// generateLayoutParams(p), so every child ends up with aspectHW.
		return p instanceof LayoutParams;
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		/** Height / width of a picture shown alone; 0 shows it square. */
		public float aspectHW;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
			// Copying from another instance keeps the ratio when params are converted.
			if (source instanceof LayoutParams) {
				aspectHW = ((LayoutParams) source).aspectHW;
			}
		}
	}

	public interface NineGridAdapter {
		int getCount();

		Object getData(int position);

		View initItemView(Context context);

		/** Fills a cell; total is the number of pictures shown. */
		void displayItemView(View view, int position, int total);
	}
}
