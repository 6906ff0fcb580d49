/*
 * Keeps one shared list of DiscoverModel items, seeded from the ACache entry "dmc_index" when the
 * instance is first created. requestNewData POSTs the user id, and a non-empty reply replaces the
 * list contents. The new list is then written back to the cache, and a
 * DynimicModeUpdateEvent(true) is posted on the default EventBus. Requests are counted, and once
 * the count passes MAX_REQUEST_TIME further calls do nothing until resetRequestTime sets it back
 * to zero.
 */
package com.fm1031.app.util.thread;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.db.ACache;
import com.fm1031.app.event.DynimicModeUpdateEvent;
import com.fm1031.app.model.DiscoverModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class DynimicModelHelper {
    public final static String TAG = DynimicModelHelper.class.getSimpleName();

    /**
     * Cache key shared by init (read) and saveData (write).
     */
    public final static String DYNIMIC_MODE_CACHE_INDEX = "dmc_index";
    /**
     * Because the check is "<=", four requests can be sent (counts 0, 1, 2 and 3) before
     * requestNewData goes quiet.
     */
    public final static int MAX_REQUEST_TIME = 3;

    private static DynimicModelHelper ourInstance;
    private static ACache mCache;

    /**
     * Stays null if the cache held nothing and no reply has filled it yet, so callers of getData
     * must handle null.
     */
    private ArrayList<DiscoverModel> data;

    private int requestTime = 0;


    private DynimicModelHelper() {
    }

    public static DynimicModelHelper getInstance() {
        if (DynimicModelHelper.ourInstance == null) {
            DynimicModelHelper.ourInstance = new DynimicModelHelper();
            // init runs once, right after creation, so the cache handle and cached list are set
            // before the instance is returned.
            ourInstance.init();
        }
        return DynimicModelHelper.ourInstance;
    }

    private void init() {

        mCache = ACache.get(BaseApp.mApp);

        data = (ArrayList<DiscoverModel>) mCache.getAsObject(DYNIMIC_MODE_CACHE_INDEX);

    }

    public ArrayList<DiscoverModel> getData() {
        return data;
    }

    public void resetRequestTime() {
        requestTime = 0;
    }

    public void requestNewData() {
        if (requestTime <= MAX_REQUEST_TIME) {
            HashMap<String, String> params = AHttpParams.getInstance();
            params.put("userId", "" + MobileUser.getInstance().id);
            // 1 = POST
            NewGsonRequest<JsonHolder<ArrayList<DiscoverModel>>> request = new NewGsonRequest<>(1, "http://api.service.example:81/v33/Module/Lists", new TypeToken<JsonHolder<ArrayList<DiscoverModel>>>() {
            }, new Response.Listener<JsonHolder<ArrayList<DiscoverModel>>>() {
                @Override
                public void onResponse(JsonHolder<ArrayList<DiscoverModel>> response) {
                    Log.e(TAG, "dynimic  data :" + response);
                    // A null, data-less or empty reply leaves the current list and the cache as
                    // they were and posts no event.
                    if (response != null && response.data != null && response.data.size() > 0) {

                        if (data == null)
                            data = new ArrayList<DiscoverModel>();

                        // Clearing and refilling keeps the same list object, so a reference
                        // already taken from getData sees the new items.
                        data.clear();

                        data.addAll(response.data);

                        // The cache is written before the event is posted, so listeners that read
                        // the cache get the new list.
                        saveData();

                        // 数据更新。
                        EventBus.getDefault().post(new DynimicModeUpdateEvent(true));
                    }
                }
            }, null, params);

            request.setShouldCache(false);
            AHttp.getRequestQueue().add(request);
            // The count grows when the request is queued, whether or not it later succeeds.
            requestTime++;
        }
    }

    private void saveData() {
        mCache.put(DYNIMIC_MODE_CACHE_INDEX, data);
    }
}
