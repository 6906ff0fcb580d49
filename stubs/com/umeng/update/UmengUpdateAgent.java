// Stand-in for Umeng's UmengUpdateAgent: there is no update service, so checking for an update does nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    private UmengUpdateAgent() {
    }

    /**
     * Not kept here; Umeng's agent then limits update checks to Wi-Fi.
     */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void update(Context context) {
    }
}
