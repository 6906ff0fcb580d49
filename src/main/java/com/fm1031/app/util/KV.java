/*
 * Every method is static and uses the one SharedPreferences reference, so any call before init
 * throws NullPointerException, and getInstance returns null until then. Each put opens its own
 * editor, so separate calls are never batched.
 */
package com.fm1031.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store of the app on one SharedPreferences file. A put takes effect at once for every
 * later get (it is applied in memory and written in the background); commit() writes pending
 * changes to disk now. init must run first, in BaseApp.
 */
public class KV {

    private static final String PREFS_NAME = "kv";

    private static KV instance;
    private static SharedPreferences sp;

    private KV() {
    }

    public static void init(Context app) {
        // MODE_PRIVATE limits the file to this app. Calling init again replaces both static
        // fields.
        sp = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        instance = new KV();
    }

    public static KV getInstance() {
        return instance;
    }

    public static void put(String key, String value) {
        // apply returns before the disk write; call commit afterwards when a value must survive
        // the process ending soon after.
        sp.edit().putString(key, value).apply();
    }

    public static void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public static void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public static void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public static void put(String key, float value) {
        sp.edit().putFloat(key, value).apply();
    }

    public static void remove(String key) {
        sp.edit().remove(key).apply();
    }

    /**
     * Writes everything put so far to disk before returning.
     */
    public static boolean commit() {
        // Runs on the caller's thread until the write finishes and returns false if the write
        // failed.
        return sp.edit().commit();
    }

    public static String getString(String key, String defValue) {
        // A key stored with another type, for example an int read here as a string, throws
        // ClassCastException instead of returning defValue.
        return sp.getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return sp.getFloat(key, defValue);
    }
}
