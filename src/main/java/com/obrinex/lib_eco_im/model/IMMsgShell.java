/*
 * Carries one protocol message across a Parcel by flattening it into a single byte array with
 * MsgCodec and rebuilding it on the other side. The CREATOR and the Parcel constructor both go
 * through readFromParcel, which must stay the exact mirror of writeToParcel.
 */
package com.obrinex.lib_eco_im.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrinex.lib_eco_im.core.MsgCodec;
import com.obrinex.lib_eco_im.core.protocol.MsgBase;

import org.apache.mina.core.buffer.IoBuffer;

public class IMMsgShell implements Parcelable {

    public static final Creator<IMMsgShell> CREATOR = new Creator<IMMsgShell>() {
        public IMMsgShell createFromParcel(Parcel source) {
            return new IMMsgShell(source);
        }

        public IMMsgShell[] newArray(int size) {
            return new IMMsgShell[size];
        }
    };
    public MsgBase msg;

    public IMMsgShell() {
    }

    public IMMsgShell(MsgBase msg) {
        this.msg = msg;
    }

    public IMMsgShell(Parcel source) {
        readFromParcel(source);
    }

    public void readFromParcel(Parcel in) {
        // The whole message travels as one byte array, so nothing else is written to or read from
        // the Parcel for this object.
        byte[] buf = in.createByteArray();
        IoBuffer buffer = IoBuffer.wrap(buf);
        try {
            msg = MsgCodec.decode(buffer);
        } catch (Exception e) {
            // Any decode failure is rethrown unchecked, because createFromParcel cannot declare
            // checked exceptions.
            throw new RuntimeException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByteArray(MsgCodec.encode(msg));
    }
}
