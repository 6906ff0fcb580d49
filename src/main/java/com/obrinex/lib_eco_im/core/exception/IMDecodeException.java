/*
 * Exception type for decoding failures; each constructor passes its arguments to the matching
 * IMException constructor.
 */
package com.obrinex.lib_eco_im.core.exception;

public class IMDecodeException extends IMException{
    public IMDecodeException() {
    }

    public IMDecodeException(String message) {
        super(message);
    }

    public IMDecodeException(String message, Throwable cause) {
        super(message, cause);
    }

    public IMDecodeException(Throwable cause) {
        super(cause);
    }
}
