/*
 * Binder glue for IConnectCallback. Stub receives transactions and dispatches them to onSuccess or
 * onError. Proxy turns those calls into transactions on a remote IBinder, and asInterface picks
 * between using the stub directly and wrapping it in a Proxy. Both sides rely on the descriptor
 * and transaction codes staying identical, and on the proxy writing arguments in the order the
 * stub reads them.
 */
package com.obrinex.lib_eco_im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which the service reports the result of one connect request: onSuccess
 * once the server accepted the login, onError with the reason otherwise.
 */
public interface IConnectCallback extends IInterface {

    public void onSuccess() throws RemoteException;

    public void onError(int errorCode) throws RemoteException;

    public static abstract class Stub extends Binder implements IConnectCallback {

        /**
         * Written as the interface token by every proxy call and checked by enforceInterface on
         * the receiving side, so both processes must carry the same string.
         */
        private static final String DESCRIPTOR = "com.obrinex.lib_eco_im.IConnectCallback";

        /**
         * FIRST_CALL_TRANSACTION is 1, so onSuccess travels as code 1 and onError as 2; reordering
         * these changes the wire protocol.
         */
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface finds it when the
            // binder is used inside the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IConnectCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Within the same process the stub itself is returned, and calls are plain Java calls
            // with no parceling; otherwise a Proxy wraps the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IConnectCallback))) {
                return ((IConnectCallback) iin);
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
                    // Answers the framework's descriptor query for this binder.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onSuccess: {
                    // Throws SecurityException when the caller's token names a different
                    // interface, before anything else is read.
                    data.enforceInterface(DESCRIPTOR);
                    this.onSuccess();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the single int the proxy wrote after the token.
                    int _arg0 = data.readInt();
                    this.onError(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IConnectCallback {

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
            public void onSuccess() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a two-way call: the caller blocks until the stub has run
                    // onSuccess and replied.
                    mRemote.transact(IConnectCallback.Stub.TRANSACTION_onSuccess, _data, _reply, 0);
                    // Rethrows on this side any exception the stub wrote into the reply.
                    _reply.readException();
                } finally {
                    // The parcels go back to the pool whether or not the call threw.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token, matching the read order in onTransact.
                    _data.writeInt(errorCode);
                    mRemote.transact(IConnectCallback.Stub.TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
