/*
 * Displays text with emotion codes drawn as images and, optionally, #tag# ranges in a color. The
 * size, alignment and tag color come from layout attributes. Every text passed to setText is
 * copied, spanned through EmotionHandler and, if tagging is on, colored. The setters for size and
 * tag color call setText again with the current text, so the spans are rebuilt under the new
 * settings.
 */
package com.obrinex.lib_eco_im.ui.view.Emotion;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obrinex.lib_eco_im.R;

import java.util.regex.Pattern;

/**
 * Smart TextView will detect emotion code in text content  and show emotions ICON.
 */
public class EmotionTextView extends TextView {

    private int mEmotionSize;

    private int mEmotionAlignment;

    // 标签颜色
    private int mTagColor;

    // 标记是否开启#标签着色功能
    private boolean mTagColorOn = false;

    private static final int DEFAULT_TAG_COLOR = Color.rgb(255, 100, 0);
    /**
     * Greedy match: in "#a# and #b#" it colors the whole run from the first # to the last #.
     */
    private static final Pattern COLOR_TAG_PATTERN = Pattern.compile("(#(.*)#)");

    public EmotionTextView(Context context) {
        super(context);
        initView(context, null);
    }

    public EmotionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public EmotionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        EmotionHandler.init(context);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Emotion);

            // Without attributes, the else branch sets the same defaults as the attribute
            // fallbacks, except that emotionSize defaults to the text size.
            mEmotionAlignment = ta.getInt(R.styleable.Emotion_emotionAlignment, DynamicDrawableSpan.ALIGN_BASELINE);
            mTagColorOn = ta.getBoolean(R.styleable.Emotion_enableTagColor, false);
            mTagColor = ta.getColor(R.styleable.Emotion_tagColor, DEFAULT_TAG_COLOR);
            int textSizeRatio = (int) ta.getDimension(R.styleable.Emotion_emotionSizeRelative, 0);

            if (textSizeRatio == 0) {
                mEmotionSize = (int) ta.getDimension(R.styleable.Emotion_emotionSize, getTextSize());
            } else {
                mEmotionSize = (int) getTextSize() + textSizeRatio;
            }
            ta.recycle();
        } else {
            mEmotionSize = (int) getTextSize();
            mEmotionAlignment = DynamicDrawableSpan.ALIGN_BASELINE;
            mTagColorOn = false;
            mTagColor = DEFAULT_TAG_COLOR;
        }
        // Re-applies the current text through the overridden setText, so that text set earlier is
        // rebuilt with the values just read.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Empty or null text is passed through unchanged; otherwise spans are added to a copy,
        // leaving the caller's text unmodified.
        if (!TextUtils.isEmpty(text)) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            EmotionHandler.buildEmotionText(getContext(), ssb, mEmotionSize, mEmotionAlignment, (int) getTextSize());
            text = ssb;
            if (mTagColorOn) {
                // The colored result is built on a further copy of the already-spanned text, so it
                // keeps the emotion spans.
                text = EmotionHandler.buildColorText(ssb, COLOR_TAG_PATTERN, mTagColor);
            }
        }
        super.setText(text, type);
    }

    public void setRelativeEmotionSize(int textSizeRatio) {
        int emotionSize = (int) getTextSize() + textSizeRatio;
        setEmotionSize(emotionSize);
    }

    /**
     * super.setText(CharSequence) reaches the overridden two-argument setText, so the spans are
     * rebuilt at the new size. Unchanged values cause no rebuild.
     */
    public void setEmotionSize(int emotionSize) {
        if (mEmotionSize != emotionSize) {
            mEmotionSize = emotionSize;
            super.setText(getText());
        }
    }

    public void setTagColor(int color) {
        if (mTagColor != color) {
            mTagColor = color;
            super.setText(getText());
        }
    }

    /**
     * Toggling also goes through setText, so colors are added or left out when the current text is
     * rebuilt.
     */
    public void enableTagColor(boolean enabled) {
        if (mTagColorOn != enabled) {
            mTagColorOn = enabled;
            super.setText(getText());
        }
    }
}
