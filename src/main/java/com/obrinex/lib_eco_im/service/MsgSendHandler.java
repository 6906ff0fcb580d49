/*
 * Tracks sends that wait for a response and matches each response to its callback by sequence
 * number. sendMsg registers the callback and posts a 10-second CallbackWrapper timeout. Whichever
 * comes first of a matching response, the timeout or clean() answers the callback and removes it
 * from both maps. mCallbackList (seq to callback) and mWrapperMap (callback to timeout task) are
 * changed only under this object's lock.
 */
package com.obrinex.lib_eco_im.service;

import android.os.Handler;
import android.os.RemoteException;
import android.util.SparseArray;

import com.obrinex.lib_eco_im.IMsgSendCallback;
import com.obrinex.lib_eco_im.core.MsgReceiver;
import com.obrinex.lib_eco_im.core.SocketManager;
import com.obrinex.lib_eco_im.core.protocol.IoType;
import com.obrinex.lib_eco_im.core.protocol.MsgBase;
import com.obrinex.lib_eco_im.model.IMMsgShell;
import com.obrinex.lib_eco_im.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class MsgSendHandler implements MsgReceiver {
    private static final long TIMEOUT = TimeUnit.SECONDS.toMillis(10);

    private Handler mHandler;
    private SparseArray<IMsgSendCallback> mCallbackList;
    private HashMap<IMsgSendCallback, CallbackWrapper> mWrapperMap;
    private SocketManager mSocketManager;

    MsgSendHandler(Handler handler, SocketManager mSocketManager) {
        this.mHandler = handler;
        this.mSocketManager = mSocketManager;
        mCallbackList = new SparseArray<>();
        mWrapperMap = new HashMap<>();
    }

    /**
     * A callback is recorded only when connected, and before the message goes out so a quick
     * response can find it. A null callback sends the message without tracking. When not connected
     * nothing is sent and the callback fails at once with 102.
     */
    synchronized void sendMsg(MsgBase msg, IMsgSendCallback callback) {
        if (mSocketManager.isConnected()) {
            if (callback != null) {
                CallbackWrapper wrapper = new CallbackWrapper(callback, msg.seq);
                mCallbackList.put(msg.seq, callback);
                mWrapperMap.put(callback, wrapper);
                mHandler.postDelayed(wrapper, TIMEOUT);
            }
            mSocketManager.sendMsg(msg);
        } else {
            if (callback != null) {
                try {
                    callback.onFail(102);
                } catch (RemoteException e) {
                    Log.e("callback to client fail", e);
                }
            }
        }
    }

    /**
     * Cancels each pending timeout and fails each waiting callback with 101, then empties both
     * maps. IMService calls this during teardown.
     */
    synchronized void clean() {
        Iterator<Map.Entry<IMsgSendCallback, CallbackWrapper>> iterator
                = mWrapperMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<IMsgSendCallback, CallbackWrapper> entry = iterator.next();
            mHandler.removeCallbacks(entry.getValue());
            try {
                entry.getKey().onFail(101);
            } catch (RemoteException e) {
                Log.e("callback to client fail", e);
            }
        }
        mWrapperMap.clear();
        mCallbackList.clear();
    }

    @Override
    public void onReceive(MsgBase msg) {
        synchronized (this) {
            // A seq with no entry, such as one that has already timed out, is ignored.
            IMsgSendCallback callback = mCallbackList.get(msg.seq);
            if (callback != null) {
                mCallbackList.remove(msg.seq);

                CallbackWrapper wrapper = mWrapperMap.get(callback);
                // Cancelling the timeout keeps onFail from following onResult.
                mHandler.removeCallbacks(wrapper);

                mWrapperMap.remove(callback);

                try {
                    callback.onResult(new IMMsgShell(msg));
                } catch (RemoteException e) {
                    Log.e("callback to client fail", e);
                }
            }
        }
    }

    @Override
    public boolean filter(byte cmd, int seq, IoType type) {
        // login responses are handled by ConnectCallbackHandler
        if (type == IoType.RESPONSE && cmd != 2) {
            return true;
        }
        return false;
    }

    /**
     * Timeout task for one send. Under the lock it fails the callback with 103 and removes both
     * entries, so a late response finds nothing in onReceive.
     */
    private class CallbackWrapper implements Runnable {
        IMsgSendCallback callback;
        int seq;
        public CallbackWrapper(IMsgSendCallback callback, int seq) {
            this.callback = callback;
            this.seq = seq;
        }

        @Override
        public void run() {
            synchronized (MsgSendHandler.this) {
                try {
                    callback.onFail(103);
                } catch (RemoteException e) {
                    Log.e("callback to client fail", e);
                }
                mCallbackList.remove(seq);
                mWrapperMap.remove(callback);
            }
        }
    }
}
