/*
 * Serialises voice playback and recording onto one HandlerThread: public calls post runnables to
 * it, clips wait in a FIFO queue, and only mCurrent is loaded and played at a time. Each clip
 * waits its delay, gets a local file (used as is, downloaded on the shared pool, or synthesised by
 * the speech handler) and then plays in a fresh MediaPlayer. Every asynchronous step checks that
 * its clip is still mCurrent, so late results for a stopped clip are ignored. Recording keeps one
 * MediaRecorder, with a repeating progress timer and a max-time timer on the same handler.
 */
package com.obrinex.lib_eco_im.voice;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;

import com.obrinex.lib_eco_im.http.IMHttpFactory;
import com.obrinex.lib_eco_im.util.IMStringUtils;
import com.obrinex.lib_eco_im.util.LocalThreadManager;
import com.obrinex.lib_eco_im.util.Log;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Plays voice clips one after another (local files, urls, texts spoken through Baidu's speech
 * synthesis) with MediaPlayer, and records voice with MediaRecorder. Screens that use it call
 * init(activity) and release(activity); it works while at least one of them is alive. All its work
 * runs on one thread of its own, and the callbacks are called there.
 */
public class VoiceManager {

    /** 文件不存在、下载失败或语音合成失败 */
    public static final int PLAY_ERR_SOURCE = 1;
    /** 播放器出错 */
    public static final int PLAY_ERR_PLAYER = 2;
    /** 未 init */
    public static final int PLAY_ERR_NOT_READY = 3;
    /** 被立即播放的声音顶替, 或播报已暂停 */
    public static final int PLAY_ERR_CANCELED = 4;
    /** stopPlay 或 release 停止 */
    public static final int PLAY_ERR_STOPPED = 5;

    /** 录音无法开始 */
    public static final int RECORD_ERR_START = 1;
    /** 录音结束时出错 */
    public static final int RECORD_ERR_STOP = 2;
    /** 录音时间过短 */
    public static final int RECORD_ERR_TOO_SHORT = 3;

    /**
     * Recordings shorter than this (ms) are deleted and reported as RECORD_ERR_TOO_SHORT; for
     * example, one stopped after 800 ms.
     */
    private static final long RECORD_MIN_TIME = 1000;

    private static VoiceManager sInstance;

    /**
     * Screens that called init but not yet release; because it is a set, adding the same screen
     * twice counts once.
     */
    private final Set<Activity> mActivities = new HashSet<>();
    private Context mContext;
    /**
     * Created once by the first init and kept after release, so its thread keeps running and later
     * posts still reach it.
     */
    private Handler mHandler;
    /**
     * Non-null while at least one screen is registered; release clears it under the lock, and load
     * reads it under the same lock.
     */
    private BaiduSpeechHandler mSpeechHandler;

    // worker thread state
    private final LinkedList<Voice> mQueue = new LinkedList<>();
    /**
     * The clip being delayed, loaded or played; it is written only on the worker thread but is
     * volatile, so isPlaying and isPlayingContent can read it from any thread.
     */
    private volatile Voice mCurrent;
    private MediaPlayer mPlayer;
    /**
     * Set by pause and cleared by resume or release; while it is set, play rejects clips with
     * PLAY_ERR_CANCELED.
     */
    private boolean mPaused;
    /**
     * Suffix counter that keeps the names from newFile apart when two are made in the same
     * millisecond.
     */
    private int mFileIndex;

    /**
     * Non-null exactly while recording; startRecord and finishRecord test it as the recording
     * flag.
     */
    private MediaRecorder mRecorder;
    private Record mRecord;
    private RecordCallback mRecordCallback;
    private RecordOptions mRecordOptions;

    private VoiceManager() {
    }

