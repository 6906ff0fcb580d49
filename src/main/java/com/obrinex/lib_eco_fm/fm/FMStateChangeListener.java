/*
 * Callback FM calls with the previous and the new state on each change.
 */
package com.obrinex.lib_eco_fm.fm;

/**
 * 播放状态变化监听, called on the main thread. States are those of {@link FM#getState()}.
 */
public interface FMStateChangeListener {

    void onPlayStateChanged(int oldState, int newState);
}
