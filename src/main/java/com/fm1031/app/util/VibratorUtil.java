/*
 * Vibrates for the given number of milliseconds through the application-wide vibrator service, and
 * does nothing when that service is null.
 */
package com.fm1031.app.util;

import android.content.Context;
import android.os.Vibrator;

import com.fm1031.app.abase.BaseApp;

/**
 * Vibrates the device.
 */
public class VibratorUtil {

    public static void Vibrate(int milliseconds) {
        Vibrator vib = (Vibrator) BaseApp.mApp.getSystemService(Context.VIBRATOR_SERVICE);
        if (vib != null) {
            vib.vibrate(milliseconds);
        }
    }
}
