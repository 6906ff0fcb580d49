/*
 * Holds the media attributes of an image or voice chat message and turns them into JSON through
 * GsonUtil or back from it. Only the exposed fields go into the JSON; imagePath and voiceUri stay
 * local.
 */
package com.telbefen.app.im.model;

import android.net.Uri;

import com.fm1031.app.util.net.GsonUtil;
import com.google.gson.annotations.Expose;

public class BaseMsgEntit {

    @Expose
    public String key;

    @Expose
    public int ic;

    @Expose
    public int len;

    @Expose
    public float h;

    @Expose
    public float w;

    public String imagePath;

    public Uri voiceUri;

    public BaseMsgEntit(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * For voice, the given path is stored as key, so it travels in the JSON.
     */
    public BaseMsgEntit(String path, int length, Uri voiceUri) {
        this.key = path;
        this.len = length;
        this.voiceUri = voiceUri;
    }

    public String toJson() {
        return GsonUtil.objectToJson(this);
    }

    public BaseMsgEntit fromJson(String str) {
        return GsonUtil.json2Object(str, BaseMsgEntit.class);
    }
}
