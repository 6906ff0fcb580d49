/*
 * Sends profile and road-voice changes to the server and mirrors accepted profile changes into the
 * locally stored MobileUser. Each request is a POST (method 1) that carries params as its body and
 * has caching turned off. Results go back through the caller's Handler as MODIFY_INFO_SUCCESS or
 * MODIFY_INFO_FAILED. changeUserInfo reports success by posting a UserUpdateEvent on EventBus
 * instead of messaging the handler. A static UserDetailInfo slot, set, read and cleared through
 * the accessors, is shared across screens.
 */
package com.fm1031.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.event.UserUpdateEvent;
import com.fm1031.app.model.AudioInfo;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.UserDetailInfo;
import com.fm1031.app.util.net.GsonUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class ModifyUserInfoHelper {
	public static final String TAG = "ModifyUserInfoHelper";
	public static final int MODIFY_INFO_SUCCESS = 1;
	public static final int MODIFY_INFO_FAILED = 0;
	/**
	 * Static, so it lives until clear() is called and is shared by every caller.
	 */
	private static UserDetailInfo myPersonInfoBean;
	public static boolean isChange = false;

	public static void setPersonInfoBean(UserDetailInfo mPersonInfoBean) {
		myPersonInfoBean = mPersonInfoBean;
	}

	public static UserDetailInfo getPersonInfo() {
		return myPersonInfoBean;
	}

	public static void changeUserInfo(final Context context, final HashMap<String, String> params, final Handler mHandler) {
		// A single Message per request; each response path sends it at most once.
		final Message message = new Message();
		// 1 = POST
		NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
				"http://api.appserver.example:81/v33/User/ModifyInfo", new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {

			@Override
			public void onResponse(JsonHolder<String> response) {
				Log.i(TAG, "===" + response);
				// Only state 200 counts as success; a null body is treated as a failure.
				if (response != null && response.state == 200) {

					// Local data is updated before the event is posted, so subscribers read the
					// new values from MobileUser.
					saveUser2Local(params);

					EventBus.getDefault().post(new UserUpdateEvent(MobileUser.getInstance()));
				} else {

					String msg;
					// The server's message is used when present; otherwise a generic resource
					// string is used.
					if (response == null || StringUtil.emptyAll(response.msg)) {
						msg = context.getString(R.string.change_info_failed);
					} else {
						msg = response.msg;
					}
					message.what = MODIFY_INFO_FAILED;
					message.obj = msg;
					mHandler.sendMessage(message);
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// A network error sends a failure with obj left null, unlike a rejected response,
				// which carries a text.
				message.what = MODIFY_INFO_FAILED;
				mHandler.sendMessage(message);

			}
		}, params);
		// Caching is off so that a repeated submission always reaches the server.
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	public static void saveUser2Local(final HashMap<String, String> params) {
		UserUtil.initUser();
		final MobileUser user = MobileUser.getInstance();
		// userName and sex are copied whenever the key is present, even if empty; the fields below
		// change only for non-empty values, so an empty param never clears them.
		if (params.containsKey("userName")) user.userName = params.get("userName");
		if (params.containsKey("sex")) user.sex = params.get("sex");

		String v;

		v = params.get("avatar");
		if (!StringUtil.emptyAll(v)) {
			user.avatar = v;
			// The avatar is also stored as Brand_logo_name, so both fields show the same image.
			user.Brand_logo_name = user.avatar;
		}

		v = params.get("Brand_Series");
		if (!StringUtil.emptyAll(v)) {
			user.Brand_Series = v;
		}

		v = params.get("Brand_Series_code");
		if (!StringUtil.emptyAll(v)) {
			user.Brand_Series_code = v;
		}

		v = params.get("background");
		if (!StringUtil.emptyAll(v)) {
			user.background = v;
		}

		v = params.get("signature");
		if (!StringUtil.emptyAll(v)) {
			user.signature = v;
		}

		v = params.get("audio");
		if (!StringUtil.emptyAll(v)) {
			// The audio param arrives as JSON and is parsed into an AudioInfo.
			user.audio = (AudioInfo) GsonUtil.json2Object(v, AudioInfo.class);
		}

		// 保存用户名
		if (!StringUtil.empty(user.userName)) {
			// Stored in kv as well, so the user name is available without deserializing the user
			// object.
			BaseApp.mApp.kv.put("userName", user.userName);
			BaseApp.mApp.kv.commit();
		}

		// Persists the whole updated user; without this step the changes would not survive a
		// restart.
		UserUtil.saveUserSerializableStr(user);
	}

	/**
	 * Same endpoint and body as changeUserInfo, but success goes to the handler and no
	 * UserUpdateEvent is posted.
	 */
	public static void changeVoice(final Context context, final HashMap<String, String> params, final Handler mHandler) {
		final Message message = new Message();
		// 1 = POST
		NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
				"http://api.appserver.example:81/v33/User/ModifyInfo", new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {

			@Override
			public void onResponse(JsonHolder<String> response) {
				if (response != null && response.state == 200) {
					saveUser2Local(params);
					message.what = MODIFY_INFO_SUCCESS;
					mHandler.sendMessage(message);
				} else {
					message.what = MODIFY_INFO_FAILED;
					mHandler.sendMessage(message);
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {

				message.what = MODIFY_INFO_FAILED;
				mHandler.sendMessage(message);

			}
		}, params);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * Shape of the data field returned when a road voice is added; only id is read.
	 */
	class RoadResponseModel {

		@Expose
		public int id;
	}

	/**
	 * 路况语音
	 * 
	 * @param context
	 * @param params
	 * @param mHandler
	 */
	public static void routVoice(final Context context, final HashMap<String, String> params, final Handler mHandler) {
		final Message message = new Message();
		// 1 = POST
		NewGsonRequest<JsonHolder<RoadResponseModel>> getDataResponse = new NewGsonRequest<JsonHolder<RoadResponseModel>>(1,
				"http://api.appserver.example:81/v33/RoadCondition/add", new TypeToken<JsonHolder<RoadResponseModel>>() {
				}, new Response.Listener<JsonHolder<RoadResponseModel>>() {

			@Override
			public void onResponse(JsonHolder<RoadResponseModel> response) {
				if (response != null && response.state == 200) {
					message.what = MODIFY_INFO_SUCCESS;
					// On success obj is the RoadResponseModel from the response, which may be null
					// if the server sent no data.
					message.obj = response.data;
					mHandler.sendMessage(message);
				} else {
					message.what = MODIFY_INFO_FAILED;
					mHandler.sendMessage(message);
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {

				message.what = MODIFY_INFO_FAILED;
				mHandler.sendMessage(message);

			}
		}, params);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * Drops the shared UserDetailInfo so that the next getPersonInfo returns null.
	 */
	public static void clear() {
		myPersonInfoBean = null;
	}
}
