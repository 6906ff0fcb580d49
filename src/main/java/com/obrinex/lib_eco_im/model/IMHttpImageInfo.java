/*
 * Gson model of an uploaded image's result, read from a successful upload's parsed data.
 */
package com.obrinex.lib_eco_im.model;

import com.google.gson.annotations.Expose;

public class IMHttpImageInfo {
    @Expose
    public int type;

    public String pic_url;

    public float pic_width;

    public float pic_height;
}
