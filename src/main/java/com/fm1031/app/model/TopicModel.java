/*
 * Holds one topic summary from JSON, with counts, pictures, hosts and votes, and formats its host
 * names for display.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicModel implements Serializable {

	@Expose
	public String topicId;
	@Expose
	public String id;
	@Expose
	public String logo;
	@Expose
	public String content;
	@Expose
	public String name;
	@Expose
	public int broad_count;
	@Expose
    public String emceeName;
	@Expose
	public String starttime;
	@Expose
	public String endtime;
	@Expose
	public String introduce;
	@Expose
	public String big_pic;
	@Expose
	public String pic;
	@Expose
	public int is_live;
	@Expose
	public int count; // 观看数目

    @Expose
    public int post_count; // 评论数量
    @Expose
    public int praise_count; // 点赞数量

	@Expose
	public String createtime;
	@Expose
	public ArrayList<EmceeModel> emcee;

	@Expose
	public ArrayList<TopicNoteDetail> vote;

	/**
	 * Joins each emcee's userName with single spaces and trims the ends, so names A and B give "A
	 * B". A null name is appended as the text null, and a null or empty list yields the fixed
	 * fallback label.
	 */
	public String getEmceeStr() {
        String emcees = "未知";
        if(emcee != null && emcee.size() > 0) {
        	StringBuilder sb = new StringBuilder();
            for (EmceeModel item : emcee) {
                sb.append(item.userName);
                sb.append(" ");
            }
            emcees = sb.toString().trim();
        }
		return emcees;
	}
}
