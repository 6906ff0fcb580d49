/*
 * Shows an image from a Uri in an ImageView through the Universal Image Loader singleton, using
 * one display options object that is built on first use and shared by every call. A null Uri is
 * passed on as a null string, which the options map to the default placeholder drawable. When a
 * callback is given, the loader's listener events are reduced to a single success flag plus the
 * URI string.
 */
package com.obrinex.lib_eco_im.ui.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.obrinex.lib_eco_im.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class IMImageDisplayUtils {

    private static DisplayImageOptions sDisplayOptions;

    /**
     * Without a callback, no listener is attached and the caller gets no signal about the outcome.
     */
    public static void displayImage(ImageView imgView, Uri imgUri, final ImageLoadCompleteCallback callback) {
        String uri = null;
        if (imgUri != null) {
            uri = imgUri.toString();
        }
        if (callback == null) {
            ImageLoader.getInstance().displayImage(uri, imgView, getOptions());
        }
        else {
            // Failure and cancellation both report false and only completion reports true; the
            // start event is ignored, so only these three events reach the callback.
            ImageLoader.getInstance().displayImage(uri, imgView, getOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    callback.onImageLoadComplete(false, imageUri);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    callback.onImageLoadComplete(false, imageUri);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    callback.onImageLoadComplete(true, imageUri);
                }
            });
        }
    }

    /**
     * Synchronized so that two threads making the first call cannot each build an options object.
     * The same placeholder covers loading, empty URI and failure. RGB_565 uses 2 bytes per pixel
     * instead of 4, and loading starts after a 50 ms delay.
     */
    private static synchronized DisplayImageOptions getOptions() {
        if (sDisplayOptions == null) {
            sDisplayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.im_img_default)
                    .showImageForEmptyUri(R.drawable.im_img_default)
                    .showImageOnFail(R.drawable.im_img_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .delayBeforeLoading(50)
                    .build();
        }
        return sDisplayOptions;
    }


    /**
     * isSuccess is false for both failure and cancellation; imgUrl is the URI string as the loader
     * reported it.
     */
    public interface ImageLoadCompleteCallback {
        void onImageLoadComplete(boolean isSuccess, String imgUrl);
    }
}
