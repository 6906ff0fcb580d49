/*
 * Single callback that receives a request's DataHull so its errors can be reported.
 */
package com.fm1031.app.util.request.ErrorHandler;

import com.fm1031.app.util.request.DataHull;

public interface ErrorHandlerImpl {
    void handleError(DataHull datahull);
}
