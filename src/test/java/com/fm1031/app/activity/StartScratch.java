package com.fm1031.app.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.bravalor.czfw.app.AppTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScratch {
    @BeforeClass public static void s() { AppTestSupport.servers(); }
    @Test public void t() throws Exception {
        com.fm1031.app.util.KV.put("v_1_guide", false); com.fm1031.app.util.KV.commit();
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabHost th = ((TabActivity) a).getTabHost();
        System.out.println("cur view " + th.getCurrentView() + " tab " + th.getCurrentTabTag() + " act " + ((TabActivity) a).getLocalActivityManager().getCurrentActivity());
        System.out.println("content children " + th.getTabContentView().getChildCount());
    }
}
