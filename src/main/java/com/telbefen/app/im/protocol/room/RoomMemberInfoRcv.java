/*
 * Holds one chat-room member entry received from the server. decode reads room id, user id,
 * longitude, latitude and sex as 17 fixed bytes, then a name with a two-byte length prefix decoded
 * as UTF-8. getCmd falls back to 0x30 when the inherited command is zero, and encode returns null.
 */
package com.telbefen.app.im.protocol.room;

import com.telbefen.app.im.protocol.BasePkg;
import com.telbefen.app.im.protocol.LV;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 聊天室成员信息
 * 
 */
public class RoomMemberInfoRcv extends BasePkg {
    /** 聊天室ID */
    private int roomId;
    /** 用户ID */
    private int userId;
    /** 经度 */
    private int lon;
    /** 纬度 */
    private int lat;
    /** 性别 */
    private byte sex;
    /** 名字 */
    private LV userName;
    
    public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getLon() {
		return lon;
	}

	public void setLon(int lon) {
		this.lon = lon;
	}

	public int getLat() {
		return lat;
	}

	public void setLat(int lat) {
		this.lat = lat;
	}

	public byte getSex() {
		return sex;
	}

	public void setSex(byte sex) {
		this.sex = sex;
	}

	public LV getUserName() {
		return userName;
	}

	public void setUserName(LV userName) {
		this.userName = userName;
	}

	@Override
	public short getSize(Charset charset) {
		// 17 = four ints (16) + one sex byte; for example, a 6-byte name LV gives 7 + 17 + 6 = 30.
		int len = 7 //包头
			+ 17//roomId, userId, lon, lat, sex
			+  getUserName().getLength() ;
		return (short)len;
	}

	@Override
    public byte getCmd() {
        // Returns the inherited cmd when it is non-zero; otherwise it returns 0x30 (48).
        return cmd == 0 ? (byte) 0x30 : cmd;
    }

    @Override
    public byte[] encode() {
        return null;
    }

    @Override
    public void decode(IoBuffer in) {
        try {
            // Fields are read in declaration order; all are fixed-width except the final name.
            roomId = in.getInt();
            userId = in.getInt();
            lon = in.getInt();
            lat = in.getInt();
            sex = in.get();
            short length = in.getShort();
            // Uses a UTF-8 decoder named here rather than ProtocolConstant.IM_CHARSET. If decoding
            // fails, the exception is swallowed: the earlier fields stay set and userName keeps
            // its previous value.
            userName = new LV(in.getString(length, Charset.forName("utf-8").newDecoder()));
        } catch (CharacterCodingException e) {
            //do nothing
        }
    }
}
