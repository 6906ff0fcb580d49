/*
 * Moves media between the app and a media server: images are compressed on a pool thread and then
 * posted as multipart uploads, audio files are posted directly, and downloaded images are
 * watermarked and saved to the gallery. Each upload reports to the caller's Handler with
 * UPLOAD_IMAGE_SUCCESS_CODE or UPLOAD_IMAGE_FAILED_CODE. Image results carry an ImageInfoModel
 * whose index matches the caller's index. startUploadImage compresses into a path derived from
 * index and type, and its own handler then calls uploadImage. All requests are tagged with TAG, so
 * cancelUploadRequest can cancel in-flight uploads and clear waiting pool tasks together.
 */
package com.telbefen.app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.image.ImageUtils;
import com.fm1031.app.util.net.GsonUtil;
import com.fm1031.app.util.thread.MyThreadPool;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.http.my.AjaxParams;
import com.zm.telbefen.http.my.MultiPartRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

public class ImageHelper {
	public static final String TAG = "ImageHelper";

	/**
	 * Type codes that callers pass as type; in the code here they only shape the temp file path.
	 */
	public static final int IMAGE_TYPE_INTERACT = 1;// 互动圈
	public static final int IMAGE_TYPE_CAR_PIC = 2;// 车图片
	public static final int IMAGE_TYPE_ROAD_CONDITION = 3;// 路况
	public static final int IMAGE_TYPE_AVATAR = 4;// 修改头像
	public static final int IMAGE_TYPE_DRIVER_LICENSE = 5;//完成个人资料（驾照行驶证）
	public static final int IMAGE_TYPE_USED_CAR = 6;//二手车发布修改
	public static final int MEDIA_TYPE_VOICE = 7;// 语音文件
	
	public static final String PIC_THUMB = "thumb";
	
	/**
	 * Message.what values: 2051 passes only between the compress task and startUploadImage's
	 * private handler, while callers' handlers receive 2049 or 2050.
	 */
	public static final int UPLOAD_IMAGE_SUCCESS_CODE = 2049;
	public static final int UPLOAD_IMAGE_FAILED_CODE = 2050;
	public static final int UPLOAD_IMAGE_COMPRESS_SUCCESS_CODE = 2051;
	public static final int UPLOAD_IMAGE_COMPRESS_FAILED_CODE = 2052;
	
