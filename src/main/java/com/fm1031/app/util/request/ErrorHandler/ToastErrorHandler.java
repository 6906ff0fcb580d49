/*
 * Maps a failed DataHull's status to a short message and shows it in an error toast on the
 * application context.
 */
package com.fm1031.app.util.request.ErrorHandler;

import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.widget.ToastFactory;

/**
 * Tells the user in a toast why a request failed, by its status; a success shows nothing.
 */
public class ToastErrorHandler implements ErrorHandlerImpl {

    @Override
    public void handleError(DataHull datahull) {
        if (datahull.isRequestSuccess()) {
            return;
        }
        // Example: 602 gives 网络连接失败，请检查网络(602); 605, having no case, gives 请求失败(605).
        String msg;
        switch (datahull.getStatus()) {
            case DataHull.NETWORK_ERROR:
                msg = "网络连接失败，请检查网络";
                break;
            case DataHull.SERVER_ERROR:
                msg = "服务器繁忙，请稍后重试";
                break;
            case DataHull.PARSE_ERROR:
                msg = "数据异常";
                break;
            default:
                msg = "请求失败";
                break;
        }
        toast(msg + "(" + datahull.getStatus() + ")");
    }

    /**
     * Protected so a subclass can show the message another way; BaseApp.mApp lets it toast without
     * an activity.
     */
    protected void toast(String msg) {
        ToastFactory.toast(BaseApp.mApp, msg, "error");
    }
}
