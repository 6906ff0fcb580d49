package com.obrinex.lib_eco_im.core.exception;

/**
 * Base type of the protocol errors; SocketHandler closes the session on one without rethrowing it.
 */
public class IMException extends Exception {
    public IMException() {
    }

    public IMException(String message) {
        super(message);
    }

    public IMException(String message, Throwable cause) {
        super(message, cause);
    }

    public IMException(Throwable cause) {
        super(cause);
    }
}
