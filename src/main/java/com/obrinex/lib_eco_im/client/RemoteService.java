/*
 * Connects the app to a remote IService by binding to IMService, and turns that service's binder
 * callbacks into client callbacks run on the UI thread. bind stores the server address, port, user
 * and client callback, then binds. onServiceConnected asks the service to connect with those
 * values. On success, the inner message receiver and state listener are registered and
 * ServiceConnectCallback is notified, then the client callback gets its one result. Incoming
 * messages and state changes go out to static listener lists shared by every instance. sendMsg
 * wraps the client send callback so its result is also posted to the UI thread.
 */
package com.obrinex.lib_eco_im.client;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.obrinex.lib_eco_im.IConnectCallback;
import com.obrinex.lib_eco_im.IConnectStateListener;
import com.obrinex.lib_eco_im.IMsgReceiver;
import com.obrinex.lib_eco_im.IMsgSendCallback;
import com.obrinex.lib_eco_im.IService;
import com.obrinex.lib_eco_im.client.callback.IMConnectCallback;
import com.obrinex.lib_eco_im.client.callback.IMConnectStateListener;
import com.obrinex.lib_eco_im.client.callback.IMSendMessageCallback;
import com.obrinex.lib_eco_im.client.callback.IMSocketMessageReceiver;
import com.obrinex.lib_eco_im.core.MsgCodec;
import com.obrinex.lib_eco_im.core.protocol.MsgBaseRcv;
import com.obrinex.lib_eco_im.core.protocol.MsgBaseRsp;
import com.obrinex.lib_eco_im.model.IMMsgShell;
import com.obrinex.lib_eco_im.model.IMUserInfo;
import com.obrinex.lib_eco_im.service.IMService;
import com.obrinex.lib_eco_im.util.LocalThreadManager;
import com.obrinex.lib_eco_im.util.Log;

import java.util.LinkedList;
import java.util.List;

/**
 * IM相关的所有操作都通过远程service操作
 */
class RemoteService implements ServiceConnection {

    private Application mApp;
    private ServiceConnectCallback mConnectCallback;
    /**
     * Set by bind and set back to null right after its first onSuccess or onError, so each connect
     * attempt reports at most one outcome to the client.
     */
    private IMConnectCallback mClientConnectCallback;  //内部connect响应的回调

    /**
     * Null until onServiceConnected runs, and null again after unbind or onServiceDisconnected;
     * sendMsg and unbind check it before any remote call.
     */
    private IService mService;  //远程的service对象

    private String mServerIp;
    private int mServerPort;
    private IMUserInfo mUser;
    /**
     * Becomes true only when the remote connect succeeds, not when the binder arrives, so
     * isConnected means the server connection is up.
     */
    private boolean mIsConnected = false; //远程的service是否已经连接

    /**
     * Static, so registrations are shared by all RemoteService instances and stay in place across
     * unbind and rebind.
     */
    private static List<IMSocketMessageReceiver> sSocketMessageReceivers = new LinkedList<>();
    private static List<IMConnectStateListener> sConnectStateListeners = new LinkedList<>();


