/*
 * Holds a parsed request outcome as either a result or an error, built only through the two static
 * factories. The nested listener interfaces are the callbacks that a request hands that outcome
 * to.
 */
package com.zm.telbefen.http;

import java.util.Map;

/**
 * The parsed outcome of a request: either a result or an error.
 */
public class Response<T> {

    /** Receives the parsed result on the main thread. */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /** Receives the failure on the main thread. */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public final T result;
    public final VolleyError error;

    private Response(T result, VolleyError error) {
        this.result = result;
        this.error = error;
    }

    /**
     * A successful result. The cache headers are not kept: the queue keeps no cache.
     */
    public static <T> Response<T> success(T result, Map<String, String> cacheHeaders) {
        return new Response<T>(result, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(null, error);
    }

    public boolean isSuccess() {
        // Success depends on the error alone, so success(null, ...) still counts as a success.
        return error == null;
    }
}
