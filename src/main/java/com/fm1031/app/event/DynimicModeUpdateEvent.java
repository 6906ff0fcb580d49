/*
 * Immutable event with one flag fixed at construction; subscribers match on its type.
 */
package com.fm1031.app.event;

/**
 * Posted when the Discover modules were fetched again.
 */
public class DynimicModeUpdateEvent {
    private final boolean isUpdate;

    public DynimicModeUpdateEvent(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }
}
