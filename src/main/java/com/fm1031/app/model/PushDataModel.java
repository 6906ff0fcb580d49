/*
 * Serializable Gson payload of a push message, where type chooses what to open as listed below and
 * car carries an IllegalCarData when present.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PushDataModel implements Serializable{
	//1跳转到车轮圈，2问答，3商城，4积分中心(json多个type字段，优惠券中心也是4)，5具体活动(通过附带的详情url跳到webview中显示)，
	@Expose
	public int type;
	
	@Expose
	public String data;
	
	@Expose
	public String title;
	
	@Expose
	public String url;
	
	@Expose
	public int id;
	
	@Expose
	public IllegalCarData car;

	/**
	 * url is not included in this text.
	 */
	@Override
	public String toString() {
		return "PushDataModel [type=" + type + ", data=" + data + ", title="
				+ title + ", id=" + id + ", car=" + car + "]";
	} 
}
