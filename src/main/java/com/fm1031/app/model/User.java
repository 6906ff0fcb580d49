/*
 * Holds a user's profile as read from JSON by Gson, including account data, avatar, city, up to
 * three cars and score figures, and prints all of it through toString. Every field carries
 * @Expose, so a Gson setup that only takes exposed fields still reads and writes each one.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * json和本地均为javabean对象
 */

public class User implements Serializable { // 用户信息
	/**
	 * No serialVersionUID is declared, so the JVM derives one from the class shape, and adding or
	 * removing a field makes earlier serialized User objects unreadable.
	 */
	@Expose
	public String avatar;// 用户头像url
    @Expose
	public String background;
    @Expose
	public String gid;
	/**
	 * id is an int, so a JSON value that is not a whole number within int range makes Gson parsing
	 * fail.
	 */
	@Expose
	public int id;// 用户id
	@Expose
	public String level;
	@Expose
	public String error;
	@Expose
	public String token;
	@Expose
	public String userName; // 用户名
	@Expose
	public String sex; // 性别 - 1保密 0男1女3机构
	@Expose
	public String userPic; // 大头像 ,暂时没有
	@Expose
	public String cityCode; // 所在城市代码-与高德对应
	@Expose
	public String cityname; // 所在城市的名称
	@Expose
	public String mobile; // 手机号
	
	@Expose
	public String Brand_Series_code; // 车型
	@Expose
	public String Manufacturer_logo_name; // 品牌Logo图片
	@Expose
	public String Brand_Series_type; // 其他问题
	@Expose
	public String Brand_Series; // 其他问题
	
	@Expose
	public String Brand_logo_name; // 品牌图片
	@Expose
	public String signature; // 个性签名
	@Expose
	public String default1;// 默认车辆
	/**
	 * Cars come as three parallel sets of number, colour and engine fields: the unsuffixed set,
	 * then the sets with suffix 1 and suffix 2.
	 */
	@Expose
	public String carNo;// 车牌号
	@Expose
	public String carNo1;
	@Expose
	public String carNo2;
	@Expose
	public String carColor;
	@Expose
	public String carColor1;
	@Expose
	public String carColor2;
	@Expose
	public String carEengine;
	@Expose
	public String carEengine1;
	@Expose
	public String carEengine2;
	@Expose
	public int vipState; // 1 是vip
	
	@Expose
	public int is_public;// 1 公开
	@Expose
	public int hover_type;

	@Expose
	public AudioInfo audio;

	/**
	 * The JSON key is shortToken while the field is named shortDevNum, so renaming the field does
	 * not change what Gson reads.
	 */
	@Expose
	@SerializedName("shortToken")
	public String shortDevNum;// 短的设备号，后台返回
	
	@Expose
	public int score;

	@Expose
	public int coin;

	@Expose
	public int card_num;


	@Override
	public String toString() {
		return "User{" +
				"userName='" + userName + '\'' +
				", sex='" + sex + '\'' +
				", vipState=" + vipState +
				", cityCode='" + cityCode + '\'' +
				", cityname='" + cityname + '\'' +
				", gid='" + gid + '\'' +
				", mobile='" + mobile + '\'' +
				", id=" + id +
				", userPic='" + userPic + '\'' +
				", Brand_Series_code='" + Brand_Series_code + '\'' +
				", Manufacturer_logo_name='" + Manufacturer_logo_name + '\'' +
				", Brand_Series_type='" + Brand_Series_type + '\'' +
				", Brand_Series='" + Brand_Series + '\'' +
				", Brand_logo_name='" + Brand_logo_name + '\'' +
				", signature='" + signature + '\'' +
				", level='" + level + '\'' +
				", avatar='" + avatar + '\'' +
				", background='" + background + '\'' +
				", carNo='" + carNo + '\'' +
				", carColor='" + carColor + '\'' +
				", carEengine='" + carEengine + '\'' +
				", carNo1='" + carNo1 + '\'' +
				", carColor1='" + carColor1 + '\'' +
				", carEengine1='" + carEengine1 + '\'' +
				", carNo2='" + carNo2 + '\'' +
				", carColor2='" + carColor2 + '\'' +
				", carEengine2='" + carEengine2 + '\'' +
				", default1='" + default1 + '\'' +
				", audio=" + audio +
				", is_public=" + is_public +
				", hover_type=" + hover_type +
				", error='" + error + '\'' +
				", token='" + token + '\'' +
				", shortDevNum='" + shortDevNum + '\'' +
				", score=" + score +
				", coin=" + coin +
				", card_num=" + card_num +
				'}';
	}
}
