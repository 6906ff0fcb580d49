/*
 * Keeps the status code, body bytes and headers together, as read by RequestQueue.
 */
package com.zm.telbefen.http;

import java.util.Map;

/**
 * One HTTP answer as it came off the wire: status code, body bytes and headers.
 */
public class NetworkResponse {
    public final int statusCode;
    /**
     * As RequestQueue builds it, this is an empty array rather than null when there is no stream
     * to read.
     */
    public final byte[] data;
    /** Header names are matched without regard to case. */
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
