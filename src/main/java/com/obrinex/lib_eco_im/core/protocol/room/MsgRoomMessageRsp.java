/*
 * Reply to a room chat message, code 0x26 like MsgRoomMessageReq. MsgRoomMessageRcv.createResponse
 * fills all three fields; result sits before messageId in the @Prop order here.
 */
package com.obrinex.lib_eco_im.core.protocol.room;

import com.obrinex.lib_eco_im.core.protocol.MsgBaseRsp;
import com.obrinex.lib_eco_im.core.protocol.Prop;

public class MsgRoomMessageRsp extends MsgBaseRsp {
    @Prop(idx = 0)
    public int roomId;
    @Prop(idx = 1)
    public byte result;
    @Prop(idx = 2)
    public long messageId;

    public MsgRoomMessageRsp() {
        super((byte) 0x26);
    }

    @Override
    public String toString() {
        return super.toString() +
                ", roomId=" + roomId +
                ", result=" + result +
                ", messageId=" + messageId;
    }
}
