/*
 * Incoming record describing a user and a voice item: an int user id, two byte attributes and
 * three SegmentText fields. Each getter unwraps its SegmentText to a String and returns null when
 * that field is absent, so callers must allow for null from any of them.
 */
package com.obrinex.lib_eco_im.core.protocol.road;

import com.obrinex.lib_eco_im.core.protocol.MsgBaseRcv;
import com.obrinex.lib_eco_im.core.protocol.Prop;
import com.obrinex.lib_eco_im.core.protocol.SegmentText;

public class MsgRoadMessageRcv extends MsgBaseRcv {
    @Prop(idx = 0)
    public int userId;
    // 单位秒
    @Prop(idx = 1)
    public byte voiceLength;
    // 0男 1女
    @Prop(idx = 2)
    public byte gender;
    @Prop(idx = 3)
    public SegmentText userName;
    @Prop(idx = 4)
    public SegmentText userAvatar;
    @Prop(idx = 5)
    public SegmentText voiceId;

    public MsgRoadMessageRcv() {
        super((byte) 18);
    }

    public String getUserName() {
        return userName != null ?
                userName.getText() : null;
    }

    public String getUserAvatar() {
        return userAvatar != null ?
                userAvatar.getText() : null;
    }

    public String getVoiceId() {
        return voiceId != null ?
                voiceId.getText() : null;
    }

    @Override
    public String toString() {
        return super.toString() + ", userId=" + userId + ", voiceLength=" + voiceLength + ", gender=" + gender + ", userName="
                + userName + ", userAvatar=" + userAvatar + ", voiceId=" + voiceId;
    }
}
