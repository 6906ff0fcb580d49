/*
 * Outgoing chat message. The two-argument constructor fills every field for a new text message,
 * while the no-argument one leaves the fields at their defaults for the caller to set. The target
 * is the peer, and the sender is the user that RemoteUserHolder holds.
 */
package com.obrinex.lib_eco_im.core.protocol.message;

import com.obrinex.lib_eco_im.core.protocol.IMsgUi;
import com.obrinex.lib_eco_im.core.protocol.MsgBaseReq;
import com.obrinex.lib_eco_im.core.protocol.Prop;
import com.obrinex.lib_eco_im.core.protocol.SegmentText;
import com.obrinex.lib_eco_im.util.RemoteUserHolder;

public class MsgMessageReq extends MsgBaseReq implements IMsgUi {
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

    public MsgMessageReq() {
        super((byte) 3);
    }

    public MsgMessageReq(int peerId, String text) {
        super((byte) 3);
        this.encryptMode = 0;
        // Seconds since the epoch, cut to an int; for example, 1700000000123 ms becomes
        // 1700000000.
        this.createTime = (int) (System.currentTimeMillis() / 1000);
        this.messageId = 0;
        this.peerId = peerId;
        this.messageContent = new SegmentText(text);
        this.seq = generateIndex();
    }

    @Override
    public long getMessageId() {
        return messageId;
    }

    @Override
    public int getTargetId() {
        return peerId;
    }

    @Override
    public int getSenderId() {
        // Read from RemoteUserHolder at call time, not from a field, so the result follows
        // whichever user the holder has when it is asked.
        return RemoteUserHolder.getUser().getId();
    }

    @Override
    public String getContent() {
        return messageContent == null ? null : messageContent.getText();
    }

    @Override
    public String toString() {
        return super.toString() + ", encryptMode=" + encryptMode + ", peerId=" + peerId + ", createTime=" + createTime + ", messageId=" + messageId + ", content=" + messageContent;
    }
}
