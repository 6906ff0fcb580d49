/*
 * Reads the installed versionCode of the app itself through the static BaseApp.mApp context, and
 * returns 0 when the package lookup fails.
 */
package com.fm1031.app.util;

import android.content.pm.PackageManager;

import com.fm1031.app.abase.BaseApp;

/**
 * The app's own package information.
 */
public class PackageManagerUitl {

    /**
     * versionCode of the installed app, 0 when it cannot be read.
     */
    public static int getVersionCode() {
        try {
            return BaseApp.mApp.getPackageManager().getPackageInfo(BaseApp.mApp.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
