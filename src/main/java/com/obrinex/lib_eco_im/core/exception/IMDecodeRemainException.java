/*
 * Subtype of IMDecodeException, so a handler catching IMDecodeException also catches this; each
 * constructor only forwards its arguments.
 */
package com.obrinex.lib_eco_im.core.exception;

public class IMDecodeRemainException extends IMDecodeException {
    public IMDecodeRemainException() {
    }

    public IMDecodeRemainException(String message) {
        super(message);
    }

    public IMDecodeRemainException(String message, Throwable cause) {
        super(message, cause);
    }

    public IMDecodeRemainException(Throwable cause) {
        super(cause);
    }
}