    public static synchronized VoiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new VoiceManager();
        }
        return sInstance;
    }

    /**
     * The first call starts the worker thread and keeps the application context; a new speech
     * handler is started whenever none exists, so an init after the last release makes a fresh
     * one.
     */
    public synchronized void init(Activity activity) {
        mActivities.add(activity);
        if (mHandler == null) {
            mContext = activity.getApplicationContext();
            HandlerThread thread = new HandlerThread("eco_im_voice");
            thread.start();
            mHandler = new Handler(thread.getLooper());
        }
        if (mSpeechHandler == null) {
            mSpeechHandler = new BaiduSpeechHandler(mContext);
            mSpeechHandler.start();
        }
    }

    /**
     * When the last screen is released, playing, queued clips and recording stop.
     */
    public synchronized void release(Activity activity) {
        mActivities.remove(activity);
        // Only the last screen to leave triggers the shutdown; the null check keeps a repeated
        // release from stopping twice.
        if (mActivities.isEmpty() && mSpeechHandler != null) {
            final BaiduSpeechHandler speechHandler = mSpeechHandler;
            // Cleared at once under the lock, so a following init can start a new handler while
            // this one is stopped later on the worker thread.
            mSpeechHandler = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker, so it comes after anything already posted; queued and
                    // current clips get PLAY_ERR_STOPPED, and a running recording ends through the
                    // usual record callbacks.
                    stopAll(PLAY_ERR_STOPPED);
                    finishRecord(false);
                    mPaused = false;
                    speechHandler.stop();
                }
            });
        }
    }

    public synchronized boolean isReady() {
        return !mActivities.isEmpty();
    }

    public boolean isPlaying() {
        return mCurrent != null;
    }

    public boolean isPlayingContent(String content) {
        Voice current = mCurrent;
        return current != null && content != null && content.equals(current.content);
    }

    public void playFile(String path, PlayCallback callback) {
        playFile(path, callback, new PlayOptions());
    }

    public void playFile(String path, PlayCallback callback, PlayOptions options) {
        play(new Voice(Voice.Type.FILE, path, callback, options));
    }

    public void playUrl(String url, PlayCallback callback) {
        playUrl(url, callback, new PlayOptions());
    }

    public void playUrl(String url, PlayCallback callback, PlayOptions options) {
        play(new Voice(Voice.Type.URL, url, callback, options));
    }

    public void playText(String text, PlayCallback callback) {
        play(new Voice(Voice.Type.TEXT, text, callback, new PlayOptions()));
    }

    /**
     * Stops the clip playing and drops the queued ones.
     */
    public void stopPlay() {
        post(new Runnable() {
            @Override
            public void run() {
                stopAll(PLAY_ERR_STOPPED);
            }
        });
    }

    /**
     * 暂停播报: stops what plays, and refuses clips until resume().
     */
    public void pause() {
        post(new Runnable() {
            @Override
            public void run() {
                mPaused = true;
                // Because pause is posted, a play call made earlier from the same thread is queued
                // first and then cancelled here.
                stopAll(PLAY_ERR_CANCELED);
            }
        });
    }

    public void resume() {
        post(new Runnable() {
            @Override
            public void run() {
                mPaused = false;
            }
        });
    }

    public void startRecord(final RecordCallback callback, final RecordOptions options) {
        post(new Runnable() {
            @Override
            public void run() {
                // A second start while recording is only logged: no callback is made, and the
                // first recording continues.
                if (mRecorder != null) {
                    Log.w("VoiceManager, already recording " + mRecord);
                    return;
                }
                Record record = new Record(newFile("rec", ".amr"));
                MediaRecorder recorder = new MediaRecorder();
                try {
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    recorder.setOutputFile(record.getFilePath());
                    recorder.prepare();
                    recorder.start();
                } catch (Exception e) {
                    // Any failure from configuring to starting releases the recorder, deletes the
                    // file and reports RECORD_ERR_START; nothing is stored in the fields, so the
                    // manager stays idle.
                    Log.e("VoiceManager, start record fail", e);
                    recorder.release();
                    record.deleteFile();
                    callback.onRecordError(record, RECORD_ERR_START);
                    return;
                }
                // The fields are set only after start succeeds; from here on, finishRecord and the
                // timers see an active recording.
                mRecorder = recorder;
                mRecord = record;
                mRecordCallback = callback;
                mRecordOptions = options;
                // The first progress report comes one interval after start, 200 ms with the
                // default options; a maxTime of 0 or less means there is no automatic stop.
                mHandler.postDelayed(mRecordProgress, options.reportProgressInterval);
                if (options.maxTime > 0) {
                    mHandler.postDelayed(mRecordMaxTime, options.maxTime);
                }
            }
        });
    }

    public void stopRecord() {
        post(new Runnable() {
            @Override
            public void run() {
                finishRecord(false);
            }
        });
    }

    /**
     * Reports the peak amplitude since the previous call and reschedules itself while recording;
     * finishRecord removes it, and the null check also ends the loop.
     */
    private Runnable mRecordProgress = new Runnable() {
        @Override
        public void run() {
            if (mRecorder != null) {
                mRecordCallback.onRecordProgress(mRecord, mRecorder.getMaxAmplitude());
                mHandler.postDelayed(this, mRecordOptions.reportProgressInterval);
            }
        }
    };

    /**
     * Fires maxTime ms after start and ends the recording the way stopRecord does, but with
     * reachMaxTime true.
     */
    private Runnable mRecordMaxTime = new Runnable() {
        @Override
        public void run() {
            finishRecord(true);
        }
    };

    /**
     * Does nothing when not recording, so stopRecord, the max-time timer and release can all reach
     * it without double callbacks.
     */
    private void finishRecord(boolean reachMaxTime) {
        if (mRecorder == null) {
            return;
        }
        // The timers are removed first, so no progress report arrives after the completion or
        // error callback.
        mHandler.removeCallbacks(mRecordProgress);
        mHandler.removeCallbacks(mRecordMaxTime);
        Record record = mRecord;
        RecordCallback callback = mRecordCallback;
        boolean stopped = true;
        try {
            // stop throws when no valid audio was captured, for example when called right after
            // start; that case is reported as RECORD_ERR_STOP.
            mRecorder.stop();
        } catch (RuntimeException e) {
            Log.e("VoiceManager, stop record fail", e);
            stopped = false;
        }
        // The recorder is released and the fields are cleared whether or not stop succeeded, so a
        // startRecord posted from the callbacks below finds the manager idle.
        mRecorder.release();
        mRecorder = null;
        mRecord = null;
        // The length is fixed here; a length under RECORD_MIN_TIME is an error even if stop
        // succeeded, and in both error cases the file is deleted before the callback.
        record.finish();

        if (!stopped) {
            record.deleteFile();
            callback.onRecordError(record, RECORD_ERR_STOP);
        } else if (record.getDurance() < RECORD_MIN_TIME) {
            record.deleteFile();
            callback.onRecordError(record, RECORD_ERR_TOO_SHORT);
        } else {
            callback.onRecordComplete(record, reachMaxTime);
        }
    }

    // ********************************* playing, on the worker thread *********************************

    private void play(final Voice voice) {
        // These two rejections call onPlayError at once on the calling thread, not on the worker:
        // a null or empty content gives PLAY_ERR_SOURCE, and no registered screen gives
        // PLAY_ERR_NOT_READY.
        if (!isReady() || IMStringUtils.isEmpty(voice.content)) {
            error(voice, isReady() ? PLAY_ERR_SOURCE : PLAY_ERR_NOT_READY);
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // mPaused is read here on the worker, so pause and resume take effect in posting
                // order.
                if (mPaused) {
                    error(voice, PLAY_ERR_CANCELED);
                    return;
                }
                if (voice.options.playImmediately) {
                    // Everything already queued or playing is cancelled before this clip is added,
                    // so it becomes the only entry and starts next.
                    stopAll(PLAY_ERR_CANCELED);
                }
                mQueue.add(voice);
                // While another clip is current, the new one just waits; finish calls next when
                // the current one ends.
                if (mCurrent == null) {
                    next();
                }
            }
        });
    }

    private void next() {
        // An empty queue means idle: mCurrent stays null until the next play.
        final Voice voice = mQueue.poll();
        if (voice == null) {
            return;
        }
        // mCurrent is set before the delay, so the clip counts as playing while it waits and
        // stopAll can cancel it then.
        mCurrent = voice;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the clip was stopped or replaced during the delay, this does nothing; with
                // the default 500 ms delay, a stopPlay 100 ms after play leaves the clip unloaded.
                if (mCurrent == voice) {
                    load(voice);
                }
            }
        }, voice.options.delay);
    }

    /**
     * Makes the local file of the clip, then plays it.
     */
    private void load(final Voice voice) {
        switch (voice.type) {
            case FILE:
                // A missing file, or a path that is not a regular file, ends the clip with
                // PLAY_ERR_SOURCE and moves on to the next one.
                if (new File(voice.filePath).isFile()) {
                    start(voice);
                } else {
                    finish(voice, PLAY_ERR_SOURCE);
                }
                break;
            case URL:
                // The download target is a new cache file named url_, then millis, then the
                // counter and .voice; the blocking request runs on the shared pool, so the worker
                // thread stays free.
                final String path = newFile("url", ".voice");
                LocalThreadManager.runInThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        final boolean success = IMHttpFactory.download(voice.content, path).request().isSuccess();
                        // The result is handed back to the worker before the clip is touched;
                        // start and finish then ignore it if the clip is no longer current.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                voice.filePath = path;
                                if (success) {
                                    start(voice);
                                } else {
                                    finish(voice, PLAY_ERR_SOURCE);
                                }
                            }
                        });
                    }
                });
                break;
            case TEXT:
                BaiduSpeechHandler speechHandler;
                // Read under the lock because release clears the field from another thread; the
                // local copy stays usable after that.
                synchronized (this) {
                    speechHandler = mSpeechHandler;
                }
                // With no screen left, the clip ends as PLAY_ERR_STOPPED, like the clips stopped
                // by release itself.
                if (speechHandler == null) {
                    // released meanwhile
                    finish(voice, PLAY_ERR_STOPPED);
                    break;
                }
                // Both speech callbacks post back to the worker instead of touching the clip where
                // they are called; the path given to onComplete becomes the clip's file.
                speechHandler.add(voice.content, newFile("tts", ".wav"), 0, new BaiduSpeechHelper.Callback() {
                    @Override
                    public void onComplete(final String path) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                voice.filePath = path;
                                start(voice);
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                finish(voice, PLAY_ERR_SOURCE);
                            }
                        });
                    }
                });
                break;
        }
    }

    private void start(final Voice voice) {
        // Late loads of a stopped or replaced clip end here without any callback.
        if (mCurrent != voice) {
            return;
        }
        if (voice.callback != null) {
            // onPlayFileLoaded is called before the player is built, even if preparing it fails
            // afterwards.
            voice.callback.onPlayFileLoaded(voice);
        }
        // Each clip gets a new player; it is created on the worker, which has a Looper, so its
        // completion and error listeners also run on the worker.
        MediaPlayer player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish(voice, 0);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("VoiceManager, player error " + what + "/" + extra + ", " + voice);
                finish(voice, PLAY_ERR_PLAYER);
                // Returning true marks the error as handled, so the completion listener is not
                // called as well.
                return true;
            }
        });
        // Stored before preparing, so finish releases it through releasePlayer when preparing or
        // starting throws.
        mPlayer = player;
        try {
            player.setDataSource(voice.filePath);
            // prepare blocks the worker until the file is parsed; a file that is not playable
            // audio throws and gives PLAY_ERR_PLAYER.
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.e("VoiceManager, play fail, " + voice, e);
            finish(voice, PLAY_ERR_PLAYER);
            return;
        }
        if (voice.callback != null) {
            voice.callback.onPlayStart(voice);
        }
    }

    /**
     * Ends the current clip (err 0: played to its end) and goes on with the queue.
     */
    private void finish(Voice voice, int err) {
        // Only the current clip can end; a second completion or error for a clip that already
        // ended is ignored.
        if (mCurrent != voice) {
            return;
        }
        releasePlayer();
        // mCurrent is cleared before the callback, so isPlaying is false inside it and a play
        // posted from it is queued normally.
        mCurrent = null;
        if (err == 0) {
            if (voice.callback != null) {
                voice.callback.onPlayComplete(voice);
            }
        } else {
            error(voice, err);
        }
        // next runs after the callback, so the following clip starts with its own delay.
        next();
    }

    private void stopAll(int err) {
        // Queued clips are told first, in queue order, and the current one last; the queue is
        // already empty when the current player is stopped.
        while (!mQueue.isEmpty()) {
            error(mQueue.poll(), err);
        }
        Voice current = mCurrent;
        if (current != null) {
            releasePlayer();
            // Clearing mCurrent also voids the pending delay, download or speech result of that
            // clip.
            mCurrent = null;
            error(current, err);
        }
    }

    /**
     * Called from finish and stopAll, so a player never outlives its clip.
     */
    private void releasePlayer() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException ignored) {
                // not started
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * A null callback is allowed everywhere; the clip then plays without any notice.
     */
    private static void error(Voice voice, int err) {
        if (voice.callback != null) {
            voice.callback.onPlayError(voice, err);
        }
    }

    /**
     * The handler is read under the lock and posted to outside it; before the first init there is
     * no handler, and the runnable is dropped without any callback.
     */
    private void post(Runnable runnable) {
        Handler handler;
        synchronized (this) {
            handler = mHandler;
        }
        if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * Names are the prefix, the millisecond time, the counter and the suffix, inside eco_im_voice
     * in the app cache; only the name is made here, and the file is created by whatever writes to
     * it.
     */
    private String newFile(String prefix, String suffix) {
        File dir = new File(mContext.getCacheDir(), "eco_im_voice");
        dir.mkdirs();
        return new File(dir, prefix + "_" + System.currentTimeMillis() + "_" + (mFileIndex++) + suffix).getAbsolutePath();
    }

    // ********************************* types *********************************

    public interface PlayCallback {
        /**
         * Called on the worker thread once the clip has a local file, just before the player is
         * built.
         */
        void onPlayFileLoaded(Voice voice);

        void onPlayStart(Voice voice);

        void onPlayComplete(Voice voice);

        /**
         * err is one of the PLAY_ERR_ codes; for the rejections at the top of play, this comes on
         * the calling thread.
         */
        void onPlayError(Voice voice, int err);
    }

    public interface RecordCallback {
        /**
         * reachMaxTime is true only when the max-time timer ended the recording, not stopRecord or
         * release.
         */
        void onRecordComplete(Record record, boolean reachMaxTime);

        /**
         * @param sampling 最大振幅 (MediaRecorder.getMaxAmplitude)
         */
        void onRecordProgress(Record record, int sampling);

        /**
         * errorCode is one of the RECORD_ERR_ codes, and the recording file has already been
         * deleted.
         */
        void onRecordError(Record record, int errorCode);
    }

    public static class PlayOptions {
        /** 开始播放前的等待 (毫秒) */
        public long delay = 500;
        /** 立即播放: 停止正在播放与排队的声音 */
        public boolean playImmediately = false;
    }

    /**
     * Both values are read on the worker thread: maxTime once at start, and reportProgressInterval
     * at start and at each report.
     */
    public static class RecordOptions {
        /** 最长录音时间 (毫秒), 到时自动结束 */
        public long maxTime = 60000;
        /** onRecordProgress 的间隔 (毫秒) */
        public long reportProgressInterval = 200;
    }
}
