package com.obrinex.lib_eco_im.client.data;

import android.app.Application;

import com.obrinex.lib_eco_im.client.IM;
import com.obrinex.lib_eco_im.client.callback.IMSocketMessageReceiver;
import com.obrinex.lib_eco_im.core.protocol.MsgBaseRcv;
import com.obrinex.lib_eco_im.core.protocol.message.MsgMessageRcv;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomMessageRcv;
import com.obrinex.lib_eco_im.model.IMUiConversation;

/**
 * One message manager per conversation type. The managers are made on first use (they need the
 * user and conversation stores, which IM.init sets up after this); the chat messages the socket
 * brings are routed to them from the start, each type to its own manager.
 */
public final class IMUiMessageManagerFactory {

    private static Application sApp;
    private static IMUiMessageManager sPrivateManager;
    private static IMUiMessageManager sRoomManager;

    private static IMSocketMessageReceiver sMessageRouter = new IMSocketMessageReceiver() {
        @Override
        public void onSocketMessageReceived(MsgBaseRcv message) {
            if (message instanceof MsgMessageRcv) {
                getMessageManager(IMUiConversation.ConversationType.PRIVATE).onSocketMessageReceived(message);
            } else if (message instanceof MsgRoomMessageRcv) {
                getMessageManager(IMUiConversation.ConversationType.ROOM).onSocketMessageReceived(message);
            }
        }
    };

    private IMUiMessageManagerFactory() {
    }

    public static void init(Application app) {
        sApp = app;
        IM.registerMsgReceiver(sMessageRouter);
    }

    public static synchronized IMUiMessageManager getMessageManager(IMUiConversation.ConversationType type) {
        switch (type) {
            case PRIVATE:
                if (sPrivateManager == null) {
                    sPrivateManager = new IMPrivateMessageManager(sApp);
                }
                return sPrivateManager;
            case ROOM:
                if (sRoomManager == null) {
                    sRoomManager = new IMRoomMessageManager(sApp);
                }
                return sRoomManager;
            default:
                throw new IllegalArgumentException("no message manager for " + type);
        }
    }
}
