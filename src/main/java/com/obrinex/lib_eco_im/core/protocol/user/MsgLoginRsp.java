/*
 * Login reply, code 0x2 like MsgLoginReq, carrying a result byte, a group id, the server version
 * and a text cipher.
 */
package com.obrinex.lib_eco_im.core.protocol.user;

import com.obrinex.lib_eco_im.core.protocol.MsgBaseRsp;
import com.obrinex.lib_eco_im.core.protocol.Prop;
import com.obrinex.lib_eco_im.core.protocol.SegmentText;

public class MsgLoginRsp extends MsgBaseRsp {

    @Prop(idx = 0)
    public byte result;
    @Prop(idx = 1)
    public int groupId;
    @Prop(idx = 2)
    public short serverVersion;
    @Prop(idx = 3)
    public SegmentText cipher;

    public MsgLoginRsp() {
        super((byte) 0x2);
    }

    /**
     * Returns null when no cipher segment is present, rather than throwing.
     */
    public String getCipher() {
        return cipher != null ? cipher.getText() : null;
    }

    @Override
    public String toString() {
        return super.toString() +
                ", result=" + result +
                ", groupId=" + groupId +
                ", serverVersion=" + serverVersion +
                ", cipher=" + cipher;
    }
}
