/*
 * A VolleyError with no message or cause, for params or headers that cannot be supplied.
 */
package com.zm.telbefen.http;

/**
 * Thrown by a request that cannot supply its params or headers.
 */
public class AuthFailureError extends VolleyError {
    public AuthFailureError() {
    }
}
