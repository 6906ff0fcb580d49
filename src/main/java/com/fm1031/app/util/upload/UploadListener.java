/*
 * One-method callback that Info.callback invokes through the main-thread handler with each
 * upload's UploadResponse.
 */
package com.fm1031.app.util.upload;

/**
 * Told on the main thread when an upload has finished, well or not.
 */
public interface UploadListener {
    void onUploadComplete(UploadResponse response);
}
