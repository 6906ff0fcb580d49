// Stand-in for Vitamio's MediaPlayer: hands on to android.media.MediaPlayer (the host's player) and maps its
// listeners across; buffering is tracked from preparing and from the player's buffering info events.
package io.vov.vitamio;

import android.content.Context;

import java.io.IOException;

public class MediaPlayer {

    private final android.media.MediaPlayer mPlayer = new android.media.MediaPlayer();
    private volatile boolean mBuffering;

    public MediaPlayer(Context context) {
        mPlayer.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    mBuffering = true;
                } else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mBuffering = false;
                }
                // No info listener is offered to callers, unlike Vitamio's player, which passes
                // these buffering events on through setOnInfoListener.
                return false;
            }
        });
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        mPlayer.setOnPreparedListener(listener == null ? null : new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                mBuffering = false;
                listener.onPrepared(MediaPlayer.this);
            }
        });
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        mPlayer.setOnBufferingUpdateListener(listener == null ? null : new android.media.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(MediaPlayer.this, percent);
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        mPlayer.setOnErrorListener(listener == null ? null : new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                mBuffering = false;
                return listener.onError(MediaPlayer.this, what, extra);
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        mPlayer.setOnCompletionListener(listener == null ? null : new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                listener.onCompletion(MediaPlayer.this);
            }
        });
    }

    /** Android's player picks its stream variant itself. */
    public void setAdaptiveStream(boolean adaptive) {
    }

    /** Android's player sizes its buffer itself. */
    public void setBufferSize(long bufferSize) {
    }

    /**
     * Android's player takes the path, so a stream that Vitamio plays and Android does not, such
     * as RTMP, ends in an error.
     */
    public void setDataSource(String path) throws IOException {
        mPlayer.setDataSource(path);
    }

    public void prepareAsync() {
        mBuffering = true;
        mPlayer.prepareAsync();
    }

    public void start() {
        mPlayer.start();
    }

    public void pause() {
        mPlayer.pause();
    }

    public void stop() {
        mPlayer.stop();
    }

    public void reset() {
        mBuffering = false;
        mPlayer.reset();
    }

    public void release() {
        mBuffering = false;
        mPlayer.release();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    /**
     * Android's player has no such query, so the value comes from prepareAsync, the info events
     * and the listeners above.
     */
    public boolean isBuffering() {
        return mBuffering;
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }
}
