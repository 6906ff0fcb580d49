/*
 * Reply to a room-quit request, sharing code 0x25 with MsgRoomQuitReq; it carries the room id and
 * a one-byte result.
 */
package com.obrinex.lib_eco_im.core.protocol.room;

import com.obrinex.lib_eco_im.core.protocol.MsgBaseRsp;
import com.obrinex.lib_eco_im.core.protocol.Prop;

public class MsgRoomQuitRsp extends MsgBaseRsp {
    @Prop(idx = 0)
    public int roomId;
    @Prop(idx = 1)
    public byte result;

    public MsgRoomQuitRsp() {
        super((byte) 0x25);
    }

    @Override
    public String toString() {
        return super.toString() +
                ", roomId=" + roomId +
                ", result=" + result;
    }
}
