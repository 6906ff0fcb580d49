/*
 * Holds a chat-room message received from the server. decode reads room id, an eight-byte message
 * id, the sender's user id and the message text with a two-byte length prefix in the IM charset.
 * getSize totals the same fields plus the header, and encode returns null.
 */
package com.telbefen.app.im.protocol.room;

import com.telbefen.app.im.config.ProtocolConstant;
import com.telbefen.app.im.protocol.BasePkg;
import com.telbefen.app.im.protocol.LV;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 接收聊天室消息 
 *
 */
public class RoomMsgRcv extends BasePkg{
    
    /** 聊天室ID */
    private int roomId;
    /** 消息ID len = 8 */
    private long msgId;
    /** 用户ID */
    private int userId;
    
	/**
	 * The same field is reached through both getMsg/setMsg and getMsgContent/setMsgContent.
	 */
	private LV msgContent;
    
    public LV getMsg() {
		return msgContent;
	}

	public void setMsg(LV msg) {
		this.msgContent = msg;
	}

	public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public LV getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(LV msgContent) {
        this.msgContent = msgContent;
    }
    
    @Override
    public short getSize(Charset charset) {
        // 7 + 4 + 8 + 4 = 23 fixed bytes plus the message LV length; msgContent must already be
        // set.
        int len = 7 //包头
                + 4 //房间号
                + 8 //消息ID
                + 4 //用户ID
                + getMsg().getLength();
        return (short) len;
    }
    @Override
    public byte getCmd() {
        // Same command value as RoomMsgSp.
        return 39;
    }

    @Override
    public void decode(IoBuffer in) throws CharacterCodingException {
        // roomId and userId have no getters, so after decode only msgId and msgContent are
        // readable from outside.
        roomId = in.getInt();
        msgId = in.getLong();
        userId = in.getInt();
        short length = in.getShort();
        msgContent = new LV(in.getString(length, ProtocolConstant.IM_CHARSET.newDecoder()));
    }

    @Override
    public byte[] encode() {
        return null;
    }
}
