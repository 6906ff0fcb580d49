// Stand-in for AMap's AMapException: error code 0 means no error.
package com.amap.api.maps;

public class AMapException extends Exception {

    private final int mErrorCode;

    public AMapException() {
        this(0, null);
    }

    public AMapException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
