/*
 * Callback contract through which FM reports the code of an error that stopped playback.
 */
package com.obrinex.lib_eco_fm.fm;

/**
 * 播放错误监听, called on the main thread. Errors: 102 no address, 103 no network, 104 the address
 * could not be opened, 105 the player failed.
 */
public interface FMPlayErrorListener {

    void onPlayError(int error);
}
