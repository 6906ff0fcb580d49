/*
 * Shared ORMLite columns for a stored chat message. The class has no table of its own; the private
 * and room subclasses each map these fields to their own table. messageId is the primary key, so
 * storing the same message id again targets the same row.
 */
package com.obrinex.lib_eco_im.model;

import com.j256.ormlite.field.DatabaseField;

public class IMDBMessageModel {
    @DatabaseField(id = true, unique = true)
    public long messageId;

    @DatabaseField
    public int userId;

    @DatabaseField
    public int targetId;

    @DatabaseField
    public int senderId;

    @DatabaseField
    public int chatType;

    @DatabaseField
    public int msgType;

    @DatabaseField
    public int msgStatus;

    /**
     * Milliseconds, as set by both subclass factories.
     */
    @DatabaseField
    public long msgTime;

    @DatabaseField
    public int voiceLen;

    /**
     * Local wall-clock time when the row was built.
     */
    @DatabaseField
    public long updateTime;

    @DatabaseField(canBeNull = false)
    public String key;

    @Override
    public String toString() {
        return "IMDBMessageModel{" +
                "messageId=" + messageId +
                ", userId=" + userId +
                ", targetId=" + targetId +
                ", senderId=" + senderId +
                ", chatType=" + chatType +
                ", msgType=" + msgType +
                ", msgStatus=" + msgStatus +
                ", msgTime=" + msgTime +
                ", voiceLen=" + voiceLen +
                ", updateTime=" + updateTime +
                ", key='" + key + '\'' +
                '}';
    }
}
