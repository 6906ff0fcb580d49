/*
 * Carries one request's outcome, a status code and the parsed answer, from the request classes to
 * their callers and error handlers; it cannot change once made.
 */
package com.fm1031.app.util.request;

/**
 * The outcome of one request: a status code and what the response parsed to.
 * <ul>
 * <li>200: success</li>
 * <li>601: the parameters failed the request's check, nothing was sent</li>
 * <li>602: no answer (no network, timeout)</li>
 * <li>603: the server answered with an HTTP error</li>
 * <li>604: the server reports the login has run out (state 310)</li>
 * <li>605: the server reports a failure (state 300)</li>
 * <li>606: the answer could not be parsed</li>
 * <li>703: the answer carries no data where data is required</li>
 * </ul>
 */
public class DataHull {

    public static final int SUCCESS = 200;
    public static final int PARAMS_INVALID = 601;
    public static final int NETWORK_ERROR = 602;
    public static final int SERVER_ERROR = 603;
    /**
     * 604, 605 and 703 have no constants here, so ToastErrorHandler's general message covers them.
     */
    public static final int PARSE_ERROR = 606;

    private final int status;
    private final Object parsedData;

    public DataHull(int status, Object parsedData) {
        this.status = status;
        this.parsedData = parsedData;
    }

    /**
     * Only status 200 counts; every other code, listed or not, is a failure.
     */
    public boolean isRequestSuccess() {
        return status == SUCCESS;
    }

    public int getStatus() {
        return status;
    }

    /**
     * What the response parsed to (also on most failures, e.g. a JsonHolder with state 300), or
     * null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getParsedData() {
        // The caller picks T; a wrong choice throws ClassCastException where the result is
        // assigned, not here.
        return (T) parsedData;
    }

    @Override
    public String toString() {
        return "DataHull{status=" + status + ", parsedData=" + parsedData + '}';
    }
}
