/*
 * A chat input bar that wraps an IMMessageBar above an emoticon grid and an image-pick panel with
 * gallery and camera buttons. It listens to the bar's callbacks and switches among the soft
 * keyboard and the two panels. When it shows a panel it first asks for the keyboard to hide, then
 * makes the panel visible 500 ms later on the view's handler. Send, gallery and camera actions go
 * out through EventListener. onClick and onSendButtonClick call that listener with no null check,
 * so setEventListener must be called before the user can tap them.
 */
package com.obrinex.lib_eco_im.ui.view.MessageBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obrinex.lib_eco_im.R;
import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionEditText;
import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionGrid;

public class IMConversationMessageBar extends FrameLayout implements IMMessageBar.MessageBarListener, View.OnClickListener {

    private IMMessageBar mMessageBar;
    private EmotionGrid mEmotionGrid;
    private RelativeLayout mImageLayout;

    private InputMethodManager mInputMethodManager;
    private EventListener mEventListener;

    public interface EventListener {
        void onSendMessageClicked(String text);

        void onImageByCameraClicked();

        void onImageByGalleryClicked();
    }

    public IMConversationMessageBar(Context context) {
        super(context);
        initView();
    }

    public IMConversationMessageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IMConversationMessageBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Must run before any callback, since the callbacks use the fields it sets. The grid is given
     * the bar's editor so the emoticons it inserts land in the message being typed.
     */
    private void initView() {

        mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        View root = inflate(getContext(), R.layout.im_conversation_message_bar, this);
        mMessageBar = (IMMessageBar) root.findViewById(R.id.im_conversation_bar_message_bar);
        mEmotionGrid = (EmotionGrid) root.findViewById(R.id.im_conversation_bar_emotion_grid);
        mImageLayout = (RelativeLayout) root.findViewById(R.id.im_conversation_bar_image_layout);

        mEmotionGrid.setEmotionEditText(mMessageBar.getMessageEditor());
        mMessageBar.setMessageBarListener(this);

        root.findViewById(R.id.im_conversation_bar_gallery).setOnClickListener(this);
        root.findViewById(R.id.im_conversation_bar_camera).setOnClickListener(this);
    }

    /**
     * Opening moves focus to the editor before SHOW_IMPLICIT is requested. Closing hides the
     * keyboard by this view's window token, and only when the input method manager reports itself
     * active.
     */
    private void toggleInputMethod(boolean open) {

        EmotionEditText editText = mMessageBar.getMessageEditor();

        if (open) {
            editText.requestFocus();
            mInputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            if (mInputMethodManager.isActive()) {
                mInputMethodManager.hideSoftInputFromWindow(getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * implementation of View.OnClickListener
     */
    @Override
    public void onClick(View v) {

        // Only the gallery and camera buttons register this listener, in initView.
        int id = v.getId();
        if (id == R.id.im_conversation_bar_gallery) {

            mEventListener.onImageByGalleryClicked();

        } else if (id == R.id.im_conversation_bar_camera) {

            mEventListener.onImageByCameraClicked();

        }
    }

    /**
     * implementation of IMMessageBar.MessageBarListener
     */
    @Override
    public void onSwitchButtonClicked(int state) {

        // Does nothing at all until a listener is set.
        if (mEventListener != null) {

            if (state == IMMessageBar.MESSAGE_BAR_STATE_TEXT) {

                // In text mode with a panel open, only the keyboard is hidden and the panel stays
                // up. The keyboard opens only when neither panel is showing.
                if (mEmotionGrid.getVisibility() == VISIBLE || mImageLayout.getVisibility() == VISIBLE) {
                    toggleInputMethod(false);
                } else {
                    mEmotionGrid.setVisibility(GONE);
                    mImageLayout.setVisibility(GONE);
                    toggleInputMethod(true);
                }
            } else if (state == IMMessageBar.MESSAGE_BAR_STATE_VOICE) {

                toggleInputMethod(false);

                mEmotionGrid.setVisibility(GONE);
                mImageLayout.setVisibility(GONE);

            }

            // Every switch puts the emoticon button back to its normal drawable, since the grid is
            // never left marked as open here.
            mMessageBar.getEmotionButton().setBackgroundResource(R.drawable.im_smiley_selector);
        }
    }

    @Override
    public void onAddButtonClicked() {

        // Toggles the image panel. Closing it brings the keyboard back, while opening it hides the
        // keyboard and shows the panel after the delay.
        mEmotionGrid.setVisibility(GONE);

        if (mImageLayout.getVisibility() == VISIBLE) {

            toggleInputMethod(true);

            mImageLayout.setVisibility(GONE);

        } else {
            toggleInputMethod(false);

            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mImageLayout.setVisibility(VISIBLE);
                }
            }, 500);

        }
    }

    @Override
    public void onEditTextClicked() {
        mEmotionGrid.setVisibility(GONE);
        mImageLayout.setVisibility(GONE);

        mMessageBar.getEmotionButton().setBackgroundResource(R.drawable.im_smiley_selector);
    }

    @Override
    public void onEmotionButtonClicked() {
        mImageLayout.setVisibility(GONE);

        // A hidden grid is opened after the keyboard hide request and the button is shown in its
        // hover state. A visible grid is closed, the keyboard returns, and the button goes back to
        // normal.
        if (mEmotionGrid.getVisibility() == GONE) {
            toggleInputMethod(false);

            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEmotionGrid.setVisibility(VISIBLE);
                }
            }, 500);

            mMessageBar.getEmotionButton().setBackgroundResource(R.drawable.im_smiley_hover);
        } else {
            mEmotionGrid.setVisibility(GONE);
            toggleInputMethod(true);

            mMessageBar.getEmotionButton().setBackgroundResource(R.drawable.im_smiley_selector);
        }
    }


    @Override
    public void onSendButtonClick() {
        // Every newline is removed before sending, so "hi\nthere" goes out as "hithere".
        String text = mMessageBar.getMessageEditor().getEditableText().toString();
        text = text.replaceAll("\n", "");

        // The editor is cleared only after the listener returns.
        mEventListener.onSendMessageClicked(text);
        mMessageBar.getMessageEditor().clear();
    }

    /**
     * Closes both panels and the keyboard at once, with no delay.
     */
    public void hideInputView() {
        mEmotionGrid.setVisibility(GONE);
        mImageLayout.setVisibility(GONE);
        toggleInputMethod(false);
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }
}
