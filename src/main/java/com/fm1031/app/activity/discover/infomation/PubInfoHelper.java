/*
 * Sends a delete request for a post, identified by its id and the user id, and declares three
 * click callback interfaces for item buttons in a list. The request is fire-and-forget: it is
 * queued only when the network is connected, and both success and error are merely logged, so
 * callers learn nothing of the outcome.
 */
package com.fm1031.app.activity.discover.infomation;

import android.content.Context;
import android.view.View;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ALog;

import java.util.Map;

/**
 * 删除已发布信息的网络请求
 */
public class PubInfoHelper  {
    public static final String TAG = "PubInfoHelper";



    /**
     * Does nothing when offline; id and userId are sent as string parameters on a request that is
     * never cached.
     */
    public static void del(Context context,int id, int userId) {
        if (NetUtil.isConnected(context, null)) {

            Map<String, String> params = AHttpParams
                    .getInstance();
            params.put("id", id + "");
            params.put("userId", userId + "");
            Log.d(TAG, "--lost-- praise params:" + params.toString()
            );

            NewGsonRequest<String> getDataResponse
                    = new NewGsonRequest<String>(
                    1,
                    "http://api.infoservice.example:81/v33/Recruit/Delete",
                    new TypeToken<String>() {
                    },

                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            ALog.i(TAG,
                                    "respose:" + response);

                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    ALog.i(TAG, "----onErrorResponse---");

                }

            }, params);
            getDataResponse.setShouldCache(false);
            AHttp.getRequestQueue().add(getDataResponse);
        }

    }



    /**
     * All three interfaces share the same signature and receive the clicked view and the item
     * position.
     */
    public interface OnMoreClick {

        /**
         * item 里面的按钮点击事件
         *
         */
        public void onclick(View v, int position);
    }

    public interface OnShareClick {

        /**
         * item 里面的按钮点击事件
         *
         */
        public void onclick(View v, int position);
    }

    public interface OnGoodClick {

        /**
         * item 里面的按钮点击事件
         *
         */
        public void onclick(View v, int position);
    }

}
