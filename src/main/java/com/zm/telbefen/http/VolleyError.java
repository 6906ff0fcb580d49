/*
 * Wraps a request failure as a checked exception, with the server's error answer attached when
 * there is one.
 */
package com.zm.telbefen.http;

/**
 * A failed request. networkResponse is set when the server answered with an error status and is
 * null when no answer arrived (connection or I/O failure).
 */
public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        // The message names only the status, for example "HTTP 404". A null response throws
        // NullPointerException here.
        super("HTTP " + response.statusCode);
        networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
