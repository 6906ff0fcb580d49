/*
 * Serializable record of another user seen on the same route, holding identity, avatar, position
 * and meeting details. It can be filled from a UserEnterRcvMsg, and two instances count as equal
 * exactly when their userId matches.
 */
package com.fm1031.app.activity.rout;

import com.telbefen.app.im.protocol.road.UserEnterRcvMsg;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SameRoutFriend implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@Expose public int userId;
	@Expose public String userName;
	@Expose public byte sex;
	@Expose public String avatar;
	@Expose public int lon;
	@Expose public int lat;
	@Expose public int meetTime;
	@Expose public int upLocTime;
	@Expose public String meetAddress;
	@Expose public boolean isSyn;
	
	public SameRoutFriend() {
	}
	
	/**
	 * A null message leaves every field at its default. Name and avatar are copied only when
	 * present, and meetTime, upLocTime and meetAddress are never set here.
	 */
	public SameRoutFriend(UserEnterRcvMsg uerm) {
		if(uerm != null){
			this.userId = uerm.getUserId();
			this.sex = uerm.getSex();
			if(uerm.getUserName() != null)
				this.userName = uerm.getUserName().getMsgStr();
			if(uerm.getAvatar() != null)
				this.avatar = uerm.getAvatar().getMsgStr();
			this.lon = uerm.getLon();
			this.lat = uerm.getLat();
			this.isSyn = uerm.isSyn();
		}
		
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Depends only on userId, which keeps it consistent with equals; for example, userId 7
		// gives 38.
		return userId + prime;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SameRoutFriend other = (SameRoutFriend) obj;
		if (userId != other.userId)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// isSyn is left out of the text.
		return "SameRoutFriend [userId=" + userId + ", userName=" + userName
				+ ", sex=" + sex + ", avatar=" + avatar + ", lon=" + lon
				+ ", lat=" + lat + ", meetTime=" + meetTime + ", upLocTime="
				+ upLocTime + ", meetAddress=" + meetAddress + "]";
	}
	
	
}
