/*
 * Builds image-loader display options from a placeholder resource and a disk-caching switch.
 */
package com.fm1031.app.util;

import com.alletor.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class DisplayHelp {
	/**
	 * @param ResImgId 默认资源图片id，如没有传0
	 * @param isSaveLocal 是否进行本地缓存
	 * @return
	 */
	public static DisplayImageOptions getLogoDisplay(int ResImgId,boolean isSaveLocal){
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// The given resource is shown while loading and for an empty URI. A failed load always
		// shows default_car. Memory caching is always on.
		builder.showStubImage(ResImgId).showStubImage(ResImgId)
				.showImageForEmptyUri(ResImgId)
				.showImageOnFail(R.drawable.default_car).cacheInMemory();
		// Disk caching is added only on request.
		if (isSaveLocal) {
			builder.cacheOnDisc();
		}
		return builder.build();
	}
	
}
