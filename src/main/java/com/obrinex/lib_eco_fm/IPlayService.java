/*
 * Uses the same Stub/Proxy pattern as IPlayCallback with three parcel shapes: no arguments (play,
 * pause and the queries), one String (setPlayUrl and getPlayUrl's result) and a binder
 * (setPlayCallback). For queries, onTransact writes the exception header first and then the
 * result, and the proxy reads them in that order. setPlayCallback passes the callback's binder, so
 * the service receives either the client's Stub itself in one process or a Proxy that calls back
 * across processes.
 */
package com.obrinex.lib_eco_fm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the play service: the client sets the stream address and the callback,
 * starts and pauses playback, and asks for the address and the playing/buffering state.
 * Descriptor, transaction codes and argument order must match on both sides.
 */
public interface IPlayService extends IInterface {

    public void setPlayUrl(String audioUrl) throws RemoteException;

    public void play() throws RemoteException;

    public void pause() throws RemoteException;

    public String getPlayUrl() throws RemoteException;

    public boolean isPlaying() throws RemoteException;

    public boolean isBuffering() throws RemoteException;

    public void setPlayCallback(IPlayCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements IPlayService {

        /**
         * Every proxy call writes this token and onTransact checks it, so client and service must
         * use the same string.
         */
        private static final String DESCRIPTOR = "com.obrinex.lib_eco_fm.IPlayService";

        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION and are shared by Stub and
         * Proxy, so both ends need identical numbering.
         */
        static final int TRANSACTION_setPlayUrl = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPlayUrl = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isPlaying = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_isBuffering = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setPlayCallback = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Makes queryLocalInterface in this process return the object itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder in the same process gives back the local object; a remote one is wrapped in a
         * Proxy. A null binder yields null.
         */
        public static IPlayService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In one process the caller gets the service object and calls it directly.
            if (((iin != null) && (iin instanceof IPlayService))) {
                return ((IPlayService) iin);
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
                    // Descriptor query from the framework; no token is read.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setPlayUrl: {
                    data.enforceInterface(DESCRIPTOR);
                    // readString may give null, which is passed on as it is.
                    String _arg0 = data.readString();
                    this.setPlayUrl(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_play: {
                    data.enforceInterface(DESCRIPTOR);
                    this.play();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pause: {
                    data.enforceInterface(DESCRIPTOR);
                    this.pause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPlayUrl: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getPlayUrl();
                    reply.writeNoException();
                    // The result follows the exception header, and Proxy.getPlayUrl reads them in
                    // the same order.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isPlaying: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isPlaying();
                    reply.writeNoException();
                    // Booleans travel as int 1 or 0, and callForBoolean treats any nonzero value
                    // as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_isBuffering: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isBuffering();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_setPlayCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The binder is turned back into a callback: the client's Stub when in one
                    // process, otherwise a Proxy; a null binder gives a null callback.
                    IPlayCallback _arg0 = IPlayCallback.Stub.asInterface(data.readStrongBinder());
                    this.setPlayCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPlayService {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so handing on the proxy hands on the original
                // service.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void setPlayUrl(String audioUrl) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null URL is written as a null string, which onTransact reads back as null.
                    _data.writeString(audioUrl);
                    // Flags 0 make this a synchronous call that waits for the service's reply.
                    mRemote.transact(Stub.TRANSACTION_setPlayUrl, _data, _reply, 0);
                    // Rethrows any exception the service wrote into the reply.
                    _reply.readException();
                } finally {
                    // Recycled in finally so the parcels return to the pool on failure too.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void play() throws RemoteException {
                // There are no arguments and no result, so the shared call helper does the whole
                // transaction.
                call(Stub.TRANSACTION_play);
            }

            @Override
            public void pause() throws RemoteException {
                call(Stub.TRANSACTION_pause);
            }

            @Override
            public String getPlayUrl() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPlayUrl, _data, _reply, 0);
                    _reply.readException();
                    // The string is read before finally recycles the reply parcel, so the return
                    // value is taken first.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isPlaying() throws RemoteException {
                // Has the same transaction shape as isBuffering and differs only in the code.
                return callForBoolean(Stub.TRANSACTION_isPlaying);
            }

            @Override
            public boolean isBuffering() throws RemoteException {
                return callForBoolean(Stub.TRANSACTION_isBuffering);
            }

            @Override
            public void setPlayCallback(IPlayCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The callback's binder, not the object, crosses the process boundary; a null
                    // callback becomes a null binder.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_setPlayCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends a token-only request whose reply holds nothing but the exception header; play
             * and pause use it.
             */
            private void call(int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Works like call, then reads one int from the reply: 0 is false and anything else is
             * true.
             */
            private boolean callForBoolean(int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
