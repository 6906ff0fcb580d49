/*
 * Single shared holder for the discover list. It shows cached entries first, refreshes them from
 * the network, and marks entries that are new since the last refresh. initData loads the list
 * cached under "discover" and then calls requestData. The response listener marks new entries
 * against the old list, replaces the list, saves it back to the cache and sends message 102 to
 * mHandler if one is set. hasNews checks the first seven entries for a non-empty newTag.
 * getDiscoverData and getMoreData split the same list at index 7.
 */
package com.fm1031.app.util;

import android.os.Handler;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.db.ACache;
import com.fm1031.app.model.DiscoverModel;
import com.fm1031.app.model.JsonHolder;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发现页管理类
 *  用来管理 TabHost页面 有新数据的提示
 */
public class DiscoverHelper {

	public static final String TAG = DiscoverHelper.class.getSimpleName();
	
	private static DiscoverHelper discoverModelHelper;
	private static ACache mCache;
	/**发现列表的所有活动 */
	private ArrayList<DiscoverModel> discoverActions;
	
	public Handler mHandler;
	
	
	private DiscoverHelper() {
		discoverActions = new ArrayList<DiscoverModel>(); 
	};
	
	/**
	 * Created on the first call and reused afterwards; the constructor starts with an empty list.
	 */
	public static DiscoverHelper getInstace() {
		if (discoverModelHelper == null) {
			discoverModelHelper = new DiscoverHelper();
		}
		return discoverModelHelper;
	}
	
	private ArrayList<DiscoverModel> data;
	public boolean hasNews() {
		boolean hasNews = false;

		// getDiscoverData returns null when there are fewer than seven entries, so with six
		// entries hasNews returns false and starts initData, which reloads the cache and fires a
		// request.
		List<DiscoverModel> disCoverData = getInstace().getDiscoverData();
		if (disCoverData != null) {
			for (int i = 0; i < disCoverData.size(); i++) {
				if (!StringUtil.empty(disCoverData.get(i).newTag)) {
					hasNews = true;
					return hasNews;
				}
			}

		} else {
			getInstace().initData();
		}
		return hasNews;

	}

	public void initData() {
		if (discoverActions != null) {
			// The list is cleared before loading, so the cached copy replaces it instead of being
			// appended.
			discoverActions.clear();
		}
		mCache = ACache.get(BaseApp.mApp);
		ArrayList<DiscoverModel> cacheData = (ArrayList<DiscoverModel>) mCache
						.getAsObject("discover");
		if (cacheData != null && cacheData.size() > 0) {
			discoverActions.addAll(cacheData);
		} 
		requestData();
	}
	
	public void requestData(){
		HashMap<String, String> params = AHttpParams.getInstance();
		
		// 1 为 POST 请求
		NewGsonRequest<JsonHolder<ArrayList<DiscoverModel>>> request = new NewGsonRequest<JsonHolder<ArrayList<DiscoverModel>>>(
				1, "http://api.carservice.example:81/v33/Discovery/Config",
				new TypeToken<JsonHolder<ArrayList<DiscoverModel>>>(){}, responseListenerSugDiscorver(), null, params);
		request.setShouldCache(false);
		// The request is tagged 1001, and the listener's result is handled in
		// responseListenerSugDiscorver.
		request.setTag(1001);
		AHttp.getRequestQueue().add(request);
	}
	
	public List<DiscoverModel> getData() {
		return discoverActions;
	}
	
	public synchronized void saveData() {
		if (mCache == null) {
			mCache = ACache.get(BaseApp.mApp);
		}
		mCache.put("discover",
						discoverActions);
	}

	/**
	 * 获取发现列表的前七个
	 * @return
	 */
	public List<DiscoverModel> getDiscoverData() {
		// Returns a subList view backed by discoverActions, so clearing or refilling the list
		// later changes what the caller holds.
		if (discoverActions != null && discoverActions.size() >= 7) {
			return discoverActions.subList(0, 7);
		} else {
			return null;
		}
	}
	
	public List<DiscoverModel> getMoreData(){
		// With 10 entries this returns indices 7 to 9; with 7 or fewer it returns null.
		if(discoverActions != null && discoverActions.size() > 7){
			return discoverActions.subList(7, discoverActions.size());
		}else{
			return null;
		}
	}

	/**
	 * 发现列表请求成功
	 */

	private Response.Listener<JsonHolder<ArrayList<DiscoverModel>>> responseListenerSugDiscorver() {
		return new Response.Listener<JsonHolder<ArrayList<DiscoverModel>>>() {

			@Override
			public void onResponse(final JsonHolder<ArrayList<DiscoverModel>> response) {
				if (response == null || response.data == null
								|| response.data.size() == 0) {
					return;
				} else {

					// Marking happens only when an earlier list existed, so the very first load
					// flags nothing as new.
					if (discoverActions != null && discoverActions.size() > 0) {
						updateData(response.data);
					}
					
					// The list is replaced after marking, so the flags set by updateData carry
					// over into the saved cache.
					discoverActions.clear();
					discoverActions.addAll(response.data);
					saveData();

					if (mHandler != null) {
						mHandler.sendEmptyMessage(102);
					}

				}
			}

		};
	}
	
	/**
	 * An entry that discoverActions does not contain, judged by DiscoverModel.equals, is tagged
	 * "new". For a contained entry, the first old entry with the same url decides the outcome. If
	 * the id is the same and the old entry was not new, nothing changes. Otherwise the entry stays
	 * new and keeps the old newTag, so a tag survives later refreshes.
	 */
	protected void updateData(ArrayList<DiscoverModel> newData) {

		for (DiscoverModel dm2 : newData) {
			if (!discoverActions.contains(dm2)) {
				dm2.isNew = true;
				dm2.newTag = "new";
			} else {
				for (DiscoverModel dm1 : discoverActions) {
					if (dm2.url.equals(dm1.url)) {
						if (dm2.id.equals(dm1.id) && !dm1.isNew) {
							break;
						} else {
							dm2.isNew = true;
							dm2.newTag = dm1.newTag;
							break;
						}
					}
				}

			}
		}

	}
	
}
