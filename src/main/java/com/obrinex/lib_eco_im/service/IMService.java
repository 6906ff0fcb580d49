/*
 * Runs the IM connection as a bound service: remote clients call the IService binder to connect,
 * send messages and register receivers and state listeners. Socket work is posted to a private
 * HandlerThread, whose handler also drives reconnect retries with a growing delay and a connection
 * check every 40 seconds. onSocketStateChanged forwards each state change to
 * ConnectCallbackHandler, sends the login request once the socket connects and schedules retries
 * after unexpected drops. The server address and user from the last binder connect call are reused
 * for every later reconnect. A connectivity broadcast refreshes mIsNetAvailable and reconnects
 * when the network returns.
 */
package com.obrinex.lib_eco_im.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.obrinex.lib_eco_im.IConnectCallback;
import com.obrinex.lib_eco_im.IConnectStateListener;
import com.obrinex.lib_eco_im.IMsgReceiver;
import com.obrinex.lib_eco_im.IMsgSendCallback;
import com.obrinex.lib_eco_im.IService;
import com.obrinex.lib_eco_im.client.callback.IMConnectCallback;
import com.obrinex.lib_eco_im.core.SocketManager;
import com.obrinex.lib_eco_im.core.SocketStateListener;
import com.obrinex.lib_eco_im.core.protocol.user.MsgLoginReq;
import com.obrinex.lib_eco_im.model.IMMsgShell;
import com.obrinex.lib_eco_im.model.IMUserInfo;
import com.obrinex.lib_eco_im.util.Log;
import com.obrinex.lib_eco_im.util.RemoteNetUtils;
import com.obrinex.lib_eco_im.util.RemoteUserHolder;

import java.util.concurrent.TimeUnit;

public class IMService extends Service implements Handler.Callback, SocketStateListener {
    private static final int MSG_RECONNECT      = 1001;
    private static final int MSG_CHECK_CONNECT  = 1003;

    private static final long CHECK_CONNECT_INTERVAL = TimeUnit.SECONDS.toMillis(40);

    private IMUserInfo mUser;
    /**
     * Number of retries scheduled since the last reset. retryConnect uses it to pick the delay.
     */
    private int mRetryCount = 0;

    private String mServerIp;
    private int mServerPort;

    private Handler mHandler;
    private SocketManager mSocketManager;

    private MsgSendHandler mMsgSendHandler;
    private MsgReceiveHandler mMsgReceiveHandler;
    private ConnectCallbackHandler mConnectCallbackHandler;

    private boolean mIsNetAvailable;

    /**
     * Each connectivity change refreshes the cached flag. mServerIp becomes non-null only after a
     * binder connect call, so no connect is attempted before a client has supplied an address.
     */
    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mIsNetAvailable = RemoteNetUtils.isNetAvailable();
            if (mIsNetAvailable && !mSocketManager.isConnected() && mServerIp != null) {
                connect();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        RemoteNetUtils.init(this);
        mIsNetAvailable = RemoteNetUtils.isNetAvailable();

        // Socket connects, retries and send timeouts run on this thread rather than on the main
        // thread or binder threads.
        HandlerThread thread = new HandlerThread("ECO IM Service");
        thread.start();
        mHandler = new Handler(thread.getLooper(), this);
        // The first check fires 40 seconds after creation. handleMessage posts it again each time,
        // so it repeats until onDestroy removes it.
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_CONNECT, CHECK_CONNECT_INTERVAL);

        mSocketManager = SocketManager.getInstance();
        // ConnectCallbackHandler and MsgSendHandler post their timeouts to this same handler, so
        // those timeouts run on the service thread.
        mConnectCallbackHandler = new ConnectCallbackHandler(mHandler);
        mMsgSendHandler = new MsgSendHandler(mHandler, mSocketManager);
        mMsgReceiveHandler = new MsgReceiveHandler(mSocketManager);

