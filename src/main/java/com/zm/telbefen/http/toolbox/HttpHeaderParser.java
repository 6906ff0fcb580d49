/*
 * Derives the body's charset and the cache headers from a response's header map; the request
 * classes use both when decoding answers.
 */
package com.zm.telbefen.http.toolbox;

import com.zm.telbefen.http.NetworkResponse;

import java.util.Map;

/**
 * Reads what a response's headers say about its body and caching.
 */
public class HttpHeaderParser {

    /**
     * The charset named in Content-Type, or UTF-8 when none is named (the servers answer JSON).
     */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                // For example, "text/html; Charset = \"gbk\"" gives the piece "Charset = \"gbk\"".
                // That piece is split at its first '=' into a name, matched without regard to
                // case, and the value gbk once the quotes are stripped.
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    return pair[1].trim().replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }

    /**
     * The headers a cache would read. The queue keeps no cache, so they are passed on as they are.
     */
    public static Map<String, String> parseCacheHeaders(NetworkResponse response) {
        return response.headers;
    }
}
