/*
 * Incoming message with the same five @Prop fields as MsgMessageRcv, but it implements neither
 * IMsgUi nor IMsgNeedRsp, so it has no sender, target or response methods. getContent unwraps the
 * SegmentText text and returns null when messageContent is absent.
 */
package com.obrinex.lib_eco_im.core.protocol.message;

import com.obrinex.lib_eco_im.core.protocol.MsgBaseRcv;
import com.obrinex.lib_eco_im.core.protocol.Prop;
import com.obrinex.lib_eco_im.core.protocol.SegmentText;

public class MsgMessageSyncRcv extends MsgBaseRcv {
    @Prop(idx = 0)
    public byte encryptMode;
    @Prop(idx = 1)
    public int peerId;
    @Prop(idx = 2)
    public int createTime;
    @Prop(idx = 3)
    public long messageId;
    @Prop(idx = 4)
    public SegmentText messageContent;

    public MsgMessageSyncRcv() {
        super((byte) 6);
    }

    public String getContent() {
        return messageContent == null ? null : messageContent.getText();
    }

    @Override
    public String toString() {
        return super.toString() + ", encryptMode=" + encryptMode + ", peerId=" + peerId + ", createTime=" + createTime + ", messageId=" + messageId + ", content=" + messageContent;
    }
}
