/*
 * Gson model for one circle member in the member-list reply, with every field marked @Expose; it
 * is Serializable so instances can be stored in Intents or Bundles.
 */
package com.fm1031.app.activity.faq.circle;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CircleFriendModel implements Serializable {

	@Expose
	public int id;// 用户id
	@Expose
	public String Brand_logo_name;
	@Expose
	public String userName;
	@Expose
	public int sex;// 性别
	@Expose
	public String cityCode;
	@Expose
	public String signature;

	@Override
	public String toString() {
		return "CircleFriendModel [id=" + id + ", Brand_logo_name="
				+ Brand_logo_name + ", userName=" + userName + ", sex=" + sex
				+ ", signature=" + signature + "]";
	}

}
