/*
 * Shows one ImageView per ImageInfoModel as a page of the given ViewPager and sets the pager's
 * height to the screen width times y/x. At construction it starts loading every image, and each
 * completed load posts IMG_LOADED to mHandler; once the count of completed loads reaches the list
 * size, auto-scrolling starts. Auto-scrolling is a loop: scrollRunnable advances the shared
 * position field (wrapping to 0 after the last page) and posts TO_SCROLL, whose handler moves the
 * pager and schedules the runnable again after PERIOD ms. A touch down stops the loop, touch up or
 * cancel restarts it, and swipes update position so the loop continues from the visible page.
 * Clicking a page opens UrlPicBrowser with the image list and that page's index.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telbefen.app.image.UrlPicBrowser;
import com.alletor.app.R;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * ViewPager 广告适配器
 */
public class AdvAdapter extends PagerAdapter {

	/* 滚动时间毫秒 */
	public final static int PERIOD = 3000;

	/* 滚动 */
	public final static int TO_SCROLL = 101;

	/**
	 * Posted once per image whose preload reports completion; counted into progress.
	 */
	public final static int IMG_LOADED = 102;

	/**
	 * Used to create the page views and to start UrlPicBrowser.
	 */
	private Context mContext;

	/**
	 * Pager driven by this adapter; the constructor changes its layout height and initListener
	 * replaces its page-change and touch listeners.
	 */
	private ViewPager advVP;

	/**
	 * The list is stored as given; pages, preloads and the browse list all index into it.
	 */
	private ArrayList<ImageInfoModel> imgList;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * One view per list entry, created once in initData and reused each time its page is
	 * instantiated; getCount returns this array's length.
	 */
	private ImageView[] mImageViews;

	/**
	 * Count of completed preload callbacks. Auto-scroll starts only when it equals imgList.size(),
	 * e.g. three images need three completions.
	 */
	private int progress = 0;
	/* 当前页位置 */
	private int position;

	/* 是否自动滚动 */
	private boolean isAuto;

	/**
	 * Default width-to-height ratio: with 8:5, a 1080 px wide screen gives a pager height of
	 * 1080*5/8 = 675 px.
	 */
	private static final int scaleX = 8;

	private static final int scaleY = 5;

