/*
 * Plain mutable record filled in by the upload code and read by listeners; its toString text is
 * what the upload code writes to the error log.
 */
package com.fm1031.app.util.upload;

/**
 * The outcome of one upload. error 0 means success and result holds what the server returned
 * (an ImageInfoModel for an image, the file key for audio). Error codes: 101 no or unreadable
 * file, 102 image could not be compressed, 201 no answer, 301 server state 310, 302 answer not
 * understood, 303 answer without data.
 */
public class UploadResponse {
    /** The local path that was uploaded. */
    public String source;
    /** HTTP status of the answer, 0 when there was none. */
    public int statusCode;
    public int error;
    public Object result;

    public boolean isSuccess() {
        // Success needs both a zero error and a non-null result, so a response with error 0 but no
        // result still counts as failed.
        return error == 0 && result != null;
    }

    public Object getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "UploadResponse{source='" + source + "', statusCode=" + statusCode + ", error=" + error
                + ", result=" + result + '}';
    }
}
