/*
 * A FrameLayout overlay for recording a voice message, driven by a CoverFrameLayout through status
 * changes and touch events. Status 131071 resets the overlay and starts a VoiceManager recording,
 * 196607 stops the recording and hides the overlay, and 65535 only hides it. Moves outside the
 * trigger view mark the take as discarded. Record callbacks are posted to the UI thread: progress
 * updates the volume icon and seconds counter, completion reports the file path and whole seconds
 * to the listener unless the take was discarded, and some error codes show a toast.
 * setVoiceManager must be called before status 131071 is set.
 */
package com.obrinex.lib_eco_im.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrinex.lib_eco_im.R;
import com.obrinex.lib_eco_im.voice.Record;
import com.obrinex.lib_eco_im.voice.VoiceManager;

public class IMVoiceRecordView extends FrameLayout implements CoverFrameLayout.OnTriggeredTouchListener, CoverFrameLayout.CoverHandler {

    private VoiceManager mVoiceManager;

    private VoiceManager.RecordOptions mRecordOptions;

    private ImageView mIcon;

    private TextView mText;

    private TextView mMessage;

    /**
     * True while the finger is outside the trigger view; the callbacks read it to drop the take
     * and to skip progress updates.
     */
    private boolean mIsDiscard = false;

    private RecordCompleteListener mRecordCompleteListener;

    /**
     * Last applied status, starting at 0; setStatus ignores a repeat of the same value.
     */
    private int mStatus;

