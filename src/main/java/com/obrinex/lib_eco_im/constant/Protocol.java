/*
 * Defines the codes of the IM socket protocol. These include the text charset, the command byte
 * carried in each frame, and the codes found inside message bodies for encryption, send results,
 * content types, gender, road status, voice receivers and room entry results. MsgFactory switches
 * on the Message values to pick the class for an incoming frame, so these must stay compile-time
 * constants.
 */
package com.obrinex.lib_eco_im.constant;

import java.nio.charset.Charset;

/**
 * 通讯协议相关常量
 */
public final class Protocol {

    /**
     * UTF-8 charset for message text, resolved once when the class loads.
     */
    public static final Charset IM_CHARSET = Charset.forName("utf-8");

    /**
     * 消息类型
     */
    public static final class Message {
        /**
         * Command bytes. A frame carrying a value with no case in MsgFactory, such as C2S_HEART,
         * C2S_TOKEN or C2S_ROOM_CREATE, cannot be decoded, because MsgFactory throws
         * IMUnknownMsgTypeException for it.
         */
        public static final byte C2S_HEART = 0x01;// 心跳
        public static final byte C2S_LOGIN = 0x02;// 登录到系统
        public static final byte C2S_MESSAGE = 0x03;// 发私聊消息
        public static final byte C2S_MESSAGE_SENDRSP = 0x04;// 私聊消息发送返回状态
        public static final byte C2S_MESSAGE_RCVRSP = 0x05;// 收到私聊消息返回
        public static final byte C2S_MESSAGE_SYNC = 0x06;// 同步私聊消息 【服务器】向【客户端】
        public static final byte C2S_TOKEN = 0x07;// 更新令牌
        public static final byte C2S_TMC = 0x08;// 同步通讯录
        public static final byte C2S_ROAD_INFO = 0x09;// 上报车马怪路信息

        /**
         * Values here are not in numeric order: C2S_USER_LOC_UPDATE is 0x10 and is listed after
         * 0x11. When adding a code, check for clashes by value, not by position.
         */
        public static final byte C2S_SEND_VOICE_MESSAGE = 0x11;// 发送路语音
        public static final byte C2S_USER_LOC_UPDATE = 0x10;// 上报用户位置变化
        public static final byte C2S_RCV_VOICE_MESSAGE = 0x12;// 同步路语音消息
        public static final byte C2S_NEARUSERLIST = 0x14;// 同步附近用户列表
        public static final byte C2S_NEARUSER_SYNC = 0x16;// 同步附近用户列表数据

        public static final byte C2S_GROUP_ENTER = 0x17;// 通知进入群或频道
        public static final byte C2S_GROUP_QUIT = 0x20;// 通知退出群或频道

        public static final byte C2S_ROOM_CREATE = 0x23;// 创建房间
        public static final byte C2S_ROOM_ENTER = 0x24;// 进入房间（及创建未存在房间）
        public static final byte C2S_ROOM_QUIT = 0x25;// 退出房间
        public static final byte C2S_ROOM_SENDMSG = 0x26;// 房间消息发送
        public static final byte C2S_ROOM_RCVMSG = 0x27;// 房间消息同步
        public static final byte C2S_ROOM_KICK = 0x28;// 房间踢人
        public static final byte C2S_ROOM_LEAVE = 0x29;// 用户离线或掉线通知

        public static final byte C2S_ROOM_NEWFRIEND = 0x30;// 用户进入房间 【服务器】向【客户端】
        public static final byte C2S_ROOM_DISSOLVE = 0x31;// 用户离开房间
    }

    /**
     * 消息加密模式
     */
    public static final class MessageEncryptMode {
        public static final byte MSG_UNENCRYPT = 0;// 不加密
        public static final byte MSG_ENCRYPT = 1;// 加密
    }

    /**
     * 消息发送回应类型
     */
    public static final class MessageResponse {
        /**
         * The codes skip 2, and only the listed values have a meaning.
         */
        public static final byte RESULT_OK = 0; // 正确发送
        public static final byte RESULT_OFFLINE = 1; // 目标对象离线
        public static final byte RESULT_RECEIVED = 3;// 已经被接收
        public static final byte RESULT_FAILED = 4; // 超时或未知错误
        public static final byte RESULT_BAN = 5; // 禁言
    }

    /**
     * 消息内容类型
     */
    public static final class MessageContentType {
        /**
         * Like RoadStatus, these are int rather than byte.
         */
        public static final int TEXT = 1;
        public static final int IMAGE = 2;
        public static final int VOICE = 3;
    }

    /**
     * 性别
     */
    public static final class UserGender {
        public static final byte MALE = 1;
        public static final byte FEMALE = 2;
    }

    /**
     * 路况
     */
    public static final class RoadStatus {
        public static final int FREE = 0;// 畅通
        public static final int SLOW = 1;// 缓慢
        public static final int CROWD = 2;// 拥堵
        public static final int GRAVECROWD = 3;// 非常拥堵
    }

    /**
     * 路语音发出接收者
     */
    public static final class RoadVoiceReceiver {
        public static final byte ROAD_FRIEND = 0;
        public static final byte COMPERE = 1;
    }

    /**
     * 房间进入结果
     */
    public static final class RoomEnterResult {
        public static final byte SUCCESS = 0;
        public static final byte FAIL_PWD_WRONG = 1;
        public static final byte FAIL_ROOM_FULL = 2;
        public static final byte FAIL_KICKED = 3;
        /**
         * FAIL_NO_LOGIN is 9, not the next number after FAIL_KICKED, so compare results against
         * the named constants.
         */
        public static final byte FAIL_NO_LOGIN = 9;
    }

    private Protocol() {
    }
}
