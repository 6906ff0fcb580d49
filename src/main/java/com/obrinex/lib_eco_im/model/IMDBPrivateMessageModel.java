/*
 * Builds rows of the private message table either from a UI message or from a server message
 * entry. Both paths take the owning user id from the current IM user. The server path parses the
 * content JSON, returns null when no content object results, and derives the status from who sent
 * the message.
 */
package com.obrinex.lib_eco_im.model;

import com.obrinex.lib_eco_im.client.IM;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "eco_im_private_message")
public class IMDBPrivateMessageModel extends IMDBMessageModel {
    public static IMDBPrivateMessageModel obtain(IMUiMessage message) {
        IMDBPrivateMessageModel entity = new IMDBPrivateMessageModel();
        entity.messageId = message.getMessageId();
        entity.userId = IM.getInstance().getUser().getId();

        // The table is the one of the conversation, so a received message goes under its sender.
        entity.targetId = message.getPeerUserId();
        entity.senderId = message.getSenderId();

        entity.chatType = message.getConversationType().getValue();
        entity.msgType = message.getMessageType().getValue();
        entity.msgStatus = message.getStatus().getValue();

        entity.msgTime = message.getTime();
        entity.voiceLen = message.getVoiceLength();
        entity.updateTime = System.currentTimeMillis();

        entity.key = message.getContent().key;

        return entity;
    }

    /**
     * targetId comes from the caller rather than from info, which only names the sender.
     */
    public static IMDBPrivateMessageModel obtain(int targetId, IMHttpMessageInfo info) {
        IMHttpMsgContent content = IMHttpMsgContent.obtainFromJson(info.content);
        // Gson yields null for a null content string. A string that fails to parse does not end
        // here; it becomes text content instead.
        if (content == null) {
            return null;
        }

        IMUserInfo user = IM.getInstance().getUser();
        IMDBPrivateMessageModel entity = new IMDBPrivateMessageModel();
        entity.messageId = info.messageId;
        entity.userId = user.getId();

        entity.targetId = targetId;
        entity.senderId = info.userId;

        entity.chatType = IMUiConversation.ConversationType.PRIVATE.getValue();
        entity.msgType = content.ic;
        //http返回的时间为秒
        entity.msgTime = info.createtime * 1000;
        entity.voiceLen = content.len;
        entity.updateTime = System.currentTimeMillis();

        entity.key = content.key;

        // Messages sent by the current user are marked sent; anything from the peer starts as
        // unread.
        if (info.userId == IM.getInstance().getUser().getId()) {
            entity.msgStatus = IMUiMessage.Status.SENT.getValue();
        } else {
            entity.msgStatus = IMUiMessage.Status.UNREAD.getValue();
        }

        return entity;
    }
}
