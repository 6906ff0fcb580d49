/*
 * Holds one option of a vote as read from JSON: optionId, data and num.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

/**
 * 投票话题中的小投票
 */
public class TopicNoteItem {
    @Expose
    public String data;
    @Expose
    public String optionId;
    @Expose
    public int num;
}
