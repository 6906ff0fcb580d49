/*
 * An ImageView that plays a voice clip, from a local file or a URL, through the shared
 * VoiceManager and animates a four-frame speaker icon while it plays. Taps and togglePlay calls
 * both post a delayed toggle message to a Handler owned by the view, so taps that come close
 * together collapse into one toggle, which then starts, switches or stops playback. The animation
 * is a message that reposts itself every 300 ms until stopPlayAnim or detaching removes it.
 * VoiceManager callbacks stop the animation only when they report this view's own path.
 */
package com.obrinex.lib_eco_im.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obrinex.lib_eco_im.R;
import com.obrinex.lib_eco_im.util.Log;
import com.obrinex.lib_eco_im.voice.Voice;
import com.obrinex.lib_eco_im.voice.VoiceManager;

import java.io.File;

public class IMVoiceIconView extends ImageView implements Handler.Callback, VoiceManager.PlayCallback {

    /**
     * Maps the int from the direction XML attribute to a frame set; getLayoutDirection searches
     * linearly and returns null for an int no constant holds.
     */
    public enum LayoutDirection {
        LEFT_TO_RIGHT(0),
        RIGHT_TO_LEFT(1);
        int value;

        LayoutDirection(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static LayoutDirection getLayoutDirection(int value) {
            for (LayoutDirection layoutDirection : LayoutDirection.values()) {
                if (layoutDirection.value == value)
                    return layoutDirection;
            }
            return null;
        }
    }

    /**
     * Frame 0 is the resting icon and is also the first frame of each animation cycle.
     */
    private static final int[] RES_LEFT_TO_RIGHT = new int[]{
            R.drawable.im_ic_voice_left,
            R.drawable.im_ic_voice_left_1,
            R.drawable.im_ic_voice_left_2,
            R.drawable.im_ic_voice_left_3};
    private static final int[] RES_RIGHT_TO_LEFT = new int[]{
            R.drawable.im_ic_voice_right,
            R.drawable.im_ic_voice_right_1,
            R.drawable.im_ic_voice_right_2,
            R.drawable.im_ic_voice_right_3};
    /**
     * Milliseconds between animation frames, and also before the first frame after playback
     * starts.
     */
    private static final long ANIM_INTERVAL = 300;

    /**
     * One options object shared by every instance: no delay and start at once.
     */
    private static VoiceManager.PlayOptions sPlayOptions;

    static {
        sPlayOptions = new VoiceManager.PlayOptions();
        sPlayOptions.delay = 0;
        sPlayOptions.playImmediately = true;
    }

    private static final int MSG_START_PLAY_ANIM = 101;
    private static final int MSG_TOGGLE_PLAY_BTN = 102;

    private LayoutDirection mDirection;

    /**
     * Index of the frame handleMessage shows next; it wraps to 0 after the last frame.
     */
    private int mCurrentIdx = 0;
    private int[] mRes;
    /**
     * Carries both the animation loop messages and the debounced toggle messages, all handled by
     * handleMessage.
     */
    private Handler mHandler;

    private String mAudioPath;
    private VoiceManager mVoiceManager = VoiceManager.getInstance();
    /**
     * The caller's listener; the overridden setOnClickListener only stores it, so the debounce
     * listener installed in initView stays in place.
     */
    private View.OnClickListener mClickListener;

    public IMVoiceIconView(Context context, LayoutDirection direction) {
        super(context);
        mDirection = direction;
        initView();
    }

    public IMVoiceIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttr(context, attrs);
        initView();
    }

