/*
 * Reports failed requests by toasting the parsed JsonHolder message with its status, and falls
 * back to the parent toast when no message exists.
 */
package com.fm1031.app.util.request.ErrorHandler;

import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.UserHelper;
import com.fm1031.app.util.request.DataHull;

public class ToastJsonHolderErrorHandler extends ToastErrorHandler {

    @Override
    public void handleError(DataHull datahull) {
        // Successful requests trigger neither a toast nor auto-login.
        if (datahull.isRequestSuccess()) {
            return;
        }

        //如果是重复登陆则尝试自动登陆
        if (datahull.getStatus() == 604) {
            //尝试自动登陆
            UserHelper.getInstance().autoLogin(BaseApp.mApp);
        }

        //提示错误
        JsonHolder json = (JsonHolder) datahull.getParsedData();
        // The cast above assumes the parsed data is a JsonHolder; a 604 message is toasted only
        // when BaseApp.DEBUG is set.
        if (json != null && json.msg != null) {
            //重复登陆为debug状态下才提示错误
            if (BaseApp.DEBUG || datahull.getStatus() != 604) {
                toast(json.msg + "(" + datahull.getStatus() + ")");
            }
        } else {
            super.handleError(datahull);
        }
    }
}
