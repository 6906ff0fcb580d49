/*
 * Receives each incoming socket message; RemoteService calls it on the UI thread.
 */
package com.obrinex.lib_eco_im.client.callback;

import com.obrinex.lib_eco_im.core.protocol.MsgBaseRcv;

public interface IMSocketMessageReceiver {

    void onSocketMessageReceived(MsgBaseRcv message);
}
