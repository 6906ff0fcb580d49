/*
 * Outcome of a send: onResult with the server response, or onFail with one of these codes;
 * RemoteService posts both to the UI thread, except after a RemoteException.
 */
package com.obrinex.lib_eco_im.client.callback;

import com.obrinex.lib_eco_im.core.protocol.MsgBaseRsp;

public interface IMSendMessageCallback {

    int ERR_FAILED = 101;
    int ERR_SOCKET_NOT_CONNECTED = 102;
    int ERR_TIMEOUT = 103;
    int ERR_REMOTE_SERVICE_FAIL = 104;  //无法连接远程服务状态
    int ERR_ROOM_NOT_ENTERED = 105; //还没有加入房间

    void onResult(MsgBaseRsp rsp);

    void onFail(int errorCode);

}
