/*
 * Holds a "user entered" notice received from the server. decode fills it from a buffer in a fixed
 * order: user id, longitude, latitude and sex as fixed-width fields, then name and avatar as
 * strings with a two-byte length prefix in the IM charset. encode returns null, so the class is
 * receive-only. getSize adds the seven header bytes to the body size. Equality and hashing look at
 * the user id alone.
 */
package com.telbefen.app.im.protocol.road;

import com.telbefen.app.im.config.ProtocolConstant;
import com.telbefen.app.im.protocol.BasePkg;
import com.telbefen.app.im.protocol.LV;
import com.fm1031.app.util.Log;

import java.io.Serializable;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 用户进入会话
 */
public class UserEnterRcvMsg extends BasePkg implements Serializable{
	
	public static final String TAG = UserEnterRcvMsg.class.getSimpleName();
	private int userId;
	private int lon;
	private int lat;
	private byte sex;
	private LV userName;
	private LV avatar;
	/**
	 * Never read from or written to the wire; it changes only through setSyn and shows up in
	 * toString.
	 */
	private boolean isSyn;
	
	/**
	 * seq is inherited from BasePkg; this constructor only records it and leaves every body field
	 * at its default.
	 */
	public UserEnterRcvMsg(int seq){
		this.seq = seq;
	}
	public byte getSex() {
		return sex;
	}
	public void setSex(byte sex) {
		this.sex = sex;
	}
	public UserEnterRcvMsg() {
	}

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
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
	
	public boolean isSyn() {
		return isSyn;
	}
	public void setSyn(boolean isSyn) {
		this.isSyn = isSyn;
	}
	/**
	 * Returns the same field as isSyn().
	 */
	public boolean getIsSyn() {
		return isSyn;
	}
	
	@Override
	public short getSize(Charset charset) {
		// Fixed part is 7 + 13 = 20 bytes; for example, LV lengths of 10 and 20 give 50. userName
		// and avatar must be set (normally by decode), or getLength throws NullPointerException.
		// The cast to short wraps totals above 32767.
		int len = 7 //包头
			+ 4//userId 用户Id
			+ 4 // lon 
			+ 4 // lat 
			+ 1 // sex 1B
			+ getUserName().getLength()
			+ getAvatar().getLength();
		return (short)len;
	}
    @Override
	public byte getCmd() {
		return 16;
	}
    @Override
	public byte[] encode() {
		return null;
	}
    @Override
	public void decode(IoBuffer buf) throws CharacterCodingException {
		// The read order must match the sender's layout exactly; swapping any two reads shifts
		// every later field.
		userId = buf.getInt(); //4B
		lon = buf.getInt();//4B
		lat = buf.getInt();//4B
		sex = buf.get();//1B
		
		//userName
		short userNameLength = buf.getShort();
		// The signed short read just before gives the byte count that getString consumes, so the
		// buffer ends positioned at the avatar length.
		userName = new LV(buf.getString(userNameLength, ProtocolConstant.IM_CHARSET.newDecoder()));
		
		//avatar
		short avatarLength = buf.getShort();
		avatar = new LV(buf.getString(avatarLength, ProtocolConstant.IM_CHARSET.newDecoder()));
		
		Log.e(TAG, "-----------UserEnterRcvEnter");
	}
    @Override
	public String toString() {
		return "UserEnterRcvMsg [userId=" + userId + ", lon=" + lon + ", lat="
				+ lat + ", sex=" + sex + ", userName=" + userName + ", avatar="+ avatar + ", isSyn=" + isSyn + "]";
	}
    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + userId;
		return result;
	}
    @Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UserEnterRcvMsg other = (UserEnterRcvMsg) obj;
		if (userId != other.userId)
			return false;
		return true;
	}
}
