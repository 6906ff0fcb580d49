/*
 * Runs one blocking HTTP exchange and wraps the outcome in an IMHttpResult. Without a save path
 * the request is a POST. writeBody writes its body, a URL-encoded form here that subclasses such
 * as the multipart upload replace, and Gson parses the UTF-8 answer into mType. With a save path
 * it is a plain GET whose body is streamed into that file. Every error result carries
 * getUploadData(), so a subclass can attach what it sent; requestAsync runs request() on the pool
 * and hands the result to the UI thread.
 */
package com.obrinex.lib_eco_im.http;

import com.obrinex.lib_eco_im.util.LocalThreadManager;
import com.obrinex.lib_eco_im.util.Log;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One HTTP request of the chat API: a form POST whose JSON answer is parsed into the given type,
 * or (with a save path) a GET whose body is written to a file.
 */
public class IMHttpRequest {

    /**
     * Milliseconds: up to 15 s to connect and up to 30 s for each wait on the response.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * One Gson instance is shared by every request, including those running at the same time on
     * the pool; Gson is thread-safe for fromJson.
     */
    private static final Gson sGson = new Gson();

    protected final String mUrl;
    private final Map<String, String> mParams;
    private final Type mType;
    /**
     * Null selects the POST-and-parse path in request(), and non-null selects the download path;
     * each constructor fills only the fields its path reads.
     */
    private final String mSavePath;

    /**
     * Params may contain null values; writeBody leaves those pairs out rather than sending an
     * empty value.
     */
    IMHttpRequest(String url, Map<String, String> params, Type type) {
        mUrl = url;
        mParams = params;
        mType = type;
        mSavePath = null;
    }

    /**
     * Download form: with no params and no type, request() never calls writeBody or Gson for it.
     */
    IMHttpRequest(String url, String savePath) {
        mUrl = url;
        mParams = null;
        mType = null;
        mSavePath = savePath;
    }

    /**
     * 同步请求, 须在子线程中执行
     */
    public IMHttpResult request() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // A download keeps HttpURLConnection's default method, GET; setDoOutput must come
            // before writeBody asks for the output stream.
            if (mSavePath == null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                writeBody(conn);
            }

            // Reading the status also finishes sending the request; any status but 200, even
            // another 2xx, becomes ERR_HTTP_STATUS.
            int httpCode = conn.getResponseCode();
            if (httpCode != HttpURLConnection.HTTP_OK) {
                Log.w("IMHttpRequest, " + mUrl + " answered " + httpCode);
                return IMHttpResult.newErrorResult(mUrl, getUploadData(), IMHttpResult.ERR_HTTP_STATUS);
            }

            InputStream in = conn.getInputStream();
            try {
                if (mSavePath != null) {
                    // The target file is created or truncated here and closed even when copy
                    // throws; an IOException while copying reaches the outer catch as
                    // ERR_REQUEST_FAIL.
                    OutputStream out = new FileOutputStream(mSavePath);
                    try {
                        copy(in, out);
                    } finally {
                        out.close();
                    }
                    return IMHttpResult.newDownloaded(mUrl, httpCode);
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(in, body);
                // The answer is decoded as UTF-8 whatever charset the response declares.
                String text = body.toString("UTF-8");
                Object parsed;
                try {
                    // Gson reports malformed JSON or a shape that does not match mType as a
                    // RuntimeException; the raw text is logged so the bad answer can be seen.
                    parsed = sGson.fromJson(text, mType);
                } catch (RuntimeException e) {
                    Log.e("IMHttpRequest, parse answer of " + mUrl + " fail: " + text, e);
                    return IMHttpResult.newErrorResult(mUrl, getUploadData(), IMHttpResult.ERR_PARSE);
                }
                // fromJson returns null for an empty body, and that case is reported as ERR_PARSE
                // as well.
                if (parsed == null) {
                    return IMHttpResult.newErrorResult(mUrl, getUploadData(), IMHttpResult.ERR_PARSE);
                }
                // The HTTP side succeeded here, but newParsed can still mark the result
                // ERR_SERVER_STATE from the envelope.
                return IMHttpResult.newParsed(mUrl, httpCode, text, parsed, getUploadData());
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e("IMHttpRequest, request " + mUrl + " fail", e);
            return IMHttpResult.newErrorResult(mUrl, getUploadData(), IMHttpResult.ERR_REQUEST_FAIL);
        } finally {
            // Runs on every path, including the early returns above, so each connection is
            // released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 异步请求: runs in the pool, the callback (may be null) on the UI thread
     */
    public void requestAsync(final IMHttpCallback callback) {
        // request() blocks, so it runs on the pool; the result is final so the UI-thread runnable
        // can capture it, and a null callback simply drops it.
        LocalThreadManager.runInThreadPool(new Runnable() {
            @Override
            public void run() {
                final IMHttpResult result = request();
                if (callback != null) {
                    LocalThreadManager.runInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRequestComplete(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * The form body; uploads send multipart instead.
     */
    protected void writeBody(HttpURLConnection conn) throws IOException {
        // Builds "k1=v1&k2=v2" with both sides URL-encoded, adding '&' only between pairs actually
        // written; for example {"q":"a b","x":null} gives "q=a+b".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : mParams.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        // Headers must be set before getOutputStream, which commits the request headers.
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        try {
            out.write(sb.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * A plain request has nothing to attach, so its results carry null; IMUploadRequest returns
     * its file.
     */
    protected Object getUploadData() {
        return null;
    }

    /**
     * Copies in 8 KB chunks until read reports end of stream with -1; it closes neither stream, so
     * callers close both.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
