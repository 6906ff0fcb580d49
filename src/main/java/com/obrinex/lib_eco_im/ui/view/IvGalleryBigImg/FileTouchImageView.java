package com.obrinex.lib_eco_im.ui.view.IvGalleryBigImg;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.obrinex.lib_eco_im.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * One gallery page: a TouchImageView loading its image (an http url, or a local path) with a
 * spinner while it loads.
 */
public class FileTouchImageView extends FrameLayout {

    /**
     * Shared by every page and built once, under the class lock in getOptions.
     */
    private static DisplayImageOptions sOptions;

    private TouchImageView mImageView;
    private ProgressBar mProgressBar;

    public FileTouchImageView(Context context) {
        super(context);
        mImageView = new TouchImageView(context);
        addView(mImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(context);
        addView(mProgressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public TouchImageView getImageView() {
        return mImageView;
    }

    public void setUri(String uri) {
        String imageUri = uri.contains("://") ? uri : "file://" + uri;
        // Shown again on every call, because an earlier load on this page may have hidden it.
        mProgressBar.setVisibility(VISIBLE);
        ImageLoader.getInstance().displayImage(imageUri, mImageView, getOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mProgressBar.setVisibility(GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                mProgressBar.setVisibility(GONE);
            }
        });
    }

    /**
     * Taps land on the image view, so its click is this page's click.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        mImageView.setOnClickListener(l);
    }

    private static synchronized DisplayImageOptions getOptions() {
        if (sOptions == null) {
            // Caches decoded images in memory and on disk, rotates by EXIF orientation, and shows
            // im_img_default when loading fails.
            sOptions = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.im_img_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }
        return sOptions;
    }
}
