/*
 * Incoming packet holding a status byte and a SegmentText payload. getContent returns the text, or
 * null when no payload was set, and toString labels status as msgStatus.
 */
package com.obrinex.lib_eco_im.core.protocol.road;

import com.obrinex.lib_eco_im.core.protocol.MsgBaseRcv;
import com.obrinex.lib_eco_im.core.protocol.Prop;
import com.obrinex.lib_eco_im.core.protocol.SegmentText;

public class MsgRoadInfoRcv extends MsgBaseRcv {
    @Prop(idx = 0)
    public byte status;
    @Prop(idx = 1)
    public SegmentText messageContent;

    public MsgRoadInfoRcv() {
        super((byte) 9);
    }

    public String getContent() {
        return messageContent == null ? null : messageContent.getText();
    }

    @Override
    public String toString() {
        return super.toString() + ", msgStatus=" + status + ", content=" + messageContent;
    }
}