    public IMVoiceIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttr(context, attrs);
        initView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing every pending message ends the animation loop and drops any queued toggle once
        // the view leaves the window.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        switch (mDirection) {
            case LEFT_TO_RIGHT:
                mRes = RES_LEFT_TO_RIGHT;
                break;
            case RIGHT_TO_LEFT:
                mRes = RES_RIGHT_TO_LEFT;
                break;
        }

        setImageResource(mRes[0]);
        mHandler = new Handler(this);
        // Goes to super because this class's override only stores the listener. Each tap removes
        // and re-posts the toggle, so a second tap within 200 ms restarts the wait and only one
        // toggle runs; the caller's listener still runs on every tap.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.removeMessages(MSG_TOGGLE_PLAY_BTN);
                mHandler.sendEmptyMessageDelayed(MSG_TOGGLE_PLAY_BTN, 200);
                if (mClickListener != null)
                    mClickListener.onClick(v);
            }
        });
    }

    private void parseAttr(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IMVoiceIconView);
        // Falls back to LEFT_TO_RIGHT (0) when the attribute is absent.
        int value = array.getInt(R.styleable.IMVoiceIconView_direction, LayoutDirection.LEFT_TO_RIGHT.getValue());
        array.recycle();
        mDirection = LayoutDirection.getLayoutDirection(value);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mClickListener = l;
    }

    // Handler.Callback
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_PLAY_ANIM:
                setImageResource(mRes[mCurrentIdx]);
                // With four frames, idx 3 shows frame 3, then ++ gives 4, which resets to 0, so
                // the next tick shows frame 0.
                if (++mCurrentIdx >= mRes.length) {
                    mCurrentIdx = 0;
                }
                // Reposting here keeps the loop going until a removeMessages call stops it.
                mHandler.sendEmptyMessageDelayed(MSG_START_PLAY_ANIM, ANIM_INTERVAL);
                break;
            case MSG_TOGGLE_PLAY_BTN:
                togglePlayInner();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Only stores the path; nothing plays until startPlay or a toggle.
     */
    public void setAudioSource(String path) {
        mAudioPath = path;
    }

    public void startPlay(String path) {
        mAudioPath = path;
        startPlay();
    }

    public void startPlay() {
        if (TextUtils.isEmpty(mAudioPath)) {
            Log.e("IMVoiceIconView, play failed, path null");
            Toast.makeText(getContext(), R.string.im_toast_voice_icon_play_url_invalid, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!mVoiceManager.isReady()) {
            Log.e("IMVoiceIconView, play failed, VoiceManager not ready");
            Toast.makeText(getContext(), R.string.im_toast_voice_icon_play_fail, Toast.LENGTH_SHORT).show();
            return;
        }

        // start anim
        mCurrentIdx = 0;
        mHandler.removeMessages(MSG_START_PLAY_ANIM);
        mHandler.sendEmptyMessageDelayed(MSG_START_PLAY_ANIM, ANIM_INTERVAL);

        // start play
        if (new File(mAudioPath).isFile()) {
            mVoiceManager.playFile(mAudioPath, this, sPlayOptions);
        } else {
            mVoiceManager.playUrl(mAudioPath, this, sPlayOptions);
        }
    }

    public void stopPlay() {
        // Stops whatever VoiceManager is playing; the animation is not touched here.
        mVoiceManager.stopPlay();
    }

    /**
     * Restarts the frame loop if VoiceManager is playing this view's path, otherwise resets the
     * icon to frame 0.
     */
    public void refreshPlayState() {
        if (mVoiceManager.isPlayingContent(mAudioPath)) {
            // start anim
            mHandler.removeMessages(MSG_START_PLAY_ANIM);
            mHandler.sendEmptyMessageDelayed(MSG_START_PLAY_ANIM, ANIM_INTERVAL);
        } else {
            stopPlayAnim();
        }
    }

    public void togglePlay() {
        togglePlay(mAudioPath);
    }

    public void togglePlay(String audioPath) {
        mAudioPath = audioPath;

        // A null path is stored but schedules nothing; an empty path still schedules a toggle,
        // which startPlay then rejects with a toast.
        if (mAudioPath != null) {
            mHandler.removeMessages(MSG_TOGGLE_PLAY_BTN);
            mHandler.sendEmptyMessageDelayed(MSG_TOGGLE_PLAY_BTN, 200);
        }
    }

    /**
     * Nothing playing starts this clip, another clip playing switches to this one, and this clip
     * playing stops it.
     */
    private void togglePlayInner() {
        if (mVoiceManager.isPlaying()) {
            if (!mVoiceManager.isPlayingContent(mAudioPath)) {
                // another content is playing, play this one
                startPlay();
            } else {
                stopPlay();
            }
        } else {
            startPlay();
        }
    }

    private void stopPlayAnim() {
        mHandler.removeMessages(MSG_START_PLAY_ANIM);
        mCurrentIdx = 0;

        // Posting the reset runs it on the UI thread whichever thread called stopPlayAnim.
        post(new Runnable() {
            @Override
            public void run() {
                setImageResource(mRes[0]);
            }
        });
    }

    // VoiceManager.PlayCallback
    @Override
    public void onPlayFileLoaded(Voice voice) {

    }

    // VoiceManager.PlayCallback
    @Override
    public void onPlayStart(Voice voice) {

    }

    // VoiceManager.PlayCallback
    @Override
    public void onPlayComplete(Voice voice) {
        // Compares by content so that another view's clip finishing leaves this view's animation
        // running.
        if (voice.getContent().equals(mAudioPath)) {
            // stop anim
            stopPlayAnim();
        }
    }

    // VoiceManager.PlayCallback
    @Override
    public void onPlayError(Voice voice, final int err) {
        if (voice.getContent().equals(mAudioPath)) {
            Log.e("IMVoiceIconView, play failed, error=" + err + ", " + voice);
            // Reuses the completion path to stop the animation.
            onPlayComplete(voice);

            // Errors 4 and 5 are only logged; any other error also shows a failure toast on the UI
            // thread.
            if (err != 5 && err != 4) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), R.string.im_toast_voice_icon_play_fail, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
