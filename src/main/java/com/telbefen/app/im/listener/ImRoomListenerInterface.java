package com.telbefen.app.im.listener;

import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.app.im.protocol.msg.ChatMsgSendSp;

/**
 * 聊天室监听
 */
public interface ImRoomListenerInterface {

    /**
     * 通知
     *
     * @param state
     */
    void socketChange(int state);

    /**
     * 接收到消息 同步消息
     *
     * @param msg
     */
    void onMsgSyn(final UIMessage msg);

    /**
     * 接收消息 实时消息
     *
     * @param msg
     */
    void onMsgRcv(final UIMessage msg);

    /**
     * 消息发送 回执
     *
     * @param sf
     */
    void onMsgAck(final ChatMsgSendSp sf);

}
