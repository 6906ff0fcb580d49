/*
 * Builds one TextView tab per adapter page when the pager is set. The selection is kept in step
 * with the pager through onPageSelected. Tab taps only move the pager, and the highlight follows
 * through that same callback. The tabs are not rebuilt when the adapter changes, so a new page
 * count needs another setViewPager call.
 */
package com.telbefen.app.view.vi;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable row of tabs, one per page of a ViewPager and named by its titles; the current tab
 * is selected and scrolled into view, and tapping a tab opens its page.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	/**
	 * This is the scroll view's only child, and child i is the tab for page i.
	 */
	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private final int mTextColor = Color.parseColor("#666666");
	private final int mSelectedColor = Color.parseColor("#49cbc9");

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		// A wrap-content width lets the row grow wider than the view, which is what makes it
		// scroll.
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * There is no same-pager check here, but the listener is removed before it is added again, so
	 * it is never registered twice.
	 */
	public void setViewPager(ViewPager view, int initialPosition) {
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		view.addOnPageChangeListener(this);
		buildTabs();
		// The tab is selected directly, so it is highlighted even when the pager was already at
		// initialPosition.
		view.setCurrentItem(initialPosition);
		select(initialPosition);
	}

	private void buildTabs() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			// When the adapter is null, count is 0 and this loop never runs.
			CharSequence title = adapter instanceof TitleProvider ? ((TitleProvider) adapter).getTitle(i)
					: adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, 0, pad, 0);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the pager is moved here; the highlight changes when the pager calls
					// onPageSelected.
					mViewPager.setCurrentItem(position);
				}
			});
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	private void select(int position) {
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			// The cast holds because buildTabs adds only TextViews.
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? mSelectedColor : mTextColor);
		}
		if (position >= 0 && position < mTabLayout.getChildCount()) {
			final View tab = mTabLayout.getChildAt(position);
			// The scroll is posted so that it runs after layout, when the tab's left edge and
			// width are known, for example straight after buildTabs.
			post(new Runnable() {
				@Override
				public void run() {
					// This centres the tab. For example, with a view width of 400, a tab at left
					// 500 and a tab width of 100, it scrolls to 500 - 150 = 350, so the tab shows
					// at 150–250. The scroll view clamps targets past either end.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		select(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
