/*
 * Proxy turns each method call into a Parcel, writing the interface token and then the int
 * arguments in declaration order. It sends the parcel with transact and rethrows any exception
 * from the reply. Stub.onTransact reads the same values in the same order and calls the
 * implementation. The sending side holds an IPlayCallback from asInterface, and the receiving side
 * subclasses Stub.
 */
package com.obrinex.lib_eco_fm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the play service reports errors, state changes and buffering to
 * its client. Descriptor, transaction codes and argument order must match on both sides.
 */
public interface IPlayCallback extends IInterface {

    public void onPlayError(int error) throws RemoteException;

    public void onPlayStateChanged(int oldState, int newState) throws RemoteException;

    public void onPlayBufferingUpdate(int percent) throws RemoteException;

    public static abstract class Stub extends Binder implements IPlayCallback {

        /**
         * Every proxy call writes this string as its token and enforceInterface checks it, so both
         * ends must use the same string.
         */
        private static final String DESCRIPTOR = "com.obrinex.lib_eco_fm.IPlayCallback";

        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION, and both ends must agree on
         * every code, so methods cannot be reordered on one side only.
         */
        static final int TRANSACTION_onPlayError = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onPlayStateChanged = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onPlayBufferingUpdate = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it in the same
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder in the same process gives back the local object; a remote one is wrapped in a
         * Proxy. A null binder yields null.
         */
        public static IPlayCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same-process callers get the object itself and call it directly, with no parcelling.
            if (((iin != null) && (iin instanceof IPlayCallback))) {
                return ((IPlayCallback) iin);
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
                    // Answers the framework's descriptor query without checking a token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onPlayError: {
                    // enforceInterface throws SecurityException when the token differs from
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.onPlayError(_arg0);
                    // An empty exception header tells the proxy's readException that the call
                    // succeeded.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlayStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    this.onPlayStateChanged(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlayBufferingUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.onPlayBufferingUpdate(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed here fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPlayCallback {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so passing this proxy on passes the original object.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onPlayError(int error) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(error);
                    // Flags 0 make the call synchronous: transact waits for the other side's
                    // reply.
                    mRemote.transact(Stub.TRANSACTION_onPlayError, _data, _reply, 0);
                    // Rethrows an exception that the receiving side wrote into the reply.
                    _reply.readException();
                } finally {
                    // The parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlayStateChanged(int oldState, int newState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // oldState is written first and onTransact reads _arg0 as old and _arg1 as
                    // new, so this order must stay.
                    _data.writeInt(oldState);
                    _data.writeInt(newState);
                    mRemote.transact(Stub.TRANSACTION_onPlayStateChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlayBufferingUpdate(int percent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(percent);
                    mRemote.transact(Stub.TRANSACTION_onPlayBufferingUpdate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
