/*
 * Offers drawables, resource ids and codes for emotions through a single shared instance. That
 * instance is built from the same two parallel resource arrays that EmotionHandler reads. Lookups
 * scan the two arrays linearly by index, and unknown inputs fall back to 0, an empty string or
 * null. The array getters return copies, so callers cannot change the shared tables.
 */
package com.obrinex.lib_eco_im.ui.view.Emotion;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.obrinex.lib_eco_im.R;

/**
 * 表情代码与图片资源的解析
 */
public class EmotionParser {
    /**
     * Created once from the first caller's application context and kept for the life of the
     * process.
     */
    private static EmotionParser mInstance;
    private Context mContext;
    private final String[] mEmotionCodes;

    // 表情图标资源id
    private final int[] mEmotionIcons;

    private int mDefaultDrawableSize;

    private EmotionParser(Context cxt) {
        mContext = cxt;

        Resources r = mContext.getResources();
        mEmotionCodes = r.getStringArray(R.array.emotion_code_array);
        // Default drawable edge of 20dp in pixels; at a density of 3 that is 60px.
        mDefaultDrawableSize = ((int) (20 * r.getDisplayMetrics().density));
        TypedArray ar = r.obtainTypedArray(R.array.emotion_res_id_array);
        mEmotionIcons = new int[mEmotionCodes.length];
        for (int i = 0; i < mEmotionIcons.length; i++) {
            mEmotionIcons[i] = ar.getResourceId(i, 0);
        }
        ar.recycle();
    }

    public static EmotionParser getInstance(Context cxt) {
        if (mInstance == null) {
            mInstance = new EmotionParser(cxt.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Scales the drawable to a square of the default size.
     */
    public Drawable getEmotionDrawable(String emotionCode) {
        return getEmotionDrawable(emotionCode, mDefaultDrawableSize);
    }

    public Drawable getEmotionDrawable(String emotionCode, int width) {
        int resId = getEmotionResId(emotionCode);
        return getEmotionDrawable(resId, width);
    }

    public Drawable getEmotionDrawable(int emotionResId) {
        return getEmotionDrawable(emotionResId, mDefaultDrawableSize);
    }

    /**
     * Returns null for id 0, so unknown codes yield no drawable. Otherwise the drawable is bounded
     * to a width-by-width square.
     */
    public Drawable getEmotionDrawable(int emotionResId, int width) {
        Drawable drawable = null;
        if (emotionResId != 0) {
            drawable = mContext.getResources().getDrawable(emotionResId);
            if (drawable != null) {
                drawable.setBounds(0, 0, width, width);
            }
        }
        return drawable;
    }

    /**
     * Returns the icon at the first matching index, or 0 when no code matches.
     */
    private int getEmotionResId(String emotionCode) {
        int resId = 0;
        for (int i = 0; i < mEmotionCodes.length; i++) {
            if (emotionCode.equals(mEmotionCodes[i])) {
                resId = mEmotionIcons[i];
                break;
            }
        }
        return resId;
    }

    /**
     * Returns the code at the first matching index, or an empty string when the id is absent.
     */
    public String getEmotionCode(int emotionResId) {
        String code = "";
        for (int i = 0; i < mEmotionIcons.length; i++) {
            if (emotionResId == mEmotionIcons[i]) {
                code = mEmotionCodes[i];
                break;
            }
        }
        return code;
    }

    /**
     * get emotion icons array res ids
     */
    public int[] getEmotionResIds() {
        int[] res = new int[mEmotionIcons.length];
        System.arraycopy(mEmotionIcons, 0, res, 0, mEmotionIcons.length);
        return res;
    }

    /**
     * get emotion codes array
     */
    public String[] getEmotionCodes() {
        String[] codes = new String[mEmotionCodes.length];
        System.arraycopy(mEmotionCodes, 0, codes, 0, mEmotionCodes.length);
        return codes;
    }
}
