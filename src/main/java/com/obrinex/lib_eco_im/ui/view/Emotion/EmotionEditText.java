/*
 * Turns emotion codes typed into an editable field into inline image spans and lets a picker
 * insert or delete whole emotions at the cursor. The size and alignment of the emotions are read
 * once from layout attributes. Every text change then rescans the whole buffer through
 * EmotionHandler, which matches the codes and attaches the image spans. Changing the size re-sets
 * the same text so that every span is rebuilt.
 */
package com.obrinex.lib_eco_im.ui.view.Emotion;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Spannable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.obrinex.lib_eco_im.R;

public class EmotionEditText extends EditText {

    /**
     * Emotion image size in pixels, passed to every span built for this field.
     */
    private int mEmotionSize;
    private int mEmotionAlignment;

    public EmotionEditText(Context context) {
        super(context);
        mEmotionSize = (int) getTextSize();
        mEmotionAlignment = 1;
    }

    public EmotionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EmotionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }




    /**
     * An explicit emotionSizeRelative wins over emotionSize. For example, a 40px text size with a
     * relative value of 8 gives 48px. When the relative value is 0, emotionSize is used, falling
     * back to the text size.
     */
    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Emotion);
        mEmotionAlignment = typedArray.getInt(R.styleable.Emotion_emotionAlignment, 1);
        int relativeEmotionSize = (int) typedArray.getDimension(R.styleable.Emotion_emotionSizeRelative, 0);
        if (relativeEmotionSize == 0) {
            mEmotionSize = (int) typedArray.getDimension(R.styleable.Emotion_emotionSize, getTextSize());
        } else {
            mEmotionSize = (int) getTextSize() + relativeEmotionSize;
        }
        typedArray.recycle();
        // Re-applies the current text so that any text given in XML is rescanned with the size and
        // alignment just read.
        setText(getText());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // The whole editable buffer is rescanned on every change and the spans are set on it in
        // place, so pasted or typed codes also become images.
        EmotionHandler.buildEmotionText(getContext(), getText(), mEmotionSize, mEmotionAlignment, (int) getTextSize());
    }

    /**
     * Looks for the span ending at or after the cursor among those covering 0..cursor and takes
     * the last one returned. It returns null when there is none.
     */
    private Object getNowSpan() {
        int selEndIndex = getSelectionEnd();
        Object[] obj = getEditableText().getSpans(0, selEndIndex, Object.class);
        if (obj != null && obj.length > 0 && getEditableText().getSpanEnd(obj[obj.length - 1]) >= selEndIndex) {
            return obj[obj.length - 1];
        }
        return null;
    }

    /**
     * Backspace for the picker: an emotion span under the cursor is removed together with all of
     * its code characters. Otherwise only the single character before the cursor goes. An empty
     * field is left untouched.
     */
    public void delete() {
        Editable editable = getEditableText();
        if (editable.length() > 0) {
            Object o = getNowSpan();
            if (o != null) {
                if (o instanceof EmotionSpan) {
                    int start = editable.getSpanStart(o);
                    int end = editable.getSpanEnd(o);
                    // The span is detached before its text is deleted.
                    editable.removeSpan(o);
                    editable.delete(start, end);
                } else if (getSelectionEnd() > 0) {
                    editable.delete(getSelectionEnd() - 1, getSelectionEnd());
                }
            } else if (getSelectionEnd() > 0) {
                editable.delete(getSelectionEnd() - 1, getSelectionEnd());
            }
        }
    }

    /**
     * Inserts the code at the cursor, or appends it when the cursor is at or past the end, then
     * covers the inserted range with an emotion span. Returns the insert position.
     */
    public int insertEmotion(String emotions) {
        Editable editable = getEditableText();
        int start = getSelectionEnd();
        if (start >= 0 && start < editable.length()) {
            editable.insert(start, emotions);
        } else {
            append(emotions);
        }

        editable.setSpan(EmotionHandler.buildEmotionSpan(getContext(), emotions, mEmotionSize, mEmotionAlignment, (int) getTextSize()), start, start + emotions.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return start;
    }

    public void clear() {
        setText(null);
    }

    /**
     * The ratio is an offset added to the current text size in pixels, not a multiplier.
     */
    public void setRelativeEmotionSize(int textSizeRatio) {
        int size = (int) getTextSize() + textSizeRatio;
        setEmotionSize(size);
    }

    /**
     * A no-op when the size is unchanged; otherwise every existing span is rebuilt at the new
     * size.
     */
    public void setEmotionSize(int size) {
        if (mEmotionSize != size) {
            mEmotionSize = size;
            setText(getText());
        }
    }
}
