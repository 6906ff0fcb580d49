/*
 * Immutable event that wraps the payment answer as an untyped Object, so subscribers must check
 * and cast it themselves.
 */
package com.fm1031.app.event;

/**
 * Posted with WeChat Pay's answer when a payment returns to the app.
 */
public class WxPayResultEvent {
    private final Object responseData;

    public WxPayResultEvent(Object responseData) {
        this.responseData = responseData;
    }

    public Object getResponseData() {
        return responseData;
    }
}
