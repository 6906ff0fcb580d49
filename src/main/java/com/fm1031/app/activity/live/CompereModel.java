/*
 * Holds one host's display data and is Serializable so it can ride in a fragment's argument
 * Bundle. obtain copies the relevant fields of a TopicAllModel into this instance and returns it,
 * so a model can be built and filled in one expression.
 */
package com.fm1031.app.activity.live;

import com.fm1031.app.model.TopicAllModel;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class CompereModel implements Serializable {
    @Expose
    public String title;
    @Expose
    public String name;
    @Expose
    public String pic;
    @Expose
    public String constellation;
    /**
     * Page position, written by the pager adapter just before it builds the fragment for this
     * entry.
     */
    @Expose
    public int index;
    @Expose
    public String sendWord;
    @Expose
    public String id;
    /**
     * 主持人赞数量
     */
    @Expose
    public int praiseCount;

    public ArrayList<String> emceeNames;

    @Expose
    public boolean isPraised = false;//是否点过赞


    public CompereModel obtain(TopicAllModel topicAllModel) {
        title = topicAllModel.name;
        name = topicAllModel.emceeName;
        pic = topicAllModel.getEmceeBigPic();
        constellation = topicAllModel.emceeConstellation;
        sendWord = topicAllModel.emceeContent;
        // Only is_favor equal to 1 counts as praised; 0 or any other value such as 2 gives false.
        isPraised = topicAllModel.is_favor == 1;
        id=topicAllModel.emceeId;
        praiseCount=topicAllModel.favor;
        return this;
    }
}
