/*
 * Builds the view model for one chat message from three sources: a decoded protocol message, a
 * stored database row, or local input about to be sent, and then tracks its delivery state. Every
 * full factory runs the content through getValidData, which checks the key and turns it into
 * display text or a media URL, and derives messageType and voiceLength from the content's ic and
 * len. Temporary image and voice messages skip content and keep only a local path until update
 * supplies content of the same type. Status also fixes the direction, which drives getPeerUserId.
 */
package com.obrinex.lib_eco_im.model;

import android.text.TextUtils;

import com.obrinex.lib_eco_im.client.IM;
import com.obrinex.lib_eco_im.core.protocol.IMsgUi;
import com.obrinex.lib_eco_im.core.protocol.IoType;
import com.obrinex.lib_eco_im.core.protocol.MsgBase;

public class IMUiMessage {

    private long messageId;//对应数据库id
    private int targetId; //对话对象
    private int senderId; //发送者
    private long time; //消息时间
    /**
     * Local file path; set only by the temporary image and voice factories.
     */
    private String mediaPath;
    /**
     * Null for temporary messages until update supplies real content.
     */
    private IMHttpMsgContent content;
    private MessageType messageType;
    private IMUiConversation.ConversationType conversationType;
    private String data; //文本时为内容，图片和语音时为url
    /**
     * Also decides the direction, so getDirection and getPeerUserId read it.
     */
    private Status status;
    private int voiceLength;

    private IMUiMessage() {
    }

    /**
     * 客户端消息转化成UI消息
     *
     * @param msg 无需复制，从服务器下载过后直接使用
     * @return
     */
    public static IMUiMessage obtain(MsgBase msg) throws IllegalArgumentException {
        IMUiMessage message = new IMUiMessage();

        // Stamped at conversion time, not taken from the protocol message.
        message.time = System.currentTimeMillis(); //设置发送时间

        //收发直接设置状态，消息来源时消息状态时响应方确定
        if (msg.ioType == IoType.REQUEST) {
            // A REQUEST ioType is treated as outgoing and starts as SENT; any other ioType is
            // treated as incoming and starts as UNREAD.
            message.status = Status.SENT;
        } else {
            message.status = Status.UNREAD;
        }

        // Only messages implementing IMsgUi carry content and ids, so any other MsgBase is
        // rejected.
        if (!(msg instanceof IMsgUi)) {
            throw new IllegalArgumentException("msg not for ui");
        }
        IMsgUi m = (IMsgUi) msg;

        //设置消息体
        message.content = IMHttpMsgContent.obtainFromJson(m.getContent());
        if (message.content == null) {
            // A null parse result is rejected here, since getValidData would otherwise fail
            // reading content.key.
            throw new IllegalArgumentException("msg content null");
        }
        //设置data
        message.data = getValidData(message.content);
        //设置类型
        message.messageType = MessageType.getMessageType(message.content.ic);
        //设置长度,语音使用
        message.voiceLength = message.content.len;
        message.targetId = m.getTargetId();
        message.senderId = m.getSenderId();

        message.messageId = m.getMessageId();

        // Command 3 maps to a private chat and 39 to a room; any other command leaves
        // conversationType null.
        switch (msg.cmd) {
            case 3:
                message.conversationType = IMUiConversation.ConversationType.PRIVATE;
                break;
            case 39:
                message.conversationType = IMUiConversation.ConversationType.ROOM;
                break;
        }

        return message;
    }

