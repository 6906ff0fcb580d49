/*
 * Records a short spoken introduction while the user holds a button, offers it for playback,
 * uploads the file and then saves the returned key with the user's profile. A press on the
 * recorder button plays a prompt sound and only then starts recording. Two tasks posted on
 * mHandler poll the volume and count seconds until release, or until a 60-second limit sets
 * IS_OVERTIME. Stopping runs on a pool thread and reports back through RECORD_STOP, which either
 * keeps the file in amrFile or deletes it. The right button uploads amrFile, and the second
 * handler turns the upload result into the profile request and its outcome.
 */
package com.fm1031.app.member;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.image.ImageHelper;
import com.fm1031.app.model.AudioInfo;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.shop.MyThreadPool;
import com.fm1031.app.util.AudioRecordUtils;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ModifyUserInfoHelper;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.ToastFactory;
import com.bravalor.czfw.app.R;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.annotation.view.ViewInject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * @Description:语音简介
 */
public class VoiceIntrodution extends APubActivity {

    public static final String TAG = "VoiceIntrodution";
    /**
     * Set by mTimerTask when the count reaches the maximum; while true, the touch listener ignores
     * the action type and ends the recording on the next touch event of any kind.
     */
    private boolean IS_OVERTIME = false;	//超出最大时间
    /**
     * True from ACTION_DOWN to ACTION_UP; it decides whether the prompt sound's completion starts
     * the recorder and whether mTimerTask keeps counting.
     */
    private boolean isRecording = false;	//正在录音
    /**
     * Written only by onResume and onPause.
     */
    private boolean isVisibile = true;		//是否可见

    /**
     * State codes shared by the touch listener's state field and showRecarderStatus: 0 recording,
     * 1 too short, 2 an overtime recording already handed to playback, 3 finger in the cancel
     * zone; showVoice acts only on TWEET_TYPE_VOICE.
     */
    private static final byte RECORDER_STATE_RECARDING = (byte) 0;
    private static final byte TWEET_PUBING = (byte) 2;
    private static final byte RECORDER_STATE_CANALE = (byte) 3;
    private static final byte RECORDER_STATE_SHORT = (byte) 1;
    private static final byte TWEET_TYPE_VOICE = (byte) 5;

    /**
     * Milliseconds between amplitude polls in mPollTask.
     */
    private static final int POLL_INTERVAL = 300;
    private static final int RECORDER_TIME_MINTIME = 1;	//最短录音时间
    /**
     * Seconds counted by mTimerTask; the countdown warning starts 10 seconds before this.
     */
    private static final int RECORDER_TIME_MAXTIME = 60;//最长录音时间
    /**
     * Message code sent from the pool thread once recordUtils.stop has returned.
     */
    private static final int RECORD_STOP = 101;

    /**
     * Recording directory, fetched again on every press and joined with fileName to form the file
     * path.
     */
    private String savePath;
    private DisplayMetrics dm;

    /*录音状态区域*/
    @ViewInject(id = R.id.tweet_pub_record_status)
    LinearLayout mRecardStatus;
    /*录音时调用麦克风点击录音时的状态显示*/
    @ViewInject(id = R.id.tweet_pub_record_status_show)
    LinearLayout mRecardStatusShow;
    /*录音时剩余录音时间提示文字*/
    @ViewInject(id = R.id.tweet_pub_record_status_time_mes)
    TextView mvTimeMess;
    /*取消录音提示区域*/
    @ViewInject(id = R.id.tweet_pub_voice_rcd_hint_cancel_area)
    RelativeLayout mvCancelArea;
    /*录音时说话的声音大小动画变化*/
    @ViewInject(id = R.id.tweet_pub_voice_rcd_hint_anim)
    ImageView mvVolume;
    @ViewInject(id = R.id.tweet_pub_voice_rcd_hint_anim_area)
    RelativeLayout mvAnimArea;
    @ViewInject(id = R.id.tweet_pub_voice_rcd_hint_rcding)
    FrameLayout mvFrame;
    @ViewInject(id = R.id.tweet_pub_voice_rcd_hint_tooshort)
    LinearLayout mvTooShort;
    @ViewInject(id = R.id.tweet_audio_layout)
    LinearLayout audioLayout;
    @ViewInject(id = R.id.tweet_audio_controller)
    ImageView audio;
    @ViewInject(id = R.id.tweet_audio_time)
    TextView audioTime;
    @ViewInject(id = R.id.tweet_pub_footbar_recarder)
    RadioButton mRecorder;
    LinearLayout bodyV;
    View headV;

