/*
 * Runs a first and a second start through real activities and the stub servers. It checks the
 * timing of the splash hand-off, the guide, the home tab filled through the tab shadows, and that
 * the Discover modules are not flagged on a repeat start.
 */
package com.bravalor.czfw.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alletor.app.R;
import com.fm1031.app.activity.FirstActivity;
import com.fm1031.app.activity.MainActivity;
import com.fm1031.app.activity.Splash;
import com.fm1031.app.activity.guide.GuideActivity;
import com.fm1031.app.util.KV;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program's start: Splash, the guide on the first run, then MainActivity with the home tab filled from the server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void servers() {
        AppTestSupport.servers();
    }

    @Test
    public void splashLeadsThroughTheGuideToTheHomeTab() throws Exception {
        Activity splash = Robolectric.buildActivity(Splash.class).setup().visible().get();
        // Nothing has been started after 3 s of looper time, and the guide has been started after
        // one more second, which puts the splash delay between 3 and 4 s.
        LaunchApp.settle(3000);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        LaunchApp.settle(1000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // the splash ad was fetched and cached for the next start
        assertNotNull(KV.getString("splash_ad_info_v3", null));

        Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().visible().get();
        LaunchApp.enterFromGuide(guide);
        next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        // Relies on the RealTabHost and RealTabContent shadows, under which the tab host builds
        // FirstActivity with MainActivity as its parent.
        assertEquals(MainActivity.TAB_ROAD, main.getTabHost().getCurrentTabTag());
        Activity home = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(home instanceof FirstActivity);
        assertSame(main, home.getParent());
        TextView programme = home.findViewById(R.id.program_name_tv);
        TextView news = home.findViewById(R.id.info_title_tv);
        // Both text views are filled from server answers delivered on the main looper, so the test
        // polls until both hold text instead of asserting at once.
        AppTestSupport.await(() -> programme.getText().length() > 0 && news.getText().length() > 0);

        // a second start with the server's Discover modules unchanged marks none of them new
        splash = Robolectric.buildActivity(Splash.class).setup().visible().get();
        // This time Splash's next started intent is used directly to build MainActivity, with no
        // guide in between.
        LaunchApp.settle(4000);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().visible().get();
        assertEquals(View.GONE, main.findViewById(R.id.service_new_tv).getVisibility());
        main.findViewById(R.id.service_tab_rb).performClick();
        GridView grid = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.gridview);
        // Builds each of the first seven grid items from the adapter with no recycled view and
        // checks that none has a left compound drawable.
        for (int i = 0; i < 7; i++) {
            TextView name = grid.getAdapter().getView(i, null, grid).findViewById(R.id.action_name_tv);
            assertNull(name.getCompoundDrawables()[0]);
        }
    }
}
