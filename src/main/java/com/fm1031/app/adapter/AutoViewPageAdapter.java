/*
 * Pages a list of ImageInfoModel through a ViewPager, one FIT_XY ImageView per entry, all built
 * once at construction. Each page's image is loaded only when the pager instantiates it, using
 * display options and a loading listener taken from the image factories. A click on a page is
 * forwarded with its index to the listener registered through setItemClick.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.alletor.app.R;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.util.image.ImageAnimateDisplayFactory;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * 广告适配器
 */
public class AutoViewPageAdapter extends PagerAdapter {
	/**
	 * Page count is read from this list live, while the view array keeps the size it had at
	 * construction.
	 */
	private ArrayList<ImageInfoModel> imageList;

	private Context context;

	private ImageView[] mImageViews;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Options and listener come from the factories with fixed selector arguments.
	 */
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(2);
	
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
	
	/**
	 * Called directly on click, so setItemClick must be called before any page can be tapped.
	 */
	private OnViewpageItemClickListener onViewpageItemClickListener;

	public AutoViewPageAdapter(Context context, ArrayList<ImageInfoModel> imageList) {
		this.imageList = imageList;
		this.context = context;
		initItemView();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mImageViews[position]);
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		// The URL is the fixed prefix followed by the entry's pic_url.
		final String imgUri = "http://media.example/get.php?id=" + imageList.get(position).pic_url;

		imageLoader.displayImage(imgUri, mImageViews[position], options, animateFirstListener);

		((ViewPager) container).addView(mImageViews[position], 0);
		// Copy of the index that is captured by the click listener for this page.
		final int curImagePosition = position;

		mImageViews[position].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onViewpageItemClickListener.onClick(view, curImagePosition);
			}
		});
		return mImageViews[position];
	}

	/**
	 * 
	 * 描述：初始化item布局
	 */
	private void initItemView() {
		// One view per entry, reused every time its page is instantiated again.
		mImageViews = new ImageView[imageList.size()];
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(context);
			mImageViews[i] = imageView;

			imageView.setImageResource(R.color.v3_main_bg);
			// FIT_XY stretches the image to the full page size without keeping its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}

	/**
	 * 
	 * 描述：点击事件
	 */
	public void setItemClick(OnViewpageItemClickListener listener) {
		this.onViewpageItemClickListener = listener;
	}

	/**
	 * 
	 * 描述：item点击事件接口
	 */
	public interface OnViewpageItemClickListener {
		public void onClick(View view, int position);
	}

}
