/*
 * Immutable event whose one flag is fixed at construction and read back through getIsRefresh by
 * subscribers.
 */
package com.fm1031.app.event;

/**
 * Posted when the red dots (unread marks) should be read again.
 */
public class RefreshRedPointEvent {
    private final boolean isRefresh;

    public RefreshRedPointEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean getIsRefresh() {
        return isRefresh;
    }
}
