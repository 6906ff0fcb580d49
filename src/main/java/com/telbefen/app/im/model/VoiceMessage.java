/*
 * Wraps a voice chat message parsed from JSON into a BaseMsgEntit, and derives its duration, key,
 * playback address and upload JSON from that data. The parsed data and the message are transient,
 * so Java serialization keeps only playPath.
 */
package com.telbefen.app.im.model;

import com.telbefen.app.im.base.RongIMClient;
import com.telbefen.app.im.entiy.MessageTag;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.net.GsonUtil;

import java.io.Serializable;

@MessageTag(flag = 3, value = "message_category_voice")
public class VoiceMessage extends RongIMClient.MessageContent implements Serializable {

    public static final String TAG = "VoiceMessage";

    private transient BaseMsgEntit bme;

    private String playPath;

    private transient RongIMClient.Message message;

    @Override
    public byte[] encode() {
        return null;
    }

    protected VoiceMessage() {

    }

    public VoiceMessage(String data, RongIMClient.Message msg) {
        Log.e(TAG, "---" + data);
        bme = GsonUtil.json2Object(data, BaseMsgEntit.class);
        message = msg;
    }

    /**
     * Missing data and a non-positive length both give a duration of 0.
     */
    public int getDuration() {
        Log.e(TAG, "-------length" + (bme != null ? bme.len : 0));
        if (bme != null && bme.len > 0) {
            return bme.len;
        } else {
            return 0;
        }
    }

    /**
     * Builds the playback address by appending the key to a fixed media address prefix; no data or
     * an empty key gives null.
     */
    public String getPlayPath() {
        if (bme == null || StringUtil.emptyAll(bme.key)) {
            return null;
        }
        return "http://media.example/get.php?id=" + bme.key;
    }

    public String getKey() {
        // A key is returned only when a positive length was parsed.
        if (bme == null || bme.len <= 0) {
            return null;
        }
        return bme.key;
    }

    //上传语音的data数据
    public String getVoiceUploadData() {
        return bme.toJson();
    }

}
