/*
 * Builds a row of the room message table from a UI message. It copies the same fields as the
 * private variant, but always uses the message's own target as targetId rather than the peer user.
 */
package com.obrinex.lib_eco_im.model;

import com.obrinex.lib_eco_im.client.IM;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "eco_im_room_message")
public class IMDBRoomMessageModel extends IMDBMessageModel {

    public static IMDBRoomMessageModel obtain(IMUiMessage message) {
        IMDBRoomMessageModel entity = new IMDBRoomMessageModel();
        entity.messageId = message.getMessageId();
        entity.userId = IM.getInstance().getUser().getId();

        // Unlike the private table there is no peer lookup, so received and sent messages keep the
        // target they name.
        entity.targetId = message.getTargetId();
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

}
