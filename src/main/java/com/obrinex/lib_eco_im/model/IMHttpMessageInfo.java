/*
 * Gson model of a server chat message with sender details. createtime is in seconds and is scaled
 * to milliseconds when stored.
 */
package com.obrinex.lib_eco_im.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IMHttpMessageInfo {
    @Expose
    @SerializedName("id")
    public long messageId;

    @Expose
    public int userId;

    @Expose
    public String userName;

    @Expose
    public String avatar;

    @Expose
    @SerializedName("sex")
    public int gender;

    @Expose
    public String content;

    @Expose
    public long createtime;
}
