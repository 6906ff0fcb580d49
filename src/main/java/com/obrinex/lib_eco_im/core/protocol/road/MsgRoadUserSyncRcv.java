/*
 * Incoming snapshot of one user: id, lon and lat as ints, gender as a byte, and name and avatar as
 * SegmentText. It adds gender, name and avatar to the fields of MsgRoadUserUpdateRcv. The getters
 * return each SegmentText's text, or null when it is missing.
 */
package com.obrinex.lib_eco_im.core.protocol.road;

import com.obrinex.lib_eco_im.core.protocol.MsgBaseRcv;
import com.obrinex.lib_eco_im.core.protocol.Prop;
import com.obrinex.lib_eco_im.core.protocol.SegmentText;

public class MsgRoadUserSyncRcv extends MsgBaseRcv {
    @Prop(idx = 0)
    public int userId;
    @Prop(idx = 1)
    public int lon;
    @Prop(idx = 2)
    public int lat;
    // 0男 1女
    @Prop(idx = 3)
    public byte gender;
    @Prop(idx = 4)
    public SegmentText userName;
    @Prop(idx = 5)
    public SegmentText userAvatar;

    public MsgRoadUserSyncRcv() {
        super((byte) 22);
    }

    public String getUserName() {
        return userName != null ?
                userName.getText() : null;
    }

    public String getUserAvatar() {
        return userAvatar != null ?
                userAvatar.getText() : null;
    }

    @Override
    public String toString() {
        return super.toString() + ", userId=" + userId + ", lon=" + lon + ", lat=" + lat + ", gender=" +
                gender + ", userName=" + userName + ", userAvatar=" + userAvatar;
    }
}
