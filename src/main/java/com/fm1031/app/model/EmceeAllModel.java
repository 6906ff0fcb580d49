/*
 * Serializable, Gson-bound profile of a host, with photos as a list of ImageInfoModel; every field
 * is exposed and stays null when its key is absent.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class EmceeAllModel implements Serializable{
	/**
	 * 主持人照片
	 */
	@Expose
	public ArrayList<ImageInfoModel> emceePic;
	
	/**
	 * 主持人姓名
	 */
	@Expose
	public String emceeName;
	
	/**
	 * 主持人id
	 */
	@Expose
	public String emceeId;
	
	/**
	 * 主持人星座
	 */
	@Expose
	public String emceeConstellation;
	
	/**
	 * 主持人内容
	 */
	@Expose
	public String emceeContent;
}
