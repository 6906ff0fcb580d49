/*
 * Gson-bound broadcast program entry with its schedule, artwork, counters and list of EmceeModel
 * hosts.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 节目單
 */
public class ProgramModel implements Serializable{
	@Expose
	public int id;
	
	@Expose
	public String name;
	
	/**
	 * Read from broad_count; defaults to 0 when the key is absent.
	 */
	@Expose
	@SerializedName("broad_count")
	public int bradCount;
	
	/**
	 * The start and end times come from starttime and endtime and stay as raw strings.
	 */
	@Expose
	@SerializedName("starttime")
	public String startTime;
	
	@Expose
	@SerializedName("endtime")
	public String endTime;
	
	@Expose
	public String pic;
	
	@Expose
	public String background;
	
	@Expose
	public String content;
	
	@Expose
	public String introduce;
	
	@Expose
	public int count;
	
	@Expose
	public int favor;
	
	@Expose
	public ArrayList<EmceeModel> emcee;
}
