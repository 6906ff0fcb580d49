/*
 * Runs each image upload off the calling thread. The path must be non-empty (else error 101). The
 * image is then compressed through BitmapProcessor using the options' maxSize, orientation,
 * compressPath and quality; a null file gives error 102. The temp file is then POSTed as multipart
 * field "media" with type image/jpeg. Results and errors go through UploadImageUtils.Info.
 * uploadArray handles all its paths one after another in a single pooled task, and all of them
 * share one MultiListener.
 */
package com.fm1031.app.util.upload;

import android.text.TextUtils;

import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.util.thread.GlobalThreadManager;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.my.AjaxParams;
import com.zm.telbefen.http.my.MultiPartRequest;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 四个API，推荐使用前两个</br>
 * <ol>
 * <li>{@link #upload(String, com.fm1031.app.util.upload.UploadImageHelper.Type, UploadListener)}：普通图片上传</li>
 * <li>{@link #uploadArray(String[], com.fm1031.app.util.upload.UploadImageHelper.Type, UploadImageHelper.UploadArrayListener)}：多个图片上传，按照同步队列执行</li>
 * <li>
 * {@link #upload(String, com.fm1031.app.util.upload.UploadImageHelper.Type, UploadListener, UploadImageHelper.UploadOptions)}
 * ：带配置的图片上传</li>
 * <li>
 * {@link #uploadArray(String[], com.fm1031.app.util.upload.UploadImageHelper.Type, UploadImageHelper.UploadArrayListener, UploadImageHelper.UploadOptions)}
 * ：带配置的多图片上传</li>
 * </ol>
 * 
 * <br>
 */
public class UploadImageHelper {
	/** volley tag */
	static final String TAG = UploadImageHelper.class.getSimpleName();

	private UploadImageHelper() {
	}

	public void cancelAll() {
		AHttp.getRequestQueue().cancelAll(TAG);
	}

	/**
	 * Each constant's int value is passed to UploadImageUtils.Info with every upload.
	 */
	public static enum Type {
		/** 互动 */
		INTERACT(1),
		/** 车型图片 */
		CAR_PIC(2),
		/** 路况 */
		ROAD_CONDITION(3),
		/** 头像 */
		AVATAR(4),
		/** 驾驶证 */
		DRIVER_LICENSE(5),
		/** 二手车 */
		USED_CAR(6);

		int value;

		Type(int value) {
			this.value = value;
		}
	}

	public static void upload(String path, Type type, final UploadListener listener) {
		UploadImageHelper.upload(path, type, listener, null);
	}

	/**
	 * Returns at once; verifying, compressing and queueing the request all run on the thread pool.
	 */
	public static void upload(String path, Type type, final UploadListener listener, UploadOptions options) {
		final UploadImageUtils.Info info = new UploadImageUtils.Info(path, type.value, listener, options);
		GlobalThreadManager.runInThreadPool(new Runnable() {
			@Override
			public void run() {
				uploadSync(info);
			}
		});
	}

	public interface UploadArrayListener {
		/**
		 * 多个图片上传完成回调<br/>
		 * 没有需要上传的图片时，两个参数都是null
		 * 
		 * @param infos
		 *        上传后的图片信息集合
		 * @param paths
		 *        上传成功的图片地址集合
		 */
		void onUploadComplete(final ImageInfoModel[] infos, final String[] paths);
	}

	public static void uploadArray(String[] paths, Type type, UploadArrayListener listener) {
		UploadImageHelper.uploadArray(paths, type, listener, null);
	}

	public static void uploadArray(final String[] paths, final Type type, UploadArrayListener listener, final UploadOptions options) {
		// For null or empty paths, the listener is called with two nulls on the caller's own
		// thread and nothing is queued.
		if (paths == null || paths.length == 0) {
			if (listener != null) {
				listener.onUploadComplete(null, null);
			}
			return;
		}

		// One listener gathers the results of every path.
		final UploadImageUtils.MultiListener multiListener = new UploadImageUtils.MultiListener(paths, listener);
		GlobalThreadManager.runInThreadPool(new Runnable() {
			@Override
			public void run() {
				// Paths are compressed one at a time on this thread, but uploadSync only queues
				// each request, so the network uploads can overlap and finish in any order.
				for (String path : paths) {
					final UploadImageUtils.Info info = new UploadImageUtils.Info(path, type.value, multiListener,
							options);
					uploadSync(info);
				}
			}
		});
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// //// Internal
	// ////
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private static void uploadSync(UploadImageUtils.Info info) {
		// The && order matters: compression runs only after the path check, and the upload only
		// when both succeed.
		if (verify(info) && compress(info)) {
			upload2server(info);
		}
	}

	private static boolean verify(UploadImageUtils.Info info) {
		if (TextUtils.isEmpty(info.path)) {
			info.informError(101);
			return false;
		}
		return true;
	}

	private static boolean compress(UploadImageUtils.Info info) {
		// A null result means compression failed (102).
		File tmpFile = new BitmapProcessor(info.path)
				.setMaxSize(info.options.maxSize)
				.setOrientation(info.options.orientation)
				.process()
				.save2file(info.options.compressPath, info.options.quality);

		// Stored even when null, so upload2server is never reached with it in that case.
		info.tmpFile = tmpFile;
		if (tmpFile == null) {
			info.informError(102);
			return false;
		}
		return true;
	}

	private static void upload2server(UploadImageUtils.Info info) {
		AjaxParams params = new AjaxParams();
		try {
			// A temp file that cannot be opened is also reported as 101.
			params.put("media", info.tmpFile, "image/jpeg");
		} catch (FileNotFoundException e) {
			info.informError(101);
			return;
		}

		UploadImageUtils.VolleyListener volleyListener = new UploadImageUtils.VolleyListener(info);
		// 1 = POST
		MultiPartRequest request = new MultiPartRequest(
				1,
				"http://media.service.example/upload.php",
				volleyListener, volleyListener, params);

		request.setShouldCache(false);
		// Requests without a tag, such as those using a copy from getCopy, fall back to the
		// class-name tag.
		request.setTag(info.options.tag == null ? TAG : info.options.tag);
		AHttp.getMultiRequestQueue(BaseApp.mApp).add(request);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// //// 内部数据类
	// ////
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class UploadOptions {
		/**
		 * Package-private; ImageUploader writes it, and getCopy leaves it null.
		 */
		String tag;
		/** 使用默认的压缩图片，默认true */
		public boolean compress = true;
		/** 压缩图片是否删除源文件，默认true */
		public boolean compressDelete = true;
		/** 压缩图片存储的位置，包含文件名；默认null */
		public String compressPath = null;
		/** 压缩最大尺寸，默认720 */
		public int maxSize = 720;
		/** 压缩质量，0～100，默认75 */
		public int quality = 75;
		/** 图片顺时针方向旋转角度，仅用于旋转，修改的图片尺寸是 <code>当前</code> 确定后的长宽调转，默认0 */
		public int orientation = 0;

		/**
		 * 获取拷贝对象（不含tag和compressPath）
		 * 
		 * @return
		 */
		UploadOptions getCopy() {
			UploadOptions copy = new UploadOptions();
			copy.compressDelete = this.compressDelete;
			copy.compress = this.compress;
			copy.maxSize = this.maxSize;
			copy.quality = this.quality;
			copy.orientation = this.orientation;
			return copy;
		}
	}

}
