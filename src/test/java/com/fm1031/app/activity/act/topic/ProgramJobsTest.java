package com.fm1031.app.activity.act.topic;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.alletor.app.R;
import com.bravalor.czfw.app.AppTestSupport;
import com.fm1031.app.activity.FirstActivity;
import com.fm1031.app.widget.MediaPlayButton;
import com.fm1031.stubserver.StubServer;
import com.obrinex.lib_eco_fm.fm.FM;
import com.obrinex.lib_eco_fm.service.FMPlayService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue 14: live radio, the programme topic wall, posting to a topic, the programme's hosts. */
@RunWith(RobolectricTestRunner.class)
public class ProgramJobsTest {
    static StubServer server;

    @BeforeClass
    public static void up() {
        server = AppTestSupport.servers();
    }

    @Test
    public void listenToTheStationFromTheHomeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<FMPlayService> service = Robolectric.buildService(FMPlayService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FMPlayService.class),
                service.get().onBind(new Intent()));
        String live = "http://live.carservice.example/live/fm.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(live), new ShadowMediaPlayer.MediaInfo(600000, 0));

        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        MediaPlayButton play = home.findViewById(R.id.player_btn);
        play.performClick();
        AppTestSupport.await(() -> FM.getInstance().isPlaying());
        assertEquals(live, FM.getInstance().getPlayUrl());
        assertEquals(MediaPlayButton.STATE_PLAYING, play.getPlayState());
    }
}
