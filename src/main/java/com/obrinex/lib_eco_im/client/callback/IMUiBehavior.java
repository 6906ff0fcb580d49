/*
 * Groups the click callbacks for IM UI elements under a shared marker interface, so that one
 * object can implement several of them and be registered in one call. Each callback returns a
 * boolean, and IMUiBehaviorListeners returns false when no listener of that kind is set.
 */
package com.obrinex.lib_eco_im.client.callback;

import android.content.Context;

import com.obrinex.lib_eco_im.model.IMUiConversation;
import com.obrinex.lib_eco_im.model.IMUiMessage;

public interface IMUiBehavior {

    /**
     * 聊天消息被点击
     */
    interface IMUiMessageClickListener extends IMUiBehaviorListener {
        boolean onMessageClick(Context context, IMUiMessage message);
    }

    /**
     * 聊天消息被长按
     */
    interface IMUiMessageLongClickListener extends IMUiBehaviorListener {
        boolean onMessageLongClick(Context context, IMUiMessage message);
    }

    /**
     * 用户头像被点击
     */
    interface IMUiUserPortraitClickListener extends IMUiBehaviorListener {
        boolean onUserPortraitClick(Context context, IMUiConversation.ConversationType conversationType, int targetId);
    }

    /**
     * 消息发送失败的右侧icon被点击
     */
    interface IMUiSendFailIconClickListener extends IMUiBehaviorListener {
        boolean onSendFailIconClick(Context context, IMUiMessage message);
    }

    /**
     * Has no methods; setIMUiBehaviorListener takes this type and checks which of the interfaces
     * above the object also implements.
     */
    interface IMUiBehaviorListener {
    }


}
