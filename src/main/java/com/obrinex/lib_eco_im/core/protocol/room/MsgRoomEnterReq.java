/*
 * Request to enter a room. It carries the room id and a password, and uses code 0x24, the same
 * value MsgRoomEnterRsp passes to its base class.
 */
package com.obrinex.lib_eco_im.core.protocol.room;

import com.obrinex.lib_eco_im.core.protocol.MsgBaseReq;
import com.obrinex.lib_eco_im.core.protocol.Prop;
import com.obrinex.lib_eco_im.core.protocol.SegmentText;

public class MsgRoomEnterReq extends MsgBaseReq {
    @Prop(idx = 0)
    public int roomId;
    @Prop(idx = 1)
    public SegmentText password;

    /**
     * Calls this() first so the 0x24 code is set before the fields are filled.
     */
    public MsgRoomEnterReq(int roomId, String password) {
        this();
        this.roomId = roomId;
        this.password = new SegmentText(password);
    }

    public MsgRoomEnterReq() {
        super((byte) 0x24);
    }

    @Override
    public String toString() {
        return super.toString() +
                ", roomId=" + roomId +
                ", password=" + password;
    }
}
