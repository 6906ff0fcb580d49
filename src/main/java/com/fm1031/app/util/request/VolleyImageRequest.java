/*
 * Fetches an image with a GET through the shared request queue and decodes it to a Bitmap, scaled
 * down by powers of two toward the given bounds. The bitmap or a failure status is wrapped in a
 * DataHull, given to a callback by requestAsync or returned by request(), which blocks on a latch
 * until the callback runs. A body that does not decode becomes a parse error.
 */
package com.fm1031.app.util.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.NetworkResponse;
import com.zm.telbefen.http.ParseError;
import com.zm.telbefen.http.Request;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.http.toolbox.HttpHeaderParser;

import java.util.concurrent.CountDownLatch;

/**
 * Downloads an image; the DataHull's parsed data is the Bitmap, decoded at a reduced size that
 * still covers the given width and height (0 = full size). A cache time marks the request as
 * cacheable (setShouldCache); whether and how long it is kept is the request queue's matter.
 */
class VolleyImageRequest implements RequestImpl {

    private final String mUrl;
    private final int mMaxWidth;
    private final int mMaxHeight;
    private final long mCacheTime;

    VolleyImageRequest(String url) {
        this(url, 0, 0);
    }

    VolleyImageRequest(String url, int maxWidth, int maxHeight) {
        this(url, maxWidth, maxHeight, 0);
    }

    /**
     * @param cacheTime milliseconds the image may be cached; 0 asks for no caching
     */
    VolleyImageRequest(String url, int maxWidth, int maxHeight, long cacheTime) {
        mUrl = url;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mCacheTime = cacheTime;
    }

    @Override
    public DataHull request() {
        // One-slot array and latch: the callback stores its DataHull and releases the waiting
        // thread, which must not be the thread the queue delivers callbacks on, or it would wait
        // forever.
        final DataHull[] out = new DataHull[1];
        final CountDownLatch latch = new CountDownLatch(1);
        requestAsync(new RequestCallback() {
            @Override
            public void onRequestComplete(DataHull dataHull) {
                out[0] = dataHull;
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the wait ends as a network error; the request
            // itself stays queued.
            Thread.currentThread().interrupt();
            return new DataHull(DataHull.NETWORK_ERROR, null);
        }
        return out[0];
    }

    @Override
    public void requestAsync(final RequestCallback callback) {
        ImageRequest request = new ImageRequest(mUrl, mMaxWidth, mMaxHeight, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                callback.onRequestComplete(new DataHull(DataHull.SUCCESS, response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // statusOf turns the failure into 606, 603 or 602.
                callback.onRequestComplete(new DataHull(VolleyJsonRequest.statusOf(error), null));
            }
        });
        // Any positive cache time only switches caching on; its length is not passed on.
        request.setShouldCache(mCacheTime > 0);
        request.setTag(TAG);
        AHttp.getRequestQueue().add(request);
    }

    private static class ImageRequest extends Request<Bitmap> {
        private final int maxWidth;
        private final int maxHeight;
        private final Response.Listener<Bitmap> listener;

        ImageRequest(String url, int maxWidth, int maxHeight, Response.Listener<Bitmap> listener,
                     Response.ErrorListener errorListener) {
            super(Request.Method.GET, url, errorListener);
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.listener = listener;
        }

        @Override
        protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
            // A null decode, from bytes that are not an image, is reported as a ParseError, which
            // statusOf maps to 606.
            Bitmap bitmap = decode(response.data, maxWidth, maxHeight);
            if (bitmap == null) {
                return Response.error(new ParseError(new IllegalArgumentException("not an image: " + getUrl())));
            }
            return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(Bitmap response) {
            listener.onResponse(response);
        }
    }

    /**
     * Decodes the bytes at the smallest power-of-two reduction that still covers maxWidth x
     * maxHeight (0 = no reduction on that side).
     */
    static Bitmap decode(byte[] data, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        // Example: a 1000x800 image with bounds 200x200: 1000/2=500 and 1000/4=250 are at least
        // 200, so sample becomes 4; 1000/8=125 and 800/8=100 are below, so the loop stops and the
        // bitmap is about 250x200.
        while ((maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth)
                || (maxHeight > 0 && options.outHeight / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        // The first pass read only the size; this pass decodes the pixels at the chosen sample.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
