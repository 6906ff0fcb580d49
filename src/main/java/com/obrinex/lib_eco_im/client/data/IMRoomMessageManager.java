/*
 * Keeps chat-room messages in DBRoomMessageDao. Pages are read from the database 20 at a time, and
 * sent messages are stored when valid. Each received room frame is offered to the receiver
 * registered for its room and then stored as READ. Status updates do nothing here, and deletion
 * only removes the local row.
 */
package com.obrinex.lib_eco_im.client.data;

import android.app.Application;

import com.obrinex.lib_eco_im.core.protocol.MsgBaseRcv;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomMessageRcv;
import com.obrinex.lib_eco_im.model.IMDBRoomMessageModel;
import com.obrinex.lib_eco_im.model.IMUiConversation;
import com.obrinex.lib_eco_im.model.IMUiMessage;
import com.obrinex.lib_eco_im.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class IMRoomMessageManager extends IMUiMessageManager {

    /**
     * Obtained once in the constructor; a SQLException there is only logged.
     */
    private DBRoomMessageDao mMessageDao;

    IMRoomMessageManager(Application context) {
        super(context);
        try {
            mMessageDao = DBRoomMessageDao.getInstance(context);
        } catch (SQLException e) {
            Log.e("IMRoomMessageManager, get dao fail", e);
        }
    }

    @Override
    public List<IMUiMessage> getMessages(int roomId, long lastId) {
        List<IMDBRoomMessageModel> results = mMessageDao.getMessages(roomId, lastId, 20L);
        return convertList(results);
    }

    @Override
    public void addSentMessage(IMUiMessage message) {
        if (message.getStatus() != IMUiMessage.Status.SENT) {
            Log.w("IMRoomMessageManager, addSentMessage(), status incorrect: " + message);
        } else if (message.getMessageId() == 0) {
            Log.w("IMRoomMessageManager, addSentMessage(), wrong message id");
        } else {
            mMessageDao.insert(IMDBRoomMessageModel.obtain(message));
        }
    }

    @Override
    public void updateReadStatus(long messageId, IMUiMessage.Status status) {
    }

    @Override
    public void updateAllAsRead(int peerUserId) {
    }

    @Override
    public void deleteMessage(IMUiMessage message) {
        mMessageDao.deleteMessage(message.getMessageId());
    }

    @Override
    public void onSocketMessageReceived(MsgBaseRcv rcv) {
        if (rcv instanceof MsgRoomMessageRcv) {
            IMUiMessage message;
            try {
                message = IMUiMessage.obtain(rcv);
            } catch (Exception e) {
                Log.e("IMRoomMessageManager, receive msg malformed", e);
                return;
            }
            IMUiConversation conversation = new IMUiConversation(message.getConversationType(),
                message.getTargetId());
            IMUiMessageReceiver receiver = mReceivers.get(conversation);
            if (receiver != null) {
                receiver.onUiMessageReceived(message);
            }
            message.setStatus(IMUiMessage.Status.READ);
            mMessageDao.insert(IMDBRoomMessageModel.obtain(message));
        }
    }

    /**
     * Null or empty input gives null.
     */
    private static List<IMUiMessage> convertList(List<IMDBRoomMessageModel> messages) {
        List<IMUiMessage> rlt = null;
        if (messages != null && messages.size() != 0) {
            rlt = new ArrayList<>(messages.size());
            for (IMDBRoomMessageModel m : messages) {
                rlt.add(IMUiMessage.obtain(m));
            }
        }
        return rlt;
    }
}
