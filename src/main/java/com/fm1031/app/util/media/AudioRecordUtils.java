/*
 * Records microphone audio to an AMR-NB file through one MediaRecorder per instance, and offers
 * static helpers that wire a MediaPlayer to a tap target and a speaker AnimationDrawable. A
 * recording is start, then any number of getAmplitude calls, then stop. A failed start leaves the
 * recorder null, so the other two calls do nothing. addVoice prepares synchronously and waits for
 * a tap, while loadVoice prepares asynchronously and plays as soon as the player is ready. In
 * both, reaching the end of the clip or stopping it returns the animation to its first frame.
 */
package com.fm1031.app.util.media;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm1031.app.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice clip (AMR) and plays clips with the speaker icon animating while it plays.
 */
public class AudioRecordUtils {

    private static final String TAG = "AudioRecordUtils";

    /** getMaxAmplitude (0..32767) divided by this gives the 0..12 level the volume images use. */
    private static final double AMPLITUDE_UNIT = 2700.0;

    /**
     * Null when idle. It is set by a successful start and cleared by stop or by a failed start.
     */
    private MediaRecorder recorder;

    /**
     * Starts recording into dir/fileName (the directory is made if missing).
     */
    public void start(String dir, String fileName) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        recorder = new MediaRecorder();
        // MediaRecorder needs the source, then the output format, then the encoder, then the
        // output file, in this order before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(new File(folder, fileName).getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "record start fail", e);
            // Released on failure so the microphone is freed and later calls see null.
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Stops and ends the recording; a clip too short to hold anything is simply dropped.
     */
    public void stop() {
        if (recorder == null) {
            return;
        }
        try {
            // stop throws a RuntimeException when no valid audio was captured, as with a very
            // short press. The error is logged and the recorder is released anyway, which drops
            // that clip.
            recorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "record stop fail", e);
        }
        recorder.release();
        recorder = null;
    }

    /**
     * The loudness since the last call, 0 (silence) to about 12.
     */
    public double getAmplitude() {
        // Example: a peak of 27000 gives 10.0, and the maximum 32767 gives about 12.1. The first
        // call after start returns 0, since getMaxAmplitude has no earlier sample.
        return recorder == null ? 0 : recorder.getMaxAmplitude() / AMPLITUDE_UNIT;
    }

    /**
     * Loads the clip at path (file or URL) into the player, shows its length in seconds in
     * timeTv, and makes a tap on voiceView play it or stop it.
     */
    public static void addVoice(Activity activity, final MediaPlayer player, final AnimationDrawable anima,
                                String path, ImageView iconIv, View voiceView, TextView timeTv) {
        try {
            // reset returns the shared player to its idle state so it can take a new data source
            // whatever it was doing.
            player.reset();
            player.setDataSource(path);
            // Synchronous prepare blocks the calling thread while a URL source buffers.
            player.prepare();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "voice load fail: " + path, e);
            return;
        }
        if (timeTv != null) {
            // The duration in milliseconds is rounded to whole seconds, so 2600 ms shows 3.
            timeTv.setText(String.valueOf(Math.round(player.getDuration() / 1000.0)));
        }
        player.setOnCompletionListener(stopAnimation(anima));
        voiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    // pause plus seekTo(0) acts as a stop but keeps the player prepared, so the
                    // next tap can start again without preparing.
                    player.pause();
                    player.seekTo(0);
                    stopAnima(anima);
                } else {
                    player.start();
                    if (anima != null) {
                        anima.start();
                    }
                }
            }
        });
    }

    /**
     * Plays the clip at url now, or stops it when it is already playing.
     */
    public static void loadVoice(Activity activity, final MediaPlayer player, final AnimationDrawable anima,
                                 String url, ImageView iconIv, View voiceView, final TextView timeTv) {
        if (player.isPlaying()) {
            // stop leaves the player needing reset and prepare, and the next call to this method
            // does both.
            player.stop();
            stopAnima(anima);
            return;
        }
        try {
            player.reset();
            player.setDataSource(url);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "voice load fail: " + url, e);
            return;
        }
        // The listener is set before prepareAsync so the ready event cannot be missed.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (timeTv != null) {
                    timeTv.setText(String.valueOf(Math.round(mp.getDuration() / 1000.0)));
                }
                // Playback starts as soon as the player is prepared, so this helper plays at once
                // instead of waiting for a tap.
                mp.start();
                if (anima != null) {
                    anima.start();
                }
            }
        });
        player.setOnCompletionListener(stopAnimation(anima));
        player.prepareAsync();
    }

    /**
     * Shared by both helpers, so a clip that plays to its end resets the icon the same way a
     * manual stop does.
     */
    private static MediaPlayer.OnCompletionListener stopAnimation(final AnimationDrawable anima) {
        return new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopAnima(anima);
            }
        };
    }

    /** Stops the animation and shows its first frame again. */
    private static void stopAnima(AnimationDrawable anima) {
        if (anima != null) {
            anima.stop();
            // selectDrawable(0) shows the idle frame again; stop alone would freeze on whatever
            // frame was showing.
            anima.selectDrawable(0);
        }
    }
}
