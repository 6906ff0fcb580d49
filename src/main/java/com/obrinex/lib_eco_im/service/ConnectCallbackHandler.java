/*
 * Tracks one pending connect request and the connection state that remote clients see.
 * setConnectCallback arms a 12-second timeout. The login response (onReceive) or a failed connect
 * (onSocketStateChanged) then answers the callback with success or an error code. Socket state
 * changes are mapped to listener states and broadcast to every registered remote listener,
 * together with the previous state kept in mRemoteState. The synchronized methods and the timeout
 * runnable share one lock, so callback delivery and state broadcasts do not interleave.
 */
package com.obrinex.lib_eco_im.service;

import android.os.Handler;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.obrinex.lib_eco_im.IConnectCallback;
import com.obrinex.lib_eco_im.IConnectStateListener;
import com.obrinex.lib_eco_im.client.callback.IMConnectCallback;
import com.obrinex.lib_eco_im.client.callback.IMConnectStateListener;
import com.obrinex.lib_eco_im.constant.Protocol;
import com.obrinex.lib_eco_im.core.MsgReceiver;
import com.obrinex.lib_eco_im.core.SocketManager;
import com.obrinex.lib_eco_im.core.SocketStateListener;
import com.obrinex.lib_eco_im.core.protocol.IoType;
import com.obrinex.lib_eco_im.core.protocol.MsgBase;
import com.obrinex.lib_eco_im.core.protocol.user.MsgLoginRsp;
import com.obrinex.lib_eco_im.util.Log;
import com.obrinex.lib_eco_im.util.RemoteNetUtils;

import java.util.concurrent.TimeUnit;

class ConnectCallbackHandler implements MsgReceiver, SocketStateListener {
    /**
     * TimeoutRunnable waits 12 000 ms after setConnectCallback before it reports
     * ERR_CONNECT_TIMEOUT.
     */
    private static final long CONNECT_TIMEOUT = TimeUnit.SECONDS.toMillis(12);

    private Handler mHandler;
    private RemoteCallbackList<IConnectStateListener> mRemoteListeners;

    private IConnectCallback mConnectCallback;
    private TimeoutRunnable mTimeoutRunnable;
    /**
     * Set from the last login response and cleared by reset(). It decides whether a socket connect
     * maps to STATE_CONNECTED or to STATE_SOCKET_CONNECTED_NO_LOGIN.
     */
    private boolean mIsLogin;
    /**
     * Last state broadcast to listeners. It is passed as the old state in the next broadcast and
     * replayed to each newly registered listener.
     */
    private int mRemoteState = IMConnectStateListener.STATE_INIT;

    ConnectCallbackHandler(Handler handler) {
        mIsLogin = false;
        mHandler = handler;
        mRemoteListeners = new RemoteCallbackList<>();
    }

    /**
     * A null callback is ignored, and any earlier callback keeps its timer. A new callback
     * replaces the stored one and restarts the timer, so only the latest request can time out.
     */
    void setConnectCallback(IConnectCallback callback) {
        if (callback != null) {
            mConnectCallback = callback;
            if (mTimeoutRunnable != null) {
                mHandler.removeCallbacks(mTimeoutRunnable);
            }
            mTimeoutRunnable = new TimeoutRunnable(callback);
            mHandler.postDelayed(mTimeoutRunnable, CONNECT_TIMEOUT);
        }
    }

    void reset() {
        mIsLogin = false;
    }

    boolean isLogin() {
        return mIsLogin;
    }

    /**
     * The new listener first gets the current state as both the new and the old value, so it
     * starts in sync without waiting for the next change. A RemoteException here is logged and
     * registration still goes ahead.
     */
    boolean registerListener(IConnectStateListener callback) {
        try {
            callback.onConnectStateChanged(mRemoteState, mRemoteState);
        } catch (RemoteException e) {
            Log.e("callback to client fail", e);
        }
        return mRemoteListeners.register(callback);
    }

    boolean unregisterListener(IConnectStateListener callback) {
        return mRemoteListeners.unregister(callback);
    }

