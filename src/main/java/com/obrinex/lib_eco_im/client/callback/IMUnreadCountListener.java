package com.obrinex.lib_eco_im.client.callback;

import com.obrinex.lib_eco_im.model.IMDBConversationModel;

public interface IMUnreadCountListener {

    void onUnreadChanged(IMDBConversationModel conversation, int conversationUnreadCount, int totalUnreadCount);
}
