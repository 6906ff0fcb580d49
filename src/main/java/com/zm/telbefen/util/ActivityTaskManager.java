/*
 * Keeps one process-wide map from names to live activities, so one screen can finish another by
 * name. An activity registers under a name, drops out through unregister when it is destroyed, and
 * is forgotten and finished by removeActivity or closeAllActivity.
 */
package com.zm.telbefen.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The open activities by name, so that a screen can close another by its name.
 */
public class ActivityTaskManager {
    private static final ActivityTaskManager INSTANCE = new ActivityTaskManager();

    private final Map<String, Activity> mActivities = new LinkedHashMap<String, Activity>();

    public static ActivityTaskManager getInstance() {
        return INSTANCE;
    }

    /** Registers the activity under the name; a later put under the same name replaces it. */
    public void putActivity(String name, Activity activity) {
        mActivities.put(name, activity);
    }

    /** Drops every name of this activity without finishing it (it is being destroyed). */
    public void unregister(Activity activity) {
        // Removing through values() drops every entry whose value is this activity, so an activity
        // put under several names loses all of them.
        mActivities.values().removeAll(Collections.singleton(activity));
    }

    public boolean containsName(String name) {
        return mActivities.containsKey(name);
    }

    /** Drops the name and finishes its activity. */
    public void removeActivity(String name) {
        Activity activity = mActivities.remove(name);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void closeAllActivity() {
        // Iterates over a copy of the keys because removeActivity changes the map during the loop,
        // which would otherwise throw ConcurrentModificationException.
        for (String name : new ArrayList<String>(mActivities.keySet())) {
            removeActivity(name);
        }
    }

    public int size() {
        return mActivities.size();
    }
}
