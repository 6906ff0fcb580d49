/*
 * Wraps the parse failure as the cause, so it reaches the error listener.
 */
package com.zm.telbefen.http;

/**
 * The server answered but the body could not be turned into the expected type.
 */
public class ParseError extends VolleyError {
    public ParseError(Throwable cause) {
        super(cause);
    }
}
