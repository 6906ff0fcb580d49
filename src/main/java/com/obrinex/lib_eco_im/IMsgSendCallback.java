/*
 * Binder glue for IMsgSendCallback, the per-message reply channel. onResult carries a nullable
 * IMMsgShell behind a 1/0 flag, and onFail a single int code. The proxy writes the token and
 * arguments in the order the stub reads them, then waits for the reply. asInterface returns the
 * stub itself within one process, so the callback then runs as a direct Java call. Transaction
 * codes are fixed by declaration order and must match on both sides.
 */
package com.obrinex.lib_eco_im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.obrinex.lib_eco_im.model.IMMsgShell;

/**
 * Binder callback for one sent message: onResult with the server's response, or onFail with the
 * reason it never got one (not connected, timeout, service gone).
 */
public interface IMsgSendCallback extends IInterface {

    public void onResult(IMMsgShell msg) throws RemoteException;

    public void onFail(int errorCode) throws RemoteException;

    public static abstract class Stub extends Binder implements IMsgSendCallback {

        /**
         * Every proxy call writes this as the token, and the stub checks it before reading
         * arguments.
         */
        private static final String DESCRIPTOR = "com.obrinex.lib_eco_im.IMsgSendCallback";

        /**
         * FIRST_CALL_TRANSACTION is 1, so onResult is code 1 and onFail code 2.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onFail = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMsgSendCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local stub is returned as is, so onResult then receives the caller's own
            // IMMsgShell object.
            if (((iin != null) && (iin instanceof IMsgSendCallback))) {
                return ((IMsgSendCallback) iin);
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
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    IMMsgShell _arg0;
                    // A 0 flag means the sender passed null; onResult is then called with null
                    // rather than with an empty message.
                    if ((0 != data.readInt())) {
                        _arg0 = IMMsgShell.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onResult(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFail: {
                    data.enforceInterface(DESCRIPTOR);
                    // The error code is the only argument, read right after the token.
                    int _arg0 = data.readInt();
                    this.onFail(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than the two above, and INTERFACE_TRANSACTION, go to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMsgSendCallback {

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
            public void onResult(IMMsgShell msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and the message's parcel form, or 0 alone, matching the flag check
                    // in onTransact.
                    if ((msg != null)) {
                        _data.writeInt(1);
                        msg.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Synchronous: the caller blocks until onResult has run in the callback's
                    // process.
                    mRemote.transact(IMsgSendCallback.Stub.TRANSACTION_onResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFail(int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token, where the stub's onFail branch reads it.
                    _data.writeInt(errorCode);
                    mRemote.transact(IMsgSendCallback.Stub.TRANSACTION_onFail, _data, _reply, 0);
                    // Rethrows any exception the stub wrote into the reply.
                    _reply.readException();
                } finally {
                    // Recycled in finally so the parcels are returned even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
