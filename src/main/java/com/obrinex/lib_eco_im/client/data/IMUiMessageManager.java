package com.obrinex.lib_eco_im.client.data;

import android.app.Application;

import com.obrinex.lib_eco_im.client.IM;
import com.obrinex.lib_eco_im.client.callback.IMSendMessageCallback;
import com.obrinex.lib_eco_im.client.callback.IMSocketMessageReceiver;
import com.obrinex.lib_eco_im.constant.Protocol;
import com.obrinex.lib_eco_im.core.protocol.MsgBaseRcv;
import com.obrinex.lib_eco_im.core.protocol.MsgBaseRsp;
import com.obrinex.lib_eco_im.core.protocol.message.MsgMessageRsp;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomMessageRsp;
import com.obrinex.lib_eco_im.model.IMUiConversation;
import com.obrinex.lib_eco_im.model.IMUiMessage;
import com.obrinex.lib_eco_im.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The messages of one conversation type: the store behind a conversation screen, the sender of
 * its messages and the receiver of the socket messages of that type (IMUiMessageManagerFactory
 * routes them here).
 */
public abstract class IMUiMessageManager implements IMSocketMessageReceiver {

    protected Application mContext;

    /**
     * The open conversation screens, by conversation.
     */
    protected Map<IMUiConversation, IMUiMessageReceiver> mReceivers = new ConcurrentHashMap<>();

    IMUiMessageManager(Application context) {
        mContext = context;
    }

    public void registerUiMessageReceiver(IMUiConversation conversation, IMUiMessageReceiver receiver) {
        mReceivers.put(conversation, receiver);
    }

    public void unregisterUiMessageReceiver(IMUiConversation conversation) {
        mReceivers.remove(conversation);
    }

    /**
     * Sends the message and keeps it once the server accepted it (its id then comes from the
     * server's response). The message's status follows the send: SENDING, then SENT or SEND_FAIL.
     */
    public void sendMessage(final IMUiMessage message, final IMSendMessageCallback callback) {
        message.setStatus(IMUiMessage.Status.SENDING);
        IM.getInstance().sendMessage(message.getConversationType(), message.getTargetId(), message.getContent(),
                new IMSendMessageCallback() {
                    @Override
                    public void onResult(MsgBaseRsp rsp) {
                        int err = getSendError(message.getConversationType(), rsp);
                        if (err != 0) {
                            Log.w("IMUiMessageManager, send refused: " + rsp);
                            onFail(err);
                            return;
                        }
                        message.setMessageId(getMessageId(rsp));
                        message.setStatus(IMUiMessage.Status.SENT);
                        addSentMessage(message);
                        if (callback != null) {
                            callback.onResult(rsp);
                        }
                    }

                    @Override
                    public void onFail(int errorCode) {
                        message.setStatus(IMUiMessage.Status.SEND_FAIL);
                        if (callback != null) {
                            callback.onFail(errorCode);
                        }
                    }
                });
    }

    public abstract List<IMUiMessage> getMessages(int targetId, long lastId);

    public abstract void addSentMessage(IMUiMessage message);

    public abstract void updateReadStatus(long messageId, IMUiMessage.Status status);

    public abstract void updateAllAsRead(int targetId);

    public abstract void deleteMessage(IMUiMessage message);

    @Override
    public abstract void onSocketMessageReceived(MsgBaseRcv rcv);

    /**
     * 0 when the server took the message. A private message to an offline user is kept by the
     * server, so that counts as sent; a room refuses the messages of users not in it.
     */
    private static int getSendError(IMUiConversation.ConversationType type, MsgBaseRsp rsp) {
        byte result;
        if (rsp instanceof MsgMessageRsp) {
            result = ((MsgMessageRsp) rsp).result;
        } else if (rsp instanceof MsgRoomMessageRsp) {
            result = ((MsgRoomMessageRsp) rsp).result;
        } else {
            return IMSendMessageCallback.ERR_FAILED;
        }
        switch (result) {
            case Protocol.MessageResponse.RESULT_OK:
            case Protocol.MessageResponse.RESULT_OFFLINE:
            case Protocol.MessageResponse.RESULT_RECEIVED:
                return 0;
            default:
                return type == IMUiConversation.ConversationType.ROOM
                        ? IMSendMessageCallback.ERR_ROOM_NOT_ENTERED : IMSendMessageCallback.ERR_FAILED;
        }
    }

    private static long getMessageId(MsgBaseRsp rsp) {
        return rsp instanceof MsgMessageRsp ? ((MsgMessageRsp) rsp).messageId : ((MsgRoomMessageRsp) rsp).messageId;
    }
}
