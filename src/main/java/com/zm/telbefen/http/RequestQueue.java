/*
 * add records the request and hands it to a fixed pool of worker threads. On a worker, perform
 * opens the connection, sends the request, and maps a non-2xx status or any exception to an error.
 * It then posts the outcome to the main thread. There the request is removed from the set of
 * current requests and checked again for cancellation before the result or error is delivered.
 * cancelAll works only through the cancel flag and never interrupts a connection in progress.
 */
package com.zm.telbefen.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests over HttpURLConnection on a small pool of worker threads and delivers each
 * outcome on the main thread. A cancelled request delivers nothing.
 */
public class RequestQueue {

    /**
     * The same limit applies separately to connecting and to reading.
     */
    private static final int TIMEOUT_MS = 15000;

    private final ExecutorService mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * This holds the requests that have been added but not yet finished, and only cancelAll reads
     * it. It is guarded by its own lock because callers, worker threads and the main thread all
     * touch it.
     */
    private final Set<Request<?>> mCurrent = new HashSet<Request<?>>();

    public RequestQueue(int threads) {
        // A fixed pool queues any extra requests without limit until a thread is free.
        mExecutor = Executors.newFixedThreadPool(threads);
    }

    public <T> Request<T> add(final Request<T> request) {
        synchronized (mCurrent) {
            // The request is recorded before it is submitted, so cancelAll can reach it even
            // before it starts.
            mCurrent.add(request);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
        return request;
    }

    /** Cancels every queued or running request whose tag equals this one. */
    public void cancelAll(Object tag) {
        synchronized (mCurrent) {
            for (Request<?> request : mCurrent) {
                // The tag must not be null; requests that have no tag never match.
                if (tag.equals(request.getTag())) {
                    // This only sets the flag: a running connection carries on, and its result is
                    // dropped on the main thread.
                    request.cancel();
                }
            }
        }
    }

    private <T> void perform(final Request<T> request) {
        // A request cancelled before it starts never touches the network.
        if (request.isCanceled()) {
            finish(request);
            return;
        }
        Response<T> response;
        try {
            NetworkResponse networkResponse = execute(request);
            // Any status outside 200–299 becomes an error carrying the raw response; for example,
            // a 404 with a body reaches deliverError.
            if (networkResponse.statusCode < 200 || networkResponse.statusCode > 299) {
                response = Response.error(new VolleyError(networkResponse));
            } else {
                response = request.parseNetworkResponse(networkResponse);
            }
        } catch (VolleyError e) {
            response = Response.error(e);
        } catch (Exception e) {
            response = Response.error(new VolleyError(e));
        }
        final Response<T> outcome = response;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The request is removed first, and only then is cancellation checked. A cancel
                // that arrives while the request is on the network still stops delivery.
                finish(request);
                if (request.isCanceled()) {
                    return;
                }
                // The outcome decides whether the result goes to deliverResponse or the error goes
                // to deliverError.
                if (outcome.isSuccess()) {
                    request.deliverResponse(outcome.result);
                } else {
                    request.deliverError(outcome.error);
                }
            }
        });
    }

    private void finish(Request<?> request) {
        synchronized (mCurrent) {
            mCurrent.remove(request);
        }
    }

    private static NetworkResponse execute(Request<?> request) throws IOException, AuthFailureError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            // getHeaders must not return null, because its result is iterated here directly.
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.getMethod() == Request.Method.POST) {
                connection.setRequestMethod("POST");
                byte[] body = request.getBody();
                // A POST with no params is sent with no body and no Content-Type.
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }
            int statusCode = connection.getResponseCode();
            // A status of 400 or more is read from the error stream, which can be null; in that
            // case the body becomes an empty array.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = in == null ? new byte[0] : readAll(in);
            // The map ignores case, so looking up "content-type" finds a "Content-Type" header.
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection puts the status line under a null key, and this check skips
                // it.
                if (field.getKey() != null) {
                    headers.put(field.getKey(), join(field.getValue()));
                }
            }
            return new NetworkResponse(statusCode, data, headers);
        } finally {
            // The connection is released in every case, including when an exception is thrown.
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The body is copied in 4 KB chunks until read returns -1.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Repeated values of one header are joined with ", "; for example, ["a", "b"] becomes "a, b".
     */
    private static String join(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(value);
        }
        return sb.toString();
    }
}
