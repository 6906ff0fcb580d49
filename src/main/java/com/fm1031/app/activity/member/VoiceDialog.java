/*
 * A push-to-talk voice report screen: holding the record button plays a cue sound, then records an
 * AMR file while polling the amplitude and counting seconds. Releasing it keeps or discards the
 * file based on duration and whether the finger slid away. A kept file is uploaded through
 * ImageHelper. The returned key is then posted with location and user fields through
 * ModifyUserInfoHelper. Both requests report back to the same Handler, which chains the second
 * request and closes the screen on success. The touch listener, both timed Runnables and
 * stopRecorder share isRecording, IS_OVERTIME, voiceLen, savePath, fileName and amrFile.
 */
package com.fm1031.app.activity.member;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.image.ImageHelper;
import com.alletor.app.R;
import com.fm1031.app.abase.APubActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.AudioInfo;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ModifyUserInfoHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.media.AudioRecordUtils;
import com.fm1031.app.util.net.GsonUtil;
import com.fm1031.app.widget.ToastFactory;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.annotation.view.ViewInject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * The activity is laid out to fill the whole window. It drives one recording at a time with
 * AudioRecordUtils, using a single UI Handler for polling, timing and delayed hints.
 */
public class VoiceDialog extends APubActivity {

    /** 日志 标签 */
    public static final String TAG = "VoiceDialog";

    /**
     * 录音状态标志
     */
    private static final byte TWEET_PUBING = 2;
    /**
     * These byte codes are the values of the touch listener's state field and of
     * showRecarderStatus's argument. TWEET_PUBING marks a recording already handed to showVoice
     * after the time limit.
     */
    private static final byte RECORDER_STATE_RECARDING = 0;
    private static final byte RECORDER_STATE_SHORT = 1;
    private static final byte RECORDER_STATE_CANALE = 3;
    /**
     * 是否超时
     */
    private boolean IS_OVERTIME = false;

    /**
     * 录音超时时间
     */
    private static final int RECORDER_TIME_MINTIME = 1;
    /**
     * This is the maximum number of one-second timer ticks. The countdown hint starts at MAXTIME -
     * 10, which is 50.
     */
    private static final int RECORDER_TIME_MAXTIME = 60;

    /** 录音提示区 */
    @ViewInject(id = R.id.tweet_pub_record_status)
    LinearLayout mRecardStatus;
    @ViewInject(id = R.id.tweet_pub_record_status_show)
    LinearLayout mRecardStatusShow;
    @ViewInject(id = R.id.tweet_pub_footbar_recarder)
    RadioButton mRecorder;
    @ViewInject(id = R.id.tweet_pub_voice_rcd_hint_anim)
    ImageView mvVolume;
    @ViewInject(id = R.id.tweet_pub_voice_rcd_hint_anim_area)
    RelativeLayout mvAnimArea;
    @ViewInject(id = R.id.tweet_pub_voice_rcd_hint_cancel_area)
    RelativeLayout mvCancelArea;
    @ViewInject(id = R.id.tweet_pub_voice_rcd_hint_rcding)
    FrameLayout mvFrame;
    @ViewInject(id = R.id.tweet_pub_voice_rcd_hint_tooshort)
    LinearLayout mvTooShort;
    @ViewInject(id = R.id.tweet_pub_record_status_time_mes)
    TextView mvTimeMess;
    
    /**
     * This is the only type showVoice acts on. Any other value makes it just clear IS_OVERTIME.
     */
    private static final byte TWEET_TYPE_VOICE = 5;

    private AudioRecordUtils recordUtils;
    private Handler mHandler;
    /**
     * This is the amplitude polling period in milliseconds, so the volume image updates about
     * three times a second.
     */
    private static final int POLL_INTERVAL = 300;
    private DisplayMetrics dm;
    
    private MediaPlayer player;
    AnimationDrawable anima;
    
