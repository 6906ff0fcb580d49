/*
 * Gson model of a server address and port.
 */
package com.obrinex.lib_eco_im.model;

import com.google.gson.annotations.Expose;

public class IMHttpServerInfo {
    @Expose
    public String address;

    @Expose
    public int port;
}
