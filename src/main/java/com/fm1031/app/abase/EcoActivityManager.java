/*
 * Keeps one process-wide counter of started activities, which moves only when the singleton from
 * getInstance() is registered as the Application's lifecycle callbacks. The first start (0 to 1)
 * reports foreground with the starting activity; the stop that brings the count back to 0 reports
 * background with the activity just stopped. Example: starting A gives 1 and foreground, starting
 * B gives 2, stopping A gives 1, and stopping B gives 0 and background with B.
 */
package com.fm1031.app.abase;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells whether the app is in the foreground by counting started activities, and tells the
 * listeners when the first one starts (foreground) or the last one stops (background).
 */
public class EcoActivityManager implements Application.ActivityLifecycleCallbacks {

    public interface AppStateListener {
        void onAppGoBackground(Activity lastForegroundActivity);

        void onAppGoForeground(Activity foregroundActivity);
    }

    private static final EcoActivityManager instance = new EcoActivityManager();
    private static final List<AppStateListener> listeners = new ArrayList<AppStateListener>();

    private int startedCount = 0;

    private EcoActivityManager() {
    }

    public static EcoActivityManager getInstance() {
        return instance;
    }

    public static void registerAppBackgroundListener(AppStateListener listener) {
        listeners.add(listener);
    }

    public static boolean isApplicationForeground() {
        return instance.startedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1) {
            // Iterates over a copy, so a listener may register another from inside the callback
            // without a ConcurrentModificationException.
            for (AppStateListener l : new ArrayList<AppStateListener>(listeners)) {
                l.onAppGoForeground(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // This guard keeps the count at zero or above when a stop arrives with no matching start.
        if (startedCount > 0) {
            startedCount--;
        }
        if (startedCount == 0) {
            for (AppStateListener l : new ArrayList<AppStateListener>(listeners)) {
                l.onAppGoBackground(activity);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
