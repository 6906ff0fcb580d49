/*
 * Pages through the device pictures from the "selectedList" extra in a full-screen black
 * ViewPager, one PhotoFragment per picture. The pager opens at the "position" extra when that
 * index is in range. The list is copied into imageList, which backs both the page count and each
 * page. Both loaders decode through MyPicRemoveActivity.decode, one at a fixed small width and one
 * at the screen width.
 */
package com.telbefen.app.image;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.fm1031.app.model.ImageInfo;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pages through pictures on the device ("selectedList", starting at "position"), each zoomable:
 * a small copy shows at once and the full picture once its page is shown.
 */
public class MyDevicePicBrowser extends FragmentActivity {

	/**
	 * Static and shared; loadBitmap calls update() after swapping in the full bitmap so zooming
	 * fits the new image.
	 */
	public static PhotoViewAttacher mAttacher;

	/**
	 * Target width in pixels of the quick preview decode.
	 */
	private static final int SMALL_WIDTH = 200;

	private ArrayList<ImageInfo> imageList;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Missing extras or a missing list give an empty pager rather than a crash.
		List<ImageInfo> list = extras == null ? null : (List<ImageInfo>) extras.getSerializable("selectedList");
		imageList = list == null ? new ArrayList<ImageInfo>() : new ArrayList<ImageInfo>(list);

		ViewPager pager = new ViewPager(this);
		// FragmentStatePagerAdapter needs the pager to have an id, and a pager built in code has
		// none until given one.
		pager.setId(View.generateViewId());
		pager.setBackgroundColor(Color.BLACK);
		setContentView(pager);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return PhotoFragment.newInstance(imageList.get(position));
			}

			@Override
			public int getCount() {
				return imageList.size();
			}
		});
		int position = extras == null ? 0 : extras.getInt("position", 0);
		// An out-of-range position leaves the pager on the first page.
		if (position >= 0 && position < imageList.size()) {
			pager.setCurrentItem(position);
		}
	}

	public void loadBitmap(ImageInfo imageInfo, ImageView imageView) {
		// Decodes to the screen width; if decoding returns null, the view keeps whatever it
		// showed, such as the small preview.
		Bitmap bitmap = MyPicRemoveActivity.decode(imageInfo, getResources().getDisplayMetrics().widthPixels);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			if (mAttacher != null) {
				mAttacher.update();
			}
		}
	}

	public void loadSmallBitmap(ImageInfo imageInfo, ImageView imageView) {
		Bitmap bitmap = MyPicRemoveActivity.decode(imageInfo, SMALL_WIDTH);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
