/*
 * Callback through which an asynchronous request hands its finished DataHull back.
 */
package com.fm1031.app.util.request;

public interface RequestCallback {
    void onRequestComplete(DataHull dataHull);
}
