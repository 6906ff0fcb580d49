/*
 * Serializable Gson record of a note with its background and two like counters; the counters and
 * state default to 0 when their keys are missing.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 
 * 注释：便签
 */
public class NoteViewModel implements Serializable {

	@Expose
    public	int id;
	
    /**
     * 背景图片地址
     */
    @Expose
    public	String backgroud;
    
    /**
     * 正面点赞数量
     */
    @Expose
    public	int optimisticNum;
    
    /**
     * 负面点赞数量
     */
    @Expose
    public	int negativeNum;
    
    /**
     * 用户使用风格
     */
    @Expose
    public	int state;
}