    //录音工具类
    private AudioRecordUtils recordUtils;
    /**
     * Set only when RECORD_STOP arrives for a kept recording and cleared when one is discarded;
     * uploadVoice does nothing unless it is set and the file exists.
     */
    private File amrFile;
    private String fileName;
    /**
     * Key returned by a successful upload (message 2049), sent inside the audio JSON.
     */
    String voiceKey;
    /**
     * Read from the playback time text at the moment the profile request is built.
     */
    private String voiceLen;
    AnimationDrawable anima;
    private String voiceAddressStr;
    /**
     * One player serves both a voice passed in through the intent and a fresh recording; it is
     * created lazily and paused in onPause.
     */
    private MediaPlayer player;
    /**
     * Runs recordUtils.stop off the main thread.
     */
    private ThreadPoolExecutor myThreadPool = MyThreadPool.createThreadPool();
    /**
     * Set on release when the recording is rejected, so the RECORD_STOP handling deletes the file
     * instead of keeping it.
     */
    private boolean discardVoice = false;	//停止后删除录音
    /**
     * Seconds elapsed in the current recording, reset by startRecorder and on reaching the
     * maximum.
     */
    private int i = 0;	//记录录音的时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_introdution_v);
    }

    @Override
    public void initUi() {
        super.initUi();
        bodyV = (LinearLayout) findViewById(R.id.body_v);
        headV = findViewById(R.id.head_v);
        // With the alternate theme, both colours are looked up by name in the skin package.
        if (BaseApp.isOtherTheme) {
            bodyV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_main_bg"));
            headV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_nav_bg"));
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        mRecorder.setOnTouchListener(recorderTouchListener);
    }

    @Override
    public void initData() {
        super.initData();
        // The recorder and the screen metrics must be ready before the first touch;
        // dm.heightPixels sets the drag distance for cancelling.
        this.recordUtils = new AudioRecordUtils();
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        navTitleTv.setText(R.string.voice_title);

        // 已有语音时直接显示播放控件
        voiceAddressStr = getIntent().getStringExtra("voiceAddressStr");
        // An existing voice is shown with playback controls in place of the recording area; a new
        // press hides them again.
        if (voiceAddressStr != null) {
            audioLayout.setVisibility(View.VISIBLE);
            mRecardStatus.setVisibility(View.GONE);
            anima = (AnimationDrawable) audio.getDrawable();// 获取AnimationDrawable
            if (player == null) {
                player = new MediaPlayer();
            }
            AudioRecordUtils.addVoice(this, player, anima, voiceAddressStr,
                    audio, audioLayout, audioTime);
        }
    }

    @Override
    protected void rightBtnClick(View v) {
        // Uploads the kept recording; if there is none, nothing visible happens.
        uploadVoice();
    }

    // 显示刚录制的语音以便播放
    private void showVoice(byte tweetType) {
        // Clearing the flag sends the next touch event through the normal action switch again.
        IS_OVERTIME = false;
        if (tweetType == TWEET_TYPE_VOICE) {
            mvTimeMess.setVisibility(View.INVISIBLE);
            // Both values exist only after a press has picked a directory and built a file name.
            if (savePath != null && fileName != null) {
                String path = this.savePath + File.separator + fileName;
                Log.i(TAG, path + "--------------------");
                audioLayout.setVisibility(View.VISIBLE);
                mRecardStatus.setVisibility(View.GONE);
                anima = (AnimationDrawable) audio.getDrawable();// 获取AnimationDrawable
                if (player == null) {
                    player = new MediaPlayer();
                }
                AudioRecordUtils.addVoice(this, player, anima, path, audio,
                        audioLayout, audioTime);
            }
        }

    }

    // 开始录音，并定时刷新音量显示和录音计时
    private void startRecorder(String fileName) {
        // With no save path, a toast is shown and neither the recorder nor the timers start.
        if (StringUtil.empty(savePath)) {
            ToastFactory.toast(this, R.string.voice_save_failed,"success");
        } else {
            Log.i(TAG, "startRecorder" + savePath + File.separator + fileName);
            this.recordUtils.start(savePath, fileName);
            // Both tasks run on mHandler, so their UI updates happen on the main thread.
            i = 0;
            this.mHandler.postDelayed(mPollTask, POLL_INTERVAL);
            this.mHandler.postDelayed(mTimerTask, 1000);
        }
    }

    private void stopRecorder() {
        // Removing the callbacks stops the volume and countdown updates at once; the recorder
        // itself is stopped on the pool thread, and RECORD_STOP returns control to the main thread
        // afterwards.
        this.mRecardStatusShow.setVisibility(View.GONE);
        this.mHandler.removeCallbacks(mPollTask);
        this.mHandler.removeCallbacks(mTimerTask);
        this.myThreadPool.execute(new Thread() {
            @Override
            public void run() {
                super.run();
                recordUtils.stop();
                mHandler.sendEmptyMessage(RECORD_STOP);
            }
        });
    }

    private void deleteVoiceFile() {
        // A failed delete is only logged; the return value changes nothing else.
        File newPath = new File(this.savePath + File.separator + fileName);
        boolean res = newPath.delete();
        Log.i(TAG, res + "deleteVoiceFile" + newPath.getAbsolutePath());
    }

    /**
     * 录音按钮状态切换
     */
    private void showRecarderStatus(byte type) {
        // RECARDING shows the volume animation, CANALE shows the cancel hint, and SHORT shows the
        // too-short message for 1000 ms before restoring the recording frame.
        switch (type) {
            case RECORDER_STATE_RECARDING:
                this.mvAnimArea.setVisibility(View.VISIBLE);
                this.mvCancelArea.setVisibility(View.GONE);
                break;
            case RECORDER_STATE_SHORT:
                this.mvFrame.setVisibility(View.GONE);
                this.mRecardStatusShow.setVisibility(View.VISIBLE);
                this.mvTooShort.setVisibility(View.VISIBLE);
                this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecardStatusShow.setVisibility(View.GONE);
                        mvTooShort.setVisibility(View.GONE);
                        mvFrame.setVisibility(View.VISIBLE);
                    }
                }, 1000);
                break;
            case RECORDER_STATE_CANALE:
                this.mvAnimArea.setVisibility(View.GONE);
                this.mvCancelArea.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 设置麦克风有说话时音符跳起的效果
     * @param signalEMA
     */
    private void updateDisplay(double signalEMA) {
        // The amplitude is truncated and each image covers two levels: 4.7 becomes 4 and shows
        // amp3, while 12 or more falls to the default amp7.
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

    /**
     * 录音触摸事件
     */
    private View.OnTouchListener recorderTouchListener = new View.OnTouchListener() {
        // These fields live in the listener, so state carries over from one press to the next
        // until a move event rewrites it.
        long startVoiceT = 0, endVoiceT = 0;
        int startY = 0;//开始录音时的第一次触点的y座标值(相对屏幕)
        byte state = 0;//录音状态

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // On the first touch event after the limit, the recording stops; in the cancel zone,
            // or with state already 2, the file is deleted, otherwise state becomes 2 and the
            // recording is shown for playback.
            if (IS_OVERTIME) {//如果超出最大时间
                stopRecorder();
                mRecorder.setText(R.string.voice_btn_unclick);
                if (state == RECORDER_STATE_CANALE || state == TWEET_PUBING) {//超出最大时间并且状态已改变立即不发送语音
                    deleteVoiceFile();
                    amrFile = null;
                    if (state == RECORDER_STATE_CANALE) {
                        IS_OVERTIME = false;
                    }
                } else if (state != TWEET_PUBING) {
                    state = TWEET_PUBING;
                    showVoice(TWEET_TYPE_VOICE);
                }
            } else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        /*按下录音*/
                        startY = (int) event.getY();
                        Log.i(TAG, startY + "startY");
                        audioLayout.setVisibility(View.GONE);
                        mRecardStatus.setVisibility(View.VISIBLE);
                        isRecording = true;
                        discardVoice = false;
                        // Each press writes a new file; for user id 42 the name is 42_ followed by
                        // a 14-digit timestamp and .amr.
                        savePath = FileUtil.getRecorderPath();
                        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                        MobileUser mobileUser = MobileUser.getInstance();
                        fileName = mobileUser.id + "_" + timeStamp + ".amr";
                        MediaPlayer md = MediaPlayer.create(VoiceIntrodution.this, R.raw.notificationsound);
                        md.start();
                        // 提示音播放完后再开始录音
                        md.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            // Recording starts only after the prompt sound completes, so the
                            // prompt is not captured. A press released before the sound ends
                            // records nothing.
                            public void onCompletion(MediaPlayer mp) {
                                if (isRecording) {
                                    startRecorder(fileName);
                                }
                            }
                        });

                        //非超过限制时间的其他状态
                        IS_OVERTIME = false;
                        mRecorder.setText(R.string.voice_btn_clicked);
                        // The start time is taken at the press, not when recording begins after
                        // the prompt, so the prompt's length counts toward the 1000 ms minimum.
                        startVoiceT = System.currentTimeMillis();

                        mRecardStatusShow.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        /*抬起录音，判断是否发送成功*/
                        isRecording = false;
                        mRecorder.setText(R.string.voice_btn_unclick);
                        endVoiceT = System.currentTimeMillis();
                        // A press released 800 ms after ACTION_DOWN gives voiceT 800 and is
                        // rejected as too short.
                        long voiceT = endVoiceT - startVoiceT;
                        stopRecorder();
                        // A press shorter than 1000 ms, or a release after dragging into the
                        // cancel zone, throws the recording away. The file is deleted right after
                        // stop is queued on the pool, and again once the recorder has finished.
                        if (voiceT < 1000L || state == RECORDER_STATE_CANALE) {
                            deleteVoiceFile();
                            amrFile = null;
                            discardVoice = true;
                            if (voiceT < 1000L) {
                                showRecarderStatus(RECORDER_STATE_SHORT);
                            }
                            if (state == RECORDER_STATE_CANALE) {
                                mvTimeMess.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // The kept file is shown for playback now; amrFile is set only later,
                            // when RECORD_STOP arrives.
                            showVoice(TWEET_TYPE_VOICE);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        /*移动录音*/
                        int tempY = (int) event.getY();
                        Log.i(TAG, tempY + "tempY");
                        Log.i(TAG, dm.heightPixels / 3 + "dm.heightPixels/3");
                        // The cancel threshold is a third of the screen height in either
                        // direction, using integer division: on a 1920-pixel screen, a drag of
                        // more than 640 pixels cancels.
                        if (Math.abs(startY - tempY) > dm.heightPixels / 3) {
                            state = RECORDER_STATE_CANALE;
                            showRecarderStatus(RECORDER_STATE_CANALE);
                        } else {
                            state = RECORDER_STATE_RECARDING;
                            showRecarderStatus(RECORDER_STATE_RECARDING);
                        }
                        Log.i(TAG, state + "state");
                        break;
                }
            }
            // Returning false lets the radio button's own touch handling run as well.
            return false;
        }
    };

    private Runnable mPollTask = new Runnable() {
        public void run() {
            // Reschedules itself every 300 ms until stopRecorder removes it.
            double amp = recordUtils.getAmplitude();
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);
        }
    };

    private Runnable mTimerTask = new Runnable() {

        @Override
        public void run() {
            // The timer stops rescheduling once the finger lifts. startRecorder resets the
            // counter, so every recording starts counting from zero.
            if (isRecording) {
                // At count 50 the phone vibrates for 300 ms and shows 10 seconds left; at 60
                // IS_OVERTIME is set, the counter resets and no further tick is posted, while the
                // recorder keeps running until the next touch event.
                i++;
                if (i == RECORDER_TIME_MAXTIME) {
                    IS_OVERTIME = true;	//超出录音时间
                    i = 0;

                    mvTimeMess.setVisibility(View.INVISIBLE);
                } else {
                    if (i >= (RECORDER_TIME_MAXTIME - 10)) {//在最后十秒震动提示
                        if (i == (RECORDER_TIME_MAXTIME - 10)) {
                            Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            vib.vibrate(300);
                        }
                        mvTimeMess.setVisibility(View.VISIBLE);
                        mvTimeMess.setText("录音时间还剩下"
                                + (RECORDER_TIME_MAXTIME - i) + "秒");
                    }
                    mHandler.postDelayed(mTimerTask, 1000);
                }
            }
        }
    };

    /**
     * Created as a field with the no-argument constructor, so it uses the looper of the thread
     * that builds the activity; it carries the two timer tasks and RECORD_STOP.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == RECORD_STOP) {
                // Set only after a successful stop message. A discarded recording is deleted here
                // instead, once the recorder has finished.
                if (discardVoice) {
                    deleteVoiceFile();
                } else {
                    amrFile = new File(savePath, fileName);
                }
                // Resets the volume indicator to its lowest image once the recorder has stopped.
                mvVolume.setImageResource(R.drawable.tweet_amp1);
            }
        }
    };

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        isVisibile = true;
        super.onResume();
    }

    protected void onPause() {
        MobclickAgent.onPause(this);
        isVisibile = false;
        // Playback and its animation are paused when the screen leaves view and are not restarted
        // in onResume.
        if (player != null && player.isPlaying() && anima != null) {
            player.pause();
            anima.stop();
        }
        super.onPause();
    }

    @Override
    public void doPost() {
        doVoiceAction();
    }

    private void doVoiceAction() {
        voiceLen = (String) audioTime.getText();
        postDataPgb.show();
        HashMap<String, String> params = AHttpParams.getInstance();
        // The user is refreshed before reading fields; appending "" turns a null field into the
        // text "null".
        UserUtil.initUser();
        MobileUser mobileUser = MobileUser.getInstance();
        params.put("userId", mobileUser.id + "");
        params.put("userName", mobileUser.userName + "");
        params.put("sex", mobileUser.sex + "");
        params.put("signature", mobileUser.signature + "");
        params.put("avatar", mobileUser.avatar + "");
        AudioInfo audioInfo = new AudioInfo();
        audioInfo.voiceKey = voiceKey;
        audioInfo.voiceLen = voiceLen;
        // The audio entry is the JSON form of voiceKey and voiceLen together.
        params.put("audio",GsonUtil.objectToJson(audioInfo));
        Log.e(TAG, "http 请求参数 " + params.toString());
        // The outcome arrives on handler as message 1 for success or 0 for failure.
        ModifyUserInfoHelper.changeVoice(this, params, handler);
    }

    @Override
    public boolean filter() {
        return false;
    }

    // 上传录音文件，成功后由 handler 提交语音信息
    private void uploadVoice() {
        // Without a kept recording on disk, the progress dialog is not shown and no upload starts.
        if (amrFile != null && amrFile.exists()) {
            postDataPgb.show();
            ImageHelper.uploadVoice(this, amrFile, handler);
        }
    }

    /**
     * Handles a two-stage flow: 2049 carries the uploaded file's key in msg.obj and starts the
     * profile request, whose result comes back as 1 or 0; 2050 ends a failed upload by dismissing
     * the progress dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:// 成功
                    postDataPgb.dismiss();
                    ToastFactory.toast(VoiceIntrodution.this, "语音添加成功",
                            "success");
                    // On success, the activity is closed through BaseApp using this class's name.
                    BaseApp.exitActivity("VoiceIntrodution");
                    break;
                case 0:// 失败
                    postDataPgb.dismiss();
                    ToastFactory.toast(VoiceIntrodution.this, "语音添加失败","error");
                    break;
                case 2049:// 录音上传成功
                    voiceKey = (String) msg.obj;
                    Log.i(TAG, voiceKey);
                    if (voiceKey != null) {
                        doPost();
                    }
                    break;
                case 2050:// 录音上传失败
                    postDataPgb.dismiss();
                    break;
            }
        }

        ;
    };
}
