package com.obrinex.lib_eco_im.http;

/**
 * Result of an asynchronous request, called on the UI thread.
 */
public interface IMHttpCallback {

    void onRequestComplete(IMHttpResult result);
}
