/*
 * Reply to a received message: MsgMessageRcv.createResponse echoes its messageId and peerId here
 * and stores the byte result passed to it, at @Prop indexes 0 to 2.
 */
package com.obrinex.lib_eco_im.core.protocol.message;

import com.obrinex.lib_eco_im.core.protocol.MsgBaseRsp;
import com.obrinex.lib_eco_im.core.protocol.Prop;

public class MsgMessageRcvRsp extends MsgBaseRsp {
    @Prop(idx = 0)
    public long messageId;
    @Prop(idx = 1)
    public int peerId;
    @Prop(idx = 2)
    public byte result;

    public MsgMessageRcvRsp() {
        super((byte) 5);
    }

    @Override
    public String toString() {
        return super.toString() + ", messageId=" + messageId + ", peerId=" + peerId + ", result=" + result;
    }
}
