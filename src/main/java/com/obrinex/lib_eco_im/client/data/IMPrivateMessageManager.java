/*
 * Manages one-to-one chat messages, kept in a local database through DBPrivateMessageDaoWrapper
 * and filled from the HTTP API. getMessages reads pages of 20 from the database under mDataLock.
 * getMessages4 and retrieveMessageFromServer fetch from the server and store the results, and
 * getMessages4 also refreshes user profiles. Sent messages and incoming socket frames are both
 * stored and passed to the conversation manager. An incoming message is first offered to the
 * receiver registered in mReceivers for its conversation, and it is marked READ when that receiver
 * reports the chat as on screen.
 */
package com.obrinex.lib_eco_im.client.data;

import android.app.Application;

import com.obrinex.lib_eco_im.client.IM;
import com.obrinex.lib_eco_im.core.protocol.IMsgUi;
import com.obrinex.lib_eco_im.core.protocol.MsgBaseRcv;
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

class IMPrivateMessageManager extends IMUiMessageManager {

    /**
     * Upper bound on how many unread messages retrieveMessageFromServer asks for in one request.
     */
    private static final int RETRIEVE_MAX_COUNT = 100;

    /**
     * Guards getMessages only; the other methods read and write the DAO without it.
     */
    private final Object mDataLock = new Object();

    private DBPrivateMessageDaoWrapper mMessageDao;
    private IMUiConversationManager mConversationManager;

    IMPrivateMessageManager(Application context) {
        super(context);
        mMessageDao = DBPrivateMessageDaoWrapper.getInstance(context);
        mConversationManager = IMUiConversationManager.getInstance();
    }

    @Override
    public List<IMUiMessage> getMessages(int peerUserId, long lastId) {
        synchronized (mDataLock) {
            List<IMDBPrivateMessageModel> results = mMessageDao.getMessages(peerUserId, lastId, 20L);
            return convertList(results);
        }
    }

    /**
     * With lastId 0, fetches the newest 20 messages from HTTP, refreshes the users found in them
     * and stores them. A later page is read from the database when the newest stored id is at
     * least lastId, and otherwise it is fetched from the server and stored. Returns null when
     * nothing was found.
     */
    public List<IMUiMessage> getMessages4(int peerUserId, long lastId) {
        List<IMUiMessage> rlt = null;
        if (lastId == 0) {
            // get from server and db, need to update database
            Log.d("IMPrivateMessageManager, lastId=0, get message from server");

            List<IMHttpMessageInfo> serverList
                = getMessagesFromServer(peerUserId, lastId);
            List<IMDBPrivateMessageModel> dbList = convertList(peerUserId, serverList);
            // Users and rows are written only for a non-empty server reply, but the converted list
            // is returned either way, so a failed request yields null.
            if (serverList != null && serverList.size() != 0) {
                updateUserByMessageList(serverList);
                mMessageDao.insert(dbList);
            }
            rlt = convertList(dbList);
        } else {
            long latestMessageId = getLatestDatabaseMessageId(peerUserId);
            Log.d("IMPrivateMessageManager, 111, dbLatestId=" + latestMessageId
                + ", lastMessageId=" + lastId);
            if (latestMessageId >= lastId) {
                Log.d("IMPrivateMessageManager, 111 222, get message from database");
                // found in db
                rlt = getMessagesFromDatabase(peerUserId, lastId);
            } else {
                // get from server and db, need to update database and latest mark
                Log.d("IMPrivateMessageManager, 111 222, get message from server");
                List<IMHttpMessageInfo> serverList
                    = getMessagesFromServer(peerUserId, lastId);
                List<IMDBPrivateMessageModel> dbList = convertList(peerUserId, serverList);
                if (dbList != null && dbList.size() != 0) {
                    mMessageDao.insert(dbList);
                    for (IMDBPrivateMessageModel model : dbList) {
                        if (model.messageId == latestMessageId) {
                            IMDBPrivateMessageModel latestMark
                                = mMessageDao.getLatestMessage(peerUserId);
                            if (latestMark != null) {
                                Log.d("IMPrivateMessageManager, 111 222, update latest mark");
                            }
                            break;
                        }
                    }
                }
                rlt = convertList(dbList);
            }
        }
        if (rlt != null) {
            for (IMUiMessage m : rlt) {
                Log.d("IMPrivateMessageManager, result: " + m);
            }
        } else {
            Log.d("IMPrivateMessageManager, result null ");
        }
        return rlt;
    }

