/*
 * Static view helpers for screens: null-tolerant visibility toggling, cursor placement, and
 * showing or hiding the soft keyboard. Others enable or dim the navigation bar's right button and
 * apply skin text colours looked up by name through ReflectionUtil. The keyboard helpers need a
 * view attached to a window. showKeyboard delays its request so the window has time to gain focus.
 */
package com.fm1031.app.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fm1031.app.abase.BaseApp;

/**
 * Small view helpers: visibility, soft keyboard, the nav bar's right button and skin colours.
 */
public class ViewUtils {

    /** Alpha of a nav button that cannot be tapped. */
    private static final float UNABLE_ALPHA = 0.4f;

    /**
     * A colour of the app's own resources.
     */
    public static int getColor(int colorResId) {
        // Reads from the application's own resources, so the result ignores any skin package;
        // setTextColorWithSkin handles skinned colours.
        return BaseApp.mApp.getResources().getColor(colorResId);
    }

    /**
     * gone true hides every view (GONE), false shows them.
     */
    public static void setGone(boolean gone, View... views) {
        for (View v : views) {
            if (v != null) {
                // GONE rather than INVISIBLE, so hidden views take no layout space.
                v.setVisibility(gone ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Puts the cursor after the last character.
     */
    public static void putCursorAfterLastSymbol(EditText et) {
        // Setting the selection at the text length puts the cursor at the end; an empty field
        // gives position 0.
        et.setSelection(et.getText().length());
    }

    /**
     * Shows (with focus) or hides the soft keyboard for the view.
     */
    public static void setKeyboardVisible(View view, boolean visible) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (visible) {
            // Focus comes first because showSoftInput acts only on the view that has focus.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding goes through the window token, so it closes the keyboard whichever view in
            // that window holds focus.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the field and opens the keyboard once the window can take it (called from initUi,
     * before the window is shown).
     */
    public static void showKeyboard(final EditText et) {
        et.requestFocus();
        // The 300 ms delay lets the window finish showing first, since a keyboard request made
        // before the window has focus may be ignored.
        et.postDelayed(new Runnable() {
            @Override
            public void run() {
                setKeyboardVisible(et, true);
            }
        }, 300);
    }

    /**
     * Enabled, clickable and fully opaque; the Unable form reverses all three and dims the button
     * to 0.4 alpha.
     */
    public static void setNavRightBtnAble(TextView btn) {
        btn.setEnabled(true);
        btn.setClickable(true);
        btn.setAlpha(1f);
    }

    public static void setNavRightBtnUnable(TextView btn) {
        btn.setEnabled(false);
        btn.setClickable(false);
        btn.setAlpha(UNABLE_ALPHA);
    }

    /** The text form of the right button ("下一步"): same rule as the icon form. */
    public static void setNavRightFontBtnAble(TextView btn) {
        setNavRightBtnAble(btn);
    }

    public static void setNavRightFontBtnUnable(TextView btn) {
        setNavRightBtnUnable(btn);
    }

    /**
     * Sets the text colour named colorName, taken from the skin package, on every view.
     */
    public static void setTextColorWithSkin(Context context, String colorName, String skinPkgName, TextView... views) {
        // The colour is resolved once and shared by all the views; ReflectionUtil decides which
        // package it comes from and falls back to the app's own.
        int color = ReflectionUtil.color(context, skinPkgName, colorName);
        for (TextView tv : views) {
            if (tv != null) {
                tv.setTextColor(color);
            }
        }
    }
}
