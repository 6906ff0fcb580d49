/*
 * Shows a four-page swipe guide before the road condition screen. The first three pages are
 * stretched images and the last is an inflated layout with a checkbox and a button. All page views
 * are built once in setImgsId and reused by the pager adapter. Pressing the button saves
 * "nodialog" when the box is ticked, closes this guide and opens RoadConditionActivity.
 */
package com.fm1031.app.activity.rout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;

import java.util.ArrayList;

/**
 * 路况引导
 */
public class RoutGuide extends MyActivity {

	public static final String TAG = RoutGuide.class.getSimpleName();

	private ViewPager mViewPager;
	private int[] imgs = new int[] { R.drawable.guide_rout_0, R.drawable.guide_rout_1,
			R.drawable.guide_rout_2, R.drawable.guide_rout_3 };

	private boolean[] positionValue = new boolean[4];

	/**
	 * Prebuilt page views shared with the adapter, whose getCount reads this list's size.
	 */
	ArrayList<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navrout_guide);
	}

	@Override
	public void initUi() {
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
	}

	@Override
	public void initData() {
		super.initData();
		RoutGuideAdapter mAdapter = new RoutGuideAdapter();
		// The adapter is attached while views is still empty. setImgsId then fills it and calls
		// notifyDataSetChanged, so the pager picks up all four pages.
		mViewPager.setAdapter(mAdapter);
		mAdapter.setImgsId(imgs);
		mViewPager.setCurrentItem(0);
	}

	@Override
	public void initListener() {
	}

	class RoutGuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object) {
		}

		/**
		 * Each page view is created only once, so this just attaches it and returns the view
		 * itself, which lets isViewFromObject compare by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Appends one view per image, so it is meant to run once per adapter. A second call would
		 * add the pages again.
		 */
		public void setImgsId(final int[] imgs) {
			int i;
			for (i = 0; i < positionValue.length; i++) {
				positionValue[i] = false;
			}
			for (i = 0; i < imgs.length; i++) {
				views.add(setView(i));
			}
			notifyDataSetChanged();
		}

		private View setView(final int i) {
			View view;
			// Every index except the last becomes a stretched ImageView. The last index uses the
			// entry layout in place of its image.
			if (i != imgs.length - 1) {
				ImageView imageView = new ImageView(RoutGuide.this);
				view = imageView;
				imageView.setImageResource(imgs[i]);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				final ViewPagerHolder holder = new ViewPagerHolder();
				view = RoutGuide.this.getLayoutInflater().inflate(R.layout.rout_guide_inlet_item, null);
				holder.mCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
				holder.mButton = (Button) view.findViewById(R.id.button);
				holder.mButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ticking the box stores nodialog=true and commits it at once. Leaving it
						// unticked writes nothing, so an earlier true stays.
						if (holder.mCheckBox.isChecked()) {
							BaseApp.mApp.kv.put("nodialog", true);
							BaseApp.mApp.kv.commit();
						}
						BaseApp.exitActivity(RoutGuide.TAG);
						Intent intent = new Intent(RoutGuide.this, RoadConditionActivity.class);
						startActivity(intent);
					}
				});
			}
			return view;
		}

		class ViewPagerHolder {
			CheckBox mCheckBox;
			Button mButton;
		}
	}
}
