/*
 * Room chat message pushed to this client, with code 0x27. It exposes its fields through the
 * IMsgUi getters. Through createResponse it builds the MsgRoomMessageRsp (code 0x26) that answers
 * it, copying the room and message ids so the reply names the same message.
 */
package com.obrinex.lib_eco_im.core.protocol.room;

import com.obrinex.lib_eco_im.core.protocol.IMsgNeedRsp;
import com.obrinex.lib_eco_im.core.protocol.IMsgUi;
import com.obrinex.lib_eco_im.core.protocol.MsgBaseRcv;
import com.obrinex.lib_eco_im.core.protocol.MsgBaseRsp;
import com.obrinex.lib_eco_im.core.protocol.Prop;
import com.obrinex.lib_eco_im.core.protocol.SegmentText;

public class MsgRoomMessageRcv extends MsgBaseRcv implements IMsgUi, IMsgNeedRsp {
    @Prop(idx = 0)
    public int roomId;
    @Prop(idx = 1)
    public long messageId;
    @Prop(idx = 2)
    public int userId;
    @Prop(idx = 3)
    public SegmentText messageContent;

    public MsgRoomMessageRcv() {
        super((byte) 0x27);
    }

    @Override
    public String toString() {
        return super.toString() +
                ", roomId=" + roomId +
                ", messageId=" + messageId +
                ", userId=" + userId +
                ", messageContent=" + messageContent;
    }


    @Override
    public long getMessageId() {
        return messageId;
    }

    @Override
    public int getTargetId() {
        return roomId;
    }

    @Override
    public int getSenderId() {
        return userId;
    }

    /**
     * Returns null rather than throwing when no content segment was set.
     */
    @Override
    public String getContent() {
        return messageContent == null ? null : messageContent.getText();
    }


    /**
     * The caller supplies only the result byte; roomId and messageId come from this message, so a
     * response built before those fields are filled carries zeros.
     */
    @Override
    public MsgBaseRsp createResponse(byte result) {
        MsgRoomMessageRsp rsp = new MsgRoomMessageRsp();
        rsp.messageId = messageId;
        rsp.roomId = roomId;
        rsp.result = result;
        return rsp;
    }

}