    /**
     * 从数据库转换而来
     *
     * @param model
     * @return
     */
    public static IMUiMessage obtain(IMDBMessageModel model) {
        IMUiMessage message = new IMUiMessage();

        message.messageId = model.messageId;
        message.targetId = model.targetId;
        message.senderId = model.senderId;
        message.time = model.msgTime;

        // Stored codes are looked up through the enums, so an unknown chatType or msgStatus leaves
        // that field null.
        message.conversationType = IMUiConversation.ConversationType.getConversationType(model.chatType);
        message.messageType = MessageType.getMessageType(model.msgType);
        message.status = Status.getStatus(model.msgStatus);

        // Content is rebuilt from the stored key alone; only voice messages also restore their
        // length from voiceLen.
        switch (message.messageType) {
            case TEXT:
                message.content = IMHttpMsgContent.obtainTextContent(model.key);
                break;
            case IMAGE:
                message.content = IMHttpMsgContent.obtainImageContent(model.key);
                break;
            case VOICE:
                message.content = IMHttpMsgContent.obtainVoiceContent(model.key, model.voiceLen);
                break;
        }

        //设置data
        message.data = getValidData(message.content);
        //设置长度,语音使用
        message.voiceLength = message.content.len;

        return message;
    }

    /**
     * 创建一个UI消息
     *
     * @param conversationType
     * @param targetId         目标用户ID
     * @param content          消息体
     * @return
     */
    public static IMUiMessage obtainForSend(IMUiConversation.ConversationType conversationType, int targetId, IMHttpMsgContent content) {

        IMUiMessage message = new IMUiMessage();
        message.status = Status.SENDING;        //直接设置状态
        message.time = System.currentTimeMillis(); //设置发送时间

        // The sender is always the user currently held by the IM singleton, so a user must be set
        // before calling.
        message.senderId = IM.getInstance().getUser().getId();
        message.targetId = targetId;
        //设置消息体
        message.content = content;
        //设置data
        message.data = getValidData(message.content);
        //设置类型
        message.messageType = MessageType.getMessageType(message.content.ic);
        //设置会话类型
        message.conversationType = conversationType;

        //设置长度,语音使用
        message.voiceLength = message.content.len;

        return message;
    }

    /**
     * Placeholder shown while the image is still a local file: it has no content or data, so
     * getContent and getData return null until update is called.
     */
    public static IMUiMessage obtainTmpImageMessage(IMUiConversation.ConversationType conversationType, int targetId, String imagePath) {
        IMUiMessage message = new IMUiMessage();
        message.status = Status.SENDING;        //直接设置状态
        message.time = System.currentTimeMillis(); //设置发送时间

        message.senderId = IM.getInstance().getUser().getId();
        message.targetId = targetId;
        message.mediaPath = imagePath;

        //设置类型
        message.messageType = MessageType.IMAGE;
        //设置会话类型
        message.conversationType = conversationType;

        return message;
    }

    /**
     * Like the image placeholder, but keeps the recorded length so it can be shown before any
     * content exists.
     */
    public static IMUiMessage obtainTmpVoiceMessage(IMUiConversation.ConversationType conversationType, int targetId, String voicePath, int voiceLength) {
        IMUiMessage message = new IMUiMessage();
        message.status = Status.SENDING;        //直接设置状态
        message.time = System.currentTimeMillis(); //设置发送时间

        message.senderId = IM.getInstance().getUser().getId();
        message.targetId = targetId;
        message.mediaPath = voicePath;

        //设置类型
        message.messageType = MessageType.VOICE;
        //设置会话类型
        message.conversationType = conversationType;

        message.voiceLength = voiceLength;

        return message;
    }

    /**
     * Replaces the content once it is available and recomputes data and voiceLength from it. The
     * type code must not change: an IMAGE message (2) given content with ic 3 throws.
     */
    public void update(IMHttpMsgContent content) {
        //内容类型变化不允许
        if (messageType.getValue() != content.ic) {
            throw new IllegalArgumentException("change type not allowed." +
                    "origin: " + messageType.getValue() + ", current: " + content.ic);
        }
        this.content = content;
        this.data = getValidData(content);
        this.voiceLength = content.len;
    }

    public int getTargetId() {
        return targetId;
    }

    public int getSenderId() {
        return senderId;
    }

    /**
     * 获取对话的用户ID
     *
     * @return
     */
    public int getPeerUserId() {
        // For a received message the peer is whoever sent it; for a sent one it is the recipient.
        // For example status UNREAD, sender 7, target 3 gives 7.
        return getDirection() == Direction.RECEIVE ? senderId : targetId;
    }

