package com.fm1031.app.activity.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alletor.app.R;
import com.bravalor.czfw.app.AppTestSupport;
import com.fm1031.app.activity.merchant.MerchantServerInternet;
import com.fm1031.app.model.DiscoverModel;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.DiscoverHelper;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.UserHelper;
import com.fm1031.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.bravalor.czfw.app.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Issue 16: the Discover tab's modules, each opened from the grid (DiscoverActionHelper) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {
    static StubServer server;

    @BeforeClass
    public static void up() {
        com.facebook.soloader.SoLoader.setInTestMode();
        server = AppTestSupport.servers();
    }

    /** Logs a new user in through the app's own auto-login (as the splash does). */
    static JsonObject login(String name) {
        JsonObject u = server.store().newUser(name, "pw123456");
        int id = u.get("id").getAsInt();
        KV.put("userName", name);
        KV.put("password", "pw123456");
        KV.commit();
        UserHelper.getInstance().autoLogin(RuntimeEnvironment.getApplication());
        await(() -> MobileUser.getInstance().id == id);
        return u;
    }

    /** The module with the key, as the server's Discovery config lists it. */
    static DiscoverModel module(String key) {
        for (DiscoverModel m : DiscoverHelper.getInstace().getData()) if (key.equals(m.url)) return m;
        throw new AssertionError("no module " + key);
    }

    static Intent open(Activity from, String key) {
        DiscoverActionHelper.doDiscoverAction(from, module(key));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(key + " opened nothing", next);
        return next;
    }

    @Test
    public void gridMoreAndClickRecord() {
        DiscoverHelper.getInstace().initData();
        await(() -> DiscoverHelper.getInstace().getDiscoverData() != null);
        MerchantServerInternet tab = Robolectric.buildActivity(MerchantServerInternet.class).setup().get();
        GridView grid = tab.findViewById(R.id.gridview);
        ListAdapter a = grid.getAdapter();
        assertEquals(8, a.getCount());
        assertEquals("更多", ((DiscoverModel) a.getItem(7)).name);
        grid.performItemClick(a.getView(1, null, grid), 1, 1);
        Intent web = shadowOf(tab).getNextStartedActivity();
        assertEquals(com.fm1031.app.activity.web.AdWebDetail.class.getName(), web.getComponent().getClassName());
        await(() -> !server.store().table("discoverClicks").isEmpty());
        assertEquals("2", server.store().table("discoverClicks").get(0).get("appId").getAsString());

        grid.performItemClick(a.getView(7, null, grid), 7, 7);
        Intent more = shadowOf(tab).getNextStartedActivity();
        DiscoverMoreInternet list = Robolectric.buildActivity(DiscoverMoreInternet.class, more).setup().get();
        ListView lv = list.findViewById(R.id.telbefen_lv);
        assertEquals(DiscoverHelper.getInstace().getData().size() - 7, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
    }
}
