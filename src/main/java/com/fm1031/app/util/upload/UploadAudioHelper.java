/*
 * Uploads one audio file as a multipart POST, sending it in the "media" field with type audio/amr.
 * The text reply is parsed into a JsonHolder<String>, and the listener gets an UploadResponse on
 * the UI thread. Error codes: 302 if nothing was parsed, 301 if the state is 310, 303 if the data
 * is empty, and 201 if the request itself failed.
 */
package com.fm1031.app.util.upload;

import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.net.GsonUtil;
import com.fm1031.app.util.thread.GlobalThreadManager;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.http.my.AjaxParams;
import com.zm.telbefen.http.my.MultiPartRequest;

import java.io.File;
import java.io.FileNotFoundException;

public class UploadAudioHelper {
	private static final String TAG = UploadAudioHelper.class.getSimpleName();

	private UploadAudioHelper() {
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// //// API
	// ////
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static void upload(final String path, final UploadListener listener) {
		UploadAudioHelper.upload(path, listener, null);
	}

	public static void upload(final String path, final UploadListener listener, UploadOptions options) {
		final File file = new File(path);

		AjaxParams params = new AjaxParams();
		try {
			// If the file is missing, the failure is only logged and the listener is never called.
			params.put("media", file, "audio/amr");
		} catch (FileNotFoundException e) {
			Log.e(TAG, "upload fail, path: " + path, e);
			return;
		}

		// With a null listener, null is passed as both the success and the error listener of the
		// request.
		RequestListener requestListener = getRequestListener(path, listener, options);
		// 1 = POST
		MultiPartRequest request = new MultiPartRequest(1, "http://audio.service.example/upload.php",
				requestListener, requestListener, params);
		request.setShouldCache(false);
		// All audio uploads share the class-name tag.
		request.setTag(TAG);
		AHttp.getMultiRequestQueue(BaseApp.mApp).add(request);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// //// Response Listener
	// ////
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private static RequestListener getRequestListener(final String path, final UploadListener listener,
			UploadOptions options) {
		return listener == null ? null : new RequestListener() {
			@Override
			public void onResponse(String response) {
				JsonHolder<String> holder = GsonUtil.fromJson(response, new TypeToken<JsonHolder<String>>() {
				});
				UploadResponse res = new UploadResponse();
				res.source = path;
				// Any reply that reaches onResponse is recorded as status 200, including the
				// failure cases below.
				res.statusCode = 200;

				if (holder == null) {
					res.error = 302;
					Log.e(TAG, "upload fail, " + res);
					callback(listener, res);
				} else if (holder.state == 310) {
					res.error = 301;
					Log.e(TAG, "upload fail, " + res);
					callback(listener, res);
				} else if (StringUtil.empty(holder.data)) {
					res.error = 303;
					Log.e(TAG, "upload fail, " + res);
					callback(listener, res);
				} else {
					res.result = holder.data;
					callback(listener, res);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				UploadResponse res = new UploadResponse();
				res.source = path;
				res.error = 201;

				// Without an HTTP response, statusCode keeps its default and only error 201 is
				// set.
				if (error.networkResponse != null) {
					res.statusCode = error.networkResponse.statusCode;
				}

				Log.e(TAG, "upload fail, " + res, error);
				callback(listener, res);
			}
		};
	}

	/**
	 * One object serves as both the success and the error listener of the request.
	 */
	private abstract static class RequestListener
			implements Response.Listener<String>, Response.ErrorListener {
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// //// Inner Utils
	// ////
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private static void callback(final UploadListener listener, final UploadResponse response) {
		// Results are delivered on the UI thread; a null listener gets nothing.
		if (listener != null) {
			GlobalThreadManager.runInUiThread(new Runnable() {
				@Override
				public void run() {
					listener.onUploadComplete(response);
				}
			});
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// //// Inner Class
	// ////
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class UploadOptions {
	}
}
