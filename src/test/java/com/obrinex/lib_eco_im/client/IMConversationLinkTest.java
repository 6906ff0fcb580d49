/*
 * Starts a private and a room conversation through IM from a plain activity. It checks the URI of
 * the intent each start produced, then checks that the package manager resolves that intent, from
 * the manifest, to ConversationActivity.
 */
package com.obrinex.lib_eco_im.client;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** IM's conversation links (eco_im://) open the app's conversation screen through the manifest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMConversationLinkTest {

    @Test
    public void privateAndRoomLinksResolveToTheConversationScreen() {
        Application app = RuntimeEnvironment.getApplication();
        IM.init(app);
        // setup() takes the activity through its lifecycle, so its shadow records the activities
        // it starts.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Each pair holds the link's path segment and the target id, which is passed to the start
        // call as a parsed int.
        String[][] expected = {{"private", "20002"}, {"room", "1"}};
        for (String[] e : expected) {
            if (e[0].equals("private")) {
                IM.getInstance().startPrivateConversation(from, Integer.parseInt(e[1]));
            } else {
                IM.getInstance().startRoomConversation(from, Integer.parseInt(e[1]));
            }
            // Takes the oldest recorded intent, so each start is checked against the intent it
            // issued.
            Intent intent = shadowOf(from).getNextStartedActivity();
            assertEquals("eco_im://" + app.getPackageName() + "/conversation/" + e[0] + "?target_id=" + e[1],
                    intent.getDataString());
            // Resolves against the activities declared in the manifest.
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            assertNotNull("no activity for " + intent, info);
            assertEquals("com.fm1031.app.activity.msg.ConversationActivity", info.activityInfo.name);
        }
    }
}
