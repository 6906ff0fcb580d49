/*
 * Holds a title, a target url and a share url, each filled by Gson from a JSON key of the same
 * name.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TitleLinkModel implements Serializable {
	@Expose
	public String title; // 标题
	@Expose
	public String url; // 跳转的url
	@Expose
	public String shareUrl; // 分享时候的图片的url
}
