/*
 * Serves one-to-one chat messages straight from the server, with no local message storage. Each
 * page is an HTTP request for up to 20 messages, converted through the database model into UI
 * messages. Sent and received messages are only handed to the conversation manager. A received
 * message is first offered to the receiver registered for its conversation. Socket frames must be
 * MsgMessageRcv, and the conversation is keyed by the sender's id.
 */
package com.obrinex.lib_eco_im.client.data;

import android.app.Application;

import com.obrinex.lib_eco_im.client.IM;
import com.obrinex.lib_eco_im.core.protocol.MsgBaseRcv;
import com.obrinex.lib_eco_im.core.protocol.message.MsgMessageRcv;
import com.obrinex.lib_eco_im.http.IMHttpFactory;
import com.obrinex.lib_eco_im.http.IMHttpResult;
import com.obrinex.lib_eco_im.model.IMDBPrivateMessageModel;
import com.obrinex.lib_eco_im.model.IMDBUserModel;
import com.obrinex.lib_eco_im.model.IMHttpJsonHolder;
import com.obrinex.lib_eco_im.model.IMHttpMessageInfo;
import com.obrinex.lib_eco_im.model.IMUiConversation;
import com.obrinex.lib_eco_im.model.IMUiMessage;
import com.obrinex.lib_eco_im.util.Log;

import java.util.ArrayList;
import java.util.List;

class IMPrivateMessageManagerTmp extends IMUiMessageManager {

    IMPrivateMessageManagerTmp(Application context) {
        super(context);
    }

    @Override
    public List<IMUiMessage> getMessages(int peerUserId, long lastId) {
        List<IMHttpMessageInfo> serverList
            = getMessagesFromServer(peerUserId, lastId);
        List<IMDBPrivateMessageModel> dbList = convertList(peerUserId, serverList);
        if (dbList != null && dbList.size() != 0 && lastId == 0) {
            updateUserByMessageList(serverList);
        }
        return convertList(dbList);
    }

    @Override
    public void addSentMessage(IMUiMessage message) {
        IMUiConversationManager.getInstance().onUiMessage(message);
    }

    @Override
    public void updateReadStatus(long messageId, IMUiMessage.Status status) {
    }

    @Override
    public void updateAllAsRead(int peerUserId) {
        IM.getInstance().clearUnreadCount(peerUserId);
    }

    @Override
    public void deleteMessage(IMUiMessage message) {
        IMHttpFactory.deleteMessage(message.getMessageId(), message.getPeerUserId()).requestAsync(null);
    }

    @Override
    public void onSocketMessageReceived(MsgBaseRcv rcv) {
        if (rcv instanceof MsgMessageRcv) {
            Log.w("IMPrivateMessageManager, receive msg: " + rcv);
            IMUiMessage message;
            try {
                message = IMUiMessage.obtain(rcv);
            } catch (Exception e) {
                Log.w("IMPrivateMessageManager, receive msg malformed", e);
                return;
            }
            boolean foregound = false;
            // The key uses the sender id, so the receiver found is the one registered for that
            // sender's conversation.
            IMUiConversation conversation = new IMUiConversation(message.getConversationType(),
                message.getSenderId());
            IMUiMessageReceiver receiver = mReceivers.get(conversation);
            if (receiver != null) {
                foregound = receiver.onUiMessageReceived(message);
            }
            // A true return from the receiver means the chat is on screen, so the message reaches
            // the conversation manager already READ.
            if (foregound) {
                // as if it is already read
                message.setStatus(IMUiMessage.Status.READ);
            }
            IMUiConversationManager.getInstance().onUiMessage(message);
        }
    }

    /**
     * Example: senders 4, 4, 8 refresh user 4, then user 8, and then stop.
     */
    private void updateUserByMessageList(List<IMHttpMessageInfo> messages) {
        if (messages == null || messages.size() == 0) {
            return;
        }
        int peerUserId = messages.get(0).userId;
        IMUserProvider.getInstance().updateUser(IMDBUserModel.obtain(messages.get(0)));
        // also update the first user that differs from the first message's user
        for (IMHttpMessageInfo m : messages) {
            if (m.userId != peerUserId) {
                IMUserProvider.getInstance().updateUser(IMDBUserModel.obtain(m));
                break;
            }
        }
    }

    /**
     * Fixed page size of 20. Failure and an empty reply both give null.
     */
    private static List<IMHttpMessageInfo> getMessagesFromServer(int peerUserId, long lastMessageId) {
        List<IMHttpMessageInfo> messages = null;
        IMHttpResult rlt = IMHttpFactory.getChatMessage(peerUserId, 20, lastMessageId)
            .request();
        if (!rlt.isSuccess()) {
            Log.d("IMPrivateMessageManager, request messages from server fail. result: " + rlt);
        } else {
            IMHttpJsonHolder<ArrayList<IMHttpMessageInfo>> data
                = (IMHttpJsonHolder<ArrayList<IMHttpMessageInfo>>) rlt.getParsedData();
            if (data.data != null && data.data.size() != 0) {
                messages = data.data;
            } else {
                Log.d("IMPrivateMessageManager, request messages from server, empty result: " + rlt);
            }
        }
        return messages;
    }

    /**
     * Skips null conversions; null or empty input gives null.
     */
    private static List<IMDBPrivateMessageModel> convertList(int peerUserId, List<IMHttpMessageInfo> messages) {
        List<IMDBPrivateMessageModel> dbList = null;
        if (messages != null && messages.size() != 0) {
            dbList = new ArrayList<>(messages.size());
            for (IMHttpMessageInfo m : messages) {
                IMDBPrivateMessageModel r = IMDBPrivateMessageModel.obtain(peerUserId, m);
                if (r == null) {
                    Log.d("IMPrivateMessageManager, null message from http, ignore");
                    continue;
                } else {
                    dbList.add(r);
                }
            }
        }
        return dbList;
    }

    /**
     * Null or empty input gives null rather than an empty list.
     */
    private static List<IMUiMessage> convertList(List<IMDBPrivateMessageModel> messages) {
        List<IMUiMessage> rlt = null;
        if (messages != null && messages.size() != 0) {
            rlt = new ArrayList<>(messages.size());
            for (IMDBPrivateMessageModel m : messages) {
                rlt.add(IMUiMessage.obtain(m));
            }
        }
        return rlt;
    }
}
