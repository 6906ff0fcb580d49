/*
 * Keeps one play button in step with the shared FM player for one stream, the live broadcast or
 * one program's replay. A tap either drives the player (pause, resume, start) or, the first time,
 * fetches the stream address on a pool thread and starts it back on the UI thread. The player's
 * state changes and errors come back through the two listener methods, and each ends in
 * refreshButton, the only place the button's look is set. The owning screen must call
 * onActivityResume and onActivityDestroy; the latter unregisters the listener registered in the
 * constructor.
 */
package com.fm1031.app.util.media;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.fm1031.app.util.Log;
import com.fm1031.app.util.data.FMProgramProvider;
import com.fm1031.app.util.thread.GlobalThreadManager;
import com.fm1031.app.widget.MediaPlayButton;
import com.fm1031.app.widget.ToastFactory;
import com.obrinex.lib_eco_fm.R;
import com.obrinex.lib_eco_fm.fm.FM;
import com.obrinex.lib_eco_fm.fm.FMPlayErrorListener;
import com.obrinex.lib_eco_fm.fm.FMStateChangeListener;

/**
 * 电台播放辅助: ties a MediaPlayButton to FM. A tap plays the live broadcast (no program id) or
 * the replay of one program, pauses it while it plays and resumes it while paused. The stream
 * address is asked from the server (FMProgramProvider) off the main thread the first time.
 */
public class FMPlayHelper implements View.OnClickListener, FMStateChangeListener, FMPlayErrorListener {

    private static final String TAG = FMPlayHelper.class.getSimpleName();

    private final MediaPlayButton mButton;
    /** null: the live broadcast */
    private final String mProgramId;
    /** whether playback of this helper's stream ends with its screen */
    private final boolean mStopOnDestroy;

    /** this helper's stream, once known */
    private String mUrl;
    /**
     * True from fetchAndPlay until its answer is handled on the UI thread; while set, taps are
     * ignored and the button shows loading.
     */
    private boolean mFetching = false;
    /**
     * Set by onActivityDestroy so that a fetch finishing later neither starts playback nor acts on
     * its own.
     */
    private boolean mDestroyed = false;

    public FMPlayHelper(MediaPlayButton button, String programId, boolean stopOnDestroy) {
        mButton = button;
        mProgramId = programId;
        mStopOnDestroy = stopOnDestroy;
        mButton.setOnClickListener(this);
        // The player calls back into this helper from now on, so onActivityDestroy must run to
        // unregister it.
        FM.registerListener(this);
        refreshButton();
    }

    public void onActivityResume() {
        refreshButton();
    }

    public void onActivityDestroy() {
        mDestroyed = true;
        FM.unregisterListener(this);
        // Stops only while the player is still on this helper's stream, so a stream started by
        // another screen keeps playing.
        if (mStopOnDestroy && isMyStream()) {
            FM.getInstance().stop();
        }
    }

    @Override
    public void onClick(View v) {
        FM fm = FM.getInstance();
        // A second tap during a fetch would start a second request, so it is dropped.
        if (mFetching) {
            return;
        }
        // State 5 is shown as playing and 6 is resumed with play(), so taps toggle pause; state 0
        // falls through to start the stream again.
        if (isMyStream()) {
            int state = fm.getState();
            if (state == 5) {
                fm.pause();
                return;
            } else if (state == 6) {
                fm.play();
                return;
            } else if (state != 0) {
                // binding or preparing: already on its way
                return;
            }
        }
        // Reached when another stream is playing, or this one is at state 0: playing mUrl switches
        // the player to this stream. The address is kept after the first fetch, so later taps skip
        // the server.
        if (mUrl != null) {
            fm.play(mUrl);
        } else {
            fetchAndPlay();
        }
    }

    private void fetchAndPlay() {
        mFetching = true;
        refreshButton();
        GlobalThreadManager.runInThreadPool(new Runnable() {
            @Override
            public void run() {
                final String url = mProgramId == null ? FMProgramProvider.getInstance().getLiveUrl()
                        : FMProgramProvider.getInstance().getProgramUrl(mProgramId);
                GlobalThreadManager.runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the destroyed check so the flag never stays set.
                        mFetching = false;
                        if (mDestroyed) {
                            return;
                        }
                        Log.d(TAG, "stream of " + mProgramId + ": " + url);
                        // An empty or null address leaves mUrl unset, so the next tap fetches
                        // again.
                        if (TextUtils.isEmpty(url)) {
                            toast(R.string.toast_err_url_invalid);
                            refreshButton();
                        } else {
                            mUrl = url;
                            FM.getInstance().play(url);
                            refreshButton();
                        }
                    }
                });
            }
        });
    }

    private boolean isMyStream() {
        // False until an address is known; compared with the player's current address, so any
        // other stream counts as not this one.
        return mUrl != null && mUrl.equals(FM.getInstance().getPlayUrl());
    }

    private void refreshButton() {
        int state = FM.getInstance().getState();
        // Example: this stream at state 3 gives loading; this stream at state 6, or any state of
        // another stream, gives stopped.
        if (mFetching || (isMyStream() && state >= 1 && state <= 4)) {
            mButton.setPlayState(MediaPlayButton.STATE_LOADING);
        } else if (isMyStream() && state == 5) {
            mButton.setPlayState(MediaPlayButton.STATE_PLAYING);
        } else {
            mButton.setPlayState(MediaPlayButton.STATE_STOPPED);
        }
    }

    private void toast(int resId) {
        Context context = mButton.getContext();
        ToastFactory.toast(context, context.getString(resId), "error");
    }

    @Override
    public void onPlayStateChanged(int oldState, int newState) {
        refreshButton();
    }

    @Override
    public void onPlayError(int error) {
        // Errors of a stream started elsewhere are left to whoever started it.
        if (!isMyStream()) {
            return;
        }
        // 102 and 103 have their own messages; every other code gets the general playback error.
        switch (error) {
            case 102:
                toast(R.string.toast_err_url_invalid);
                break;
            case 103:
                toast(R.string.toast_err_no_network);
                break;
            default:
                toast(R.string.toast_err_play_error);
                break;
        }
        refreshButton();
    }
}
