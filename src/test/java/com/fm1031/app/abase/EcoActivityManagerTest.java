/*
 * Checks that EcoActivityManager reports the app as background only once every started screen has
 * stopped, and that its registered listener hears each switch exactly once, in order. The test
 * drives the lifecycle callbacks on the singleton by hand with two built activities and records
 * the listener's calls as strings.
 */
package com.fm1031.app.abase;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Foreground/background detection, which the IM uses to disconnect after the app is left. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EcoActivityManagerTest {

    @Test
    public void backgroundOnlyWhenTheLastScreenStops() {
        // The calls are recorded in order, so the final assertion checks both how many switches
        // happened and in what order.
        final List<String> events = new ArrayList<String>();
        EcoActivityManager.registerAppBackgroundListener(new EcoActivityManager.AppStateListener() {
            @Override
            public void onAppGoBackground(Activity lastForegroundActivity) {
                events.add("background");
            }

            @Override
            public void onAppGoForeground(Activity foregroundActivity) {
                events.add("foreground");
            }
        });
        EcoActivityManager m = EcoActivityManager.getInstance();
        Activity a = Robolectric.buildActivity(Activity.class).get();
        Activity b = Robolectric.buildActivity(Activity.class).get();

        // The first start takes the app to foreground; starting b while a is still started adds no
        // second "foreground".
        m.onActivityStarted(a);
        m.onActivityStarted(b);   // a second screen opens over the first
        // One screen (b) is still started, so the app must stay foreground and no "background" is
        // recorded yet.
        m.onActivityStopped(a);
        assertTrue(EcoActivityManager.isApplicationForeground());
        m.onActivityStopped(b);
        assertFalse(EcoActivityManager.isApplicationForeground());
        // Restarting b and stopping it again makes a second full switch, giving the four events
        // asserted below.
        m.onActivityStarted(b);
        m.onActivityStopped(b);

        assertEquals("[foreground, background, foreground, background]", events.toString());
    }
}
