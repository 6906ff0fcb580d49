/*
 * Exception type for an unknown message type; its four constructors forward message and cause
 * unchanged to IMException.
 */
package com.obrinex.lib_eco_im.core.exception;

public class IMUnknownMsgTypeException extends IMException {
    public IMUnknownMsgTypeException() {
    }

    public IMUnknownMsgTypeException(String message) {
        super(message);
    }

    public IMUnknownMsgTypeException(String message, Throwable cause) {
        super(message, cause);
    }

    public IMUnknownMsgTypeException(Throwable cause) {
        super(cause);
    }
}