    /**
     * @Fields savePath : 语音存储路径
     */
    private String savePath;
    private String fileName;
    /**
     * This counts completed timer ticks, not wall time. It is reset to 0 on each press, and
     * showVoice rejects values below 3.
     */
    private int voiceLen;
    String voiceKey;
    /**
     * This is set only by stopRecorder and nulled when a recording is discarded. uploadVoice sends
     * nothing unless it points to an existing file.
     */
    private File amrFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_dialog_v);
        // The layout is stretched to the full window, so touch Y coordinates and the cancel
        // threshold are measured across the whole screen height.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public void initListener() {
        mRecorder.setOnTouchListener(recorderTouchListener);
    }

    @Override
    public void initData() {
        super.initData();
        recordUtils = new AudioRecordUtils();
        mHandler = new Handler();
        dm = new DisplayMetrics();
        // The screen height is filled in here. ACTION_MOVE uses it to decide when a slide cancels
        // the recording.
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    /**
     * The fields below belong to the listener and persist across gestures. state is set only on
     * ACTION_MOVE and in the overtime branch, so it keeps its last value until one of those runs
     * again.
     */
    private View.OnTouchListener recorderTouchListener = new View.OnTouchListener() {
        long startVoiceT = 0;
        long endVoiceT = 0;
        int startY = 0;
        byte state = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The timer sets IS_OVERTIME after 60 ticks, so the first touch event after that stops
            // the recorder. It then sends the clip to showVoice once, which clears the flag. If
            // the finger was in the cancel zone, the file is deleted instead.
            if (IS_OVERTIME) {
                stopRecorder();
                isRecording = false;
                mRecorder.setText(R.string.voice_btn_unclick);
                if (state == RECORDER_STATE_CANALE || state == TWEET_PUBING) {
                    deleteVoiceFile();
                    amrFile = null;
                    if (state == RECORDER_STATE_CANALE) IS_OVERTIME = false;
                } else if (state != TWEET_PUBING) {
                    state = TWEET_PUBING;
                    showVoice(TWEET_TYPE_VOICE);
                }
                // Returning false leaves the event unconsumed, so the RadioButton still gets its
                // own touch handling.
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startY = (int) event.getY();
                    Log.i(TAG, startY + "startY");
                    mRecardStatus.setVisibility(View.VISIBLE);
                    isRecording = true;

                    // The file name is the user id plus a second-resolution timestamp, for example
                    // id 42 at 14:05:09 gives 42_20240101140509.amr. savePath and fileName are
                    // read later by startRecorder, stopRecorder, deleteVoiceFile and showVoice.
                    savePath = FileUtil.getRecorderPath();
                    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                    MobileUser mobileUser = MobileUser.getInstance();
                    fileName = mobileUser.id + "_" + timeStamp + ".amr";

                    // Recording begins only when the cue sound finishes. If the finger is lifted
                    // before then, isRecording is false and no recording starts.
                    final MediaPlayer md = MediaPlayer.create(VoiceDialog.this, R.raw.notificationsound);
                    md.start();
                    md.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (isRecording) startRecorder(fileName);
                        }
                    });
                    // startVoiceT is taken at press time, so the duration measured on release
                    // includes the cue sound. voiceLen counts only the recording itself.
                    IS_OVERTIME = false;
                    voiceLen = 0;
                    mRecorder.setText(R.string.voice_btn_clicked);
                    startVoiceT = System.currentTimeMillis();
                    mRecardStatusShow.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) event.getY();
                    Log.i(TAG, tempY + "tempY");
                    Log.i(TAG, (dm.heightPixels / 6) + "dm.heightPixels/6");
                    // 滑动距离过大时进入取消状态
                    if (Math.abs(startY - tempY) > dm.heightPixels / 6) {
                        // The slide limit is a sixth of the screen height in either direction. On
                        // a 1920-pixel display, moving more than 320 pixels from the press point
                        // switches to the cancel view, and moving back within range restores it.
                        state = RECORDER_STATE_CANALE;
                        showRecarderStatus(RECORDER_STATE_CANALE);
                    } else {
                        state = RECORDER_STATE_RECARDING;
                        showRecarderStatus(RECORDER_STATE_RECARDING);
                    }
                    Log.i(TAG, state + "state");
                    break;
                case MotionEvent.ACTION_UP:
                    // This skips a release that comes after the overtime branch has already
                    // stopped the recording.
                    if (!isRecording) break;
                    isRecording = false;
                    mRecorder.setText(R.string.voice_btn_unclick);
                    endVoiceT = System.currentTimeMillis();

                    // stopRecorder runs for every release, and it sets amrFile, even when the clip
                    // is about to be discarded.
                    long voiceT = endVoiceT - startVoiceT;
                    stopRecorder();

                    // The clip is kept only if the press lasted at least 1000 ms and the finger
                    // did not end in the cancel zone. Otherwise the file is deleted, and the
                    // too-short hint appears only for a press under one second.
                    if (voiceT >= 1000 && state != RECORDER_STATE_CANALE) {
                        showVoice(TWEET_TYPE_VOICE);
                    } else {
                        // 录音过短或已取消
                        deleteVoiceFile();
                        amrFile = null;
                        if (voiceT < 1000) {
                            showRecarderStatus(RECORDER_STATE_SHORT);
                        }
                        if (state == RECORDER_STATE_CANALE) mvTimeMess.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Clears IS_OVERTIME, hides the countdown, and then either uploads the file or, when fewer
     * than 3 ticks were counted, warns and deletes it. A press that passed the 1000 ms check can
     * still fail here, because the cue sound counts toward the press time but not toward voiceLen.
     */
    private void showVoice(byte tweetType) {

        IS_OVERTIME = false;
        if (tweetType == TWEET_TYPE_VOICE) {
            mvTimeMess.setVisibility(View.INVISIBLE);
            // Both values are set on ACTION_DOWN. This guard covers a call that comes before any
            // press.
            if (savePath == null || fileName == null) {
                return;
            }
            String path = savePath + File.separator + fileName;
            Log.i(TAG, path + "--------------------");
            mRecardStatus.setVisibility(View.GONE);
            if (voiceLen < 3) {
                ToastFactory.toast(this, "语音上报时间太短", "info");
                deleteVoiceFile();
            } else {
                uploadVoice();
            }
        }
    }

    private void uploadVoice() {
        // The progress dialog shown here is dismissed only by the Handler, on upload failure or on
        // the outcome of the later post.
        if (amrFile == null || !amrFile.exists()) {
            return;
        }
        postDataPgb.show();
        ImageHelper.uploadVoice(VoiceDialog.this, amrFile, handler);
    }

    /**
     * The poll task reschedules itself without end. Only stopRecorder's removeCallbacks stops it.
     */
    private Runnable mPollTask = new Runnable() {
        @Override
        public void run() {
            double amp = recordUtils.getAmplitude();
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);

        }
    };

    private void startRecorder(String fileName) {
        // If no recorder path is available, nothing is recorded and no tasks are scheduled, so
        // voiceLen stays 0 and showVoice later rejects the clip.
        if (StringUtil.empty(savePath)) {
            ToastFactory.toast(VoiceDialog.this, R.string.voice_save_failed, "success");
        } else {
            Log.i(TAG, "startRecorder" + savePath + File.separator + fileName);
            recordUtils.start(savePath, fileName);
            // The first amplitude poll runs 300 ms after start, and the first timer tick runs
            // after one second.
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);
            mHandler.postDelayed(mTimerTask, 1000);
        }
    }

    /**
     * 录音计时，每秒执行一次
     */
    private Runnable mTimerTask = new Runnable() {
        // i counts the seconds of the current recording. It follows voiceLen, which is set back
        // to 0 on each press.
        int i = 0;

        public void run() {
            if (isRecording) {
                // The count is derived from voiceLen each tick. For example, voiceLen 49 gives i =
                // 50, which vibrates for 300 ms and shows 10 seconds left.
                i = voiceLen + 1;
                // At the 60th tick the task stops rescheduling and raises IS_OVERTIME, leaving
                // voiceLen at 59. The touch listener does the actual stop.
                if (i == RECORDER_TIME_MAXTIME) {
                    IS_OVERTIME = true;
                    i = 0;
                    mvTimeMess.setVisibility(View.INVISIBLE);
                } else {
                    if (i >= RECORDER_TIME_MAXTIME - 10) {
                        if (i == RECORDER_TIME_MAXTIME - 10) {
                            // 引起用户注意
                            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            vibrator.vibrate(300);
                        }

                        mvTimeMess.setVisibility(View.VISIBLE);
                        mvTimeMess.setText("录音时间还剩下" + (RECORDER_TIME_MAXTIME - i) + "秒");
                    }
                    // voiceLen is written back before rescheduling so the next tick continues from
                    // it. A tick that arrives after release changes nothing, because isRecording
                    // is then false.
                    voiceLen = i;
                    mHandler.postDelayed(mTimerTask, 1000);
                }
            }
        }
    };

    /**
     * This is true from press until release or overtime. It gates the cue-sound callback, the
     * timer ticks and ACTION_UP.
     */
    private boolean isRecording = false;

    /**
     * The poll and timer callbacks are removed before the recorder stops, so neither reads a
     * stopped recorder. The volume image is reset to its lowest level for the next press.
     */
    private void stopRecorder() {
        mRecardStatusShow.setVisibility(View.GONE);
        mHandler.removeCallbacks(mPollTask);
        mHandler.removeCallbacks(mTimerTask);
        recordUtils.stop();
        amrFile = new File(savePath, fileName);
        mvVolume.setImageResource(R.drawable.tweet_amp1);

    }

    /**
     * The result of the delete is only logged. A missing file just yields false.
     */
    private void deleteVoiceFile() {
        File newPath = new File(savePath + File.separator + fileName);
        boolean res = newPath.delete();
        Log.i(TAG, res + "deleteVoiceFile" + newPath.getAbsolutePath());
    }

    private void showRecarderStatus(byte type) {
        switch (type) {
            case RECORDER_STATE_RECARDING:
                mvAnimArea.setVisibility(View.VISIBLE);
                mvCancelArea.setVisibility(View.GONE);
                break;
            case RECORDER_STATE_CANALE:
                mvAnimArea.setVisibility(View.GONE);
                mvCancelArea.setVisibility(View.VISIBLE);
                break;
            // The too-short hint replaces the recording frame for one second, and a delayed task
            // then restores the normal layout.
            case RECORDER_STATE_SHORT:
                mvFrame.setVisibility(View.GONE);
                mRecardStatusShow.setVisibility(View.VISIBLE);
                mvTooShort.setVisibility(View.VISIBLE);
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mRecardStatusShow.setVisibility(View.GONE);
                        mvTooShort.setVisibility(View.GONE);
                        mvFrame.setVisibility(View.VISIBLE);
                    }
                }, 1000);
                break;
            default:
                break;
        }
    }

    /**
     * The amplitude is truncated to an int and mapped in pairs to seven images. For example, 4.8
     * becomes 4 and shows tweet_amp3. Any value of 12 or more, or any negative value, falls to
     * tweet_amp7.
     */
    private void updateDisplay(double signalEMA) {
        switch ((int) signalEMA) {
            case 0:
            case 1:
                mvVolume.setImageResource(R.drawable.tweet_amp1);
                break;
            case 2:
            case 3:
                mvVolume.setImageResource(R.drawable.tweet_amp2);
                break;
            case 4:
            case 5:
                mvVolume.setImageResource(R.drawable.tweet_amp3);
                break;
            case 6:
            case 7:
                mvVolume.setImageResource(R.drawable.tweet_amp4);
                break;

            case 8:
            case 9:
                mvVolume.setImageResource(R.drawable.tweet_amp5);
                break;

            case 10:
            case 11:
                mvVolume.setImageResource(R.drawable.tweet_amp6);
                break;
            default:
                mvVolume.setImageResource(R.drawable.tweet_amp7);
                break;
        }
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        // Playback and its animation are paused only when the player exists and is playing and the
        // animation is set.
        if (player != null && player.isPlaying() && anima != null) {
            player.pause();
            anima.stop();
        }
        super.onPause();
    }

    /**
     * This receives results from both requests. ImageHelper's two codes must differ from 0 and 1,
     * because Java rejects duplicate case labels. Cases 0 and 1 are the failure and success of the
     * report post.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    postDataPgb.dismiss();
                    ToastFactory.toast(VoiceDialog.this, "语音上报失败", "error");
                    break;
                case ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE:
                    voiceKey = (String) msg.obj;
                    Log.i(TAG, voiceKey);
                    // The upload's progress dialog is not dismissed here. doVoiceAction shows it
                    // again, and case 0 or 1 closes it.
                    if (voiceKey != null) doPost();
                    break;
                case 1:
                    postDataPgb.dismiss();
                    ToastFactory.toast(VoiceDialog.this, "语音上报成功", "success");
                    // After a successful report the activity is closed through BaseApp using its
                    // TAG.
                    BaseApp.exitActivity(TAG);
                    break;
                case ImageHelper.UPLOAD_IMAGE_FAILED_CODE:
                    postDataPgb.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void doPost() {
        doVoiceAction();
    }

    @Override
    public boolean filter() {
        return false;
    }

    MobileUser mobileUser = MobileUser.getInstance();

    /**
     * The request carries location, user and audio fields. userId is "0" and cityCode is omitted
     * when no user is logged in. direction and street are always empty.
     */
    private void doVoiceAction() {
        this.postDataPgb.show();
        HashMap<String, String> params = AHttpParams.getInstance();
        // The user state is initialised before isUserLogin is checked and MobileUser is read
        // again.
        UserUtil.initUser();
        params.put("longitude", LocationUtil.getLongitude(this) + "");
        params.put("latitude", LocationUtil.getLatitude(this) + "");
        params.put("direction", "");
        if (UserUtil.isUserLogin()) {
            mobileUser = MobileUser.getInstance();
            params.put("userId", mobileUser.id + "");
            params.put("cityCode", mobileUser.cityCode);
        } else {
            params.put("userId", "0");
        }

        params.put("street", "");

        AudioInfo audioInfo = new AudioInfo();
        audioInfo.voiceKey = voiceKey;
        audioInfo.voiceLen = "" + voiceLen;
        // The audio field is the JSON form of the upload key and the tick count. The count is sent
        // as a string, for example "12".
        params.put("audio", GsonUtil.objectToJson(audioInfo));
        Log.e(TAG, "http 请求参数 " + params.toString());
        // This request's result reaches the same handler as message 0 or 1.
        ModifyUserInfoHelper.routVoice(VoiceDialog.this, params, handler);

    }
}
