/*
 * Binder interface that delivers a connection state and an error code across a process boundary. A
 * caller holding an IBinder gets an IConnectStateListener from asInterface. For a remote binder
 * that is a Proxy, which writes the interface token and both ints into a parcel and transacts. The
 * receiving Stub reads them back in the same order and calls its own onConnectStateChanged.
 */
package com.obrinex.lib_eco_im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IConnectStateListener extends IInterface {

    public void onConnectStateChanged(int state, int errorCode) throws RemoteException;

    public static abstract class Stub extends Binder implements IConnectStateListener {

        private static final String DESCRIPTOR = "com.obrinex.lib_eco_im.IConnectStateListener";

        /**
         * Only one method code is defined, and Proxy and Stub must agree on it.
         */
        static final int TRANSACTION_onConnectStateChanged = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the object itself when the binder lives in this process, so no parceling
         * happens; a null binder yields null.
         */
        public static IConnectStateListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IConnectStateListener))) {
                return ((IConnectStateListener) iin);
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
                    // Answers the descriptor query with this interface's name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onConnectStateChanged: {
                    // Throws if the sender's interface token differs, so parcels meant for another
                    // interface are refused.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads state, then errorCode, the same order in which the Proxy writes them.
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    this.onConnectStateChanged(_arg0, _arg1);
                    // Marks success, so the caller's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes are left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IConnectStateListener {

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
            public void onConnectStateChanged(int state, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    _data.writeInt(errorCode);
                    // Flags 0 make this a two-way call that blocks until the remote onTransact
                    // returns.
                    mRemote.transact(IConnectStateListener.Stub.TRANSACTION_onConnectStateChanged, _data,
                            _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Recycled in finally, so both pooled parcels are returned even if the
                    // transaction throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
