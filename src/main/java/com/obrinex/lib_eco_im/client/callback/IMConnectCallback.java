/*
 * Result of a connect request: onSuccess, or onError with one of these codes; RemoteService itself
 * only passes ERR_REMOTE_SERVICE_FAIL.
 */
package com.obrinex.lib_eco_im.client.callback;

public interface IMConnectCallback {

    int ERR_USER_INVALID = 101;
    int ERR_CONNECT_FAIL = 103;
    int ERR_LOGIN_FAIL = 104;

    /**
     * 远程的service连接失败
     */
    int ERR_REMOTE_SERVICE_FAIL = 105;
    int ERR_NO_NETWORK = 106;
    int ERR_CONNECT_TIMEOUT = 107;




    void onSuccess();

    void onError(int errorCode);
}
