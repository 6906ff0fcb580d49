/*
 * Logs the user in automatically from credentials saved on the device. autoLogin uses the stored
 * user name and decoded password; when either is empty, it falls back to saved third-party account
 * JSON and thirdAutoLogin. Both paths POST location, device and version fields. A successful reply
 * goes to autoLogined, which loads the user into MobileUser, refreshes red-hint info, saves the
 * user and token, starts IM setup and posts a UserUpdateEvent. getInstance returns a new object on
 * every call, since the class holds no state.
 */
package com.fm1031.app.util;

import android.content.Context;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.im.util.MD5;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.member.Login;
import com.fm1031.app.event.UserUpdateEvent;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.User;
import com.fm1031.app.util.net.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class UserHelper {
    private final static String TAG = "UserHelper";

    private UserHelper() {
    }

    public static UserHelper getInstance() {
        return new UserHelper();
    }

    /**
     * 登录
     *
     */
    public void autoLogin(Context context) {
        Log.d(TAG, "start auto login");
        String userName = BaseApp.mApp.kv.getString("userName", "");
        String pwd = UserUtil.decodePwd(BaseApp.mApp);
        // Without both a saved name and a saved password the method always returns here.
        // Third-party login is tried only if its JSON was saved.
        if (StringUtil.empty(userName) || StringUtil.empty(pwd)) {
            String thirdUserInfoGson = BaseApp.mApp.kv.getString("thirdUserJson", null);
            if (thirdUserInfoGson != null) {
                // The JSON is parsed into a raw HashMap. thirdAutoLogin returns at once if the map
                // is null or lacks usid or userName.
                HashMap<String, String> thirdUserInfo = GsonUtil.json2Object(thirdUserInfoGson, HashMap.class);
                thirdAutoLogin(context, thirdUserInfo);
            }
            return;
        }

        final HashMap<String, String> params = AHttpParams.getInstance();
        params.put("userName", userName);
        params.put("password", pwd);
        params.put("latitude", String.valueOf(LocationUtil.getLatitude(BaseApp.mApp)));
        params.put("longitude", String.valueOf(LocationUtil.getLongitude(BaseApp.mApp)));
        params.put("deviceToken", BaseApp.mApp.udid);
        params.put("deviceNumber", UUIDHelper.create(context));
        params.put("versionName", context.getString(R.string.version));
        params.put("login_client", "1");
        params.put("device_info", DeviceInfo.getMetrics(BaseApp.mApp));
        Log.d(TAG, " 自动登录请求参数:" + params.keySet());
        // method 1 = POST
        NewGsonRequest<JsonHolder<User>> getDataResponse = new NewGsonRequest<JsonHolder<User>>(1, "http://server.example:81/v33/User/login", new TypeToken<JsonHolder<User>>() {
        }, new Response.Listener<JsonHolder<User>>() {
            @Override
            public void onResponse(JsonHolder<User> response) {
                Log.d(TAG, " 自动登录成功:" + response);
                // Success needs a non-null reply with state 200 and non-null data. Otherwise the
                // server's msg, or an empty string when it has none, is posted on the EventBus as
                // a plain String.
                if (response != null && response.state == 200 && response.data != null) {
                    autoLogined(response.data);
                } else {
                    String msg = "";
                    if (response != null && !StringUtil.empty(response.msg)) {
                        msg = response.msg;
                    }
                    EventBus.getDefault().post(msg);
                }
            }
        }, null, params);
        // Caching is off, so every attempt reaches the server. No error listener is passed, so a
        // network failure gets no handling in this method.
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    private void autoLogined(User user) {
        MobileUser mobileUser = MobileUser.getInstance();
        mobileUser.convertToThis(user);

        // Requests tagged RedHintHelper are cancelled before the new fetch, so only the fetch made
        // for the newly logged-in user stays queued.
        AHttp.getRequestQueue().cancelAll("RedHintHelper");
        RedHintHelper.getRedHintInfo(false);

        UserUtil.saveUserSerializableStr(user);//保存
        // saveToken must come after login, and the password must already be stored, because its
        // decryption key is derived from that saved password.
        saveToken(mobileUser);
        /**环信登录,做些处理*/
        NewUserUtil.imInitAfterLogin();
        // The event is posted last, so listeners see a login whose user and token are already
        // stored.
        EventBus.getDefault().post(new UserUpdateEvent(mobileUser));
    }

    /**
     * 用本地保存的密码解密登录返回的 token, 与短 token 一起保存 (每次登录后调用, 密码须已保存)
     */
    public void saveToken(User user) {
        // The AES key is the lower-case MD5 hex of the saved password and decrypts user.token.
        // myToken can be null, and only whether it is null is logged. Both values are written with
        // a single commit.
        String myToken = AESHelper.getDecryptStr(MD5.getMD5Str(UserUtil.decodePwd(BaseApp.mApp)).toLowerCase(), user.token);
        Log.e(TAG, "--------my--token--- decrypted: " + (myToken != null));
        BaseApp.mApp.kv.put("short_dev_num", myToken);
        BaseApp.mApp.kv.put("s_token", user.shortDevNum);
        BaseApp.mApp.kv.commit();
    }


    private void thirdAutoLogin(Context context, HashMap<String, String> thirdUserInfo) {
        // usid and userName are required. type may be missing, in which case null is put into
        // params.
        if (thirdUserInfo == null || !thirdUserInfo.containsKey("usid") || !thirdUserInfo.containsKey("userName")) {
            return;
        }

        final HashMap<String, String> params = AHttpParams.getInstance();
        params.put("usid", thirdUserInfo.get("usid"));
        params.put("userName", thirdUserInfo.get("userName"));
        params.put("type", thirdUserInfo.get("type"));
        params.put("latitude", String.valueOf(LocationUtil.getLatitude(context)));
        params.put("longitude", String.valueOf(LocationUtil.getLongitude(context)));
        params.put("deviceToken", BaseApp.mApp.udid);
        params.put("deviceNumber", UUIDHelper.create(context));
        params.put("versionName", context.getString(R.string.version));
        params.put("login_client", "1");
        params.put("device_info", DeviceInfo.getMetrics(BaseApp.mApp));
        Log.e(TAG, "----第三方登录参数：" + params.toString());
        // method 1 = POST
        NewGsonRequest<Login.ThirdJsonHolder<User>> thirdLoginReq = new NewGsonRequest<Login.ThirdJsonHolder<User>>(1, "http://server.example:81/v33/User/ThirdLogin",
                new TypeToken<Login.ThirdJsonHolder<User>>() {
                },
                new Response.Listener<Login.ThirdJsonHolder<User>>() {
                    @Override
                    public void onResponse(Login.ThirdJsonHolder<User> response) {
                        if (response == null || response.state != 200) {
                            Log.e(TAG, "--请求失败");
                            return;
                        }
                        // Only record == 0 with non-null data counts as a completed login; any
                        // other record value is ignored here.
                        if (response.record == 0 &&
                                response.data != null) {
                            autoLogined(response.data);
                        }
                    }
                }, new Response.ErrorListener() {
            // A network error ends the attempt with no further action.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, params);
        thirdLoginReq.setShouldCache(false);
        AHttp.getRequestQueue().add(thirdLoginReq);
    }
}
