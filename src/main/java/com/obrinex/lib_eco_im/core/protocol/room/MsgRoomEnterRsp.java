/*
 * Reply to a room-enter request, sharing code 0x24 with MsgRoomEnterReq and carrying the room id
 * and a one-byte result.
 */
package com.obrinex.lib_eco_im.core.protocol.room;

import com.obrinex.lib_eco_im.core.protocol.MsgBaseRsp;
import com.obrinex.lib_eco_im.core.protocol.Prop;

public class MsgRoomEnterRsp extends MsgBaseRsp {

    @Prop(idx = 0)
    public int roomId;

    @Prop(idx = 1)
    public byte result;

    /**
     * This is the only constructor, so roomId and result stay 0 until they are assigned.
     */
    public MsgRoomEnterRsp() {
        super((byte) 0x24);
    }

    @Override
    public String toString() {
        return super.toString() +
                ", roomId=" + roomId +
                ", result=" + result;
    }
}
