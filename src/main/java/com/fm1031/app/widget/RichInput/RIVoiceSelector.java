/*
 * A press-and-hold voice recorder control: it records one clip of up to 60 seconds, plays it back
 * on tap, deletes it, and reports the current clip to a listener. Touches on the round button
 * drive the shared VoiceManager, and its record and play callbacks come back into this view to
 * update the progress bar, amplitude view and seconds text. Every state change goes through
 * refreshState, which posts the UI work. mRecordPath and mRecordLength hold the one current clip.
 * Lifecycle calls from the hosting activity are passed on to the manager.
 */
package com.fm1031.app.widget.RichInput;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alletor.app.R;
import com.obrinex.lib_eco_im.voice.Record;
import com.obrinex.lib_eco_im.voice.Voice;
import com.obrinex.lib_eco_im.voice.VoiceManager;
import com.fm1031.app.util.Log;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class RIVoiceSelector extends LinearLayout implements VoiceManager.RecordCallback, VoiceManager.PlayCallback {
    /**
     * The four UI states. The touch handler reads them to decide what a press means, and
     * refreshState is the only code that writes them.
     */
    private final static int STATE_IDLE = 0;
    private final static int STATE_RECORDING = 1;
    private final static int STATE_RECORDED = 2;
    private final static int STATE_PLAYING = 3;

    public interface VoiceSelectChangeListener {
        void onVoiceSelectChanged(String recordPath, int length);
    }

    /**
     * Sets both the recorder's stop limit (60000 ms) and the progress bar maximum (60), so
     * progress is counted in whole seconds.
     */
    private static final int RECORD_MAX_TIME = 60;  //最大录音时间，s
    /**
     * A process-wide singleton, so stopPlay and stopRecord calls from here act on whatever that
     * manager is currently doing.
     */
    private VoiceManager mVoiceManager = VoiceManager.getInstance();

    private ImageView mBtnVoice;
    private View mBtnDelete;
    private TextView mText;
    private ProgressBar mProgress;

    private RIVoiceAmpView mAmpView;

    /**
     * Written only inside runnables posted by refreshState, so just after a call it can still hold
     * the previous state until the message queue runs.
     */
    private int mVoiceState = STATE_IDLE;

    private String mRecordPath;             //录音文件路径(删除后为null)
    private int mRecordLength;              //录音时长，单位秒
    private VoiceManager.RecordOptions mRecordOptions;      //录音配置

    private VoiceSelectChangeListener mVoiceSelectChangeListener;

    private int mPlayCountDown;     //播放倒计时


    /**
     * Deletes the file before clearing mRecordPath, because deleteRecordFile reads the path. The
     * listener then gets (null, 0) to signal that no clip is selected.
     */
    private View.OnClickListener mDeleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mVoiceManager.stopPlay();
            deleteRecordFile();
            mRecordPath = null;
            refreshState(STATE_IDLE);

            if (mVoiceSelectChangeListener != null) {
                mVoiceSelectChangeListener.onVoiceSelectChanged(null, 0);
            }
        }
    };


    /**
     * Returning true for ACTION_DOWN keeps later MOVE, UP and CANCEL events coming to this
     * handler. Recording is a press-and-hold: DOWN starts it and UP or CANCEL stops it.
     */
    private View.OnTouchListener mVoiceTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    switch (mVoiceState) {
                        case STATE_IDLE: {
                            // Only sets the state to recording. The clip is stored later, in
                            // onRecordComplete via addVoice.
                            mVoiceManager.startRecord(RIVoiceSelector.this, mRecordOptions);
                            refreshState(STATE_RECORDING);
                        }
                        return true;

                        case STATE_RECORDED: {
                            if (mRecordPath != null) {
                                mVoiceManager.playFile(mRecordPath, RIVoiceSelector.this);
                                refreshState(STATE_PLAYING);
                            }
                        }
                        return true;

                        // A second DOWN while still recording (for example after a missed UP) just
                        // stops it. The state stays recording until the completion or error
                        // callback arrives.
                        case STATE_RECORDING: {
                            mVoiceManager.stopRecord();
                        }
                        return true;

                        case STATE_PLAYING: {
                            mVoiceManager.stopPlay();
                            refreshState(STATE_RECORDED);
                        }
                        return true;
                    }
                }
                // Falls through to return false for any state not listed above.
                break;


                // Only consumed while idle. In other states the event is reported as not handled.
                case MotionEvent.ACTION_MOVE: {
                    if (mVoiceState == STATE_IDLE) {
                        return true;
                    }
                }
                break;


                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if (mVoiceState == STATE_RECORDING) {
                        mVoiceManager.stopRecord();
                    }
                }
                return true;
            }
            return false;
        }
    };


    /**
     * Counts the playback seconds down on the label, about once per second. Example: length 5
     * shows 4", 3", … 0", then stays at 0" and keeps reposting until stopPlayCountDown removes it.
     * It stops itself once the clip has been deleted.
     */
    private Runnable mPlayRunnable = new Runnable() {
        @Override
        public void run() {
            Handler handler = getHandler();
            if (handler != null) {
                // mRecordPath becomes null after a delete, so the loop ends here instead of
                // ticking forever.
                if (mRecordPath == null) {
                    handler.removeCallbacks(mPlayRunnable);
                }
                else {
                    mPlayCountDown--;

                    if (mPlayCountDown < 0) {
                        mPlayCountDown = 0;
                    }

                    mText.setText(mPlayCountDown + "\"");

                    handler.postDelayed(mPlayRunnable, 1000);
                }
            }
        }
    };

    public RIVoiceSelector(Context context) {
        super(context);
        initView(context, null);
    }

    public RIVoiceSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RIVoiceSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * All three constructors share this path. Layout inflation must come before findViewById, and
     * the options must be built before the amp duration is derived from them.
     */
    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.rich_input_voice_selector, this);
        setOrientation(LinearLayout.VERTICAL);

        mRecordOptions = new VoiceManager.RecordOptions();
        // Progress reports every 200 ms. onRecordProgress and the amp animation length both depend
        // on this value.
        mRecordOptions.reportProgressInterval = 200;
        mRecordOptions.maxTime = TimeUnit.SECONDS.toMillis(RECORD_MAX_TIME);

        mProgress = (ProgressBar) findViewById(R.id.rich_input_voice_progress);
        mText = (TextView) findViewById(R.id.rich_input_voice_text);
        mBtnVoice = (ImageView) findViewById(R.id.rich_input_voice_btn_voice);
        mBtnDelete = findViewById(R.id.rich_input_voice_btn_delete);
        mAmpView = (RIVoiceAmpView) findViewById(R.id.rich_input_voice_amp);

        // (200 - 10) / 2 = 95 ms, which keeps each amp animation shorter than the gap between
        // reports.
        int ampAnimDurance = (int)(mRecordOptions.reportProgressInterval - 10) / 2;     //动画时长小于刷新间隔
        mAmpView.setAnimDurance(ampAnimDurance);

        mProgress.setMax(RECORD_MAX_TIME);

        mBtnVoice.setOnTouchListener(mVoiceTouchListener);
        mBtnDelete.setOnClickListener(mDeleteClickListener);

        // Posted like every state change, so the idle look is applied once the view's queue runs.
        refreshState(STATE_IDLE);

        initSize();
    }

    /**
     * Sizes the parts from the screen width. Example: width 1080 gives a 360 px voice button, a
     * 315 x 105 progress bar and a 120 px delete button.
     */
    private void initSize() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）

        int voiceSize = width / 3;          //语音直径
        int progressWidth = (voiceSize * 7) / 8;
        int progressHeight = progressWidth / 3;
        int btnDeleteSize = voiceSize / 3;

        Log.d("RichInput", "voice, initSize(), voice view size = " + voiceSize);

        mProgress.getLayoutParams().width = progressWidth;
        mProgress.getLayoutParams().height = progressHeight;

        mBtnVoice.getLayoutParams().width = voiceSize;
        mBtnVoice.getLayoutParams().height = voiceSize;

        mBtnDelete.getLayoutParams().width = btnDeleteSize;
        mBtnDelete.getLayoutParams().height = btnDeleteSize;

        mAmpView.initSize(voiceSize);
    }

    //状态更新
    private void refreshState(final int state) {
        // Posted so that callbacks arriving off the UI thread can call it safely. Each case only
        // touches the views that its state changes.
        post(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case STATE_IDLE: {
                        mVoiceState = state;

                        mBtnVoice.setImageResource(R.drawable.rich_input_voice_record);
                        mBtnDelete.setVisibility(View.GONE);

                        mText.setText("按住录音");
                        mProgress.setProgress(0);

                        mAmpView.displayAmp(0);
                    }
                    break;

                    case STATE_RECORDING: {
                        mVoiceState = state;

                        mBtnVoice.setImageResource(R.drawable.rich_input_voice_record);
                        mBtnDelete.setVisibility(View.GONE);
                    }
                    break;

                    case STATE_RECORDED: {
                        // Ignored when there is no clip, leaving the state as it was, so
                        // "recorded" always has a file to play.
                        if (mRecordPath != null) {
                            mVoiceState = state;

                            int length = mRecordLength;

                            mBtnVoice.setImageResource(R.drawable.rich_input_voice_play);
                            mBtnDelete.setVisibility(View.VISIBLE);

                            mText.setText(length + "\"");
                            mProgress.setProgress(0);

                            mAmpView.displayAmp(0);
                        }
                    }
                    break;

                    case STATE_PLAYING: {
                        mVoiceState = state;

                        mBtnVoice.setImageResource(R.drawable.rich_input_voice_stop);
                        mBtnDelete.setVisibility(View.VISIBLE);

                        mAmpView.displayAmp(0);
                    }
                    break;
                }
            }
        });
    }


    private void addVoice(String path, int length) {
        // Empty paths and zero or negative lengths are dropped without notifying the listener.
        if (!TextUtils.isEmpty(path) && (length > 0)) {
            mRecordPath = path;
            mRecordLength = length;

            refreshState(STATE_RECORDED);

            if (mVoiceSelectChangeListener != null) {
                mVoiceSelectChangeListener.onVoiceSelectChanged(mRecordPath, mRecordLength);
            }
        }
    }

    private void startPlayCountDown() {
        // The counter restarts from the full clip length. Removing any pending tick first keeps
        // only one countdown loop running.
        if (mRecordPath != null) {
            mPlayCountDown = mRecordLength;
        }

        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(mPlayRunnable);
            handler.postDelayed(mPlayRunnable, 1000);
        }
    }

    private void stopPlayCountDown() {
        // Puts the label back to the full length, e.g. 5", whenever playback ends or fails.
        if (mRecordPath != null) {
            mPlayCountDown = mRecordLength;
            mText.setText(mPlayCountDown + "\"");
        }

        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(mPlayRunnable);
        }
    }

    public void showStartAnim() {
        // Passes a fixed amplitude to the amp view so it animates once without a recording.
        mAmpView.displayAmp(4368);
    }

    /**
     * Lets a caller restore an existing clip. It follows the same checks and listener call as a
     * fresh recording.
     */
    public void setData(String recordPath, int len) {
        addVoice(recordPath, len);
    }

    public void setVoiceSelectChangeListener(VoiceSelectChangeListener listener) {
        mVoiceSelectChangeListener = listener;
    }

    /**
     * Only removes the file. mRecordPath and the state are left unchanged.
     */
    public void deleteRecordFile() {
        if (mRecordPath != null) {
            File file = new File(mRecordPath);
            file.delete();
        }
    }

    /**
     * Forwards to the shared manager; the matching release happens in onActivityDestroy.
     */
    public void onActivityCreate(Activity activity) {
        mVoiceManager.init(activity);
    }

    public void onActivityDestroy(Activity activity) {
        mVoiceManager.release(activity);
    }

    /**
     * Stops playback only. An active recording is not stopped here.
     */
    public void onActivityPaused() {
        mVoiceManager.stopPlay();
    }
    //*************************************************  播放回调 *******************************
    @Override
    public void onPlayFileLoaded(Voice voice) {
    }

    @Override
    public void onPlayStart(Voice voice) {
        // The countdown starts when the manager reports that playback has begun, not when the
        // button is pressed.
        startPlayCountDown();
    }

    @Override
    public void onPlayComplete(Voice voice) {
        // Resets the label before the posted state change shows the play icon again.
        stopPlayCountDown();

        refreshState(STATE_RECORDED);
    }

    @Override
    public void onPlayError(Voice voice, int err) {
        Log.e("RichInput", "voice, onPlayError, err=" + err + ", voice=" + voice);

        // Code 5 is logged but shows no toast. Every other code shows "播放失败".
        if (err != 5) {
            post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), "播放失败", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // Same cleanup as a normal completion, so the clip stays selected after a failed play.
        stopPlayCountDown();

        refreshState(STATE_RECORDED);
    }

    //********************************************************* 录音回调 *********************************
    @Override
    public void onRecordComplete(final Record record, boolean reachMaxTime) {
        // Milliseconds are truncated to whole seconds, so 2900 ms gives 2 and anything under 1000
        // ms gives 0, which addVoice then ignores.
        final int durance = (int) (record.getDurance() / 1000);
        // on the UI thread, as the listener (the screen's badge) touches views
        post(new Runnable() {
            @Override
            public void run() {
                addVoice(record.getFilePath(), durance);
            }
        });
    }


    @Override
    public void onRecordProgress(final Record record, final int amp) {
        post(new Runnable() {
            @Override
            public void run() {
                final long currentTime = record.getCurrentDurance();

                // With 200 ms reports, only the first report in each second has mod < 200.
                // Example: 3150 ms updates to 3" but 3350 ms does not. The amp view is still
                // updated every time.
                long mod = currentTime % 1000;
                if (mod < mRecordOptions.reportProgressInterval) { //不要太频繁更新当前时间
                    int second = (int) (currentTime / 1000);

                    mProgress.setProgress(second);
                    mText.setText(second + "\"");
                }

                mAmpView.displayAmp(amp);
            }
        });
    }


    @Override
    public void onRecordError(final Record record, final int err) {
        Log.e("RichInput", "voice, onRecordError, err=" + err + ", record=" + record);

        post(new Runnable() {
            @Override
            public void run() {
                // Code 3 shows the too-short message. Any other code shows the general failure
                // toast.
                if (err == 3) {
                    Toast.makeText(getContext(), "录音时间过短", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Returns to idle whatever the error was, so the next press starts a new recording.
        refreshState(STATE_IDLE);
    }

}
