/*
 * Holds one vote of a topic as parsed from JSON, with its options, and prints it for logging.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * 投票话题中的大投票
 */
public class TopicNoteDetail {
    @Expose
    public String voteId;
    @Expose
    public String title;
    @Expose
    public int total;
    @Expose
    public ArrayList<TopicNoteItem> option;
    @Expose
    public int is_vote;
    @Expose
    public String vote_option; // 标记是投的哪项，调详情接口才有

    /**
     * option prints through ArrayList.toString; TopicNoteItem has no toString of its own, so each
     * option shows only its class name and hash.
     */
    @Override
    public String toString() {
        return "TopicNoteDetail{" +
                "voteId='" + voteId + '\'' +
                ", title='" + title + '\'' +
                ", total=" + total +
                ", option=" + option +
                ", is_vote=" + is_vote +
                ", vote_option='" + vote_option + '\'' +
                '}';
    }
}
