/*
 * Notice, code 0x30, that a user entered a room, carrying the user's id, position, gender, name
 * and avatar. The two getters unwrap the text segments and return null when a segment is absent.
 */
package com.obrinex.lib_eco_im.core.protocol.room;

import com.obrinex.lib_eco_im.core.protocol.MsgBaseRcv;
import com.obrinex.lib_eco_im.core.protocol.Prop;
import com.obrinex.lib_eco_im.core.protocol.SegmentText;

public class MsgRoomUserEnterRcv extends MsgBaseRcv {
    @Prop(idx = 0)
    public int roomId;
    @Prop(idx = 1)
    public int userId;
    @Prop(idx = 2)
    public int lon;
    @Prop(idx = 3)
    public int lat;
    /**
     * Gender is kept as a single raw byte; no mapping to named values is applied here.
     */
    @Prop(idx = 4)
    public byte gender;
    @Prop(idx = 5)
    public SegmentText userName;
    @Prop(idx = 6)
    public SegmentText userAvatar;

    public MsgRoomUserEnterRcv() {
        super((byte) 0x30);
    }

    public String getUserName(){
        return userName != null ? userName.getText() : null;
    }
    public String getUserAvatar(){
        return userAvatar != null ? userAvatar.getText() : null;
    }

    /**
     * lon and lat are left out of this output.
     */
    @Override
    public String toString() {
        return super.toString() +
                ", roomId=" + roomId +
                ", userId=" + userId +
                ", gender=" + gender +
                ", userName=" + userName +
                ", userAvatar=" + userAvatar;
    }
}
