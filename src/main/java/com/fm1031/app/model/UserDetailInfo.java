/*
 * Holds the user data shown on a user detail page as read from JSON: profile text, car details and
 * pictures, audio and score figures.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 传递到用户详情页面的实体类，由相关接口填充
 * 
 */
public class UserDetailInfo implements Serializable {
	/**
	 * Without a declared serialVersionUID, any change to the field set changes the derived one and
	 * breaks reading earlier serialized copies.
	 */
	@Expose
    public String avatar; // 头像
	@Expose
    public String userName; // 用户名

	@Expose
    public String sex; // 性别
	@Expose
    public String mobile; // 手机号

	@Expose
	@SerializedName("Brand_Series_type")
	public String brandSeriesType; // 爱车
	@Expose
	public String brandSeriesCode; // 爱车车型code

	@Expose
	public ArrayList<ImageInfoModel> carPic;

	@Expose
	public String signature; // 个性签名

	@Expose
	public AudioInfo audio;

	@Expose
	public String level;

	@Expose
	public int score;

	@Expose
	public int coin;

	@Expose
	public int card_num;

	@Override
	public String toString() {
		return "UserDetailInfo{" +
				"avatar='" + avatar + '\'' +
				", userName='" + userName + '\'' +
				", sex='" + sex + '\'' +
				", mobile='" + mobile + '\'' +
				", brandSeriesType='" + brandSeriesType + '\'' +
				", brandSeriesCode='" + brandSeriesCode + '\'' +
				", carPic=" + carPic +
				", signature='" + signature + '\'' +
				", audio=" + audio +
				", level='" + level + '\'' +
				", score=" + score +
				", coin=" + coin +
				", card_num=" + card_num +
				'}';
	}
}
