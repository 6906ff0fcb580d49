/*
 * Outgoing room chat message with code 0x26, the same code MsgRoomMessageRsp uses. It carries only
 * the room id and text, and the IMsgUi getters supply the rest, taking the sender from
 * RemoteUserHolder.
 */
package com.obrinex.lib_eco_im.core.protocol.room;

import com.obrinex.lib_eco_im.core.protocol.IMsgUi;
import com.obrinex.lib_eco_im.core.protocol.MsgBaseReq;
import com.obrinex.lib_eco_im.core.protocol.Prop;
import com.obrinex.lib_eco_im.core.protocol.SegmentText;
import com.obrinex.lib_eco_im.model.IMUserInfo;
import com.obrinex.lib_eco_im.util.RemoteUserHolder;

public class MsgRoomMessageReq extends MsgBaseReq implements IMsgUi {
    @Prop(idx = 0)
    public int roomId;
    @Prop(idx = 1)
    public SegmentText messageContent;

    public MsgRoomMessageReq() {
        super((byte) 0x26);
    }

    /**
     * Only this constructor sets seq, from generateIndex(); an instance made with the no-arg
     * constructor keeps whatever seq the base class gives it.
     */
    public MsgRoomMessageReq(int roomId, String content) {
        this();
        this.roomId = roomId;
        this.messageContent = new SegmentText(content);
        this.seq = generateIndex();
    }

    @Override
    public String toString() {
        return super.toString() +
                ", roomId=" + roomId +
                ", messageContent=" + messageContent;
    }

    /**
     * Always 0, because this request holds no messageId field, unlike MsgRoomMessageRcv.
     */
    @Override
    public long getMessageId() {
        return 0;
    }

    @Override
    public int getTargetId() {
        return roomId;
    }

    /**
     * The user is read at call time, not when the message is built, and the result is 0 when no
     * user is held.
     */
    @Override
    public int getSenderId() {
        IMUserInfo user = RemoteUserHolder.getUser();
        return user != null ? user.getId() : 0;
    }

    @Override
    public String getContent() {
        return messageContent == null ? null : messageContent.getText();
    }
}
