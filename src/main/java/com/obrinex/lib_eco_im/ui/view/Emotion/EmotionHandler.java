/*
 * Holds the shared maps between emotion text codes and image resource ids, plus one regex matching
 * any code. init fills them once from two parallel resource arrays, and later calls reuse them.
 * The span builders use these maps to replace code matches in text with EmotionSpan images.
 * buildColorText runs a caller-given pattern to color matches, but only once init has run.
 */
package com.obrinex.lib_eco_im.ui.view.Emotion;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;

import com.obrinex.lib_eco_im.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionHandler {

    /**
     * 表情代码到图片id的映射
     */
    private static HashMap<String, Integer> sResMap;

    /**
     * 图片id到表情代码的映射
     */
    private static  SparseArray<String> sCodeMap;

    private static Pattern sCodePattern;

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        // Only the first call loads; later calls, whatever their context, keep the existing maps.
        if (sResMap == null) {
            Resources r = context.getResources();
            String[] code_array = r.getStringArray(R.array.emotion_code_array);
            TypedArray ar = r.obtainTypedArray(R.array.emotion_res_id_array);
            sResMap = new HashMap<>(code_array.length);
            sCodeMap = new SparseArray<>(code_array.length);

            // The two resource arrays are paired by index; a missing id reads as 0. A repeated
            // code or id overwrites the earlier entry in the matching map.
            for (int i = 0; i < code_array.length; i++) {
                int id = ar.getResourceId(i , 0);
                sResMap.put(code_array[i],id);
                sCodeMap.put(id ,code_array[i]);
            }

            ar.recycle();

            sCodePattern = buildPattern(code_array);
        }
    }

    /**
     * SparseArray keeps its keys sorted, so the ids come out in ascending resource id order, not
     * in the order of the resource array. Requires init to have run.
     */
    public static int[] getEmotionResIds(){
        int [] array = new int[sCodeMap.size()];
        for (int i = 0 ;i< sCodeMap.size() ;i++){
            array [i] =  sCodeMap.keyAt(i);
        }
        return array;
    }

    /**
     * 根据文字得到表情图片的id
     *
     * @param  emotion 代码
     * @return      图片的id
     */
    public static int getEmotionResId(String emotion) {
        // The code must be present in the map, since the Integer result is unboxed to int.
        return sResMap.get(emotion);
    }

    /**
     * 根据图片的id找到表情文本代码
     *
     * @param  resId 图片id
     * @return      表情文本代码
     */
    public static String getEmotionCode(int resId) {
         return sCodeMap.get(resId);
    }

    /**
     * 生成表情的Span
     *
     * @param context     上下文
     * @param emotion     表情代码
     * @param emotionSize 表情大小
     * @param alignment   对齐方式
     * @param textSize    文字大小
     * @return      表情Span
     */
    public static DynamicDrawableSpan buildEmotionSpan(Context context, String emotion, int emotionSize, int alignment, int textSize) {
        int resId = getEmotionResId(emotion);
        return new EmotionSpan(context, resId, emotionSize, alignment, textSize);
    }

    /**
     * 在一个文本中,生成表情Spannable
     *
     * @param context         上下文
     * @param spannable       可编辑文本
     * @param emotionSize     表情大小
     * @param alignment       对齐方式
     * @param textSize        文字大小
     * @return 表情文本 Spannable
     */
    public static CharSequence buildEmotionText(Context context, Spannable spannable, int emotionSize, int alignment, int textSize) {

        if (sResMap != null && !TextUtils.isEmpty(spannable)) {
            Matcher matcher = sCodePattern.matcher(spannable);
            while (matcher.find()) {
                String key = matcher.group();
                int resId = getEmotionResId(key);
                EmotionSpan span = new EmotionSpan(context, resId, emotionSize, alignment, textSize);
                spannable.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * 处理带有正则字串的文字内容,变色
     *
     * @param  text     内容
     * @param  pattern  正则表达式
     * @param  color    颜色
     * @return      Span
     */
    public static CharSequence buildColorText(CharSequence text, Pattern pattern, int color) {
        // Colors each match with a new ForegroundColorSpan on a copy of the text. The original
        // text is returned unchanged when init has not run or the text is empty.
        if (sResMap != null && !TextUtils.isEmpty(text)) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                ForegroundColorSpan span = new ForegroundColorSpan(color);
                ssb.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            return ssb;
        }
        return text;
    }

    /**
     * buildPattern
     *
     * @param code 表情代码集
     * @return Pattern
     */
    private static Pattern buildPattern(String[] code) {
        final StringBuilder patternString = new StringBuilder();
        patternString.append('(');
        for (int i = 0; i < code.length; i++) {
            String s = code[i];
            patternString.append(Pattern.quote(s));
            if (i == code.length - 1) {
                patternString.append(")");
            } else {
                patternString.append('|');
            }
        }
        return Pattern.compile(patternString.toString());
    }

}
