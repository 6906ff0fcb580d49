/*
 * Uploads chat images and voice clips as multipart requests to a media server, then reports each
 * result by handing a Message to NewSocketManage. An image is first compressed on a pool thread
 * into a temp file, and a Handler on the calling thread starts the upload once compression reports
 * success. On a good reply, the server's URL, plus the image size or the voice duration, goes into
 * the BaseMsgEntit, and its JSON replaces the UIMessage content. Each request is tagged with TAG,
 * so cancelUploadRequest can cancel them all together.
 */
package com.telbefen.app.im.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.app.im.model.BaseMsgEntit;
import com.telbefen.app.im.socket.NewSocketManage;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.image.ImageUtils;
import com.fm1031.app.util.net.GsonUtil;
import com.fm1031.app.util.thread.MyThreadPool;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.http.my.AjaxParams;
import com.zm.telbefen.http.my.MultiPartRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public class IMHttpHelper {

	public static final String TAG = "IMHttpHelper";
	
	public static final int UPLOAD_VOICE_SUCCESS = 20496;
	public static final int UPLOAD_VOICE_FAILED = 20497;
	
	public static final int IMAGE_TYPE_INTERACT = 1;//用于区分图片用途
	public static final int UPLOAD_IMAGE_SUCCESS_CODE = 20513;//上传图片成功的提示
	public static final int UPLOAD_IMAGE_FAILED_CODE = 20514;//上传图片失败的提示
	public static final int UPLOAD_IMAGE_COMPRESS_SUCCESS_CODE = 20515;//压缩图片成功的提示
	public static final int UPLOAD_IMAGE_COMPRESS_FAILED_CODE = 20516;//压缩图片失败的提示
	private static final AtomicInteger sUploadSeq = new AtomicInteger();
	
	public static void startUploadImage(final Context context, final BaseMsgEntit bme,final UIMessage vm){
		// Every call writes to its own temp path, imgType/seq under the temp image directory.
		final String filePath = getUploadFileName(IMAGE_TYPE_INTERACT,sUploadSeq.incrementAndGet());
		// Built without a Looper argument, so it binds to the calling thread's looper; callers
		// must run on a thread that has one, such as the main thread.
		final Handler mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only compression success is acted on: the upload starts only if the compressed
				// file exists.
				switch (msg.what) {
				case UPLOAD_IMAGE_COMPRESS_SUCCESS_CODE:
					File file = new File(filePath);
					if(null != file && file.exists()){
						uploadImage(context, file, bme, vm);
					}
					break;
				}
			}
			
		};
		ThreadPoolExecutor myThreadPool = MyThreadPool.createThreadPool();
		// The Thread serves only as a Runnable here; its run() executes on a pool thread, not as a
		// thread of its own.
		myThreadPool.execute(new Thread(){

			@Override
			public void run() {
				super.run();
				try {
					Log.e(TAG, "-----开始压缩----");
					// Writes the compressed copy of bme.imagePath to filePath; any exception
					// switches the posted code to compression failed.
					ImageUtils.createImageThumbnail(context, bme.imagePath, filePath, 720, 80);
					mHandler.sendEmptyMessage(UPLOAD_IMAGE_COMPRESS_SUCCESS_CODE);
				} catch (Exception e) {
					Log.e(TAG, "-----压缩失败----");
					mHandler.sendEmptyMessage(UPLOAD_IMAGE_COMPRESS_FAILED_CODE);
				}
			}
			
		});
	}
	
	/**
	 * Builds "<tmp image dir>/<imgType>/<imgId>"; for example, type 1 and id 5 give "<tmp>/1/5".
	 */
	private static String getUploadFileName(int imgType,int imgId){
		StringBuilder sb = new StringBuilder(ImageUtils.getTmpImgPath());
		sb.append("/").append(imgType).append("/").append(imgId);
		return sb.toString();
	}
	
	public static void uploadImage(Context context,final File file,final BaseMsgEntit bme,final UIMessage vm){
		Log.e(TAG, "-----开始上传图片----filePath:"+file.getPath());
		// One Message serves both callbacks; only one of them runs for a given request.
		final Message message = new Message();
		AjaxParams params = new AjaxParams();
		try {
			params.put("media", file,"image/jpeg");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			// A missing file is only logged here, and the request is still queued below.
			Log.e(TAG, "-----开传上传图片失败----");
		}
		MultiPartRequest uploadImgRequest = new MultiPartRequest(
				1, "http://media.app.example/upload.php", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i(TAG, "-----上传图片返回值----response:"+response);
						// The temp file is deleted as soon as any response arrives, before
						// parsing; the error path does not delete it.
						FileUtil.deleteFile(file);
						JsonHolder<ImageInfoModel> jsonHolder = GsonUtil
								.fromJson(
										response,
										new TypeToken<JsonHolder<ImageInfoModel>>() {
										});
						// Success needs a parsed holder, state 200 and a non-empty pic_url;
						// anything else is reported as a failed upload.
						if (null != jsonHolder
								&& jsonHolder.state == 200
								&& !StringUtil.empty(jsonHolder.data.pic_url)) {
							Log.e(TAG, "-----上传图片成功----");
							message.what = UPLOAD_IMAGE_SUCCESS_CODE;
							bme.key = jsonHolder.data.pic_url;
							bme.h = jsonHolder.data.pic_height;
							bme.w = jsonHolder.data.pic_width;
							// The content is rebuilt from bme, so the message sent on carries the
							// server URL and the image size.
							vm.setContent(bme.toJson());
							message.obj = vm;
						} else {
							Log.e(TAG, "-----上传图片失败----");
							message.obj = vm;
							message.what = UPLOAD_IMAGE_FAILED_CODE;
						}
						// Both outcomes go through this call with obj = vm; only what tells
						// success from failure.
						NewSocketManage.sendMessage(message);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "  上传图片异常");
						message.obj = vm;
						message.what = UPLOAD_IMAGE_FAILED_CODE;
						NewSocketManage.sendMessage(message);
					}
				}, params);
		// Caching is off, and the TAG lets cancelUploadRequest cancel this request.
		uploadImgRequest.setShouldCache(false);
		uploadImgRequest.setTag(TAG);
		AHttp.getMultiRequestQueue(BaseApp.mApp).add(uploadImgRequest);
	}
	
	/***
	 * 上传IM语音，成功后把语音地址和时长写入消息内容
	 * @param bme
	 * @param vm
	 */
	public static void uploadVoice(final BaseMsgEntit bme,final UIMessage vm){
		Log.e(TAG, "-----开始上传IM语音----"+vm.getMessageId());
		final String voiceUriStr = bme.voiceUri.toString();
		String tmpVoicePaht = voiceUriStr.substring(voiceUriStr.lastIndexOf('/') + 1,
				voiceUriStr.length());
		final Message message = new Message();
		AjaxParams params = new AjaxParams();
		
		try {
			params.put("media", new File(com.telbefen.app.im.view.FileUtil.IM_VOICE_DIR + "/" + tmpVoicePaht),"audio/amr");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, "-----开传上传语音失败----");
		}
		MultiPartRequest uploadVoiceRequest = new MultiPartRequest(
				1, "http://media.app.example/upload.php",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Here data is the uploaded voice URL as a plain string, not an object.
						JsonHolder<String> jsonHolder = GsonUtil.fromJson(response, new TypeToken<JsonHolder<String>>(){});
						if(null != jsonHolder && jsonHolder.state == 200 && !StringUtil.empty(jsonHolder.data)){
							Log.e(TAG, "-----上传IM语音成功----"+response);
							message.what = UPLOAD_VOICE_SUCCESS;
							bme.key = jsonHolder.data;
							// The duration is read from the local file only after the upload
							// succeeds; an IOException leaves bme.len unchanged and the message is
							// still reported as a success.
							try {
								String tmpVoicePaht = voiceUriStr.substring(voiceUriStr.lastIndexOf('/') + 1,
										voiceUriStr.length());
								File sourceFile = new File(com.telbefen.app.im.view.FileUtil.IM_VOICE_DIR + "/" + tmpVoicePaht);
								int duration = getAmrDuration(sourceFile);
								bme.len = duration;
							} catch (IOException e) {
								e.printStackTrace();
							}
							vm.setContent(bme.toJson());
							message.obj = vm;
						}else {
							Log.e(TAG, "-----上传IM语音失败----"+response);
							message.obj = vm;
							message.what = UPLOAD_VOICE_FAILED;
						}
						NewSocketManage.sendMessage(message);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "  上传IM语音异常");
						// As in the image error path, obj is set to vm.
						message.obj = vm;
						message.what = UPLOAD_VOICE_FAILED;
						NewSocketManage.sendMessage(message);
					}
				}, params);
		uploadVoiceRequest.setShouldCache(false);
		uploadVoiceRequest.setTag(TAG);
		AHttp.getMultiRequestQueue(BaseApp.mApp).add(uploadVoiceRequest);
	}
	
	
	/**
	 * Works the same way as AudioHelper.getAmrDuration: it walks frames by header byte, counts 20
	 * ms per frame and returns whole seconds plus one.
	 */
	public static int getAmrDuration(File file) throws IOException {
	    long duration = -1;  
	    int[] packedSize = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};  
	    RandomAccessFile randomAccessFile = null;  
	    int frameCount;//帧数
	    try {  
	        randomAccessFile = new RandomAccessFile(file, "rw");    
	        long length = file.length();//文件的长度  
	        int pos = 6;//设置初始位置  
	        frameCount = 0;//初始帧数  
	        int packedPos = -1;  
	  
	        byte[] datas = new byte[1];//初始数据值  
	        while (pos <= length) {  
	            randomAccessFile.seek(pos);  
	            if (randomAccessFile.read(datas, 0, 1) != 1) {  
	                  // Reached when a read returns fewer than one byte, for example when pos
	                  // lands exactly on length; the size-based estimate then replaces the -1
	                  // start.
	                  duration = length > 0 ? ((length - 6) / 650) : 0;    
	                break;    
	            }  
	            packedPos = (datas[0] >> 3) & 0x0F;  
	            pos += packedSize[packedPos] + 1;  
	            frameCount++;  
	        }  
	    } finally {
	        if (randomAccessFile != null) {  
	        	randomAccessFile.close();  
	        }  
	    }  
	  
	    duration += frameCount * 20;//帧数*20  
	    return (int)(duration / 1000 + 1);  
	 }
	
	/**
	 * Drops compression tasks still waiting in the queue of the pool that
	 * MyThreadPool.createThreadPool() returns (running tasks go on), then cancels every queued
	 * request tagged TAG.
	 */
	public static void cancelUploadRequest(){
		ThreadPoolExecutor myThreadPool = MyThreadPool.createThreadPool();
		myThreadPool.getQueue().clear();
		AHttp.getMultiRequestQueue(BaseApp.mApp).cancelAll(TAG);
	}
	
}
