/*
 * Builds the join-room request. encode writes the room id as four bytes followed by the password's
 * LV bytes and returns only that body, without the seven-byte header that getSize counts. decode
 * does nothing, so the class is send-only.
 */
package com.telbefen.app.im.protocol.room;

import com.telbefen.app.im.config.ProtocolConstant;
import com.telbefen.app.im.protocol.BasePkg;
import com.telbefen.app.im.protocol.LV;
import com.fm1031.app.util.Log;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

public class RoomEnterReq extends BasePkg {

	public static final String TAG = RoomEnterReq.class.getSimpleName();
	private int roomId;
	private LV pwd;

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public LV getPwd() {
		return pwd;
	}

	public void setPwd(LV pwd) {
		this.pwd = pwd;
	}

	@Override
	public short getSize(Charset charset) {
		// 7 header + 4 room id + the password LV length; pwd must be set before this or encode is
		// called.
		int len = 7 //包头
			+ 4//roomId 
			+ getPwd().getLength();
		return (short)len;
	}

	@Override
	public byte getCmd() {
		return 36;
	}

	@Override
	public byte[] encode() {
		Log.e(TAG,"----编码 加入聊天室---");
		// Used as the initial capacity; auto-expand lets the buffer grow if the password data runs
		// past it.
		int size = getSize(ProtocolConstant.IM_CHARSET);
		IoBuffer buf = IoBuffer.allocate(size).setAutoExpand(true);
		byte[] bs = null;
		try {
			buf.putInt(getRoomId());
			// getData can throw CharacterCodingException, which the catch below turns into a null
			// result.
			buf.put(getPwd().getData());
			// Flip sets limit to the bytes written (4 + password data), so bs gets exactly the
			// body.
			buf.flip();
			bs = new byte[buf.limit()];
			buf.get(bs);
		} catch (CharacterCodingException e) {
			e.printStackTrace();
			bs = null;
		}
		return bs;
	}

	@Override
	public void decode(IoBuffer in) {}
	
}