    @Override
    public synchronized void onReceive(MsgBase msg) {
        // Cancelling the timer first keeps a timeout from firing after the result is known.
        if (mTimeoutRunnable != null) {
            mHandler.removeCallbacks(mTimeoutRunnable);
        }

        // The cast relies on filter passing only login-command messages. A result of 0 means
        // success and any other value is a failed login.
        MsgLoginRsp rsp = (MsgLoginRsp) msg;
        mIsLogin = (rsp.result == 0);

        if (mConnectCallback != null) {
            try {
                if (mIsLogin) {
                    mConnectCallback.onSuccess();
                } else {
                    mConnectCallback.onError(IMConnectCallback.ERR_LOGIN_FAIL);
                }
            } catch (RemoteException e) {
                Log.e("callback to client fail", e);
            }
            // Clearing the field makes the connect callback one-shot, so later responses or socket
            // drops do not call it again.
            mConnectCallback = null;
        }

        // Listeners learn whether the login succeeded.
        notifyStateChange(mIsLogin ? IMConnectStateListener.STATE_CONNECTED : IMConnectStateListener.STATE_SOCKET_CONNECTED_NO_LOGIN);
    }

    @Override
    public boolean filter(byte cmd, int seq, IoType type) {
        // only the login command is handled here
        if (cmd == Protocol.Message.C2S_LOGIN) {
            return true;
        }

        return false;
    }

    @Override
    public synchronized void onSocketStateChanged(int newState, int oldState, int err) {
        // A drop from connecting straight to not connected fails the pending connect. The callback is cleared
        // only if onError succeeds.
        if (newState == SocketManager.STATE_NOT_CONNECTED && oldState == SocketManager.STATE_CONNECTING) {
            if (mConnectCallback != null) {
                try {
                    mConnectCallback.onError(IMConnectCallback.ERR_CONNECT_FAIL);
                    mConnectCallback = null;
                } catch (RemoteException e) {
                    Log.e("callback to client fail", e);
                }
            }
        }

        int remoteState;
        if (newState == SocketManager.STATE_CONNECTING) {
            remoteState = IMConnectStateListener.STATE_SOCKET_CONNECTING;
        } else if (newState == SocketManager.STATE_CONNECTED) {
            // Example: after reset() a reconnect finds mIsLogin false, so listeners see
            // STATE_SOCKET_CONNECTED_NO_LOGIN until the login response arrives.
            if (mIsLogin) {
                remoteState = IMConnectStateListener.STATE_CONNECTED;
            } else {
                remoteState = IMConnectStateListener.STATE_SOCKET_CONNECTED_NO_LOGIN;
            }
        } else {
            // A requested disconnect or no error counts as a plain disconnect. Otherwise network
            // availability decides between the two disconnected states.
            if (err == SocketManager.DISCONNECT_ON_REQUEST || err == SocketManager.ERR_NONE) {
                remoteState = IMConnectStateListener.STATE_INIT;
            } else if (!RemoteNetUtils.isNetAvailable()){
                remoteState = IMConnectStateListener.STATE_DISCONNECTED_NO_NETWORK;
            } else {
                remoteState = IMConnectStateListener.STATE_DISCONNECTED;
            }
        }
        notifyStateChange(remoteState);
    }

    /**
     * mRemoteState is updated before the broadcast, so the old and new values handed out match the
     * stored state. RemoteCallbackList broadcasts cannot be nested, and the method lock keeps them
     * one at a time. A listener whose call throws is logged and skipped, and the rest still
     * receive the change.
     */
    private synchronized void notifyStateChange(int newState) {
        int oldState = mRemoteState;
        mRemoteState = newState;

        int size = mRemoteListeners.beginBroadcast();
        Log.d("service, notifyStateChange, new=" + newState + ", old=" + oldState + ", listener_size=" + size);
        for (int i = size; i > 0; i--) {
            try {
                IConnectStateListener listener = mRemoteListeners.getBroadcastItem(i - 1);
                listener.onConnectStateChanged(newState, oldState);
            } catch (RemoteException e) {
                Log.e("callback to client fail", e);
            }
        }
        mRemoteListeners.finishBroadcast();
    }

    /**
     * Fires 12 seconds after setConnectCallback unless cancelled. It reports a connect timeout but does not
     * clear mConnectCallback, so a later login result can still reach the same callback.
     */
    private class TimeoutRunnable implements Runnable {
        private IConnectCallback callback;

        TimeoutRunnable(IConnectCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Takes the outer lock so the timeout report cannot interleave with onReceive or
            // onSocketStateChanged running on another thread.
            synchronized (ConnectCallbackHandler.this) {
                try {
                    callback.onError(IMConnectCallback.ERR_CONNECT_TIMEOUT);
                } catch (RemoteException e) {
                    Log.e("callback to client fail", e);
                }
            }
        }
    }
}
