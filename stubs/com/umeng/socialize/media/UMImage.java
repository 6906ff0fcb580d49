// Stand-in for Umeng social's UMImage: a shared image (an address, a bitmap or a resource).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage implements UMediaObject {

    private final String mUrl;
    private final Bitmap mBitmap;
    private final int mResId;

    public UMImage(Context context, String url) {
        this(url, null, 0);
    }

    public UMImage(Context context, Bitmap bitmap) {
        this(null, bitmap, 0);
    }

    public UMImage(Context context, int resId) {
        this(null, null, resId);
    }

    private UMImage(String url, Bitmap bitmap, int resId) {
        mUrl = url;
        mBitmap = bitmap;
        mResId = resId;
    }
}
