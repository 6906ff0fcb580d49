/*
 * Holds a received road-condition voice notice. decode reads the sender's user id, a one-byte
 * voice length and sex, then three strings with a two-byte length prefix: name, avatar and voice
 * id. getSize rebuilds the packet size from the same fields, and encode returns null, so the class
 * is receive-only.
 */
package com.telbefen.app.im.protocol.road;

import com.telbefen.app.im.config.ProtocolConstant;
import com.telbefen.app.im.protocol.BasePkg;
import com.telbefen.app.im.protocol.LV;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 接收路况语音
 */
public class VoiceRoadRcvMsg extends BasePkg {

	public static final String TAG = VoiceRoadRcvMsg.class.getSimpleName();
	private int userId;
	/**
	 * One signed byte on the wire, so values run from -128 to 127.
	 */
	private byte voiceLen;
	private byte sex;
	private LV userName;
	private LV avatar;
	private LV voiceId;

	public VoiceRoadRcvMsg(int seq){
		this.seq = seq;
	}
	public VoiceRoadRcvMsg() {
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public byte getSex() {
		return sex;
	}

	public void setSex(byte sex) {
		this.sex = sex;
	}
	
	public byte getVoiceLen() {
		return voiceLen;
	}

	public void setVoiceLen(byte voiceLen) {
		this.voiceLen = voiceLen;
	}

	public LV getUserName() {
		return userName;
	}

	public void setUserName(LV userName) {
		this.userName = userName;
	}

	public LV getAvatar() {
		return avatar;
	}

	public void setAvatar(LV avatar) {
		this.avatar = avatar;
	}

	
	public LV getVoiceId() {
		return voiceId;
	}
	public void setVoiceId(LV voiceId) {
		this.voiceId = voiceId;
	}
	@Override
	public short getSize(Charset charset) {
		// 7 header + 4 + 1 + 1 = 13 fixed bytes plus the three LV lengths; all three LVs must be
		// non-null, or getLength throws.
		int len = 7 // 包头
				+ 4// 用户Id
				+ 1 // voiceLen 1B
				+ 1 // sex 1B
				+ getUserName().getLength()
				+ getAvatar().getLength() 
				+ getVoiceId().getLength();
		return (short)len;
	}

	@Override
	public byte getCmd() {
		return 18;
	}

	@Override
	public byte[] encode() {
		return null;
	}

	@Override
	public void decode(IoBuffer buf) throws CharacterCodingException {
		// 解码
		userId = buf.getInt(); // 4B
		// voiceLen comes before sex on the wire; reading them the other way round swaps their
		// values without any error.
		voiceLen = buf.get();
		sex = buf.get();// 1B

		// userName
		short userNameLength = buf.getShort();
		// Each string uses its own short length prefix, so userName, avatar and voiceId must be
		// read in this order.
		userName = new LV(buf.getString(userNameLength, ProtocolConstant.IM_CHARSET.newDecoder()));

		// avatar
		short avatarLength = buf.getShort();
		avatar = new LV(buf.getString(avatarLength, ProtocolConstant.IM_CHARSET.newDecoder()));
		
		// voiceId
		short voiceIdLength = buf.getShort();
		// voiceId is the last field, so the buffer ends just after it.
		voiceId = new LV(buf.getString(voiceIdLength, ProtocolConstant.IM_CHARSET.newDecoder()));

	}

	@Override
	public String toString() {
		return "VoiceRoadRcvMsg [userId=" + userId + ", voiceLen=" + voiceLen + ", sex=" + sex + ", userName="
				+ userName + ", avatar=" + avatar + ", voiceId=" + voiceId + "]";
	}
}
