/*
 * Measures the default display and sorts it into a ScreenTypes level, then maps levels to fixed
 * sizes, counts and image type codes. It also converts between px, dp and sp with the display's
 * density factors. The mappers take a level either as an argument or from
 * BaseApp.mApp.screenTypes.
 */
package com.fm1031.app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.fm1031.app.abase.BaseApp;

public class ScreenUtil {
    /**
     * Fallbacks used when the display reports a size of zero.
     */
    private static final int DEFAULT_HEIGHT = 1280;
    private static final int DEFAULT_WIDTH = 720;

    /**
     * Levels one to four give 4 columns; five, six and every other level, LEVEL_NONE and
     * LEVEL_SEVEN included, give 5.
     */
    public static int getGalleryColumns() {
        int num = 0;
        switch (BaseApp.mApp.screenTypes) {
            case LEVEL_ONE:
            case LEVEL_TWO:
            case LEVEL_THREE:
            case LEVEL_FOUR:
                num = 4;
                break;
            case LEVEL_FIVE:
            case LEVEL_SIX:
                num = 5;
                break;
            default:
                num = 5;
        }
        return num;
    }

    public enum ScreenTypes {
        LEVEL_NONE, LEVEL_ONE, LEVEL_TWO, LEVEL_THREE, LEVEL_FOUR, LEVEL_FIVE, LEVEL_SIX, LEVEL_SEVEN
    };

    /**
     * Builds a new five-element array on each call. LEVEL_FOUR, LEVEL_NONE and LEVEL_SEVEN take
     * the default branch, so they get the same values as LEVEL_FIVE and LEVEL_SIX.
     */
    public static int[] getCirclePieInfo(ScreenTypes sc) {
        int[] iconInfo = new int[5];
        switch (sc) {
            case LEVEL_ONE:
                iconInfo[0] = 32;
                iconInfo[1] = 34;
                iconInfo[2] = 82;
                iconInfo[3] = 88;
                iconInfo[4] = 140;
                break;
            case LEVEL_TWO:
                iconInfo[0] = 32;
                iconInfo[1] = 34;
                iconInfo[2] = 82;
                iconInfo[3] = 88;
                iconInfo[4] = 140;
                break;
            case LEVEL_THREE:
                iconInfo[0] = 32;
                iconInfo[1] = 34;
                iconInfo[2] = 82;
                iconInfo[3] = 88;
                iconInfo[4] = 140;
                break;
            case LEVEL_FIVE:
                iconInfo[0] = 38;
                iconInfo[1] = 40;
                iconInfo[2] = 92;
                iconInfo[3] = 98;
                iconInfo[4] = 166;
                break;
            case LEVEL_SIX:
                iconInfo[0] = 38;
                iconInfo[1] = 40;
                iconInfo[2] = 92;
                iconInfo[3] = 98;
                iconInfo[4] = 166;
                break;
            default:
                iconInfo[0] = 38;
                iconInfo[1] = 40;
                iconInfo[2] = 92;
                iconInfo[3] = 98;
                iconInfo[4] = 166;
                break;
        }
        return iconInfo;
    }

    /**
     * Every level reaches a branch, so the result is never null; unlisted levels get the same code
     * as LEVEL_FIVE.
     */
    public static String getAdImgType(ScreenTypes sc) {
        String imageType = null;
        switch (sc) {
            case LEVEL_ONE:
                imageType = "5";
                break;
            case LEVEL_TWO:
                imageType = "5";
                break;
            case LEVEL_THREE:
                imageType = "5";
                break;
            case LEVEL_FOUR:
                imageType = "2";
                break;
            case LEVEL_FIVE:
                imageType = "4";
                break;
            case LEVEL_SIX:
                imageType = "3";
                break;
            default:
                imageType = "4";
                break;
        }
        return imageType;
    }

