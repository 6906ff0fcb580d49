/*
 * Immutable event that hands the changed MobileUser to subscribers through getUserData; the
 * reference is kept as given, not copied.
 */
package com.fm1031.app.event;

import com.fm1031.app.model.MobileUser;

/**
 * Posted when the logged-in user's data changed.
 */
public class UserUpdateEvent {
    private final MobileUser userData;

    public UserUpdateEvent(MobileUser userData) {
        this.userData = userData;
    }

    public MobileUser getUserData() {
        return userData;
    }
}
