/*
 * Drives KV, a static settings store that is given a Context through init before use. A value put
 * is readable at once, before any commit. After commit, a second init still sees every type that
 * was written, and UUIDHelper's device number stays the same between calls.
 */
package com.fm1031.app.util;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's settings store: login data, GPS fallback, switches, device number. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KVTest {

    @Test
    public void putIsReadableAtOnceAndSurvivesReinit() {
        Context app = RuntimeEnvironment.getApplication();
        // KV's methods are static, so each test calls init with the Application before any put or
        // get.
        KV.init(app);
        // no commit: SetNotification puts a switch and reads it back right away
        KV.put("notification_vibrate_on", false);
        assertFalse(KV.getBoolean("notification_vibrate_on", true));
        KV.put("userName", "张三");
        KV.put("lat", 38.04f);
        KV.put("ranking", 5);
        // This value is beyond the int range, so it goes through the long overload and must come
        // back whole through getLong.
        KV.put("download_id", 1234567890123L);
        KV.commit();

        // A second init must not lose what was put and committed before it.
        KV.init(app);
        assertEquals("张三", KV.getString("userName", null));
        assertEquals(38.04f, KV.getFloat("lat", 0f), 0f);
        assertEquals(5, KV.getInt("ranking", 0));
        assertEquals(1234567890123L, KV.getLong("download_id", 0));
        // After remove, the lookup returns the default the caller passes, here null.
        KV.remove("userName");
        assertNull(KV.getString("userName", null));
    }

    @Test
    public void deviceNumberIsStable() {
        Context app = RuntimeEnvironment.getApplication();
        KV.init(app);
        // Two create calls on the same Context must give the same non-empty string, so the first
        // number is kept and reused.
        String first = UUIDHelper.create(app);
        assertTrue(first.length() > 0);
        assertEquals(first, UUIDHelper.create(app));
    }
}
