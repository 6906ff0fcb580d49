/*
 * Holds the server's reply to a chat-room message: room id, a one-byte status and an eight-byte
 * message id, all fixed-width. The two-argument constructor and decode read the same 13-byte
 * layout. encode writes it back in the same order, so decoding and encoding are inverses. getCmd
 * shares value 39 with RoomMsgRcv.
 */
package com.telbefen.app.im.protocol.room;

import com.telbefen.app.im.config.ProtocolConstant;
import com.telbefen.app.im.protocol.BasePkg;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 聊天室消息响应
 *
 */
public class RoomMsgSp extends BasePkg {
    
    /** 状态 */
    private byte status;
    /** 聊天室ID */
    private int roomId;
    
    /** 消息ID len = 8 */
    private long msgId;

    /**
     * Reads in the same order as decode (roomId, status, msgId), then records seq, so an object
     * built here matches one decoded through decode.
     */
    public RoomMsgSp(IoBuffer buf, int seq) throws CharacterCodingException {
        roomId = buf.getInt();
        status = buf.get();
        msgId = buf.getLong();
        setSeq(seq);
    }

    public RoomMsgSp(int seq) {
        this.seq = seq;
    }

    public RoomMsgSp() {
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }
    
    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    @Override
    public short getSize(Charset charset) {
        // Always 7 + 4 + 1 + 8 = 20, since every field is fixed-width.
        int len = 7 //包头
                + 4 //房间号
                + 1 //状态
                + 8 //消息ID
                ;
        return (short) len;
    }

    @Override
    public byte getCmd() {
        return 39;
    }

    @Override
    public void decode(IoBuffer in) throws CharacterCodingException {
        // On the wire, status sits between the room id and the message id, not in field
        // declaration order.
        roomId = in.getInt();
        status = in.get();
        msgId = in.getLong();
    }

    @Override
    public byte[] encode() {
        byte [] bs = null;
        int size = getSize(ProtocolConstant.IM_CHARSET);
        // The 20-byte capacity already covers the 13-byte body, so auto-expand never has to grow
        // it.
        IoBuffer buf = IoBuffer.allocate(size).setAutoExpand(true);
        try {
            buf.putInt(getRoomId());
            buf.put(getStatus());
            buf.putLong(getMsgId());
            buf.shrink();
            // After flip, limit is 13 (4 + 1 + 8), so bs holds exactly roomId, status and msgId
            // with no header.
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
