/*
 * Keeps one shared list of discover entries, first filled from the cache under "discover" and then
 * replaced by the server's list. initData clears the list, reloads the cache and sends a request.
 * A non-empty reply has its entries flagged against the old list, replaces the list in place, and
 * is cached again by saveData.
 */
package com.fm1031.app.util;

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

public class NewDiscoverHelper {
	public final static String TAG = NewDiscoverHelper.class.getSimpleName();
	private static NewDiscoverHelper discoverModelHelper = null;
	private static ACache mCache;
	public static final String ACACHE_MODEL_INDEX = "discover";
	private ArrayList<DiscoverModel> data;

	private NewDiscoverHelper() {
	}

	public static NewDiscoverHelper getInstace() {
		if (discoverModelHelper == null) {
			discoverModelHelper = new NewDiscoverHelper();
		}
		return discoverModelHelper;
	}

	/**
	 * Returned as is by getData and getDiscoverData, so anyone holding it sees every later clear
	 * and refill.
	 */
	private ArrayList<DiscoverModel> discoverActions = new ArrayList<DiscoverModel>();

	public void initData() {
		if (discoverActions != null) {
			discoverActions.clear();
		}

		mCache = ACache.get(BaseApp.mApp);
		ArrayList<DiscoverModel> cacheData = (ArrayList<DiscoverModel>) mCache
				.getAsObject(ACACHE_MODEL_INDEX);
		if (cacheData != null && cacheData.size() > 0) {
			discoverActions.addAll(cacheData);
		}
		requestData();
	}

	public void requestData() {
		HashMap<String, String> params = AHttpParams.getInstance();
		String path = "http://api.app.example:81/v33/Discovery/Config";

		NewGsonRequest<JsonHolder<ArrayList<DiscoverModel>>> request = new NewGsonRequest<JsonHolder<ArrayList<DiscoverModel>>>(
				1, path,
				new TypeToken<JsonHolder<ArrayList<DiscoverModel>>>() {
				}, responseListenerSugDiscorver(), null, params);
		request.setShouldCache(false);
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
		mCache.put(ACACHE_MODEL_INDEX, discoverActions);
	}

	public List<DiscoverModel> getDiscoverData() {
		return discoverActions;
	}

	public List<DiscoverModel> getMoreData() {
		// Entries from index 7 on, as a view of the shared list; for example 10 entries give
		// indexes 7 to 9, while 7 or fewer give null.
		if (discoverActions != null && discoverActions.size() > 7){
			return discoverActions.subList(7, discoverActions.size());
		}
		return null;
	}

	private Response.Listener<JsonHolder<ArrayList<DiscoverModel>>> responseListenerSugDiscorver() {
		return new Response.Listener<JsonHolder<ArrayList<DiscoverModel>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<DiscoverModel>> response) {
				if (response == null || response.data == null || response.data.size() == 0) {
					return;
				}
				// With nothing old to compare against, as on a first run with an empty cache, no
				// entry is marked new.
				if(discoverActions != null && discoverActions.size() > 0){
					updateData(response.data);
				}
				discoverActions.clear();
				discoverActions.addAll(response.data);
				saveData();
			}
		};
	}


	/**
	 * Flags are set on the reply's own objects, which the caller then copies into the list, so the
	 * flags survive the swap.
	 */
	protected void updateData(ArrayList<DiscoverModel> newData) {
		for (DiscoverModel newItem : newData) {
			if (!discoverActions.contains(newItem)){
				//如果列表中不包含则为新添加的
				newItem.isNew = true;
				newItem.newTag = "new";
			}else{
				for (DiscoverModel oldItem : discoverActions){
					if (newItem.url.equals(oldItem.url)){

						// A matched entry stays new, keeping the old tag, while its old copy is
						// still new; it also becomes new when the same url now carries another id.
						if (!newItem.id.equals(oldItem.id) || oldItem.isNew){
							//url 相同 id 不同 则更新
							newItem.isNew = true;
							newItem.newTag = oldItem.newTag;
						}
						break;
					}
				}
			}
		}

	}


}
