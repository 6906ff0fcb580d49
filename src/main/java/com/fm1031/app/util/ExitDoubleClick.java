/*
 * A process-wide singleton remembers the time of the last unanswered press. doDoubleClick compares
 * the next press with that time to choose between showing the hint and closing all screens.
 */
package com.fm1031.app.util;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

import com.fm1031.app.abase.BaseApp;

/**
 * "Press back again to exit": the first press shows a hint, a second press within the given time
 * closes every screen of the app.
 */
public class ExitDoubleClick {

    private static ExitDoubleClick instance;

    private Context context;
    private long lastClickTime = 0;

    private ExitDoubleClick(Context context) {
        this.context = context;
    }

    public static synchronized ExitDoubleClick getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context rather than the caller's activity stops the
            // singleton from holding a closed screen in memory.
            instance = new ExitDoubleClick(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @param duration how long after the first press a second one exits, in milliseconds
     * @param msg      the hint; null shows the default one
     */
    public void doDoubleClick(int duration, String msg) {
        long now = SystemClock.uptimeMillis();
        // 0 means no first press is pending. With duration 2000, presses at 5000 and 6500 exit;
        // presses at 5000 and 7200 only restart the wait.
        if (lastClickTime != 0 && now - lastClickTime < duration) {
            // Cleared so that the instance starts fresh if the app comes back within the same
            // process.
            lastClickTime = 0;
            BaseApp.mApp.getAppManager().closeAllActivity();
        } else {
            lastClickTime = now;
            Toast.makeText(context, msg == null ? "再按一次退出程序" : msg, Toast.LENGTH_SHORT).show();
        }
    }
}
