/*
 * Supplies Universal Image Loader listeners that animate images as they appear. The only type
 * fades a freshly loaded image in over 500 ms the first time its URI completes loading. One shared
 * listener records displayed URIs in a synchronized static list. Later loads of the same URI, even
 * into other views, therefore appear without a fade.
 */
package com.fm1031.app.util.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Loading listeners for ImageLoader.displayImage that animate the display.
 */
public class ImageAnimateDisplayFactory {

    /** Fades an image in (500 ms) the first time its URL is shown in this process. */
    public static final int TYPE_FADE_IN_FIRST = 1;

    private static final ImageLoadingListener fadeInFirst = new AnimateFirstDisplayListener();

    /**
     * The listener of the type; null for an unknown type (no animation).
     */
    public static ImageLoadingListener getInstance(int type) {
        if (type == TYPE_FADE_IN_FIRST) {
            return fadeInFirst;
        }
        return null;
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Entries are never removed, so the record of faded URIs lasts as long as the process.
         */
        private static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Skips failed loads (null bitmap) and targets that are not ImageViews, which
            // FadeInBitmapDisplayer.animate cannot fade.
            if (loadedImage != null && view instanceof ImageView) {
                if (!displayedImages.contains(imageUri)) {
                    FadeInBitmapDisplayer.animate((ImageView) view, 500);
                    // Recorded after the first fade so the next completion for this URI shows at
                    // once.
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
