/*
 * Posts a parameter map and turns the JSON answer into T with Gson, wrapping the outcome in a
 * DataHull. Subclasses can veto the parameters before sending (verifyParams, 601) and grade a
 * parsed answer (verifyResult); network, HTTP and parse failures become 602, 603 and 606 through
 * statusOf, which the image request shares. request() wraps requestAsync with a latch so a worker
 * thread can wait for the answer.
 */
package com.fm1031.app.util.request;

import com.fm1031.app.util.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.NetworkResponse;
import com.zm.telbefen.http.ParseError;
import com.zm.telbefen.http.Request;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.http.toolbox.HttpHeaderParser;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * A POST whose JSON answer Gson turns into T. The outcome arrives as a DataHull: through the
 * callback on the main thread (requestAsync), or returned by request(), which blocks and so must
 * not run on the main thread.
 */
class VolleyJsonRequest<T> implements RequestImpl {

    private final String mUrl;
    private final TypeToken<T> mTypeToken;
    /**
     * Not final so a subclass can replace the parameters through setParams before the request is
     * sent.
     */
    private Map<String, String> mParams;

    VolleyJsonRequest(String url, Map<String, String> params, TypeToken<T> typeToken) {
        mUrl = url;
        mParams = params;
        mTypeToken = typeToken;
    }

    protected Map<String, String> getParams() {
        return mParams;
    }

    protected void setParams(Map<String, String> params) {
        mParams = params;
    }

    /**
     * False stops the request before it is sent (status 601).
     */
    protected boolean verifyParams(Map<String, String> params) {
        return true;
    }

    /**
     * The status for an answer that parsed; every parsed answer counts as success here.
     */
    protected int verifyResult(T result) {
        return DataHull.SUCCESS;
    }

    @Override
    public DataHull request() {
        // The callback stores its DataHull here and releases the latch; the waiting thread must
        // not be the one callbacks arrive on.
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
            Thread.currentThread().interrupt();
            return new DataHull(DataHull.NETWORK_ERROR, null);
        }
        return out[0];
    }

    @Override
    public void requestAsync(final RequestCallback callback) {
        if (!verifyParams(mParams)) {
            Log.e(TAG, "params invalid, url: " + mUrl);
            // Reported at once on the caller's thread, without touching the queue.
            callback.onRequestComplete(new DataHull(DataHull.PARAMS_INVALID, null));
            return;
        }
        JsonRequest<T> request = new JsonRequest<T>(mUrl, mParams, mTypeToken, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                // An empty body or the text null parses to null and is graded 606 without calling
                // verifyResult; otherwise the parsed object is passed on whatever status
                // verifyResult gives.
                int status = response == null ? DataHull.PARSE_ERROR : verifyResult(response);
                callback.onRequestComplete(new DataHull(status, response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onRequestComplete(new DataHull(statusOf(error), null));
            }
        });
        // Answers are never cached, so every call reaches the server.
        request.setShouldCache(false);
        request.setTag(TAG);
        AHttp.getRequestQueue().add(request);
    }

    static int statusOf(VolleyError error) {
        // ParseError is checked first; a network response present means the server answered with
        // an error (603), none means it was not reached (602).
        if (error instanceof ParseError) {
            return DataHull.PARSE_ERROR;
        }
        return error.networkResponse != null ? DataHull.SERVER_ERROR : DataHull.NETWORK_ERROR;
    }

    /**
     * The Volley request: POSTs the params and parses the body with Gson.
     */
    private static class JsonRequest<T> extends Request<T> {
        private final Map<String, String> params;
        private final TypeToken<T> typeToken;
        private final Response.Listener<T> listener;

        JsonRequest(String url, Map<String, String> params, TypeToken<T> typeToken,
                    Response.Listener<T> listener, Response.ErrorListener errorListener) {
            super(Request.Method.POST, url, errorListener);
            this.params = params;
            this.typeToken = typeToken;
            this.listener = listener;
        }

        @Override
        protected Map<String, String> getParams() {
            return params;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // Decoded with the charset named in the response headers.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                // A new Gson for each answer; any exception while decoding or parsing becomes a
                // ParseError and so reaches the error listener as 606.
                T parsed = new Gson().fromJson(json, typeToken.getType());
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            listener.onResponse(response);
        }
    }
}
