/*
 * Thin wrapper over the static UploadImageHelper calls. It writes this instance's tag into the
 * upload options of every request it starts, so cancelAll can cancel them by that tag. Uploads
 * started without options get a fresh UploadOptions with its default values.
 */
package com.fm1031.app.util.upload;

import com.zm.telbefen.AHttp;

/**
 * 图片上传工具<br/><br/>
 * 上传请求使用构造时传入的tag，可通过{@link #cancelAll}按此tag取消。
 */
public class ImageUploader {
	private String mTag;

	public ImageUploader(String tag) {
		mTag = tag;
	}

	public void cancelAll() {
		AHttp.getRequestQueue().cancelAll(mTag);
	}

	public void upload(final String path, final UploadImageHelper.Type type, UploadListener listener) {
		UploadImageHelper.UploadOptions options = new UploadImageHelper.UploadOptions();
		options.tag = mTag;
		UploadImageHelper.upload(path, type, listener, options);
	}

	/**
	 * The caller's options object is modified: its tag is overwritten with this uploader's tag.
	 */
	public void upload(final String path, final UploadImageHelper.Type type, final UploadListener listener, UploadImageHelper.UploadOptions options) {
		options.tag = mTag;
		UploadImageHelper.upload(path, type, listener, options);
	}

	public void uploadArray(String[] paths, UploadImageHelper.Type type, UploadImageHelper.UploadArrayListener listener) {
		UploadImageHelper.UploadOptions options = new UploadImageHelper.UploadOptions();
		options.tag = mTag;
		UploadImageHelper.uploadArray(paths, type, listener, options);
	}

	public void uploadArray(String[] paths, UploadImageHelper.Type type, UploadImageHelper.UploadArrayListener listener, UploadImageHelper.UploadOptions options) {
		options.tag = mTag;
		UploadImageHelper.uploadArray(paths, type, listener, options);
	}
}