	/**
	 * 压缩图片；保存完成调用 uploadImage
	 * 
	 * @param context
	 * @param imageInfo
	 *            图片数据对象
	 * @param handler
	 *            UI回调的handler
	 * @param index
	 *            图片索引下标
	 * @param type
	 *            图片的类型(互动圈、车图片、路况、头像)
	 */
	public static void startUploadImage(final Context context,
			final ImageInfo imageInfo, final Handler handler,
			final int index, final int type) {
		final Handler mHandler;
		// Derived before compression so the pool task and the handler agree on the file, e.g.
		// index 0 and type 4 give <tmp>/0/4.
		final String filePath = getUploadFileName(index,type);
		final Message message = new Message();
		// On failure, this object carries only the index, so the caller can tell which of several
		// images failed.
		final ImageInfoModel imgUploadState = new ImageInfoModel();
		imgUploadState.index = index;
		
		// A no-argument Handler binds to the calling thread's Looper, so this method must be
		// called from a thread that has one; the upload is started from that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case UPLOAD_IMAGE_COMPRESS_SUCCESS_CODE:
					// 上传压缩过的图片
					Log.e(TAG, "-----压缩成功----" + index);
					File file = new File(filePath);
					// The upload runs only when the compressed file exists on disk.
					if (file != null && file.exists()) {
						uploadImage(context, file, handler, index,type);
					} 
					break;
				}
			}
		};
		
		// cancelUploadRequest clears the queue of the pool returned by this same factory, dropping
		// compress tasks that have not started yet.
		ThreadPoolExecutor myThreadPool = MyThreadPool.createThreadPool();
		myThreadPool.execute(new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					Log.e(TAG, "-----开始压缩----");
					// The orientation is passed only when it is nonzero; otherwise the overload
					// without it is used.
					if (imageInfo.getOrientation() != 0) {
						ImageUtils.createImageThumbnail(context,
								imageInfo.getData(), filePath, 720,
								80, imageInfo.getOrientation());
					} else {
						ImageUtils.createImageThumbnail(context,
								imageInfo.getData(), filePath, 720,
								80);
					}
					mHandler.sendEmptyMessage(UPLOAD_IMAGE_COMPRESS_SUCCESS_CODE);
				} catch (Exception e) {
					// 压缩失败，通知UI上传失败
					Log.e(TAG, "-----压缩失败----");
					e.printStackTrace();
					// A compress failure is reported straight to the caller's handler, and
					// uploadImage is never reached.
					message.what = UPLOAD_IMAGE_FAILED_CODE;
					message.obj = imgUploadState;
					handler.sendMessage(message);
				}

			}
		});

	}
	
	/**
	 * 获取上传图片路径
	 * @return
	 */
	private static String getUploadFileName(int index,int type){
		StringBuilder sb = new StringBuilder(ImageUtils.getTmpImgPath());
		// Each index and type pair maps to its own path, so images compressed in parallel do not
		// share a file, while a repeated pair reuses the same path.
		sb.append("/").append(index).append("/").append(type);
		return sb.toString();
	}

	/**
	 *  上传图片
	 * @param context
	 * @param file
	 * 		图片的file对象
	 * @param handler
	 * 		回调传到UI线程的handler
	 * @param index
	 * 		图片的索引下标
	 * @param type
	 * 		   图片的类型（互动圈、车图片、路况、头像）
	 */
	public static void uploadImage(final Context context,final File file,
			final Handler handler,final int index, final int type) {
		Log.e(TAG, "-----开始上传图片----filePath:" + file.getPath());
		
		// One Message per call, filled and sent by whichever listener the request queue invokes.
		final Message message = new Message();
		final ImageInfoModel imgUploadState = new ImageInfoModel();
		imgUploadState.index = index;
	
		AjaxParams params = new AjaxParams();

		try {
			// If the file is missing, the error is only logged; the request is still built and
			// queued.
			params.put("media", file, "image/jpeg");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Log.e(TAG, "-----开传上传图片失败----");
		}

		MultiPartRequest uploadImage = new MultiPartRequest(1, "http://media.carservice.example/upload.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "-----上传图片返回值----response:" + response);
						// The temp file is deleted as soon as any HTTP response arrives, before
						// the body is checked.
						FileUtil.deleteFile(file);
						JsonHolder<ImageInfoModel> jsonHolder = GsonUtil.fromJson(response,
								new TypeToken<JsonHolder<ImageInfoModel>>() {});
						
						// Failure means the body did not parse, the state is not 200, or pic_url
						// is empty.
						if (jsonHolder == null || jsonHolder.state != 200
								|| StringUtil.empty(jsonHolder.data.pic_url)) {
							Log.e(TAG, "-----上传图片失败----");
							message.obj = imgUploadState;
							message.what = UPLOAD_IMAGE_FAILED_CODE;
						}else{
							Log.e(TAG, "-----上传图片成功----");
							message.what = UPLOAD_IMAGE_SUCCESS_CODE;
							// The caller's index is stamped onto the reply so several uploads on
							// one handler can be told apart. On failure, imgUploadState carries the
							// same index.
							jsonHolder.data.index = index;
							message.obj = jsonHolder.data;
						}
						
						handler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError ve) {
						Log.e(TAG, "  上传图片异常");
						message.obj = imgUploadState;
						message.what = UPLOAD_IMAGE_FAILED_CODE;
						handler.sendMessage(message);

					}
		    }, params);
		
		// Caching is off, and the TAG lets cancelUploadRequest cancel the request; the queue is
		// taken from the application object rather than the given context.
		uploadImage.setShouldCache(false);
		uploadImage.setTag(TAG);
		AHttp.getMultiRequestQueue(BaseApp.mApp).add(uploadImage);
	}

	/**
	 * 上传语音
	 * @param context
	 * @param file 语音文件
	 * @param handler  回调显示到UI线程
	 */
	public static void uploadVoice(final Context context,final File file,final Handler handler){
		// Follows the same flow as uploadImage but posts an AMR file with no index. On success,
		// obj is the returned data string; on failure, obj stays null. The file is never deleted
		// here.
		Log.e(TAG, "-----开始上传语音----");
		final Message message = new Message();	
		AjaxParams params = new AjaxParams();

		try {
			params.put("media", file, "audio/amr");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, "-----开传上传语音失败----");
		}

		MultiPartRequest uploadVoice = new MultiPartRequest(1, "http://media.carservice.example/upload.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JsonHolder<String> jsonHolder = GsonUtil.fromJson(response,
								new TypeToken<JsonHolder<String>>() {});
						
						if (jsonHolder == null || jsonHolder.state != 200
								|| StringUtil.empty(jsonHolder.data)) {
							Log.e(TAG, "-----上传语音失败----"+response);
							message.what = UPLOAD_IMAGE_FAILED_CODE;
						}else{
							Log.e(TAG, "-----上传语音成功----"+response);
							message.what = UPLOAD_IMAGE_SUCCESS_CODE;
							message.obj = jsonHolder.data;
						}
						
						handler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError ve) {
						Log.e(TAG, "  上传语音异常");
						message.what = UPLOAD_IMAGE_FAILED_CODE;
						handler.sendMessage(message);

					}
		    }, params);
		
		uploadVoice.setShouldCache(false);
		uploadVoice.setTag(TAG);
		AHttp.getMultiRequestQueue(BaseApp.mApp).add(uploadVoice);
	}
	
	/**
	 * 上传语音
	 * 异步语音上传的方式
	 * @param context
	 * @param file 语音文件
	 * @param handler  回调显示到UI线程
	 */
	public static void uploadAudio(final Context context,final File file,final Handler handler){
		// Identical to uploadVoice except for the endpoint it posts to; it shares the same TAG, so
		// cancelUploadRequest cancels it too.
		Log.e(TAG, "-----开始上传语音----");
		final Message message = new Message();	
		AjaxParams params = new AjaxParams();

		try {
			params.put("media", file, "audio/amr");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, "-----开传上传语音失败----");
		}

		MultiPartRequest uploadVoice = new MultiPartRequest(1, "http://audio.carservice.example/upload.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JsonHolder<String> jsonHolder = GsonUtil.fromJson(response,
								new TypeToken<JsonHolder<String>>() {});
						
						if (jsonHolder == null || jsonHolder.state != 200
								|| StringUtil.empty(jsonHolder.data)) {
							Log.e(TAG, "-----上传语音失败----"+response);
							message.what = UPLOAD_IMAGE_FAILED_CODE;
						}else{
							Log.e(TAG, "-----上传语音成功----"+response);
							message.what = UPLOAD_IMAGE_SUCCESS_CODE;
							message.obj = jsonHolder.data;
						}
						
						handler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError ve) {
						Log.e(TAG, "  上传语音异常");
						message.what = UPLOAD_IMAGE_FAILED_CODE;
						handler.sendMessage(message);

					}
		    }, params);
		
		uploadVoice.setShouldCache(false);
		uploadVoice.setTag(TAG);
		AHttp.getMultiRequestQueue(BaseApp.mApp).add(uploadVoice);
	}
	
	/**
	 * 下载图片
	 * 
	 * @param context
	 * @param curImgUrl
	 *            图片的url
	 */
	public static void downloadImg(final Context context, String curImgUrl) {
		Log.e(TAG, "-----下载图片----");
		// Only a completed load does anything; start, failure and cancel callbacks are empty.
		ImageLoader.getInstance().loadImage(curImgUrl,// 图片的url地址
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
						// Each download gets a unique timestamped name, e.g. FILE_MY_DOWN_IMG +
						// 1700000000000 + ".jpg".
						File saveFile = new File(FileUtil.FILE_MY_DOWN_IMG
								+ System.currentTimeMillis() + ".jpg");
						Bitmap bmWater = BitmapFactory.decodeResource(
								context.getResources(), R.drawable.water_icon);
						try {
							// The watermarked copy is saved at quality 100; if that write throws,
							// the plain bitmap is saved at quality 85 instead.
							Bitmap bmEnd = createBitmapForFotoMix(bitmap,
									bmWater);
							ImageUtils.saveImageToSD(context,
									saveFile.getAbsolutePath(), bmEnd, 100);
							Log.i(TAG, "try");
						} catch (IOException e) {
							try {
								ImageUtils.saveImageToSD(context,
										saveFile.getAbsolutePath(), bitmap, 85);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}

						try {
							ImageUtils.addImageGallery(saveFile);
							// The scan is given the download directory path rather than the single
							// file.
							MediaScannerConnection.scanFile(BaseApp.mApp,
									new String[] { FileUtil.FILE_MY_DOWN_IMG },
									null, null);
						} catch (Exception e) {
							e.printStackTrace();
						}

						ToastFactory.toast(BaseApp.mApp, "成功下载到相册", "success");
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	/**
	 * 合成水印
	 * 
	 * @param src
	 * @param watermark
	 * @return
	 */
	public static Bitmap createBitmapForFotoMix(Bitmap src, Bitmap watermark) {
		// A null source gives null, and a null watermark returns the source itself rather than a
		// copy.
		if (src == null) {
			return null;
		}

		if (watermark == null) {
			return src;
		}

		int w = src.getWidth();
		int h = src.getHeight();
		int ww = watermark.getWidth();
		int wh = watermark.getHeight();
		// 判断是否需要缩放
		if (w < ww * 2) {
			// Scales the mark to half the image width when it is wider than that, e.g. w=300 and
			// ww=200 give factor 0.75, so the mark becomes 150 wide.
			watermark = ImageUtils.scaleWatermark(watermark,
					(float) w / (float) (ww*2));
			ww = watermark.getWidth();// 更新新的宽和高
			wh = watermark.getHeight();
		}

		// Draws onto a new ARGB_8888 bitmap of the same size, so the source is left unchanged.
		Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newBitmap);
		cv.drawBitmap(src, 0, 0, null);
		// 绘制水印
		cv.drawBitmap(watermark, w - ww - 10, h - wh, null);
		return newBitmap;
	}

	/**
	 * 取消网络请求
	 */
	public static void cancelUploadRequest() {
		// Compress tasks that are already running are not stopped; only waiting ones are removed.
		MyThreadPool.createThreadPool().getQueue().clear();
		// 停止现在的网络链接
		AHttp.getMultiRequestQueue(BaseApp.mApp).cancelAll(TAG);
	}
	
	public static void uploadFailedTag(){
		ToastFactory.toast(BaseApp.mApp, "图片上传失败", "error");
	}
	
	//返回缩略图
	public static String getThumbImageUrl(String imgKey){
		// "thumb" is appended directly after the key, e.g. key abc gives id=abcthumb.
		return "http://media.carservice.example/get.php?id="+imgKey+ImageHelper.PIC_THUMB;
	}
	
	/**路况主播的长图片地址*/
	public static String getCompereHeadThumb(String imgKey){
		return "http://media.carservice.example/get.php?id="+imgKey;
	}
	
	public static String getBrandLogoPath(String pic_url){
		// Builds the same full-size URL as getCompereHeadThumb and getUsualImg.
		return "http://media.carservice.example/get.php?id="+pic_url;
	}
	
	public static String getFrdHeadUrl(String pic_url){
		// Builds the same thumbnail URL as getThumbImageUrl and getUsualImgPath.
		return "http://media.carservice.example/get.php?id="+pic_url+ImageHelper.PIC_THUMB;
	}
	
	/**返回普通的缩略图*/
	public static String getUsualImgPath(String pic_url){
		return "http://media.carservice.example/get.php?id="+pic_url+ImageHelper.PIC_THUMB;
	}
	
	/**返回普通的大图*/
	public static String getUsualImg(String pic_url){
		return "http://media.carservice.example/get.php?id="+pic_url;
	}
}
