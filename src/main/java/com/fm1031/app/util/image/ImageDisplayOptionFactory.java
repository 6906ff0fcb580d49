/*
 * Produces Universal Image Loader display options for each kind of image in the app, chosen by an
 * integer type passed to getInstance. Each builder fixes the placeholders and whether images are
 * cached in memory and on disk. Some also add power-of-two subsampling or EXIF rotation. Every
 * call builds a fresh options object, but all thumbnail options receive the one shared
 * decodingOptions instance.
 */
package com.fm1031.app.util.image;

import android.graphics.BitmapFactory;

import com.alletor.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 用于规范所有图片的DisplayOptions选项的工厂类<br/>
 * 在使用ImageLoader的时候使用这里得到的DisplayImageOptions即可<br/>
 */
public class ImageDisplayOptionFactory{
	
	//相关的几个标记Type
    public static final int TYPE_LOGO = 1;
    public static final int TYPE_BUSINESS = 2;
    public static final int TYPE_SPLASH_AD = 3;
    public static final int TYPE_USEDCAR = 4;
    public static final int TYPE_PRO_IMG = 5;
    public static final int TYPE_THUMB = 6;
    public static final int TYPE_LOCAL = 7;
	public static final int TYPE_THUMB_FINAL = 8;
    public static final int TYPE_IM_AVATAR = 9;
    public static final int TYPE_IM_IMG   = 10;
	
    /** 缩略图解码时使用的选项 */
    public static BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
    
    /** 获取实例  */
    public static DisplayImageOptions getInstance(int type){
    	// Maps each TYPE_ constant to its builder; any value outside 1 to 10 falls through every
    	// branch and returns null.
    	DisplayImageOptions option = null;
    	
    	if(type == TYPE_BUSINESS){
    		option = creatBusinessImgOption();
    	}else if(type == TYPE_LOGO){
    		option = creatLogoImgOption();
    	}else if(type == TYPE_SPLASH_AD){
    		option = creatSplashAdOption();
    	}else if(type == TYPE_USEDCAR){
    		option = creatUsedCarImgOption();
    	}else if(type==TYPE_PRO_IMG){
    		option = creatProImgOption();
    	}else if(type == TYPE_THUMB){
    		// TYPE_THUMB selects the local thumbnail builder, TYPE_LOCAL the plain local builder,
    		// and TYPE_THUMB_FINAL the large question-page builder rather than a second thumbnail
    		// style.
    		option = creatLocalThumbImgOption();
    	}else if(type == TYPE_LOCAL){
    		option = creatLocalImgOption();
    	}else if(type == TYPE_THUMB_FINAL){
			option = creatLocalFinalImgOption();
		}else if(type == TYPE_IM_AVATAR){
            option = creatImAvatarOption();
        }else if(type == TYPE_IM_IMG){
            option = creatImImgOption();
        }
    	return option;
    }
    
