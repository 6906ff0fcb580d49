/*
 * Holds static helpers for the ride-sharing screens: click-callback interfaces for list rows, a
 * builder for head-image URLs and a delete call to the server. del checks connectivity, posts the
 * id and user id, and reports the outcome to the user only through toasts; nothing is returned to
 * the caller.
 */
package com.fm1031.app.activity.discover.cityfreecar;

import android.content.Context;
import android.view.View;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ALog;

import java.util.Map;

public class FreeCarHelper {

    public static final String TAG = "FreeCarHelper";

    /**
     * Each callback receives the clicked view and its row position.
     */
    public interface OnMoreClick {
        public void onclick(View view, int position);
    }

    public interface OnShareClick {
        public void onclick(View view, int position);
    }

    public interface OnGoodClick {
        public void onclick(View view, int position);
    }


    /**
     * Wraps the given id between a fixed image-service prefix and a "thumb" suffix; a null id
     * becomes the text "null" through string concatenation.
     */
    public static String getHeadImgUrl(String pic_url) {
        return "http://media.carapp.example/get.php?id=" + pic_url + "thumb";
    }
    public static void del(final Context context, int id, int userId) {
        // With no connection the method returns silently, sending nothing and showing no toast.
        if (!NetUtil.isConnected(context, null)) {
            return;
        }
        Map<String, String> params = AHttpParams.getInstance();
        // Both ids are sent as decimal strings, e.g. 42 becomes "42".
        params.put("id", "" + id);
        params.put("userId", "" + userId);
        Log.d(TAG, "--lost--" + " praise params:" + params.toString());
        Response.Listener<JsonHolder<String>> responseListener = new Response.Listener<JsonHolder<String>>() {
            @Override
            public void onResponse(JsonHolder<String> response) {
                ALog.i(TAG, "response:" + response);
                // Only a non-null reply whose state is 200 counts as success; any other state, or
                // a null reply, shows the failure toast.
                if (response != null && response.state == 200) {
                    ToastFactory.toast(context, "删除成功", "success");
                } else {
                    ToastFactory.toast(context, "删除失败", "error");
                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ALog.e(TAG, "----onErrorResponse---");
                // Request errors show the same failure toast as a non-200 reply.
                ToastFactory.toast(context, "删除失败", "error");
            }
        };

        // method 1 = POST
        NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(1, "http://api.carapp.example:81/v33/AvToStop/Delete", new TypeToken<JsonHolder<String>>() {}, responseListener, error , params);
        // Caching is off so a delete is not answered from a stored response.
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }
}
