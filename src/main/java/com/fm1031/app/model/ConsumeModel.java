/*
 * Serializable Gson record of one consumed item, with price and creation time kept as strings.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 消费商品详情内容 
 */
public class ConsumeModel implements Serializable{
	@Expose
	public	int 	id;
	/**
	 * Integer flag taken as received.
	 */
	@Expose
	public	int 	is_comment;
	@Expose
	public String   pic;
	@Expose
	public String name;
	@Expose
	public	String	money;
	@Expose
	public String createtime;
}
