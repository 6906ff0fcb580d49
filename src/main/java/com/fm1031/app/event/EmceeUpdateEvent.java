/*
 * Immutable event with one flag fixed at construction; subscribers match on its type.
 */
package com.fm1031.app.event;

/**
 * Posted when a host's data (e.g. the likes) changed.
 */
public class EmceeUpdateEvent {
    private final boolean isUpdate;

    public EmceeUpdateEvent(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }
}
