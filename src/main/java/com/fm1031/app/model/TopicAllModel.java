/*
 * Holds one topic with its hosts, pictures, votes and posts as parsed from JSON, and turns the
 * host data into CompereModel entries for display. getComperes builds a list whose first entry
 * sums up the topic through getTotalCompere, which takes its picture from getEmceeBigPic; one
 * entry per emcee item follows.
 */
package com.fm1031.app.model;

import com.fm1031.app.activity.live.CompereModel;
import com.fm1031.app.util.StringUtil;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicAllModel implements Serializable {

	@Expose
	public String topicId;
	@Expose
	public String id;
	@Expose
	public String pid;
	@Expose
	public String content;
	@Expose
	public int count; // 数目
	@Expose
	public long createtime;
	@Expose
	public int is_favor;
	@Expose
	public int is_live;
	@Expose
	public int favor;
	@Expose
	public String endtime;
    @Expose
    public String starttime;
	@Expose
	public int post_count;
	@Expose
	public String emceeId;
	@Expose
	public String emceeName;
	@Expose
	public String emceeConstellation;
	@Expose
	public String emceeContent;

	@Expose
	public String name;
	@Expose
	public ArrayList<ImageInfoModel> pic;

    @Expose
    public ArrayList<ImageInfoModel> emceePic;
	@Expose
	public ArrayList<EmceeAllModel> emcee;
	@Expose
	public String vote_user_num;
	@Expose
	public ArrayList<TopicNoteDetail> vote;

	@Expose
	public ArrayList<TopicPostItemModel> post;

	/**
	 * Returns the pic_url of the first emceePic item, or null when the list is null or empty, its
	 * first item is null, or StringUtil.emptyAll accepts that url.
	 */
	public String getEmceeBigPic() {
		String pic;
        if(emceePic != null && !emceePic.isEmpty() && emceePic.get(0) != null && !StringUtil.emptyAll(emceePic.get(0).pic_url)) {
            pic = emceePic.get(0).pic_url;
        } else {
            pic = null;
        }
		return pic;
	}

	public String getEmceesStr() {
        String emceeStr;
        // The fixed fallback label is used whenever StringUtil.emptyAll accepts emceeName.
        if(StringUtil.emptyAll(emceeName)) {
            emceeStr = "未知";
		} else {
            emceeStr = emceeName;
		}
		return emceeStr;
	}

	/**
	 * emceeNames gets one name per emcee item in list order, null names included, and stays an
	 * empty list rather than null when there are none.
	 */
	private CompereModel getTotalCompere() {
		CompereModel cm = new CompereModel();
		cm.title = name;
		cm.pic = getEmceeBigPic();
        cm.emceeNames = new ArrayList<String>();// 每个单独主持人的名称
		if(emcee != null && emcee.size() > 0) {
			for(EmceeAllModel item : emcee) {
                cm.emceeNames.add(item.emceeName);
			}
		}

		return cm;
	}

	/**
	 * 头部为话题汇总，第一个emcee对象的信息，其后的emcee为其主持人信息，但第一个 emcee未必是顺序一致到第一个主持人
	 */
	public ArrayList<CompereModel> getComperes() {
        ArrayList<CompereModel> comperes = new ArrayList<CompereModel>();
		CompereModel cm = getTotalCompere();
        comperes.add(cm);

		// Two emcee items give three entries, with the summary first; with none, only the summary
		// is returned. pic stays unset when an item has no usable first picture.
		if(emcee != null && emcee.size() > 0) {
			for(EmceeAllModel item : emcee) {
				cm = new CompereModel();
				cm.title = name;
                if(item.emceePic != null && !item.emceePic.isEmpty() && item.emceePic.get(0) != null && !StringUtil.emptyAll(item.emceePic.get(0).pic_url)) {
                    cm.pic = item.emceePic.get(0).pic_url;
                }
				cm.name = item.emceeName;
				cm.constellation = item.emceeConstellation;
				cm.sendWord = item.emceeContent;
                comperes.add(cm);
			}
		}
		return comperes;
	}
}
