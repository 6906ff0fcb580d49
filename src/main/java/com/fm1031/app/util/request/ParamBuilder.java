/*
 * Collects request parameters into a private map through chained calls; put skips nulls, while the
 * put* helpers fill in user, city, location and device values read from app-wide state. build
 * hands out a copy, so the builder can keep being used and later calls do not change maps already
 * built.
 */
package com.fm1031.app.util.request;

import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.DeviceInfo;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.net.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameter map of a request: plain values, values as JSON, and the common values
 * (login token, user id, city, location, device). A null value is left out.
 */
public class ParamBuilder {

    private final HashMap<String, String> params;

    private ParamBuilder(Map<String, String> initial) {
        params = new HashMap<String, String>();
        if (initial != null) {
            // A copy is taken so later puts never write into the caller's map.
            params.putAll(initial);
        }
    }

    public static ParamBuilder newInstance() {
        return new ParamBuilder(null);
    }

    /**
     * Starts from a copy of the given map; the map itself is not changed.
     */
    public static ParamBuilder newInstance(Map<String, String> params) {
        return new ParamBuilder(params);
    }

    public ParamBuilder put(String key, Object value) {
        if (value != null) {
            // String.valueOf turns numbers and other objects into their text; a second put of the
            // same key replaces the first.
            params.put(key, String.valueOf(value));
        }
        return this;
    }

    /**
     * The value as JSON text.
     */
    public ParamBuilder putJson(String key, Object value) {
        return put(key, GsonUtil.objectToJson(value));
    }

    /**
     * source, and for a logged-in user token and shortToken (as AHttpParams.getInstance).
     */
    public ParamBuilder putToken() {
        // Loads the user before its id is read, so a logged-in user is seen as such.
        UserUtil.initUser();
        // source is always sent; the two tokens only when the user id is not 0.
        params.put("source", "130100");
        if (MobileUser.getInstance().id != 0) {
            params.put("token", BaseApp.mApp.getToken() + "");
            params.put("shortToken", BaseApp.mApp.getShortDevNum() + "");
        }
        return this;
    }

    /**
     * userId; "0" when nobody is logged in.
     */
    public ParamBuilder putUserId() {
        params.put("userId", String.valueOf(UserUtil.getUserId()));
        return this;
    }

    public ParamBuilder putUserCityCode() {
        UserUtil.initUser();
        return put("cityCode", MobileUser.getInstance().cityCode);
    }

    /**
     * latitude and longitude of the last known position.
     */
    public ParamBuilder putLocation() {
        params.put("latitude", String.valueOf(LocationUtil.getLatitude(BaseApp.mApp)));
        params.put("longitude", String.valueOf(LocationUtil.getLongitude(BaseApp.mApp)));
        return this;
    }

    public ParamBuilder putDeviceInfo() {
        return put("device_info", DeviceInfo.getMetrics(BaseApp.mApp));
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(params);
    }
}