        mSocketManager.registerMsgReceiver(mConnectCallbackHandler);
        mSocketManager.registerMsgReceiver(mMsgSendHandler);
        mSocketManager.registerMsgReceiver(mMsgReceiveHandler);
        mSocketManager.registerSocketStateListener(this);

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkReceiver, filter);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d("service, onDestroy");

        // Pending retry and check messages are dropped first, so no new connect is started during
        // teardown.
        mHandler.removeMessages(MSG_CHECK_CONNECT);
        mHandler.removeMessages(MSG_RECONNECT);
        unregisterReceiver(mNetworkReceiver);
        // Teardown is posted rather than run directly, so it runs after work already queued on the
        // service thread. clean() then fails any sends still waiting for a response.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSocketManager.disconnect();
                mSocketManager.unregisterMsgReceiver(mMsgSendHandler);
                mSocketManager.unregisterMsgReceiver(mMsgReceiveHandler);
                mSocketManager.unregisterMsgReceiver(mConnectCallbackHandler);
                mSocketManager.unregisterSocketStateListener(IMService.this);
                mMsgSendHandler.clean();
            }
        });
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RECONNECT:
                // A retry that finds the socket already connected just stops the back-off.
                if (mSocketManager.isConnected()) {
                    resetRetryConnect();
                } else {
                    // Without a network nothing is attempted and nothing is rescheduled here. The
                    // periodic check or the connectivity receiver starts the next try.
                    if (mIsNetAvailable) {
                        mSocketManager.connect(mServerIp, mServerPort);
                    }
                }
                break;
            case MSG_CHECK_CONNECT:
                Log.d("service, check connect: " + mSocketManager.isConnected());
                if (!mSocketManager.isConnected() && mIsNetAvailable && mServerIp != null) {
                    Log.d("service, check connect - retry connect");
                    retryConnect();
                }
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_CONNECT, CHECK_CONNECT_INTERVAL);
                break;
        }
        // Returning false lets Handler.handleMessage run as well, and on a plain Handler that does
        // nothing.
        return false;
    }

    @Override
    public void onSocketStateChanged(int newState, int oldState, int err) {
        Log.d("service, socket state changed, from " + oldState + " to " + newState + ", err=" + err);

        // The change is forwarded first, so listeners see the socket state before login is
        // requested.
        mConnectCallbackHandler.onSocketStateChanged(newState, oldState, err);
        // Once connected, back-off resets and login is sent once per connection, because
        // reset() clears mIsLogin on disconnect.
        if (newState == SocketManager.STATE_CONNECTED) {
            resetRetryConnect();
            if (!mConnectCallbackHandler.isLogin()) {
                requestLogin();
            }
        }

        if (newState == SocketManager.STATE_NOT_CONNECTED) {
            mConnectCallbackHandler.reset();

            // No retry for a disconnect that started from not connected or was requested, which
            // maps to a plain disconnect state.
            if (mIsNetAvailable && oldState != SocketManager.STATE_NOT_CONNECTED && err != SocketManager.DISCONNECT_ON_REQUEST) {
                retryConnect();
            }
        }
    }

    private IService.Stub mBinder = new IService.Stub() {
        @Override
        public void connect(String ip, int port, IMUserInfo user, IConnectCallback cb) throws RemoteException {
            mServerIp = ip;
            mServerPort = port;
            Log.d("service, received binder connect request: " + ip + ":" + port + ", " + user);
            mUser = user;
            RemoteUserHolder.setUser(mUser);

            // Without a network the callback gets ERR_NO_NETWORK at once, and no timeout is armed.
            if (mIsNetAvailable) {
                mConnectCallbackHandler.setConnectCallback(cb);
                IMService.this.connect();
            } else {
                if (cb != null) {
                    cb.onError(IMConnectCallback.ERR_NO_NETWORK);
                }
            }
        }

        @Override
        public void registerMsgReceiver(IMsgReceiver receiver) throws RemoteException {
            mMsgReceiveHandler.register(receiver);
        }

        @Override
        public void unregisterMsgReceiver(IMsgReceiver receiver) throws RemoteException {
            mMsgReceiveHandler.unregister(receiver);
        }

        @Override
        public void registerConnectStateListener(IConnectStateListener listener) throws RemoteException {
            mConnectCallbackHandler.registerListener(listener);
        }

        @Override
        public void unregisterConnectStateListener(IConnectStateListener listener) throws RemoteException {
            mConnectCallbackHandler.unregisterListener(listener);
        }

        @Override
        public void sendMsg(IMMsgShell msg, IMsgSendCallback callback) throws RemoteException {
            // The shell is unwrapped and its message passed on; MsgSendHandler decides whether the
            // message can be sent.
            mMsgSendHandler.sendMsg(msg.msg, callback);
        }
    };

    /**
     * Resetting the retry state gives an explicit connect a fresh back-off. Posting keeps
     * SocketManager.connect on the service thread, whichever thread made the call.
     */
    private void connect() {
        resetRetryConnect();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSocketManager.connect(mServerIp, mServerPort);
            }
        });
    }

    /**
     * Needs mUser from a binder connect call. The short token must parse as a decimal integer,
     * otherwise Integer.valueOf throws NumberFormatException.
     */
    private void requestLogin() {
        int userId = mUser.getId();
        int devNo = Integer.valueOf(mUser.getShortToken());
        String authCode = mUser.getAuthCode();
        MsgLoginReq msg = new MsgLoginReq(userId, devNo, authCode);
        mSocketManager.sendMsg(msg);
    }

    /**
     * Both retry methods lock the service because resetRetryConnect is also reached from binder
     * and broadcast threads through connect().
     */
    private synchronized void resetRetryConnect() {
        mRetryCount = 0;
        mHandler.removeMessages(MSG_RECONNECT);
    }

    private synchronized void retryConnect() {
        // Removing any queued retry first keeps at most one MSG_RECONNECT pending.
        mHandler.removeMessages(MSG_RECONNECT);

        long retryDelay;
        // The delay grows with mRetryCount. Counts 0 and 1 wait 5 s, counts 2 to 4 wait 10 s, and
        // from count 5 on every retry waits 15 s, until a connect resets the count.
        if (mRetryCount < 2) {
            retryDelay = 5_000;
        } else if (mRetryCount < 5) {
            retryDelay = 10_000;
        } else {
            retryDelay = 15_000;
        }
        mRetryCount++;
        mHandler.sendEmptyMessageDelayed(MSG_RECONNECT, retryDelay);
    }
}
