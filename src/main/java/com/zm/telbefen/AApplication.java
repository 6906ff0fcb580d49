/*
 * Runs the start hooks in a fixed order from onCreate and gives out the shared activity stack;
 * subclasses override only the hooks they need.
 */
package com.zm.telbefen;

import android.app.Application;

import com.zm.telbefen.util.ActivityTaskManager;

/**
 * Application base: runs the start hooks in order and holds the activity stack.
 */
public class AApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // This is the order the hooks run in; a later hook can rely on the earlier ones having
        // run.
        onPreCreateApplication();
        initBaseApp();
        initHttp();
        initImageLoader();
        initPush();
    }

    /** Runs first, before any other start hook. */
    public void onPreCreateApplication() {
    }

    public void initBaseApp() {
    }

    /** The request queues are made on first use (AHttp), so nothing has to be set up here. */
    public void initHttp() {
    }

    public void initImageLoader() {
    }

    public void initPush() {
    }

    public ActivityTaskManager getAppManager() {
        // Every caller gets the same singleton, so all activities share one stack.
        return ActivityTaskManager.getInstance();
    }
}
