/*
 * Converts JSON text to objects and back through one Gson shared by all callers; a parse failure
 * is logged with the text and returns null instead of throwing.
 */
package com.fm1031.app.util.net;

import com.fm1031.app.util.Log;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * JSON to and from objects with one shared Gson. Text that does not parse gives null.
 */
public class GsonUtil {

    private static final String TAG = "GsonUtil";
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        try {
            // Only JsonParseException, which covers syntax and type mismatches, is caught; any
            // other exception still reaches the caller.
            return gson.fromJson(json, typeToken.getType());
        } catch (JsonParseException e) {
            Log.e(TAG, "fromJson fail: " + json, e);
            return null;
        }
    }

    public static <T> T json2Object(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            Log.e(TAG, "json2Object fail: " + json, e);
            return null;
        }
    }

    public static String objectToJson(Object obj) {
        return gson.toJson(obj);
    }
}
