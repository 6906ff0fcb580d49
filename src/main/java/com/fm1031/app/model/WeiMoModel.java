/*
 * Holds a topic's title, link url, picture list and share link from JSON; the share link comes
 * from the key share_url.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 话题专属微墨的对象
 */
public class WeiMoModel implements Serializable {

    @Expose
    public String title;
    @Expose
    public String url;
    @Expose
    public ArrayList<ImageInfoModel> pic;
    @Expose
    @SerializedName("share_url")
    public String shareUrl;
}
