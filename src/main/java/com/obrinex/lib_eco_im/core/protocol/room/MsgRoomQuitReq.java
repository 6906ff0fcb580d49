/*
 * Request to leave a room, code 0x25, carrying the room id and the id of the current user.
 */
package com.obrinex.lib_eco_im.core.protocol.room;

import com.obrinex.lib_eco_im.core.protocol.MsgBaseReq;
import com.obrinex.lib_eco_im.core.protocol.Prop;
import com.obrinex.lib_eco_im.model.IMUserInfo;
import com.obrinex.lib_eco_im.util.RemoteUserHolder;

public class MsgRoomQuitReq extends MsgBaseReq {
    @Prop(idx = 0)
    public int roomId;
    @Prop(idx = 1)
    public int userId;

    /**
     * Reads the user once at construction; if RemoteUserHolder holds none, userId is sent as 0.
     */
    public MsgRoomQuitReq(int roomId) {
        this();
        IMUserInfo user = RemoteUserHolder.getUser();
        this.userId = user != null ? user.getId() : 0;
        this.roomId = roomId;
    }

    public MsgRoomQuitReq() {
        super((byte) 0x25);
    }

    @Override
    public String toString() {
        return super.toString() +
                ", roomId=" + roomId +
                ", userId=" + userId;
    }
}
