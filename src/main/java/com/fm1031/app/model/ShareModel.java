/*
 * Mutable holder with no Gson binding, so code fills its fields. Because it is Serializable it can
 * travel in an Intent extra.
 */
package com.fm1031.app.model;

import com.fm1031.app.util.ShareHelper;

import java.io.Serializable;

/**
 * What ShareHelper shares: built by the screens and passed to the web screens as an extra.
 */
public class ShareModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 分享框标题 */
	public String dialogTitle;
	public String title;
	public String content;
	/** 分享正文（短信等） */
	public String shareStr;
	public String url;
	/** 网络图片地址，或 file: 开头的本地图片 */
	public String imgUrl;
	public ShareHelper.ShareType type;

	@Override
	public String toString() {
		// Prints every field for logging; null fields appear as "null".
		return "ShareModel [dialogTitle=" + dialogTitle + ", title=" + title + ", content=" + content
				+ ", shareStr=" + shareStr + ", url=" + url + ", imgUrl=" + imgUrl + ", type=" + type + "]";
	}
}
