/*
 * Response carrying messageId, peerId and a byte result at @Prop indexes 0 to 2. It has the same
 * fields as MsgMessageRcvRsp but passes a different type code to its base constructor.
 */
package com.obrinex.lib_eco_im.core.protocol.message;

import com.obrinex.lib_eco_im.core.protocol.MsgBaseRsp;
import com.obrinex.lib_eco_im.core.protocol.Prop;

public class MsgMessageRsp extends MsgBaseRsp {
    @Prop(idx = 0)
    public long messageId;
    @Prop(idx = 1)
    public int peerId;
    @Prop(idx = 2)
    public byte result;

    public MsgMessageRsp() {
        super((byte) 4);
    }

    @Override
    public String toString() {
        return super.toString() + ", messageId=" + messageId + ", peerId=" + peerId + ", result=" + result;
    }
}
