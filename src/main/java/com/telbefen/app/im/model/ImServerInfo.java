/*
 * Holds one recommended server address, read from JSON by Gson.
 */
package com.telbefen.app.im.model;

import com.google.gson.annotations.Expose;

/**
 * 推荐服务器
 */
public class ImServerInfo {

    @Expose
    public String address;

}
