/*
 * A request holds its method, URL, tag and cancel flag, and builds its own headers and form body.
 * RequestQueue reads those on a worker thread and then calls parseNetworkResponse there. Back on
 * the main thread, the queue calls deliverResponse or deliverError, unless the request has been
 * cancelled.
 */
package com.zm.telbefen.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * One HTTP request handed to a {@link RequestQueue}. Subclasses turn the answer into T
 * (parseNetworkResponse, on a worker thread) and hand it to their listener (deliverResponse, on
 * the main thread).
 */
public abstract class Request<T> {

    /**
     * RequestQueue sends anything other than POST as a GET.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private static final String PARAMS_ENCODING = "UTF-8";

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;
    private Object mTag;
    /**
     * The flag is volatile because cancel usually runs on the main thread while a worker thread
     * reads it.
     */
    private volatile boolean mCanceled;

    public Request(int method, String url, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    /** The tag that {@link RequestQueue#cancelAll(Object)} matches with equals(). */
    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    /** Has no effect: the queue keeps no response cache, so every request goes to the server. */
    public void setShouldCache(boolean shouldCache) {
    }

    /** After this the request delivers nothing. */
    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /** Extra request headers. */
    public Map<String, String> getHeaders() throws AuthFailureError {
        // This returns an empty map, not null, because RequestQueue iterates over the result
        // without a null check.
        return Collections.emptyMap();
    }

    /** The form params of a POST; null sends no body. */
    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + PARAMS_ENCODING;
    }

    /** The POST body: getParams() form-encoded, or null when there are no params. */
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        // An empty map also gives no body, so no Content-Type header is sent.
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            // Pairs follow the map's iteration order. For example, {a=1, b=x y} becomes
            // "a=1&b=x+y", because URLEncoder encodes a space as '+'.
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), PARAMS_ENCODING)).append('=');
                // A null value gives "key=" with nothing after the '='.
                if (e.getValue() != null) {
                    sb.append(URLEncoder.encode(e.getValue(), PARAMS_ENCODING));
                }
            }
            return sb.toString().getBytes(PARAMS_ENCODING);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this exception is not expected to occur.
            throw new RuntimeException(e);
        }
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    /**
     * With no error listener, errors are dropped without notice.
     */
    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}
