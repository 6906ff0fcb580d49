/*
 * Incoming chat message that the UI reads through IMsgUi and that can be answered through
 * IMsgNeedRsp. Its five @Prop fields match MsgMessageReq in name and index order. getTargetId
 * takes the current user from RemoteUserHolder rather than from the message, and createResponse
 * builds the matching MsgMessageRcvRsp.
 */
package com.obrinex.lib_eco_im.core.protocol.message;

import com.obrinex.lib_eco_im.core.protocol.IMsgNeedRsp;
import com.obrinex.lib_eco_im.core.protocol.IMsgUi;
import com.obrinex.lib_eco_im.core.protocol.MsgBaseRcv;
import com.obrinex.lib_eco_im.core.protocol.MsgBaseRsp;
import com.obrinex.lib_eco_im.core.protocol.Prop;
import com.obrinex.lib_eco_im.core.protocol.SegmentText;
import com.obrinex.lib_eco_im.model.IMUserInfo;
import com.obrinex.lib_eco_im.util.RemoteUserHolder;

public class MsgMessageRcv extends MsgBaseRcv implements IMsgUi, IMsgNeedRsp {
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

    public MsgMessageRcv() {
        super((byte) 3);
    }

    @Override
    public long getMessageId() {
        return messageId;
    }

    @Override
    public int getTargetId() {
        final IMUserInfo userInfo = RemoteUserHolder.getUser();
        // Falls back to 0 when RemoteUserHolder holds no user, so this getter does not fail before
        // a user is set.
        return userInfo == null ? 0 : userInfo.getId();
    }

    @Override
    public int getSenderId() {
        return peerId;
    }

    @Override
    public String getContent() {
        return messageContent == null ? null : messageContent.getText();
    }

    @Override
    public MsgBaseRsp createResponse(byte result) {
        // The reply copies messageId and peerId so that it names this message; for example,
        // messageId 42 from peer 7 with result r yields a reply carrying 42, 7 and r.
        final MsgMessageRcvRsp rsp = new MsgMessageRcvRsp();
        rsp.messageId = messageId;
        rsp.peerId = peerId;
        rsp.result = result;
        return rsp;
    }

    @Override
    public String toString() {
        return super.toString() + ", encryptMode=" + encryptMode + ", peerId=" + peerId + ", createTime=" + createTime + ", messageId=" + messageId + ", content=" + messageContent;
    }
}
