/*
 * Sends a form map and turns the JSON answer into an object of the type captured by the token, so
 * generic types such as lists keep their element type. In parseNetworkResponse, any decoding or
 * JSON error becomes a ParseError. A success goes to the listener through deliverResponse.
 */
package com.zm.telbefen.http.my;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.http.AuthFailureError;
import com.zm.telbefen.http.NetworkResponse;
import com.zm.telbefen.http.ParseError;
import com.zm.telbefen.http.Request;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * Sends the params as a form and parses the JSON answer with Gson into the type of the token.
 */
public class GsonRequest<T> extends Request<T> {
    /**
     * Each request has its own Gson, and it is used only by parseNetworkResponse.
     */
    private final Gson mGson = new Gson();
    private final TypeToken<T> mTypeToken;
    private final Response.Listener<T> mListener;
    private final Map<String, String> mParams;

    public GsonRequest(int method, String url, TypeToken<T> typeToken, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, Map<String, String> params) {
        super(method, url, errorListener);
        mTypeToken = typeToken;
        mListener = listener;
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The catch takes any exception, not only a bad charset, so malformed JSON also ends
            // as a ParseError. An empty body makes fromJson return null, which still counts as a
            // success.
            T result = mGson.fromJson(json, mTypeToken.getType());
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
