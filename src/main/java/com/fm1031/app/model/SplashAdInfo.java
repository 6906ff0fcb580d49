/*
 * Gson record of a splash ad: a link, its images and a day count; toString prints all three for
 * logs.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class SplashAdInfo {

	/**
	 * 网页地址
	 */
	@Expose
	public String url;
	
	/**
	 * 图片地址
	 */
	@Expose
	public ArrayList<ImageInfoModel> pic;
	
	/**
	 * 图片持续时间 时间
	 */
	@Expose
	public int dayNum;

	@Override
	public String toString() {
		return "SplashAdInfo [url=" + url + ", pic=" + pic + ", dayNum="
				+ dayNum + "]";
	}
}
