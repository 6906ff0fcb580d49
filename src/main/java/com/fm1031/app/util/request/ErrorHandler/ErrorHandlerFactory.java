/*
 * Hands out error handlers, building a new instance on every call, so callers never share one.
 */
package com.fm1031.app.util.request.ErrorHandler;

public final class ErrorHandlerFactory {

    private ErrorHandlerFactory() {
    }

    /** 只提示错误信息 */
    public static ErrorHandlerImpl typeToast() {
        return new ToastErrorHandler();
    }

    /** 提示错误信息或者msg */
    public static ErrorHandlerImpl typeJsonHolder() {
        return new ToastJsonHolderErrorHandler();
    }
}
