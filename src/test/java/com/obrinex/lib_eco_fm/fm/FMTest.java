/*
 * Drives FM's public calls and checks the states and error codes they produce. FMPlayService is
 * created by Robolectric and handed to the application as the service that binding returns.
 * ShadowMediaPlayer plays the streams: setUp registers each URL with a duration and preparation
 * delay, or with an exception. The main looper is idled after each call so queued callbacks run
 * before the assertions.
 */
package com.obrinex.lib_eco_fm.fm;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.obrinex.lib_eco_fm.service.FMPlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Listening to the radio: FM drives the bound FMPlayService, which plays on the host's media player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FMTest {

    /**
     * The stream that plays; it is registered below as 600000 ms long and ready with no delay.
     */
    private static final String LIVE = "http://radio.test/live/traffic.m3u8";
    /**
     * setUp makes ShadowMediaPlayer throw an IOException for this source.
     */
    private static final String GONE = "http://radio.test/live/gone.m3u8";
    /**
     * Registered only in its own test, with a 5000 ms preparation delay.
     */
    private static final String SLOW = "http://radio.test/live/slow.m3u8";

    private ServiceController<FMPlayService> mService;
    private final List<Integer> mErrors = new ArrayList<>();
    /**
     * Kept in a field so tearDown unregisters the same instance setUp registered; every error code
     * reported is appended to mErrors.
     */
    private final FMPlayErrorListener mErrorListener = mErrors::add;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        FM.init(app);
        mService = Robolectric.buildService(FMPlayService.class).create();
        // Binding to FMPlayService by component name now yields this service's binder, so FM works
        // with the instance the test can inspect and destroy.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FMPlayService.class),
                mService.get().onBind(new Intent()));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE), new ShadowMediaPlayer.MediaInfo(600000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(GONE), new IOException("no such stream"));
        FM.registerListener(mErrorListener);
    }

    @After
    public void tearDown() {
        FM.unregisterListener(mErrorListener);
        // FM is reached through getInstance() in every test, so it is stopped here before its
        // service is destroyed.
        FM.getInstance().stop();
        mService.destroy();
    }

    @Test
    public void playsAndPauses() {
        FM fm = FM.getInstance();
        fm.play(LIVE);
        idle();
        // 5 is the state reported together with isPlaying() true; pause moves it to 6, and play()
        // without a URL returns it to 5.
        assertEquals(5, fm.getState());
        assertTrue(fm.isPlaying());

        fm.pause();
        idle();
        assertEquals(6, fm.getState());
        assertFalse(fm.isPlaying());

        fm.play();
        idle();
        assertEquals(5, fm.getState());
        assertTrue(mErrors.isEmpty());
    }

    @Test
    public void streamThePlayerCannotOpenReachesTheErrorListener() {
        FM fm = FM.getInstance();
        fm.play(GONE);
        idle();
        // The failed open is reported exactly once, with code 104, and leaves state 0 with the
        // same last error code.
        assertEquals(Collections.singletonList(104), mErrors);
        assertEquals(0, fm.getState());
        assertEquals(104, fm.getLastErrorCode());
    }

    @Test
    public void anotherStreamChosenWhileTheFirstIsStillPreparing() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SLOW), new ShadowMediaPlayer.MediaInfo(600000, 5000));
        FM fm = FM.getInstance();
        fm.play(SLOW);
        // idle() runs only tasks already due, so the 5000 ms preparation has not finished and the
        // state is 4.
        idle();
        assertEquals(4, fm.getState());
        // the host's player refuses calls in the wrong state, as a device's does
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(mService.get(), "mMediaPlayer"), "mPlayer");
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

        // Switching streams during preparation must not make a call the player refuses, which
        // EMULATE would report as a device's player does.
        fm.play(LIVE);
        idle();
        assertEquals(5, fm.getState());
        assertEquals(LIVE, fm.getPlayUrl());
        assertTrue(mErrors.isEmpty());
    }

    /**
     * Runs every task due on the main looper without advancing its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
