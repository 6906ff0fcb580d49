/*
 * Builds an outgoing chat-room message. encode writes the room id and the message's LV bytes,
 * returning just that body without the seven-byte header counted by getSize. getMsgType parses the
 * message text as JSON and maps its ic value to a category string. decode does nothing, so the
 * class is send-only.
 */
package com.telbefen.app.im.protocol.room;

import com.telbefen.app.im.config.ProtocolConstant;
import com.telbefen.app.im.model.BaseMsgEntit;
import com.telbefen.app.im.protocol.BasePkg;
import com.telbefen.app.im.protocol.LV;
import com.fm1031.app.util.net.GsonUtil;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 发送聊天室消息
 *
 */
public class RoomMsgReq extends BasePkg{
    
    /** 聊天室ID */
    private int roomId;
    
    /** 消息 */
    private LV msgContent;

    public LV getMsg() {
		return msgContent;
	}

	public void setMsg(LV msg) {
		this.msgContent = msg;
	}

	public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

	@Override
	public short getSize(Charset charset) {
		int len = 7 //包头
				+ 4 //房间号
				+ getMsg().getLength();
		return (short)len;
	}
	@Override
	public byte getCmd() {
		return 38;
	}

	@Override
	public void decode(IoBuffer in) throws CharacterCodingException {
	}

    /**
     * Maps ic 2 to image and ic 3 to voice. Any other positive ic, an ic of zero or below, and a
     * null parse result all give text; for example, ic = 5 yields "message_category_text".
     */
    public String getMsgType() {
        // msgContent must be set, or reading its string throws before any parsing happens.
        BaseMsgEntit bme = (BaseMsgEntit)GsonUtil.json2Object(msgContent.getMsgStr(), BaseMsgEntit.class);
        if(bme != null) {
            if(bme.ic > 0) {
                if(bme.ic == 2) {
                    return "message_category_image";
                } else if(bme.ic == 3) {
                    return "message_category_voice";
                } else {
                    return "message_category_text";
                }
            }
        }
        return "message_category_text";
    }

	@Override
	public byte[] encode() {
		byte [] bs = null;
		int size = getSize(ProtocolConstant.IM_CHARSET);
		// No auto-expand here, unlike RoomEnterReq; the capacity already includes the seven header
		// bytes, which the body never writes.
		IoBuffer buf = IoBuffer.allocate(size);
        try {
            buf.putInt(getRoomId());
            buf.put(getMsg().getData());
            // Shrink trims spare capacity but keeps the written bytes; flip then sets limit to the
            // 4 + message-data bytes, which are copied out.
            buf.shrink();
            buf.flip();
            bs = new byte[buf.limit()];
            buf.get(bs);
        } catch (Exception e) {
            e.printStackTrace();
            bs = null;
        }
        
		return bs;
	}
}