    public long getMessageId() {
        return messageId;
    }

    public long getTime() {
        return time;
    }

    public String getData() {
        return data;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public IMHttpMsgContent getContent() {
        return content;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public IMUiConversation.ConversationType getConversationType() {
        return conversationType;
    }

    public Direction getDirection() {
        // Direction comes only from the status, so moving from SENT to UNREAD would flip it.
        return status.getDirection();
    }

    public int getVoiceLength() {
        // A negative stored length is reported as 0.
        return voiceLength > 0 ? voiceLength : 0;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isRead() {
        // PLAYED counts as read too, as a receive state that follows READ.
        return status == Status.READ || status == Status.PLAYED;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    @Override
    public String toString() {
        return "IMUiMessage{" +
                "messageId=" + messageId +
                ", targetId=" + targetId +
                ", senderId=" + senderId +
                ", time=" + time +
                ", mediaPath='" + mediaPath + '\'' +
                ", content=" + content +
                ", messageType=" + messageType +
                ", conversationType=" + conversationType +
                ", status=" + status +
                ", voiceLength=" + voiceLength +
                '}';
    }

    /**
     * 获取有效的数据
     *
     * @param content
     * @return
     */
    private static String getValidData(IMHttpMsgContent content) {
        // Every content needs a non-empty key; null or "" throws before the type is even checked.
        if (TextUtils.isEmpty(content.key)) {
            throw new IllegalArgumentException("content key null");
        }
        String data;
        // Text (1) uses the key as the text itself; image (2) and voice (3) append it as the id
        // parameter of a fixed media or audio URL; any other code throws.
        switch (content.ic) {
            case 1://文本
                data = content.key;
                break;
            case 2://图片
                data = "http://media.chat-host.example/get.php?id=" + content.key;
                break;
            case 3://语音
                data = "http://audio.chat-host.example/get.php?id=" + content.key;
                break;
            default:
                throw new IllegalArgumentException("msg content type unknown: " + content.ic);
        }
        return data;
    }


    //***********************
    //数据类型
    //***********************

    public enum Status {
        /**
         * Each status pairs a direction with an int code for storage; codes 1 to 3 are receive
         * states and 4 to 7 are send states.
         */
        UNREAD(Direction.RECEIVE, 1), //未读
        READ(Direction.RECEIVE, 2),//已读
        PLAYED(Direction.RECEIVE, 3),//已播放
        SENT(Direction.SEND, 4), //已发送
        SENDING(Direction.SEND, 5),//正在发送
        SEND_UPLOAD_FAIL(Direction.SEND, 6), //发送-上传失败
        SEND_FAIL(Direction.SEND, 7); //发送-发送失败

        private Direction direction;
        private int value;

        Status(Direction direction, int value) {
            this.direction = direction;
            this.value = value;
        }

        public boolean isSend() {
            return direction == Direction.SEND;
        }

        public Direction getDirection() {
            return direction;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any code outside 1 to 7 returns null, which obtain(IMDBMessageModel) stores without
         * checking.
         */
        public static Status getStatus(int value) {
            for (Status status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return null;
        }

    }

    public enum Direction {
        SEND(1),
        RECEIVE(2);
        private int value;

        Direction(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any code other than 1 or 2 returns null.
         */
        public static Direction getDirection(int value) {
            for (Direction direction : values()) {
                if (direction.value == value) {
                    return direction;
                }
            }
            return null;
        }

    }

    public enum MessageType {
        TEXT(1),
        IMAGE(2),
        VOICE(3);

        private int type;

        MessageType(int type) {
            this.type = type;
        }

        public int getValue() {
            return type;
        }

        /**
         * Any code outside 1 to 3 returns null.
         */
        public static MessageType getMessageType(int type) {
            for (MessageType messageType : values()) {
                if (messageType.type == type) {
                    return messageType;
                }
            }
            return null;
        }

    }
}