    /** 商家动态信息的图片显示选项，包括1.商家活动信息 2.商家最新动态 */
    public static DisplayImageOptions creatBusinessImgOption(){
    	// Enables only disk caching and leaves memory caching off, unlike the used-car and logo
    	// options.
    	return  new DisplayImageOptions.Builder()
    	.showStubImage(R.drawable.default_gray_img_drawable)          // 设置默认背景图
        .showImageForEmptyUri(R.drawable.default_gray_img_drawable)  // 设置URI为空时的背景图
        .showImageOnFail(R.drawable.default_gray_img_drawable)       // 设置加载出错的背景图
        .cacheOnDisc(true)                   // 设置图片直接缓存到SDCard卡
        .build();
    }
    /** 获取二手车的图片显示选项 */
    public static DisplayImageOptions creatUsedCarImgOption(){
    	return  new DisplayImageOptions.Builder()
    	.showStubImage(R.drawable.usedcar_loading_s)          // 设置默认背景图
        .showImageForEmptyUri(R.drawable.usedcar_loading_s)  // 设置URI为空时的背景图
        .showImageOnFail(R.drawable.usedcar_loading_s)       // 设置加载出错的背景图
        .cacheInMemory(true)           // 设置图片缓存到内存
        .cacheOnDisc(true)             // 设置图片直接缓存到SDCard卡
        .build();
    }
    /** 车型Logo的 图片显示选项  */
    public static DisplayImageOptions creatLogoImgOption(){
		return new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_car) // 设置默认车型logo
				.showImageForEmptyUri(R.drawable.default_car) // 设置URI为空时的默认图片
				.showImageOnFail(R.drawable.default_car)   // 设置图片在加载过程中出错时的默认图片
				.cacheInMemory(true)   // 设置图片缓存到内存
				.cacheOnDisc(true)   // 磁盘缓存
				.build();
	}
	/** 【缩略图】的选项  */
	private static DisplayImageOptions creatLocalThumbImgOption(){
		// Unlike most builders here, it sets no stub image and no caching flag; images are decoded
		// subsampled by a power of two with the shared decodingOptions.
		return new DisplayImageOptions.Builder()
				/** 设置默认背景图 */
				.showImageForEmptyUri(
						R.drawable.default_gray_img_drawable)
				/** 设置加载出错的背景图 */
				.showImageOnFail(
						R.drawable.default_gray_img_drawable)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.decodingOptions(decodingOptions)
				.build();
	}
	/** 【问答和求助页 大图】的选项  */
	private static DisplayImageOptions creatLocalFinalImgOption(){
		// Uses the same sampling as thumbnails but adds memory caching and a different
		// placeholder.
		return new DisplayImageOptions.Builder()
				/** 设置默认背景图 */
				.showImageForEmptyUri(
						R.drawable.question_img_bg_n)
				/** 设置加载出错的背景图 */
				.showImageOnFail(
						R.drawable.question_img_bg_n)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				/** 缓存在memory中 */
				.cacheInMemory(true)
				/** 
				 * 注意：问答和问题页的图片下载后不存储到硬盘
				 */
				.build();
	}
    /** 来自于服务器的    头像  的选项  */
    private static DisplayImageOptions creatImAvatarOption(){
        // This is the only builder here that combines power-of-two sampling with both memory and
        // disk caching.
        return new DisplayImageOptions.Builder()
                /** 设置默认背景图 */
                .showImageForEmptyUri(
                        R.drawable.default_head)
                /** 设置加载出错的背景图 */
                .showImageOnFail(
                        R.drawable.default_head)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }
    /** 来自于IM模块的 通用图片选项值  */
    private static DisplayImageOptions creatImImgOption(){
        // Uses the same placeholders and sampling as thumbnails but enables disk caching only.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(
                        R.drawable.default_gray_img_drawable)
                .showImageOnFail(
                        R.drawable.default_gray_img_drawable)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheOnDisc(true)
                .build();
    }
    /** 获取闪屏广告的图片显示选项 */
    public static DisplayImageOptions creatSplashAdOption(){
    	// Sets no placeholders at all, only disk caching.
    	return  new DisplayImageOptions.Builder()
        .cacheOnDisc(true)                   // 设置图片直接缓存到SDCard卡
        .build();
    }
    /** 获取原图显示的选项 */
    public static DisplayImageOptions creatProImgOption(){
    	// Only this builder and creatLocalImgOption enable considerExifParams; this one also
    	// caches in memory and on disk.
    	return  new DisplayImageOptions.Builder()
        .cacheInMemory(true)           // 设置图片缓存到内存
        .cacheOnDisc(true)             // 设置图片直接缓存到SDCard卡
        .considerExifParams(true)
        .build();
    }
    /** 获取本地图片显示的选项 */
    public static DisplayImageOptions creatLocalImgOption(){
    	// Sets EXIF orientation only, with no placeholders and no caching flags.
    	return  new DisplayImageOptions.Builder()
        .considerExifParams(true)
        .build();
    }
}
