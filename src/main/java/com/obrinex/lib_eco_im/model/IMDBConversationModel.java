/*
 * ORMLite row for one conversation of the signed-in user, holding its latest message preview, peer
 * title and icon, and unread state. Rows are built either from a server chat entry or from a UI
 * message, and update folds a UI message into an existing row. The primary key is not assigned by
 * the database. generateId derives it from type, user and peer, so the same conversation always
 * maps to the same id.
 */
package com.obrinex.lib_eco_im.model;

import com.obrinex.lib_eco_im.client.data.IMUserProvider;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "eco_im_private_chat")
public class IMDBConversationModel {

    /**
     * Supplied by code through generateId, never assigned by the database.
     */
    @DatabaseField(id = true, unique = true)
    public int id;

    @DatabaseField
    public int userId;

    @DatabaseField
    public int targetUserId;

    @DatabaseField
    public int type;

    @DatabaseField
    public String title;

    @DatabaseField
    public String content;

    @DatabaseField
    public String icon;

    @DatabaseField
    public long time;

    @DatabaseField
    public long lastMessageId;

    @DatabaseField(columnName = "lastUnreadMessageId")
    public long lastUnreadMessageId;

    @DatabaseField
    public int unreadCount;

    public static final int TYPE_MSG = 1;
    public static final int TYPE_SYS = 2;
    public static final int TYPE_TOPIC = 9;

    /**
     * Server fields are copied as they come. The icon, when present, is turned into a full address
     * on the media endpoint.
     */
    public static IMDBConversationModel obtain(int userId, IMHttpChatInfo info) {
        IMDBConversationModel conversation = new IMDBConversationModel();
        conversation.id = generateId(info.type, userId, info.targetUserId);

        conversation.userId = userId;
        conversation.targetUserId = info.targetUserId;
        conversation.type = info.type;
        conversation.title = info.title;
        conversation.content = info.messageContent;
        conversation.time = info.time;
        conversation.lastMessageId = info.messageId;
        if (info.icon != null) {
            conversation.icon = "http://media.im.example/get.php?id=" + info.icon;
        }
        return conversation;
    }

    public static IMDBConversationModel obtain(int userId, IMUiMessage message) {
        IMDBConversationModel conversation = new IMDBConversationModel();
        conversation.userId = userId;

        // The peer is the sender for received messages and the target for sent ones, so both
        // directions map to the same row.
        if (message.getDirection() == IMUiMessage.Direction.RECEIVE) {
            conversation.targetUserId = message.getSenderId();
        } else {
            conversation.targetUserId = message.getTargetId();
        }

        conversation.id = generateId(TYPE_MSG, conversation.userId, conversation.targetUserId);
        conversation.type = TYPE_MSG;
        conversation.update(message);

        return conversation;
    }

    /**
     * Folds the three values with the factor 31 in int arithmetic, which may wrap. Example: userId
     * 1, target 2 and type 1 give 1*31+2 = 33, then 33*31+1 = 1024.
     */
    public static int generateId(int type, int userId, int targetUserId) {
        int ret = userId;
        ret = ret * 31 + targetUserId;
        ret = ret * 31 + type;
        return ret;
    }

    /**
     * Nothing changes unless the sender is known to the user provider. A received unread message
     * raises unreadCount by one. A received read message, or any sent message, moves
     * lastUnreadMessageId to this message.
     */
    public void update(IMUiMessage message) {
        IMDBUserModel user = IMUserProvider.getInstance().getUser(message.getSenderId());
        if (user != null) {
            if (message.getDirection() == IMUiMessage.Direction.RECEIVE) {
                if (!message.isRead()) {
                    unreadCount++;
                } else {
                    lastUnreadMessageId = message.getMessageId();
                }

                icon = user.avatar;
                title = user.name;
            } else {
                // For a sent message the sender is the local user, so title and icon come from the
                // target instead. If the target is unknown, they keep their old values.
                user = IMUserProvider.getInstance().getUser(message.getTargetId());
                if (user != null) {
                    icon = user.avatar;
                    title = user.name;
                }

                lastUnreadMessageId = message.getMessageId();
            }

            // seconds, as in the server's rows (the message's time is in milliseconds)
            time = message.getTime() / 1000;
            lastMessageId = message.getMessageId();

            // A text message stores its bare key as the preview; other types store the content's
            // JSON form.
            if (message.getMessageType() == IMUiMessage.MessageType.TEXT) {
                content = message.getContent().key;
            } else {
                content = message.getContent().toJsonString();
            }
        }
    }

    public int generateId() {
        return generateId(type, userId, targetUserId);
    }

    /**
     * Field-by-field copy, including the id and the unread state.
     */
    public IMDBConversationModel getCopy() {
        IMDBConversationModel conversation = new IMDBConversationModel();
        conversation.id = id;
        conversation.userId = userId;
        conversation.targetUserId = targetUserId;
        conversation.type = type;
        conversation.title = title;
        conversation.content = content;
        conversation.icon = icon;
        conversation.time = time;
        conversation.lastMessageId = lastMessageId;
        conversation.lastUnreadMessageId = lastUnreadMessageId;
        conversation.unreadCount = unreadCount;

        return conversation;
    }

    @Override
    public String toString() {
        return "IMDBConversationModel{" +
                "id=" + id +
                ", userId=" + userId +
                ", targetUserId=" + targetUserId +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", icon='" + icon + '\'' +
                ", time=" + time +
                ", lastMessageId=" + lastMessageId +
                ", unreadCount=" + unreadCount +
                '}';
    }
}
