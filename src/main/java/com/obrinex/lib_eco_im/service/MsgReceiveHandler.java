/*
 * Delivers every inbound message pushed by the server to all registered remote receivers. Messages
 * that expect a reply are acknowledged with result 0 before the broadcast, and each receiver gets
 * the message wrapped in its own IMMsgShell.
 */
package com.obrinex.lib_eco_im.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.obrinex.lib_eco_im.IMsgReceiver;
import com.obrinex.lib_eco_im.core.MsgReceiver;
import com.obrinex.lib_eco_im.core.SocketManager;
import com.obrinex.lib_eco_im.core.protocol.IMsgNeedRsp;
import com.obrinex.lib_eco_im.core.protocol.IoType;
import com.obrinex.lib_eco_im.core.protocol.MsgBase;
import com.obrinex.lib_eco_im.core.protocol.MsgBaseRsp;
import com.obrinex.lib_eco_im.model.IMMsgShell;
import com.obrinex.lib_eco_im.util.Log;

class MsgReceiveHandler implements MsgReceiver {
    private SocketManager mSocketManager;
    private RemoteCallbackList<IMsgReceiver> mMsgReceivers = new RemoteCallbackList<>();

    MsgReceiveHandler(SocketManager socketManager) {
        this.mSocketManager = socketManager;
    }

    public boolean register(IMsgReceiver callback) {
        return mMsgReceivers.register(callback);
    }

    public boolean unregister(IMsgReceiver callback) {
        return mMsgReceivers.unregister(callback);
    }

    @Override
    public void onReceive(MsgBase msg) {
        // The lock keeps broadcasts one at a time, because RemoteCallbackList does not allow
        // nested beginBroadcast calls.
        synchronized (this) {
            if (msg instanceof IMsgNeedRsp) {
                MsgBaseRsp rsp = ((IMsgNeedRsp) msg).createResponse((byte) 0);
                mSocketManager.sendMsg(rsp);
            }

            int size = mMsgReceivers.beginBroadcast();
            for (int i = size; i > 0; i--) {
                // A receiver that throws is logged and skipped, and the remaining receivers still
                // get the message.
                try {
                    IMsgReceiver receiver = mMsgReceivers.getBroadcastItem(i - 1);
                    receiver.onReceive(new IMMsgShell(msg));
                } catch (RemoteException e) {
                    Log.e("callback to client fail", e);
                }
            }
            mMsgReceivers.finishBroadcast();
        }
    }

    @Override
    public boolean filter(byte cmd, int seq, IoType type) {
        // Messages are selected by direction only. cmd and seq are ignored, so every received
        // message passes.
        if (type == IoType.RECEIVED) {
            return true;
        }

        return false;
    }
}
