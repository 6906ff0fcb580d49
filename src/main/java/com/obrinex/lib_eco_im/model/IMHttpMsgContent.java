/*
 * Gson model of a message's content payload, where ic tags the kind. The factories use 1 for text,
 * 2 for an image with width and height, and 3 for voice with its length in seconds. obtainFromJson
 * does not let a parse exception escape: a string Gson cannot parse is kept whole as text content.
 */
package com.obrinex.lib_eco_im.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

public class IMHttpMsgContent {
    @Expose
    public int ic;

    @Expose
    public String key;

    @Expose
    public int len;

    @Expose
    public float w;

    @Expose
    public float h;

    /**
     * One shared Gson instance serves both parsing and toJsonString.
     */
    private static Gson sGson = new Gson();

    public static IMHttpMsgContent obtainFromJson(String json) {
        IMHttpMsgContent ret;

        try {
            ret = sGson.fromJson(json, new TypeToken<IMHttpMsgContent>(){}.getType());
        } catch (Exception e) {
            // Example: plain chat text that is not JSON lands here and becomes text content whose
            // key is the whole string.
            ret = obtainTextContent(json);
        }

        return ret;
    }

    public static IMHttpMsgContent obtainTextContent(String key) {
        IMHttpMsgContent content = new IMHttpMsgContent();
        content.ic = 1;
        content.key = key;
        return content;
    }

    public static IMHttpMsgContent obtainImageContent(String key, float w, float h) {
        IMHttpMsgContent content = new IMHttpMsgContent();
        content.ic = 2;
        content.key = key;
        content.w = w;
        content.h = h;
        return content;
    }

    public static IMHttpMsgContent obtainImageContent(String key) {
        return obtainImageContent(key, 0, 0);
    }

    public static IMHttpMsgContent obtainVoiceContent(String key, int sec) {
        IMHttpMsgContent content = new IMHttpMsgContent();
        content.ic = 3;
        content.key = key;
        content.len = sec;
        return content;
    }

    public String toJsonString() {
        return sGson.toJson(this);
    }
}
