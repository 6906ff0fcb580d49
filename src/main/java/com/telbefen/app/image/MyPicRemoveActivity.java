/*
 * Builds a full-screen pager with a bar laid over its top, working on its own copy of the picture
 * list. Deleting removes the current item. Then notifyDataSetChanged, together with
 * getItemPosition returning POSITION_NONE, makes the pager rebuild its pages so the removed
 * picture disappears; removing the last one closes the screen. finish is overridden so every way
 * out returns the current list. SelPhotoFragment reaches this activity through the static mContent
 * set in onCreate.
 */
package com.telbefen.app.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows the pictures picked for a post ("selectedList", starting at "position"), one per page
 * and zoomable; a tap shows or hides the bar whose 删除 removes the picture shown. Leaving
 * returns the pictures left as "selectedList".
 */
public class MyPicRemoveActivity extends FragmentActivity {

	/**
	 * Set from the screen width in onCreate and used as the decode limit in loadBitmap.
	 */
	public static int DISPLAY_WIDTH;
	/**
	 * Shared static; loadBitmap calls update on it when it is set, so zoom matches the new
	 * picture.
	 */
	public static PhotoViewAttacher mAttacher;

	private ArrayList<ImageInfo> imageList;
	private ViewPager mViewPager;
	private PicAdapter mAdapter;
	private View menuBar;
	private TextView indexTv;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DISPLAY_WIDTH = getResources().getDisplayMetrics().widthPixels;
		SelPhotoFragment.mContent = this;

		Bundle extras = getIntent().getExtras();
		List<ImageInfo> list = extras == null ? null : (List<ImageInfo>) extras.getSerializable("selectedList");
		// Copied, so removals do not change the list held in the intent.
		imageList = list == null ? new ArrayList<ImageInfo>() : new ArrayList<ImageInfo>(list);
		int position = extras == null ? 0 : extras.getInt("position", 0);

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		mViewPager = new ViewPager(this);
		// The fragment pager adapter attaches its pages to the pager's container id, so the pager
		// needs one.
		mViewPager.setId(View.generateViewId());
		root.addView(mViewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(buildMenuBar(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		setContentView(root);

		mAdapter = new PicAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndex();
			}
		});
		// Positions outside the list leave the pager on the first page.
		if (position >= 0 && position < imageList.size()) {
			mViewPager.setCurrentItem(position);
		}
		// Called directly because no page change fires when starting on the first page.
		updateIndex();
	}

	private View buildMenuBar() {
		LinearLayout bar = new LinearLayout(this);
		bar.setBackgroundColor(0x99000000);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		indexTv = new TextView(this);
		indexTv.setTextColor(Color.WHITE);
		indexTv.setGravity(Gravity.CENTER);
		Button delete = new Button(this);
		delete.setText("删除");
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeCurrent();
			}
		});
		bar.addView(back);
		bar.addView(indexTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		bar.addView(delete);
		// Kept so setMenu can show and hide it.
		menuBar = bar;
		return bar;
	}

	private void updateIndex() {
		// One-based for display: the third of five pictures shows "3/5". An empty list shows
		// nothing.
		indexTv.setText(imageList.isEmpty() ? "" : (mViewPager.getCurrentItem() + 1) + "/" + imageList.size());
	}

	private void removeCurrent() {
		if (imageList.isEmpty()) {
			return;
		}
		// The list is changed first; notifyDataSetChanged below then tells the pager.
		imageList.remove(mViewPager.getCurrentItem());
		if (imageList.isEmpty()) {
			// Nothing left to show, so the screen closes and returns an empty list through finish.
			finish();
			return;
		}
		mAdapter.notifyDataSetChanged();
		updateIndex();
	}

	/** Shows or hides the bar. */
	public void setMenu() {
		menuBar.setVisibility(menuBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/** The picture file, scaled down to the screen width and turned upright. */
	public void loadBitmap(ImageInfo imageInfo, ImageView imageView) {
		Bitmap bitmap = decode(imageInfo, DISPLAY_WIDTH);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			if (mAttacher != null) {
				mAttacher.update();
			}
		}
	}

	static Bitmap decode(ImageInfo imageInfo, int maxWidth) {
		if (imageInfo == null || imageInfo.getData() == null) {
			return null;
		}
		// Reads only the size first. It then decodes with the largest power-of-two sample size
		// that keeps the width at or above maxWidth. E.g. 4000 px wide with maxWidth 1080: 4000/2
		// ≥ 1080 gives 2, and 4000/4 < 1080 stops there, so the result is 2000 px. A maxWidth of 0
		// or less keeps full size, and an unreadable file returns null.
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageInfo.getData(), bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (maxWidth > 0 && bounds.outWidth / (options.inSampleSize * 2) >= maxWidth) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(imageInfo.getData(), options);
		// The media store orientation is in degrees. The bitmap is redrawn rotated so it shows
		// upright; 90 swaps width and height.
		if (bitmap != null && imageInfo.getOrientation() != 0) {
			Matrix m = new Matrix();
			m.postRotate(imageInfo.getOrientation());
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		}
		return bitmap;
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		Bundle b = new Bundle();
		// The activity's own list, after any removals.
		b.putSerializable("selectedList", imageList);
		data.putExtras(b);
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key goes through the overridden finish and is consumed.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class PicAdapter extends FragmentStatePagerAdapter {
		PicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return SelPhotoFragment.newInstance(imageList.get(position));
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
			// so after a removal each page shows imageList's new item at its index.
			return PagerAdapter.POSITION_NONE;
		}
	}
}
