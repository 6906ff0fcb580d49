/*
 * Wraps an image chat message whose content arrives as a JSON string. The string is parsed into a
 * BaseMsgEntit, and the class exposes the image path for display and the JSON for upload.
 */
package com.telbefen.app.im.model;

import com.telbefen.app.im.base.RongIMClient;
import com.telbefen.app.im.entiy.MessageTag;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.net.GsonUtil;

@MessageTag(flag = 3, value = "message_category_image")
public class ImageMessage extends RongIMClient.MessageContent {

    private BaseMsgEntit bme;

    private RongIMClient.Message message;

    private String localImageUri;

    @Override
    public byte[] encode() {
        return null;
    }

    protected ImageMessage() {

    }

    public ImageMessage(String imageUri, RongIMClient.Message msg) {
        Log.e("--------ImageView----", " path is: " + imageUri.toString());
        message = msg;
        bme = GsonUtil.json2Object(imageUri, BaseMsgEntit.class);
    }

    /**
     * A local image path, when set, wins over the key from the parsed JSON; with neither present
     * the result is null.
     */
    public String getImgPath() {
        if (!StringUtil.empty(localImageUri)) {
            return localImageUri;
        }

        if (bme == null || StringUtil.empty(bme.key)) {
            return null;
        }
        return bme.key;
    }

    /**
     * Ignores any local path and returns only the key taken from the JSON.
     */
    public String getRealImgPath() {
        if (bme == null || StringUtil.empty(bme.key)) {
            return null;
        }
        return bme.key;
    }

    public String getImageUploadStr() {
        return bme.toJson();
    }
}
