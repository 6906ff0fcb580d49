/*
 * Gson target for a product's details, bundling product data, the business offering it, one sample
 * comment and the group-buy and claim status. The business fields map from snake_case keys through
 * @SerializedName. The total count arrives as an int while the remaining amount arrives as a
 * string, so comparing them needs parsing first.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 抢主持详情中关于商品的信息
 */
public class GuessProductDetails {
	
	@Expose
	public String name;
	
	@Expose
	public String id;

	/**
	 * Product images, each parsed as an ImageInfoModel.
	 */
	@Expose
	public ArrayList<ImageInfoModel> pic;
	
	/**
	 * The business fields from here to businessAddress read business_pic, business_name,
	 * business_distance and business_address.
	 */
	@Expose
	@SerializedName("business_pic")
	public String businessPic;
	
	@Expose
	@SerializedName("business_name")
	public String businessName;
	
	@Expose
	@SerializedName("business_distance")
	public String businessDistance;
	
	@Expose
	@SerializedName("business_address")
	public String businessAddress;
	
	/**
	 * 原价
	 */
	@Expose
	public String original_price;
	
	/**
	 * 评论数
	 */
	@Expose
	public int comment_total;
	
	/**
	 * 商品ID
	 */
	@Expose
	public String questionId;
	
	/**
	 * 现价
	 */
	@Expose
	public String current_price;
	
	/**
	 * 评论图片地址
	 */
	@Expose
	public String comment_pic;
	
	/**
	 * 评论内容
	 */
	@Expose
	public String comment_content;
	
	/**
	 * 商品总份数
	 */
	@Expose
	public int total;
	
	/**
	 * 剩余多少
	 */
	@Expose
	public String surplus;
	
	/**
	 * 商品热度
	 */
	@Expose
	public int hits;
	
	/**
	 * 评论人名
	 */
	@Expose
	public String comment_userName;
	
	/**
	 * 评论时间
	 */
	@Expose
	public String comment_time;
	
	/**
	 * 单位
	 */
	@Expose
	public String unit;
	
	/**
	 * 店铺数量
	 */
	@Expose
	public int business_count;
	
	/**
	 * 团购状态 0:未开始 1:进行中 2:已结束
	 */
	@Expose
	public int status;
	
	/**
	 * 用户是否领取 0:未领取 1:领取
	 */
	@Expose
	public int state;
}
