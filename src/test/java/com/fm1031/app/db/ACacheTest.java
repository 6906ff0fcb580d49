/*
 * Checks that what one ACache handle writes is read back through fresh handles from ACache.get, so
 * the stored data outlives any single instance. Strings, a serializable ArrayList and a string
 * written with an extra argument each come back, and a key that was never written reads as null.
 */
package com.fm1031.app.db;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The cache that keeps the Discover modules and the unsent post draft across restarts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ACacheTest {

    @Test
    public void keepsTextAndObjectsAcrossInstances() {
        Application app = RuntimeEnvironment.getApplication();
        ACache.get(app).put("tmp_question_cache", "草稿");
        ACache.get(app).put("discover", new ArrayList<String>(Arrays.asList("a", "b")));
        // The third argument goes to the three-argument put, and the read below comes straight
        // after, so the value is expected back unchanged.
        ACache.get(app).put("red", "{\"3\":9}", 60);

        assertEquals("草稿", ACache.get(app).getAsString("tmp_question_cache"));
        assertEquals(Arrays.asList("a", "b"), ACache.get(app).getAsObject("discover"));
        // A handle got with extra arguments still reads what a plain handle wrote.
        assertEquals("{\"3\":9}", ACache.get(app, 50000000L, 30).getAsString("red"));
        assertNull(ACache.get(app).getAsString("missing"));
    }
}
