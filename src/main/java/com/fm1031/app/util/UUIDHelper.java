/*
 * Returns a random UUID for this install, kept in KV, and creates and commits it on the first
 * call. The method is synchronized so two threads making the first call together cannot create two
 * different values.
 */
package com.fm1031.app.util;

import android.content.Context;

import java.util.UUID;

/**
 * The device number sent with login and registration: made once per install and kept in KV.
 */
public class UUIDHelper {

    private static final String KEY = "device_uuid";

    public static synchronized String create(Context context) {
        String uuid = KV.getString(KEY, null);
        if (StringUtil.empty(uuid)) {
            uuid = UUID.randomUUID().toString();
            KV.put(KEY, uuid);
            KV.commit();
        }
        return uuid;
    }
}
