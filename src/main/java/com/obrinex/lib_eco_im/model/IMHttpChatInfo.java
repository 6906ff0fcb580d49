/*
 * Gson model of one conversation entry from the server. It maps the JSON keys onto the names
 * IMDBConversationModel.obtain reads, and createTime is not read there.
 */
package com.obrinex.lib_eco_im.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IMHttpChatInfo {
    @Expose
    @SerializedName("id")
    public long messageId;

    @Expose
    @SerializedName("chatUserId")
    public int targetUserId;

    @Expose
    public String title;

    @Expose
    @SerializedName("avatar")
    public String icon;

    @Expose
    public int type;

    @Expose
    public long time;

    @Expose
    @SerializedName("content")
    public String messageContent;

    @Expose
    @SerializedName("createtime")
    public long createTime;
}
