/*
 * Callback for connection-state changes, given the new state, the previous state and an extra code
 * that is zero when there is no error.
 */
package com.obrinex.lib_eco_im.core;

public interface SocketStateListener {
    void onSocketStateChanged(int newState, int oldState, int extra);
}