	/**
	 * Created without an explicit Looper, so it binds to the thread that constructs the adapter;
	 * scrollRunnable and both messages run there.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case TO_SCROLL:
				// position was already advanced or wrapped by scrollRunnable before this message
				// was sent.
				advVP.setCurrentItem(position, true);// 滚动图片
				// Schedules the next tick, which keeps the loop going until scrollControl(false)
				// clears isAuto.
				startAutoScroll();
				break;
			case IMG_LOADED:
				progress++;
				// Becomes true once, when the last image finishes; auto-scroll is skipped if the
				// pager holds focus at that moment.
				if (progress == imgList.size()) {
					if (!advVP.isFocused()) {
						startAutoScroll();
					}
				}
				break;
			}
		}
	};

	/**
	 * 自动滚动
	 */
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			// Checked because the runnable can still run after scrollControl(false) cleared the
			// flag; it then does nothing and the loop ends.
			if (isAuto) {
				// Wraps around: with 3 images position goes 0, 1, 2, 0.
				if (position < imgList.size() - 1) {
					position++;
				} else {
					position = 0;
				}
				// The actual scroll and rescheduling happen in the handler's TO_SCROLL case.
				mHandler.sendEmptyMessage(AdvAdapter.TO_SCROLL);
			}
		}
	};

	public AdvAdapter(Context mContext, ViewPager advVP, ArrayList<ImageInfoModel> imgList, int x, int y) {
		this.mContext = mContext;
		this.advVP = advVP;
		this.imgList = imgList;
		ViewGroup.LayoutParams params = advVP.getLayoutParams();
		// Integer arithmetic multiplies before dividing, so the fraction is truncated only once.
		params.height = ScreenUtil.getScreenWidth(mContext) * y / x;
		// initData must run before the pager asks for getCount, because getCount reads the array
		// it builds.
		initData();
		initListener();
	}

	/**
	 * Uses the 8:5 default ratio.
	 */
	public AdvAdapter(Context mContext, ViewPager advVP, ArrayList<ImageInfoModel> imgList) {
		this(mContext, advVP, imgList, scaleX, scaleY);
	}

	/**
	 * Returns the internal array itself, not a copy.
	 */
	public ImageView[] getImageViews() {
		return mImageViews;
	}

	private void initListener() {
		advVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int selPosition) {
				// Keeps position in step with manual swipes so the next automatic step continues
				// from the page the user left.
				position = selPosition;
			}
		});
		advVP.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false below lets the pager still handle the touch, so swiping works
				// while auto-scroll is paused.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					scrollControl(false);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					scrollControl(true);// 开始滚动
				}
				return false;
			}
		});
	}

	/**
	 * 控制滚动
	 * 
	 * @param on_off
	 */
	public synchronized void scrollControl(boolean on_off) {
		// With fewer than two images there is nothing to scroll, so both starting and stopping are
		// ignored.
		if (imgList.size() >= 2) {
			if (on_off) {
				// Resumes only after every preload has completed; before that, IMG_LOADED starts
				// the loop instead.
				if (progress == imgList.size())
					startAutoScroll();
			} else {
				isAuto = false;
				// Removes a pending tick, so no TO_SCROLL is sent after the user touches the
				// pager.
				mHandler.removeCallbacks(scrollRunnable);
			}
		}
	}

	/**
	 * 初始化
	 */
	private void initData() {
		mImageViews = new ImageView[imgList.size()];
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(mContext);
			mImageViews[i] = imageView;

			// Placeholder color shown until the image is displayed.
			imageView.setImageResource(R.color.v3_main_bg);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		for (int i = 0; i < imgList.size(); i++) {
			// Only onLoadingComplete sends IMG_LOADED, so progress grows by one for each load that
			// reports completion.
			final String imgUri = "http://media.example/get.php?id=" + imgList.get(i).pic_url;
			imageLoader.loadImage(imgUri, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					mHandler.sendEmptyMessage(IMG_LOADED);
				}

			});
		}
	}

	/**
	 * 开始滚动
	 */
	private synchronized void startAutoScroll() {
		if (imgList.size() >= 2) {
			isAuto = true;
			// Removing before posting leaves at most one pending tick, even when the method is
			// called repeatedly.
			mHandler.removeCallbacks(scrollRunnable);
			mHandler.postDelayed(scrollRunnable, AdvAdapter.PERIOD);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {

		// Fixed at construction by the array length; later changes to imgList do not change the
		// page count.
		return this.mImageViews.length;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.
	 * View, java.lang.Object)
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its ImageView, as returned by instantiateItem.
		return view == object;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.View,
	 * int, java.lang.Object)
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mImageViews[position]);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.
	 * View, int)
	 */
	@Override
	public Object instantiateItem(View container, final int position) {
		// The URL is built the same way as in initData: the fixed prefix plus the entry's pic_url.
		final String imgUri = "http://media.example/get.php?id=" + imgList.get(position).pic_url;

		imageLoader.displayImage(imgUri, mImageViews[position]);

		((ViewPager) container).addView(mImageViews[position], 0);

		// The listener is replaced on each instantiation; it captures the page index as position.
		mImageViews[position].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, UrlPicBrowser.class);
				Bundle bundle = new Bundle();
				// A trailing entry with an empty pic_url is dropped from a copy before browsing;
				// the adapter's imgList keeps every page.
				ArrayList<ImageInfoModel> browseList = new ArrayList<ImageInfoModel>(imgList);
				if(StringUtil.empty(browseList.get(browseList.size() - 1).pic_url)){
					browseList.remove(browseList.size() - 1);
				}
				bundle.putSerializable("ImageInfoModelList", browseList);
				// The browser receives the page index; since only the last entry can be dropped,
				// indexes of earlier entries are unchanged.
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		// This view is the object compared in isViewFromObject and removed in destroyItem.
		return mImageViews[position];
	}

}