    /**
     * Pulls a peer's newest unread messages into the database, at most RETRIEVE_MAX_COUNT: an
     * unreadCount of 250 requests 100, while 40 requests 40. The request starts from lastId 0, the
     * newest end.
     */
    void retrieveMessageFromServer(int peerUserId, int unreadCount) {
        List<IMHttpMessageInfo> serverList
            = getMessagesFromServer(peerUserId, 0L,
            (unreadCount > RETRIEVE_MAX_COUNT ? RETRIEVE_MAX_COUNT : unreadCount));
        List<IMDBPrivateMessageModel> dbList = convertList(peerUserId, serverList);
        mMessageDao.insert(dbList);
    }

    @Override
    public void addSentMessage(IMUiMessage message) {
        if (message.getStatus() != IMUiMessage.Status.SENT) {
            Log.w("IMPrivateMessageManager, addSentMessage(), status incorrect: " + message);
        } else {
            mMessageDao.insert(IMDBPrivateMessageModel.obtain(message));
            mConversationManager.onUiMessage(message);
        }
    }

    @Override
    public void updateReadStatus(long messageId, IMUiMessage.Status status) {
    }

    @Override
    public void updateAllAsRead(int peerUserId) {
        mMessageDao.updateAllAsRead(peerUserId);
        IM.getInstance().clearUnreadCount(peerUserId);
    }

    @Override
    public void deleteMessage(IMUiMessage message) {
        IMHttpFactory.deleteMessage(message.getMessageId(), message.getPeerUserId()).requestAsync(null);
    }

    @Override
    public void onSocketMessageReceived(MsgBaseRcv rcv) {
        if (rcv instanceof IMsgUi) {
            IMUiMessage message;
            try {
                message = IMUiMessage.obtain(rcv);
            } catch (Exception e) {
                Log.w("IMPrivateMessageManager, receive msg malformed", e);
                return;
            }
            boolean foregound = false;
            // The open chat is the one with the sender.
            IMUiConversation conversation = new IMUiConversation(message.getConversationType(),
                message.getPeerUserId());
            IMUiMessageReceiver receiver = mReceivers.get(conversation);
            if (receiver != null) {
                // The receiver's return value tells whether this chat is on screen; true makes the
                // stored copy READ.
                foregound = receiver.onUiMessageReceived(message);
            }
            if (foregound) {
                // as if it is already read
                message.setStatus(IMUiMessage.Status.READ);
            }

            // Storing comes after the status change, so the database and the conversation manager
            // see the same status.
            mMessageDao.insert(IMDBPrivateMessageModel.obtain(message));
            mConversationManager.onUiMessage(message);
        }
    }

    /**
     * Refreshes the stored profile of the first message's sender and of the first different
     * sender, which in a two-person chat covers both sides. Example: senders 7, 7, 9, 7 update
     * user 7 and then user 9.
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

    private long getLatestDatabaseMessageId(int peerUserId) {
        return 0;
    }

    /**
     * Returns null rather than an empty list when no stored rows lie below lastMessageId.
     */
    private List<IMUiMessage> getMessagesFromDatabase(int peerUserId, long lastMessageId) {
        List<IMUiMessage> rlt = null;
        List<IMDBPrivateMessageModel> results = mMessageDao.getMessages(peerUserId, lastMessageId, 20L);
        if (results != null && results.size() != 0) {
            rlt = convertList(results);
        }
        return rlt;
    }

    private static List<IMHttpMessageInfo> getMessagesFromServer(int peerUserId, long lastMessageId) {
        return getMessagesFromServer(peerUserId, lastMessageId, 20);
    }

    /**
     * Returns the parsed list only for a successful, non-empty reply. A failure and an empty reply
     * both give null, so callers only need to test for null. The parsed data is cast unchecked to
     * a holder of a message list.
     */
    private static List<IMHttpMessageInfo> getMessagesFromServer(int peerUserId, long lastMessageId, int maxCount) {
        List<IMHttpMessageInfo> messages = null;
        IMHttpResult rlt = IMHttpFactory.getChatMessage(peerUserId, maxCount, lastMessageId)
            .request();
        Log.d("IMPrivateMessageManager, request messages from server fail.: " + rlt);
        if (!rlt.isSuccess()) {
            Log.d("IMPrivateMessageManager, request messages from server fail. result: " + rlt);
        } else {
            IMHttpJsonHolder<ArrayList<IMHttpMessageInfo>> data
                = (IMHttpJsonHolder<ArrayList<IMHttpMessageInfo>>) rlt.getParsedData();
            if (data.data != null && data.data.size() != 0) {
                messages = data.data;
            } else {
                Log.d("IMPrivateMessageManager, request messages from server, empty result");
            }
        }
        return messages;
    }

    /**
     * Entries whose conversion gives null are skipped, so the result can be shorter than the
     * input, or even empty. Null or empty input gives null.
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
     * Null or empty input gives null, so no caller receives an empty list from here.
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
