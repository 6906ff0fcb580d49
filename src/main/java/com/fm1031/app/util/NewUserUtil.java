/*
 * Fetches the signed-in user's details from the server, merges them into the shared MobileUser,
 * stores that user and then announces the change. It also starts the IM connection after a login.
 */
package com.fm1031.app.util;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.event.UserUpdateEvent;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.UserDetailInfo;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class NewUserUtil {
    public final static String TAG = NewUserUtil.class.getSimpleName();

    public static final void getUserDetail() {
        HashMap<String, String> params = AHttpParams.getInstance();
        String path = "http://api.app.example:81/v33/User/UserInfo";

        MobileUser mobileUser = MobileUser.getInstance();
        // The request carries the id the shared MobileUser holds at the moment of the call.
        params.put("userId", "" + mobileUser.id);
        Log.i(TAG, "---获取用户信息---api:" + path + "\n---params:" + params);
        NewGsonRequest<JsonHolder<UserDetailInfo>> getDataResponse = new NewGsonRequest<JsonHolder<UserDetailInfo>>(1, path, new TypeToken<JsonHolder<UserDetailInfo>>() {
        }, new Response.Listener<JsonHolder<UserDetailInfo>>() {
            @Override
            public void onResponse(JsonHolder<UserDetailInfo> response) {
                Log.e(TAG, "---response----:" + response);
                // Only a reply with state 200 and data changes anything; otherwise the stored user
                // stays as it was and no event is posted.
                if (response == null || response.state != 200 || response.data == null) {
                    return;
                }
                MobileUser user = MobileUser.getInstance();
                user.updateUserInfo(response.data);
                // Saving comes before the event, so listeners are told only after the merged user
                // has been handed to storage.
                UserUtil.saveUserSerializableStr(user);


                EventBus.getDefault().post(new UserUpdateEvent(user));
            }
        }, null, params);

        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);

    }

    //首次登陆
    public static void imInitAfterLogin() {
        IMUtils.ensureConnect(BaseApp.mApp, null);
    }
}
