/*
 * A span that lazily loads a drawable resource and sizes it to a square. With ALIGN_BASELINE it
 * draws the image centred on the glyph band of the text; other alignments fall back to
 * DynamicDrawableSpan's drawing. The width and line metrics DynamicDrawableSpan reports come from
 * the bounds that getDrawable() sets.
 */
package com.obrinex.lib_eco_im.ui.view.Emotion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * One emotion image in a text, emotionSize square. With baseline alignment it is centred on the
 * text of textSize rather than standing on the baseline.
 */
public class EmotionSpan extends DynamicDrawableSpan {

    private final Context mContext;
    private final int mResId;
    private final int mSize;
    private final int mTextSize;
    private Drawable mDrawable;

    public EmotionSpan(Context context, int resId, int emotionSize, int alignment, int textSize) {
        super(alignment);
        mContext = context;
        mResId = resId;
        mSize = emotionSize;
        mTextSize = textSize;
    }

    @Override
    public Drawable getDrawable() {
        // Loaded once on first use and kept for the span's life, with its bounds fixed to the
        // mSize square.
        if (mDrawable == null) {
            mDrawable = mContext.getResources().getDrawable(mResId);
            mDrawable.setBounds(0, 0, mSize, mSize);
        }
        return mDrawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (mVerticalAlignment != ALIGN_BASELINE) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
            return;
        }
        Drawable drawable = getDrawable();
        canvas.save();
        // glyphs of textSize span from about textSize - descent above the baseline to descent below
        // it; the image is centred on that span
        int transY = y + (int) paint.descent() - mTextSize / 2 - mSize / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
