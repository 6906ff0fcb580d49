/*
 * Receives the client's local conversation list as IMDBConversationModel entries in a single call.
 */
package com.obrinex.lib_eco_im.client.callback;

import com.obrinex.lib_eco_im.model.IMDBConversationModel;

import java.util.List;

/**
 * 获取客户端本地会话列表的回调
 */
public interface IMConversationListCallback {

    void onGetConversationList(List<IMDBConversationModel> conversationModels);
}
