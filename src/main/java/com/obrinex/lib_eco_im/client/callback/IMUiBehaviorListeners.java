/*
 * Holds at most one listener for each click kind and forwards each event to it.
 * setIMUiBehaviorListener checks the object with instanceof, so one object that implements several
 * interfaces fills several slots and replaces whatever was there. Removing clears only the slots
 * that hold that same instance. Each forwarding method returns false when its slot is empty.
 */
package com.obrinex.lib_eco_im.client.callback;

import android.content.Context;

import com.obrinex.lib_eco_im.model.IMUiConversation;
import com.obrinex.lib_eco_im.model.IMUiMessage;

/**
 * IMUi一系列点击事件的监听分发类
 */

public class IMUiBehaviorListeners implements IMUiBehavior.IMUiSendFailIconClickListener,
        IMUiBehavior.IMUiUserPortraitClickListener, IMUiBehavior.IMUiMessageClickListener,
        IMUiBehavior.IMUiMessageLongClickListener {

    private IMUiBehavior.IMUiMessageClickListener mIMUiMessageClickListener;
    private IMUiBehavior.IMUiMessageLongClickListener mIMUiMessageLongClickListener;
    private IMUiBehavior.IMUiUserPortraitClickListener mIMUiUserPortraitClickListener;
    private IMUiBehavior.IMUiSendFailIconClickListener mIMUiSendFailIconClickListener;

    /**
     * IM UI 组件监听
     */
    public void setIMUiBehaviorListener(IMUiBehavior.IMUiBehaviorListener listener) {
        // The checks are independent rather than else-if. A null listener matches none of them and
        // changes nothing, so clearing a slot requires removeIMUiBehaviorListener.
        if (listener instanceof IMUiBehavior.IMUiMessageClickListener) {
            mIMUiMessageClickListener = (IMUiBehavior.IMUiMessageClickListener) listener;
        }
        if (listener instanceof IMUiBehavior.IMUiMessageLongClickListener) {
            mIMUiMessageLongClickListener = (IMUiBehavior.IMUiMessageLongClickListener) listener;
        }
        if (listener instanceof IMUiBehavior.IMUiUserPortraitClickListener) {
            mIMUiUserPortraitClickListener = (IMUiBehavior.IMUiUserPortraitClickListener) listener;
        }
        if (listener instanceof IMUiBehavior.IMUiSendFailIconClickListener) {
            mIMUiSendFailIconClickListener = (IMUiBehavior.IMUiSendFailIconClickListener) listener;
        }
    }

    /**
     * IM UI 组件监听反注册
     */
    public void removeIMUiBehaviorListener(IMUiBehavior.IMUiBehaviorListener listener) {
        // Uses identity, not equals. Example: object A is set as the click and long-click
        // listener, then B replaces the click slot; removing A clears only the long-click slot.
        if (listener != null) {
            if (listener == mIMUiMessageClickListener) {
                mIMUiMessageClickListener = null;
            }
            if (listener == mIMUiMessageLongClickListener) {
                mIMUiMessageLongClickListener = null;
            }
            if (listener == mIMUiUserPortraitClickListener) {
                mIMUiUserPortraitClickListener = null;
            }
            if (listener == mIMUiSendFailIconClickListener) {
                mIMUiSendFailIconClickListener = null;
            }

        }
    }

    @Override
    public boolean onMessageClick(Context context, IMUiMessage message) {
        // No click listener means the click is reported as false.
        return mIMUiMessageClickListener != null ? mIMUiMessageClickListener.onMessageClick(context, message) : false;
    }

    @Override
    public boolean onMessageLongClick(Context context, IMUiMessage message) {
        return mIMUiMessageLongClickListener != null ? mIMUiMessageLongClickListener.onMessageLongClick(context, message) : false;
    }

    @Override
    public boolean onSendFailIconClick(Context context, IMUiMessage message) {
        return mIMUiSendFailIconClickListener != null ?
                mIMUiSendFailIconClickListener.onSendFailIconClick(context, message) :
                false;
    }

    @Override
    public boolean onUserPortraitClick(Context context, IMUiConversation.ConversationType conversationType, int userId) {
        return mIMUiUserPortraitClickListener != null ?
                mIMUiUserPortraitClickListener.onUserPortraitClick(context, conversationType, userId) :
                false;
    }

}
