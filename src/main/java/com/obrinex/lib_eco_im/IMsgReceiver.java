/*
 * Binder glue for IMsgReceiver, with one method carrying a nullable IMMsgShell. The proxy writes
 * the token, then 1 followed by the message's parcel form, or 0 alone for null. The stub checks
 * the token, reads the flag and rebuilds the message through IMMsgShell.CREATOR. asInterface skips
 * parceling entirely when the receiver lives in the same process.
 */
package com.obrinex.lib_eco_im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.obrinex.lib_eco_im.model.IMMsgShell;

/**
 * Binder callback through which the service hands every message the server pushes to the client.
 * The message crosses as an IMMsgShell, which parcels it in its wire form.
 */
public interface IMsgReceiver extends IInterface {

    public void onReceive(IMMsgShell msg) throws RemoteException;

    public static abstract class Stub extends Binder implements IMsgReceiver {

        /**
         * Must equal the string on the other end, since enforceInterface rejects any other token.
         */
        private static final String DESCRIPTOR = "com.obrinex.lib_eco_im.IMsgReceiver";

        /**
         * onReceive travels as code 1.
         */
        static final int TRANSACTION_onReceive = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMsgReceiver asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the receiver gets the very IMMsgShell object the caller passed,
            // not a rebuilt one.
            if (((iin != null) && (iin instanceof IMsgReceiver))) {
                return ((IMsgReceiver) iin);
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
                case TRANSACTION_onReceive: {
                    data.enforceInterface(DESCRIPTOR);
                    IMMsgShell _arg0;
                    // A leading 0 stands for a null message, as the proxy writes it.
                    if ((0 != data.readInt())) {
                        // CREATOR must read exactly the fields writeToParcel writes, in the same
                        // order, or the parcel is misread.
                        _arg0 = IMMsgShell.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Runs on a binder thread of the receiving process when the call came from
                    // another process.
                    this.onReceive(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMsgReceiver {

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
            public void onReceive(IMMsgShell msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((msg != null)) {
                        _data.writeInt(1);
                        // The message's fields follow the 1 flag directly, which is where the
                        // stub's CREATOR starts reading.
                        msg.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Two-way call: the sending thread waits until the receiver's onReceive has
                    // returned.
                    mRemote.transact(IMsgReceiver.Stub.TRANSACTION_onReceive, _data, _reply, 0);
                    // An exception thrown in the receiver's onReceive and written to the reply is
                    // rethrown here.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
