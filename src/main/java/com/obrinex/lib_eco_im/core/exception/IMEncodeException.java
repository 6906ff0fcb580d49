/*
 * Exception type for encoding failures; each constructor forwards its message and cause to the
 * matching IMException constructor.
 */
package com.obrinex.lib_eco_im.core.exception;

public class IMEncodeException extends IMException {
    public IMEncodeException() {
    }

    public IMEncodeException(String message) {
        super(message);
    }

    public IMEncodeException(String message, Throwable cause) {
        super(message, cause);
    }

    public IMEncodeException(Throwable cause) {
        super(cause);
    }
}