    public IMVoiceRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.im_voice_cover, this);
        mIcon = ((ImageView) findViewById(R.id.im_voice_cover_icon));
        mText = (TextView) findViewById(R.id.im_voice_cover_text);
        mMessage = ((TextView) findViewById(R.id.im_voice_cover_message));

        mRecordOptions = new VoiceManager.RecordOptions();
        // Asks VoiceManager for a progress callback every 200 ms.
        mRecordOptions.reportProgressInterval = 200;
    }

    public void setVoiceManager(VoiceManager voiceManager) {
        mVoiceManager = voiceManager;
    }

    public void setRecordCompleteListener(RecordCompleteListener recordCompleteListener) {
        mRecordCompleteListener = recordCompleteListener;
    }

    /**
     * Discarding hides the seconds counter and shows the cancel icon; going back resets the icon
     * to level zero until the next progress update.
     */
    public void setDiscard(boolean value) {
        mIsDiscard = value;
        if (mIsDiscard) {
            mMessage.setText(R.string.im_voice_record_message_release_cancel);
            mMessage.setBackgroundColor(getResources().getColor(R.color.im_voice_record_view_warning_bg));
            mText.setVisibility(View.INVISIBLE);
            mIcon.setImageResource(R.drawable.rc_cancel_send_voice);
        } else {
            mMessage.setText(R.string.im_voice_record_message_slide_cancel);
            mMessage.setBackgroundColor(getResources().getColor(R.color.im_voice_record_view_normal_bg));
            mText.setVisibility(View.VISIBLE);
            mIcon.setImageResource(R.drawable.rc_volume_zero);
        }
    }

    // CoverHandler
    @Override
    public int getStatus() {
        return mStatus;
    }

    // CoverHandler
    @SuppressLint("ResourceAsColor")
    @Override
    public void setStatus(int status) {
        // Because a repeated status is ignored, setting 131071 twice calls startRecord only once.
        if (mStatus == status)
            return;

        switch (status) {
            case 65535:
                setVisibility(GONE);
                break;
            case 131071:
                // initiate
                mIsDiscard = false;
                mText.setVisibility(INVISIBLE);
                mText.setText("");
                mIcon.setImageResource(R.drawable.rc_volume_zero);
                mMessage.setText(R.string.im_voice_record_message_slide_cancel);
                mMessage.setBackgroundColor(getResources().getColor(R.color.im_voice_record_view_normal_bg));

                // make visible
                setVisibility(VISIBLE);
                // Needs mVoiceManager to have been set through setVoiceManager.
                mVoiceManager.startRecord(mRecordCallback, mRecordOptions);
                break;
            case 196607:
                mVoiceManager.stopRecord();
                setVisibility(GONE);
                break;
            // Any other value is stored without changing the view.
            default:
        }
        mStatus = status;
    }

    // CoverFrameLayout.OnTriggeredTouchListener
    @Override
    public void OnTriggeredTouchEvent(MotionEvent event, CoverFrameLayout frame) {
        // UP and CANCEL leave the flag as it was, so at release the decision from the last move
        // stands; every other action recomputes it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                break;
            default:
                boolean isDiscard = !frame.isTouchWithinTriggerView(event);
                setDiscard(isDiscard);
        }
    }

    private VoiceManager.RecordCallback mRecordCallback = new VoiceManager.RecordCallback() {

        @Override
        public void onRecordComplete(final Record record, boolean isMaxTime) {
            post(new Runnable() {
                public void run() {
                    // A discarded take only clears the flag, and its file path is never given to
                    // the listener.
                    if (mIsDiscard) {
                        mIsDiscard = false;
                    } else {
                        if (mRecordCompleteListener != null) {
                            // Whole seconds, truncated: 2,999 ms gives 2.
                            int durance = (int) record.getDurance() / 1000;
                            mRecordCompleteListener.onRecordComplete(record.getFilePath(), durance);
                        }
                    }
                }
            });
        }

        @Override
        public void onRecordProgress(final Record record, final int sampling) {
            post(new Runnable() {
                public void run() {
                    if (!mIsDiscard) {
                        // Sampling is divided by 600 here and by 5 in displaySampling, so each
                        // icon step spans 3,000 units: 7,000 gives level 11, step 2,
                        // rc_volume_two; 12,000 and above give rc_volume_four.
                        int level = sampling / 600;
                        displaySampling(level);
                        displayDurance(record.getCurrentDurance());
                    }
                }
            });
        }

        @Override
        public void onRecordError(Record record, final int errorCode) {
            post(new Runnable() {
                public void run() {
                    // Codes 1 and 2 show the failure toast, 3 shows the too-short toast, and any
                    // other code shows nothing.
                    switch (errorCode) {
                        case 1:
                        case 2:
                            toast(R.string.im_voice_record_toast_record_fail);
                            break;
                        case 3:
                            toast(R.string.im_voice_record_toast_too_short);
                            break;
                        default:
                    }
                }
            });
        }
    };

    private void displaySampling(int level) {
        // Repeats the discard check so that a direct call cannot overwrite the cancel icon.
        if (mIsDiscard)
            return;

        switch (level / 5) {
            case 0:
                mIcon.setImageResource(R.drawable.rc_volume_zero);
                break;
            case 1:
                mIcon.setImageResource(R.drawable.rc_volume_one);
                break;
            case 2:
                mIcon.setImageResource(R.drawable.rc_volume_two);
                break;
            case 3:
                mIcon.setImageResource(R.drawable.rc_volume_three);
                break;
            case 4:
                mIcon.setImageResource(R.drawable.rc_volume_four);
                break;
            default:
                mIcon.setImageResource(R.drawable.rc_volume_four);
        }
    }

    private void displayDurance(long alreadyDuranceMs) {
        // Under one second the counter stays hidden; 1,500 ms shows "1s".
        int durance = (int) alreadyDuranceMs / 1000;
        if (durance > 0) {
            mText.setVisibility(View.VISIBLE);
            mText.setText(durance + "s");
        } else {
            mText.setVisibility(View.INVISIBLE);
        }
    }

    private void toast(int resourceId) {
        Toast.makeText(getContext(), getContext().getString(resourceId), Toast.LENGTH_SHORT).show();
    }

    /**
     * duranceSeconds is the recording length in whole seconds, truncated.
     */
    public static interface RecordCompleteListener {
        void onRecordComplete(String filepath, int duranceSeconds);
    }

}
