/*
 * Replaces LocalActivityManager's tab handling with one Robolectric controller per tab id. Each
 * tab's activity is created the first time its id is started, and switching tabs pauses the shown
 * one and resumes the new one. The parent's dispatchResume and dispatchPause set parentResumed,
 * and a tab is resumed only while that flag is true. currentResumed keeps the same activity from
 * being resumed or paused twice.
 */
package com.bravalor.czfw.app;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a TabActivity's tab activities under Robolectric, where LocalActivityManager's own way (the ActivityThread)
 * does not run: each tab's activity is built by Robolectric as a child of the tab host's activity (getParent()), and
 * the one shown follows the parent's resume and pause, as LocalActivityManager in single mode does. Named in
 * src/test/resources/robolectric.properties.
 */
@Implements(LocalActivityManager.class)
public class RealTabContent {
    @RealObject
    private LocalActivityManager real;
    /**
     * Insertion order means dispatchDestroy tears the tabs down in the order they were first
     * started.
     */
    private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
    private String current;
    private boolean parentResumed;
    private boolean currentResumed;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> c = started.get(id);
        // Starting the id already shown leaves it resumed. A different id pauses the old tab
        // before the new one is created or shown.
        if (!id.equals(current)) pauseCurrent();
        if (c == null) {
            try {
                c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // The manager's own mParent field holds the activity that owns the tab host, and it is
            // copied into the child.
            ReflectionHelpers.setField(Activity.class, c.get(), "mParent", ReflectionHelpers.getField(real, "mParent"));
            // the framework's code reads mParent; getParent() is answered by the shadow's own parent
            shadowOf(c.get()).setParent(ReflectionHelpers.getField(real, "mParent"));
            // Records the tab id as the child's embedded id.
            ReflectionHelpers.setField(Activity.class, c.get(), "mEmbeddedID", id);
            started.put(id, c);
            // A new tab is created, started and post-created here. Its resume waits for the parent
            // check below.
            c.create().start().postCreate(null);
        }
        current = id;
        if (parentResumed) resumeCurrent();
        return c.get().getWindow();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        // Relies on current always being a key of started: it is set only for an id that is in the
        // map, and both are cleared together.
        return current == null ? null : started.get(current).get();
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> c = started.get(id);
        return c == null ? null : c.get();
    }

    @Implementation
    protected void dispatchResume() {
        parentResumed = true;
        resumeCurrent();
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        parentResumed = false;
        pauseCurrent();
    }

    /**
     * Stop is a no-op; the tabs are stopped in dispatchDestroy instead.
     */
    @Implementation
    protected void dispatchStop() {
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        pauseCurrent();
        // pauseCurrent runs first so the shown tab is paused before every controller is stopped
        // and then destroyed.
        for (ActivityController<? extends Activity> c : started.values()) c.stop().destroy();
        started.clear();
        current = null;
    }

    private void resumeCurrent() {
        if (current != null && !currentResumed) {
            started.get(current).resume().postResume();
            currentResumed = true;
        }
    }

    private void pauseCurrent() {
        if (current != null && currentResumed) {
            started.get(current).pause();
            currentResumed = false;
        }
    }
}
