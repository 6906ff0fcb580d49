package com.fm1031.app.config;

/**
 * Settings of this city's build.
 */
public class CityConstant {

    /** Show the guide pages on the first start. */
    public static final boolean IS_SHOW_GUIDE = true;

    /**
     * The WeChat Pay partner id. Empty until Pay.getWXchatKey has fetched the payment settings
     * from the server.
     */
    public static String PARTNER_ID = "";
}