    /**
     * remote connect result callback.
     */
    private IConnectCallback.Stub mRemoteConnectCallback = new IConnectCallback.Stub() {
        @Override
        public void onSuccess() throws RemoteException {
            // The inner receiver and listener are registered only after the server connect
            // succeeds, so nothing is forwarded for a failed attempt.
            mIsConnected = true;
            mService.registerMsgReceiver(mInnerMessageReceiver);
            mService.registerConnectStateListener(mInnerConnectStateListener);
            // This internal callback runs directly, before the client callback, which is only
            // queued for the UI thread.
            mConnectCallback.onRemoteServiceConnected();

            LocalThreadManager.runInUiThread(new Runnable() {
                @Override
                public void run() {
                    // The null check together with clearing the field means that if both an
                    // outcome and a binder error arrive, only the first one reaches the client.
                    if (mClientConnectCallback != null) {
                        mClientConnectCallback.onSuccess();
                        mClientConnectCallback = null;
                    }
                }
            });
        }

        @Override
        public void onError(int err) throws RemoteException {
            // On a remote connect error the binding is dropped and mService and mIsConnected are
            // reset before the client hears of the failure.
            unbind();
            LocalThreadManager.runInUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mClientConnectCallback != null) {
                        mClientConnectCallback.onError(IMConnectCallback.ERR_REMOTE_SERVICE_FAIL);
                        mClientConnectCallback = null;
                    }
                }
            });

        }
    };

    /**
     * Registered with the remote service in onSuccess; hands each incoming message to every
     * registered receiver on the UI thread.
     */
    private IMsgReceiver mInnerMessageReceiver = new IMsgReceiver.Stub() {
        @Override
        public void onReceive(final IMMsgShell shell) throws RemoteException {
            // When no receiver is registered, the cast and the UI post are skipped.
            if (sSocketMessageReceivers.size() == 0){
                return;
            }

            // Incoming shells are expected to hold a MsgBaseRcv; the cast throws on the calling
            // thread otherwise.
            final MsgBaseRcv msg = (MsgBaseRcv) shell.msg;

            LocalThreadManager.runInUiThread(new Runnable() {
                @Override
                public void run() {
                    // One try covers the whole loop, so an exception from the copy or from any
                    // receiver is logged and the remaining receivers are not called.
                    try {
                        for (IMSocketMessageReceiver receiver : sSocketMessageReceivers) {
                            MsgCodec.getCopy(msg);
                            receiver.onSocketMessageReceived(msg);
                        }
                    } catch (Exception e) {
                        Log.e("client side copy msg fail", e);
                    }
                }
            });
        }
    };

    /**
     * Registered with the remote service in onSuccess; passes each new and old state unchanged to
     * every registered listener on the UI thread.
     */
    private IConnectStateListener mInnerConnectStateListener = new IConnectStateListener.Stub() {
        @Override
        public void onConnectStateChanged(final int newState, final int oldState) throws RemoteException {

            if (sConnectStateListeners.size() == 0){
                return;
            }

            LocalThreadManager.runInUiThread(new Runnable() {
                @Override
                public void run() {
                    for (IMConnectStateListener listener : sConnectStateListeners) {
                        listener.onIMConnectStateChanged(newState, oldState);
                    }

                }
            });
        }
    };


    /**
     * connectCallback is notified after each successful remote connect; app is used for binding
     * and unbinding.
     */
    RemoteService(Application app, ServiceConnectCallback connectCallback) {
        mApp = app;
        mConnectCallback = connectCallback;
    }

    /**
     * 连接远程service
     */
    void bind(String address, int port, IMUserInfo user, IMConnectCallback clientConnectCallback) {
        // Binding is asynchronous, so these values are kept for onServiceConnected to pass to
        // connect. A second bind before the first one resolves replaces the pending client
        // callback.
        mServerIp = address;
        mServerPort = port;
        mUser = user;
        mClientConnectCallback = clientConnectCallback;

        Intent intent = new Intent(mApp, IMService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running.
        mApp.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * 取消远程的进程绑定
     */
    void unbind() {
        try {
            // Only the message receiver is unregistered here; the connect-state listener
            // registered in onSuccess is not.
            if (mService != null) {
                mService.unregisterMsgReceiver(mInnerMessageReceiver);
                mApp.unbindService(this);
            }
            // These resets sit inside the try, so if unregisterMsgReceiver throws, unbindService
            // and both resets are skipped and only a warning is logged.
            mService = null;
            mIsConnected = false;
        } catch (Exception e) {
            Log.w("unbind service error.", e);
        }
    }

    /**
     * Reports whether the remote connect succeeded, not merely whether the service is bound.
     */
    boolean isConnected() {
        return mIsConnected;
    }

    IService getService() {
        return mService;
    }

    /**
     * A null listener is ignored. Duplicates are kept: adding the same listener twice gives two
     * calls per change, and one unregister removes only one copy.
     */
    static void registerConnectStateListener(IMConnectStateListener listener) {
        if (listener != null) {
            sConnectStateListeners.add(listener);
        }
    }

    static void unregisterConnectStateListener(IMConnectStateListener listener) {
        if (listener != null) {
            sConnectStateListeners.remove(listener);
        }
    }


    /**
     * A null receiver is ignored. A receiver added twice is called twice per message until it has
     * been unregistered twice.
     */
    static void registerMsgReceiver(IMSocketMessageReceiver msgReceiver) {
        if (msgReceiver != null) {
            sSocketMessageReceivers.add(msgReceiver);
        }
    }

    static void unregisterMsgReceiver(IMSocketMessageReceiver receiver) {
        if (receiver != null) {
            sSocketMessageReceivers.remove(receiver);
        }
    }





    void sendMsg(IMMsgShell msg, IMSendMessageCallback callback){
        // With no binder, the failure is still reported asynchronously on the UI thread with
        // ERR_REMOTE_SERVICE_FAIL.
        if (mService == null){
            if (callback != null) {
                final IMSendMessageCallback callback1 = callback;
                LocalThreadManager.runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback1.onFail(IMSendMessageCallback.ERR_REMOTE_SERVICE_FAIL);
                    }
                });
            }
            return;
        }

        // With a null client callback, null is passed to the remote side and no result is
        // reported.
        IMsgSendCallback.Stub remoteCallback = null;
        if (callback != null) {
            final IMSendMessageCallback callback1 = callback;
            remoteCallback = new IMsgSendCallback.Stub() {
                @Override
                public void onResult(final IMMsgShell msg) throws RemoteException {
                    // A result must hold a MsgBaseRsp; otherwise the exception is thrown on the
                    // calling thread and the client callback is never called.
                    if (!(msg.msg instanceof MsgBaseRsp)) {
                        throw new IllegalStateException("callback with wrong type" + msg.msg);
                    }
                    final MsgBaseRsp rsp = (MsgBaseRsp) msg.msg;
                    LocalThreadManager.runInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback1.onResult(rsp);
                        }
                    });
                }

                @Override
                public void onFail(final int errCode) throws RemoteException {
                    LocalThreadManager.runInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback1.onFail(errCode);
                        }
                    });
                }
            };
        }

        try {
            mService.sendMsg(msg, remoteCallback);
        } catch (RemoteException e) {
            Log.e("callback to remote fail", e);
            // Unlike the other paths, this failure calls the client callback directly on the
            // calling thread instead of posting it to the UI thread.
            if (callback != null) {
                callback.onFail(IMSendMessageCallback.ERR_REMOTE_SERVICE_FAIL);
            }
        }
    }


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // asInterface wraps the binder so that later calls go to the remote service.
        mService = IService.Stub.asInterface(service);

        //连接服务端
        try {
            // Uses the values stored by bind; the outcome arrives later through
            // mRemoteConnectCallback.
            mService.connect(mServerIp, mServerPort, mUser, mRemoteConnectCallback);
        } catch (RemoteException e) {
            Log.e("callback to remote fail", e);

            // Reported to the client like a remote onError, but the binding is not released here.
            LocalThreadManager.runInUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mClientConnectCallback != null) {
                        mClientConnectCallback.onError(IMConnectCallback.ERR_REMOTE_SERVICE_FAIL);
                        mClientConnectCallback = null;
                    }
                }
            });

        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d("remote service disconnected");
        // Only local state is reset; listeners get no callback and a pending client connect
        // callback is left as it is.
        mIsConnected = false;
        mService = null;
    }



    /**
     * Internal notice that the remote connect succeeded; it is called from onSuccess before the
     * client callback is posted.
     */
    interface ServiceConnectCallback{
        void onRemoteServiceConnected();
    }
}
