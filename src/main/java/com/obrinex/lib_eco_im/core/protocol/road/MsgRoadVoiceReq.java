/*
 * Outgoing voice request. The two-argument constructor first runs the no-argument one so the base
 * type code is set, then takes userId from RemoteUserHolder, sets receiver to 0 and wraps the key
 * in a SegmentText.
 */
package com.obrinex.lib_eco_im.core.protocol.road;

import com.obrinex.lib_eco_im.core.protocol.MsgBaseReq;
import com.obrinex.lib_eco_im.core.protocol.Prop;
import com.obrinex.lib_eco_im.core.protocol.SegmentText;
import com.obrinex.lib_eco_im.util.RemoteUserHolder;

public class MsgRoadVoiceReq extends MsgBaseReq {
    @Prop(idx = 0)
    public int userId;
    // 0所有人  中心点
    @Prop(idx = 1)
    public byte receiver;
    // 单位秒
    @Prop(idx = 2)
    public byte voiceLength;
    @Prop(idx = 3)
    public SegmentText voiceKey;

    public MsgRoadVoiceReq(String voiceKey, byte voiceLength) {
        this();
        // Read once at construction, so the request keeps the id of the user held at that moment
        // even if the holder changes later.
        userId = RemoteUserHolder.getUser().getId();
        receiver = 0;
        this.voiceLength = voiceLength;
        this.voiceKey = new SegmentText(voiceKey);
    }

    public MsgRoadVoiceReq() {
        super((byte) 17);
    }

    @Override
    public String toString() {
        return super.toString() + ", userId=" + userId + ", receiver=" + receiver + ", voiceLength=" + voiceLength +
                ", voiceKey=" + voiceKey;
    }
}
