/*
 * Builds its row in code and keeps two pieces of UI state in step. The switch button toggles text
 * and voice state, swapping the editor and emotion button for the voice button. A TextWatcher on
 * the editor shows send instead of + whenever it holds text. Clicks from the switch, editor,
 * emotion, + and send buttons go through this view's onClick to the MessageBarListener. The voice
 * button gets no click listener here; it only carries the fixed id R.id.im_message_bar_voice so an
 * enclosing layout can find it.
 */
package com.obrinex.lib_eco_im.ui.view.MessageBar;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrinex.lib_eco_im.R;
import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionEditText;

/**
 * The input row of a conversation: a text/voice switch, the text editor or (in voice state) the
 * "hold to talk" button (id im_message_bar_voice, the trigger of the screen's CoverFrameLayout),
 * the emotion button, and "+" (more) or, once there is text, "send".
 */
public class IMMessageBar extends LinearLayout implements View.OnClickListener {

    public static final int MESSAGE_BAR_STATE_TEXT = 0;
    public static final int MESSAGE_BAR_STATE_VOICE = 1;

    /**
     * The bar starts in text state: editor and emotion button visible, voice button hidden.
     */
    private int mState = MESSAGE_BAR_STATE_TEXT;
    private MessageBarListener mListener;

    private Button mSwitchButton;
    private EmotionEditText mEditor;
    private Button mVoiceButton;
    private ImageView mEmotionButton;
    private Button mAddButton;
    private Button mSendButton;

    public IMMessageBar(Context context) {
        super(context);
        initView(context);
    }

    public IMMessageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(4);
        setPadding(pad, pad, pad, pad);

        mSwitchButton = new Button(context);
        // The label alternates between this string and "键盘" as the state flips in onClick.
        mSwitchButton.setText("语音");
        addView(mSwitchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        FrameLayout middle = new FrameLayout(context);
        mEditor = new EmotionEditText(context);
        mEditor.setMaxLines(4);
        // The editor and the voice button share this FrameLayout cell, and onClick keeps exactly
        // one of them visible.
        middle.addView(mEditor, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        mVoiceButton = new Button(context);
        mVoiceButton.setId(R.id.im_message_bar_voice);
        mVoiceButton.setText("按住 说话");
        mVoiceButton.setVisibility(GONE);
        middle.addView(mVoiceButton, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        // Zero width with weight 1 gives the middle cell all the width the fixed-size buttons
        // leave.
        addView(middle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mEmotionButton = new ImageView(context);
        mEmotionButton.setBackgroundResource(R.drawable.im_smiley_selector);
        LayoutParams emotionParams = new LayoutParams(dp(32), dp(32));
        emotionParams.setMargins(pad, 0, pad, 0);
        addView(mEmotionButton, emotionParams);

        mAddButton = new Button(context);
        mAddButton.setText("+");
        addView(mAddButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSendButton = new Button(context);
        mSendButton.setText("发送");
        // Hidden at first because the editor starts empty; send and + are always shown one at a
        // time.
        mSendButton.setVisibility(GONE);
        addView(mSendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mSwitchButton.setOnClickListener(this);
        mEditor.setOnClickListener(this);
        mEmotionButton.setOnClickListener(this);
        mAddButton.setOnClickListener(this);
        mSendButton.setOnClickListener(this);
        mEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs on every change to the text, programmatic setText included, so
                // clearing the editor after sending brings + back.
                boolean hasText = s.length() > 0;
                mSendButton.setVisibility(hasText ? VISIBLE : GONE);
                mAddButton.setVisibility(hasText ? GONE : VISIBLE);
            }
        });
    }

    public EmotionEditText getMessageEditor() {
        return mEditor;
    }

    public View getEmotionButton() {
        return mEmotionButton;
    }

    public void setMessageBarListener(MessageBarListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == mSwitchButton) {
            // Switching keeps the editor's text, and the send/+ choice still follows that text.
            mState = mState == MESSAGE_BAR_STATE_TEXT ? MESSAGE_BAR_STATE_VOICE : MESSAGE_BAR_STATE_TEXT;
            boolean voice = mState == MESSAGE_BAR_STATE_VOICE;
            mSwitchButton.setText(voice ? "键盘" : "语音");
            mEditor.setVisibility(voice ? GONE : VISIBLE);
            mVoiceButton.setVisibility(voice ? VISIBLE : GONE);
            mEmotionButton.setVisibility(voice ? GONE : VISIBLE);
            // The listener learns the new state only after the views have already changed.
            if (mListener != null) {
                mListener.onSwitchButtonClicked(mState);
            }
        } else if (mListener == null) {
            // The switch works without a listener, but the other clicks are then ignored.
            return;
        } else if (v == mEditor) {
            mListener.onEditTextClicked();
        } else if (v == mEmotionButton) {
            mListener.onEmotionButtonClicked();
        } else if (v == mAddButton) {
            mListener.onAddButtonClicked();
        } else if (v == mSendButton) {
            mListener.onSendButtonClick();
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 4dp at density 1.5 is 6.5, truncated to 6; 32dp at density
        // 1.5 is 48.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface MessageBarListener {
        /**
         * Receives the state after the switch, MESSAGE_BAR_STATE_TEXT or MESSAGE_BAR_STATE_VOICE.
         */
        void onSwitchButtonClicked(int state);

        void onAddButtonClicked();

        void onEditTextClicked();

        void onEmotionButtonClicked();

        void onSendButtonClick();
    }
}
