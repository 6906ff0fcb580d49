/*
 * Request contract: request() returns a DataHull directly, while requestAsync() delivers one to a
 * RequestCallback.
 */
package com.fm1031.app.util.request;

public interface RequestImpl {

    String TAG = "Request";
    DataHull request();

    void requestAsync(RequestCallback callback);

}
