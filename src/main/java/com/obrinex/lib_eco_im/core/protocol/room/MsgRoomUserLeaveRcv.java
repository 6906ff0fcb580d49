/*
 * Notice, code 0x29, that a user left a room. Its roomId and userId layout is the same as
 * MsgRoomUserKickRcv, and only the code distinguishes the two.
 */
package com.obrinex.lib_eco_im.core.protocol.room;

import com.obrinex.lib_eco_im.core.protocol.MsgBaseRcv;
import com.obrinex.lib_eco_im.core.protocol.Prop;

public class MsgRoomUserLeaveRcv extends MsgBaseRcv {

    @Prop(idx = 0)
    public int roomId;
    @Prop(idx = 1)
    public int userId;

    public MsgRoomUserLeaveRcv() {
        super((byte) 0x29);
    }

    @Override
    public String toString() {
        return super.toString() +
                ", roomId=" + roomId +
                ", userId=" + userId;
    }
}
