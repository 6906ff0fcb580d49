/*
 * Gson model of a user's profile reply, with the icon read from a differently named JSON key.
 * toString labels it as a user model.
 */
package com.obrinex.lib_eco_im.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IMHttpUserDetail {
    @Expose
    public String userName;

    @Expose
    @SerializedName("Brand_logo_name")
    public String userIcon;

    @Expose
    public int sex;

    @Override
    public String toString() {
        return "IMUserModel [userName=" + userName + ", userIcon=" + userIcon + ", sex=" + sex + "]";
    }
}
