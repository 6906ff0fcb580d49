/*
 * Fetches splash-screen ad info with a POST request and caches the first result for later use. On
 * a response with state 200 and a non-empty list, the first ad is stamped with today's day of the
 * month. Its first picture is preloaded into the image loader cache, and the ad is stored as JSON
 * under "splash_ad_info_v3". isCurDay lets callers compare that stamp against today.
 */
package com.fm1031.app.util;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.SplashAdInfo;
import com.fm1031.app.util.net.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class AdHelper {

	private static final String TAG = "AdHelper";

	/**
	 * Only the day of the month is compared, so a stamp of 15 matches on the 15th of any month.
	 */
	public static boolean isCurDay(int _calendar) {

		Calendar calendar = Calendar.getInstance();
		if (calendar.get(Calendar.DATE) == _calendar) {
			return true;
		}
		return false;
	}

	/**
	 * web请求加载广告接口
	 * 
	 * @throws Exception
	 */
	public static void loadSplashAd() throws Exception {
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("type", ScreenUtil.getAdImgType(BaseApp.mApp.screenTypes));

		Log.i(TAG, "------广告获取--params is----" + params.toString());

		// 1 为 POST 请求
		NewGsonRequest<JsonHolder<List<SplashAdInfo>>> ugr = new NewGsonRequest<JsonHolder<List<SplashAdInfo>>>(
				1, "http://api.carservice.example:81/v33/StartAd/GetAd",
				new TypeToken<JsonHolder<List<SplashAdInfo>>>() {
				}, new Response.Listener<JsonHolder<List<SplashAdInfo>>>() {

					@Override
					public void onResponse(
							JsonHolder<List<SplashAdInfo>> response) {
						Log.i(TAG, "----缓存广告信息-" + response);
						if (response.state == 200 && response.data != null
								&& response.data.size() > 0) {
							// The stamp is saved with the JSON below, so isCurDay can later tell
							// whether the cached ad was fetched today.
							response.data.get(0).dayNum = Calendar
									.getInstance().get(Calendar.DATE);

							// Only the first picture of the first ad is preloaded; other ads and
							// pictures in the response are not cached or stored.
							String tmpImgUrl = response.data.get(0).pic.get(0).pic_url;
							ImageLoader.getInstance().loadImage(
									("http://media.carservice.example/get.php?id=" + tmpImgUrl), null);

							Log.i(TAG, "----缓存广告信息-"
									+ String.valueOf(response.data));

							BaseApp.mApp.kv.put(
									"splash_ad_info_v3",
									GsonUtil.objectToJson(response.data.get(0)));
							BaseApp.mApp.kv.commit();

						}
					}
				}, null, params);
		// The HTTP layer's response cache is bypassed, so every call goes to the network.
		ugr.setShouldCache(false);
		AHttp.getRequestQueue().add(ugr);

	}

}
