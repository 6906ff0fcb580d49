/*
 * Binder glue for IService, the client's entry into the messaging service. Stub decodes each
 * transaction and calls the matching method of the service implementation. Proxy encodes calls
 * from the client in the same order, and asInterface chooses between a direct local call and a
 * Proxy. connect and sendMsg carry Parcelables behind a 1/0 flag plus a callback binder; the four
 * register and unregister calls carry one binder each, encoded by transactBinder. The callback
 * binders let the service call back into the client through the callback interfaces' own stubs and
 * proxies.
 */
package com.obrinex.lib_eco_im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.obrinex.lib_eco_im.model.IMMsgShell;
import com.obrinex.lib_eco_im.model.IMUserInfo;

/**
 * Binder interface of IMService: the client connects a user to a server, registers its receiver
 * and state listener, and sends messages. Callbacks cross as binders, the user and messages as
 * Parcelables behind a 1/0 null flag.
 */
public interface IService extends IInterface {

    public void connect(String ip, int port, IMUserInfo user, IConnectCallback callback) throws RemoteException;

    public void registerMsgReceiver(IMsgReceiver receiver) throws RemoteException;

    public void unregisterMsgReceiver(IMsgReceiver receiver) throws RemoteException;

    public void registerConnectStateListener(IConnectStateListener listener) throws RemoteException;

    public void unregisterConnectStateListener(IConnectStateListener listener) throws RemoteException;

    public void sendMsg(IMMsgShell msg, IMsgSendCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements IService {

        /**
         * Token written by every proxy call; enforceInterface rejects a transaction carrying any
         * other string.
         */
        private static final String DESCRIPTOR = "com.obrinex.lib_eco_im.IService";

        /**
         * FIRST_CALL_TRANSACTION is 1, so the codes run from connect as 1 to sendMsg as 6; both
         * Stub and Proxy use these constants, so order changes alter the protocol.
         */
        static final int TRANSACTION_connect = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_registerMsgReceiver = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unregisterMsgReceiver = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_registerConnectStateListener = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_unregisterConnectStateListener = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_sendMsg = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Inside one process the service object is returned directly and the Parcelables are
            // passed without copying.
            if (((iin != null) && (iin instanceof IService))) {
                return ((IService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_connect: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads string, int, flagged user and binder in exactly the order
                    // Proxy.connect writes them.
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    IMUserInfo _arg2;
                    if ((0 != data.readInt())) {
                        _arg2 = IMUserInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    // A null binder gives a null from asInterface, so connect sees a null callback
                    // exactly when the client passed none.
                    IConnectCallback _arg3 = IConnectCallback.Stub.asInterface(data.readStrongBinder());
                    this.connect(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerMsgReceiver: {
                    data.enforceInterface(DESCRIPTOR);
                    // For a remote client each call builds a new Proxy, so a register and its
                    // later unregister hand the service different objects; only their asBinder()
                    // is the same.
                    IMsgReceiver _arg0 = IMsgReceiver.Stub.asInterface(data.readStrongBinder());
                    this.registerMsgReceiver(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterMsgReceiver: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same as registration: a fresh wrapper around the client's binder.
                    IMsgReceiver _arg0 = IMsgReceiver.Stub.asInterface(data.readStrongBinder());
                    this.unregisterMsgReceiver(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerConnectStateListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // The listener binder is turned into an IConnectStateListener the same way the
                    // receiver is above.
                    IConnectStateListener _arg0 = IConnectStateListener.Stub.asInterface(data.readStrongBinder());
                    this.registerConnectStateListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterConnectStateListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IConnectStateListener _arg0 = IConnectStateListener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterConnectStateListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendMsg: {
                    data.enforceInterface(DESCRIPTOR);
                    IMMsgShell _arg0;
                    // A 0 flag yields a null message rather than an empty one.
                    if ((0 != data.readInt())) {
                        _arg0 = IMMsgShell.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The callback binder follows the message's fields, matching Proxy.sendMsg.
                    IMsgSendCallback _arg1 = IMsgSendCallback.Stub.asInterface(data.readStrongBinder());
                    this.sendMsg(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IService {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void connect(String ip, int port, IMUserInfo user, IConnectCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null ip is written as a null string and read back as null by readString.
                    _data.writeString(ip);
                    _data.writeInt(port);
                    if ((user != null)) {
                        _data.writeInt(1);
                        // The user's fields follow flag 1 and are rebuilt by IMUserInfo.CREATOR on
                        // the other side.
                        user.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null callback travels as a null binder.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Two-way: the client thread blocks until the service's connect returns; the
                    // outcome of the connect itself comes later through the callback.
                    mRemote.transact(IService.Stub.TRANSACTION_connect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerMsgReceiver(IMsgReceiver receiver) throws RemoteException {
                // Register and unregister share transactBinder; only the transaction code differs.
                transactBinder(IService.Stub.TRANSACTION_registerMsgReceiver, receiver);
            }

            @Override
            public void unregisterMsgReceiver(IMsgReceiver receiver) throws RemoteException {
                transactBinder(IService.Stub.TRANSACTION_unregisterMsgReceiver, receiver);
            }

            @Override
            public void registerConnectStateListener(IConnectStateListener listener) throws RemoteException {
                transactBinder(IService.Stub.TRANSACTION_registerConnectStateListener, listener);
            }

            @Override
            public void unregisterConnectStateListener(IConnectStateListener listener) throws RemoteException {
                transactBinder(IService.Stub.TRANSACTION_unregisterConnectStateListener, listener);
            }

            @Override
            public void sendMsg(IMMsgShell msg, IMsgSendCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((msg != null)) {
                        _data.writeInt(1);
                        msg.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Blocks until sendMsg returns on the service side; the server's answer
                    // arrives separately through the callback.
                    mRemote.transact(IService.Stub.TRANSACTION_sendMsg, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The four (un)register calls carry a single callback binder.
             */
            private void transactBinder(int code, IInterface callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is written as a null binder, which the stub turns back into
                    // null.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(code, _data, _reply, 0);
                    // Rethrows on the client any exception the service wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
