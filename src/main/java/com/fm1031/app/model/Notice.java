/*
 * Serializable Gson record of one notice; every field is exposed and read from the JSON key of the
 * same name.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 通知对象
 */
public class Notice implements Serializable{
	@Expose
    public	int id;
	@Expose
    public String  title;
	@Expose
    public String  createtime;
	@Expose
    public String  content;
	@Expose
    public String  pic;
	@Expose
    public String  url;

}
