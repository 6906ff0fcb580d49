/*
 * ViewPager calls transformPage for every attached page on each scroll step. position is 0 for the
 * centred page, -1 for one page to the left and 1 for one page to the right.
 */
package com.fm1031.app.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page change where the leaving page fades out and shrinks behind the page sliding in.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            // Off screen.
            page.setAlpha(0f);
        } else if (position <= 0) {
            // The page moving out to the left, or the centred page: the normal slide.
            page.setAlpha(1f);
            // Resets what the right-hand branch changed, because the same view passes through both
            // branches while it scrolls.
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // The page on the right: held in place against the slide, fading and shrinking
            // towards MIN_SCALE as it goes.
            page.setAlpha(1 - position);
            // Shifting by -width*position cancels the pager's own offset, so the right page stays
            // put while the other slides over it.
            page.setTranslationX(page.getWidth() * -position);
            // At position 0.5, scale = 0.75 + 0.25 * 0.5 = 0.875 and alpha is 0.5; at position 1
            // the page is at MIN_SCALE and fully transparent.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
