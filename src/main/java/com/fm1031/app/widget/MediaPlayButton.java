/*
 * An ImageView that maps one of three play states to an icon, an alpha and a spoken description,
 * and skips the work when the state is unchanged.
 */
package com.fm1031.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 电台播放按钮: shows whether its stream is stopped, loading or playing. FMPlayHelper sets the
 * state and handles the clicks.
 */
public class MediaPlayButton extends ImageView {

    public static final int STATE_STOPPED = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_PLAYING = 2;

    /**
     * Starts at -1, not any state, so that the constructor's setPlayState(STATE_STOPPED) passes
     * the equality check below and sets the icon.
     */
    private int mPlayState = -1;

    public MediaPlayButton(Context context) {
        this(context, null);
    }

    public MediaPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_INSIDE);
        setPlayState(STATE_STOPPED);
    }

    public void setPlayState(int state) {
        if (mPlayState == state) {
            return;
        }
        mPlayState = state;
        // There are only two icons: stopped and loading both show the platform play icon, and
        // loading is told apart only by the alpha set next.
        setImageResource(state == STATE_PLAYING ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // while loading the button stays tappable-looking but dimmed; a tap is ignored by the helper
        setAlpha(state == STATE_LOADING ? 0.5f : 1f);
        setContentDescription(state == STATE_PLAYING ? "暂停" : state == STATE_LOADING ? "加载中" : "播放");
    }

    public int getPlayState() {
        return mPlayState;
    }
}
