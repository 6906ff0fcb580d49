package com.obrinex.lib_eco_im.client.data;

import com.obrinex.lib_eco_im.model.IMUiMessage;

/**
 * An open conversation screen. Returns true when it showed the message, which then counts as read.
 */
public interface IMUiMessageReceiver {

    boolean onUiMessageReceived(IMUiMessage message);
}
