/*
 * Called with the conversation model whenever a conversation changes.
 */
package com.obrinex.lib_eco_im.client.callback;

import com.obrinex.lib_eco_im.model.IMDBConversationModel;

public interface IMConversationChangeListener {

    void onConversationChanged(IMDBConversationModel lastMsgExist);
}
