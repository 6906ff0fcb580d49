package com.fm1031.app.abase;

/**
 * Build-wide settings: the cities the app serves.
 */
public class AppConfig {

    /**
     * 城市
     */
    public enum CityName {
        /** 石家庄 */
        SJZ,
        /** 济南 */
        JI_NAN,
        /** 临沂 */
        LIN_YI,
        /** 潍坊 */
        WEI_FAN,
        /** 烟台 */
        YAN_TAI
    }
}
