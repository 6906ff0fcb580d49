/*
 * Gson model of an unread-count reply, with the JSON data value mapped onto count.
 */
package com.obrinex.lib_eco_im.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IMHttpUnreadCount {
    @Expose
    public String state;

    @Expose
    @SerializedName("data")
    public int count;
}