    /**
     * LEVEL_FOUR has no case, so it shares the default 31 with LEVEL_FIVE.
     */
    public static int getLinkRadius(ScreenTypes sc) {
        int radius = 0;
        switch (sc) {
            case LEVEL_ONE:
                radius = 20;
                break;
            case LEVEL_TWO:
                radius = 24;
                break;
            case LEVEL_THREE:
                radius = 28;
                break;
            case LEVEL_FIVE:
                radius = 31;
                break;
            case LEVEL_SIX:
                radius = 45;
                break;
            default:
                radius = 31;
        }

        return radius;
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest whole number; for
     * example 33 px at scaledDensity 2 gives 16.5 + 0.5 = 17.
     */
    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Example: 11 dp at density 1.5 is 16.5, plus 0.5 is 17.0, which casts to 17.
     */
    public static int dip2px(Context ctx, float dpValue) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static void main(String[] args) {
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Width is checked first, and height matters only for widths from 480 to 539. Examples:
     * 720x1280 gives LEVEL_FIVE, 480x800 gives LEVEL_TWO, 480x854 gives LEVEL_THREE, 480x780 falls
     * through to LEVEL_ONE, and widths under 320 give LEVEL_TWO. LEVEL_NONE and LEVEL_SEVEN are
     * never returned.
     */
    public static ScreenTypes getLevel() {
        int W = getScreenWidth(BaseApp.mApp);
        int H = getScreenHeight(BaseApp.mApp);

        // first level
        if (W >= 1080) {
            return ScreenTypes.LEVEL_SIX;
        }
        if (W >= 700) {
            return ScreenTypes.LEVEL_FIVE;
        }

        // second level
        if (W >= 540) {
            return ScreenTypes.LEVEL_FOUR;
        }

        if (W >= 480 && H >= 800) {
            if (H >= 854) {
                return ScreenTypes.LEVEL_THREE;
            } else {
                return ScreenTypes.LEVEL_TWO;
            }
        }
        // third level
        if (W >= 320) {
            return ScreenTypes.LEVEL_ONE;
        }
        // default: ScreenTypes.LEVEL_TWO
        return ScreenTypes.LEVEL_TWO;
    }

    /**
     * Builds a two-element array from the stored level; levels with no case, such as LEVEL_NONE
     * and LEVEL_SEVEN, get 480 and 360.
     */
    public static int[] getEWM() {
        int[] iconInfo = new int[2];

        switch (BaseApp.mApp.screenTypes) {
            case LEVEL_ONE:
                iconInfo[0] = 266;
                iconInfo[1] = 200;
                break;
            case LEVEL_TWO:
                iconInfo[0] = 400;
                iconInfo[1] = 300;
                break;
            case LEVEL_THREE:
                iconInfo[0] = 400;
                iconInfo[1] = 300;
                break;
            case LEVEL_FOUR:
                iconInfo[0] = 456;
                iconInfo[1] = 342;
                break;
            case LEVEL_FIVE:
                iconInfo[0] = 620;
                iconInfo[1] = 450;
                break;
            case LEVEL_SIX:
                iconInfo[0] = 900;
                iconInfo[1] = 675;
                break;
            default:
                iconInfo[0] = 480;
                iconInfo[1] = 360;
        }

        return iconInfo;
    }

    /**
     * Reads the width from Display.getWidth and substitutes 720 when it reports 0, so getLevel
     * always receives a nonzero width.
     */
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = windowManager.getDefaultDisplay();

        int W = mDisplay.getWidth();

        if (W == 0) {
            W = DEFAULT_WIDTH;
        }

        return W;
    }

    /**
     * As in getScreenWidth, a reported 0 is replaced by a fallback, here 1280.
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) BaseApp.mApp.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = windowManager.getDefaultDisplay();

        int H = mDisplay.getHeight();

        if (H == 0) {
            H = DEFAULT_HEIGHT;
        }

        return H;
    }

    /**
     * Unlike getScreenWidth, this returns a zero width as is, with no 720 fallback.
     */
    public static int getScreenWidthPx(Context context) {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;  // 屏幕宽度（像素）
    }
}
