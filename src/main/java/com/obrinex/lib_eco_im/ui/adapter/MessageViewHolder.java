/*
 * Binds one chat message row and handles its clicks. The constructor looks up every child view
 * once from the row's root and wires the click handlers. bindData takes the message at a position
 * and decides whether to show a timestamp by comparing it with the previous message. It then shows
 * either the received or the sent layout, with one of the text, image or voice views visible.
 * Portrait and send-fail clicks go to onClick, while content clicks and long clicks go to the
 * inner listener. Every handler acts on mMessage, so bindData must run before any click can do
 * useful work.
 */
package com.obrinex.lib_eco_im.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrinex.lib_eco_im.R;
import com.obrinex.lib_eco_im.client.IM;
import com.obrinex.lib_eco_im.client.callback.IMUiBehaviorListeners;
import com.obrinex.lib_eco_im.model.IMUiConversation;
import com.obrinex.lib_eco_im.model.IMUiMessage;
import com.obrinex.lib_eco_im.ui.activity.IMImageBrowserActivity;
import com.obrinex.lib_eco_im.ui.util.IMImageDisplayUtils;
import com.obrinex.lib_eco_im.ui.util.IMUserDisplayUtils;
import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionTextView;
import com.obrinex.lib_eco_im.ui.view.IMVoiceIconView;
import com.obrinex.lib_eco_im.util.IMStringUtils;
import com.obrinex.lib_eco_im.util.IMTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息ViewHolder
 */
class MessageViewHolder implements View.OnClickListener {

    /**
     * Replaced on every bindData call, and click handlers read it only when the click happens, so
     * a rebound holder acts on the message it was bound to last.
     */
    private IMUiMessage mMessage;// 当前持有的数据
    private Context mContext;// 上下文
    private MessageAdapter mAdapter;// MessageAdapter
    /**
     * One instance is shared by all six content views, so it never checks which view was clicked
     * and decides only from mMessage's type and direction.
     */
    private MessageContentClickListener mMessageContentClickListener;// 聊天内容点击监听器
    private View mConvertView;//根布局

    private TextView mTime;

    private View mOtherLayout;
    private ImageView mOtherPortrait;//他人头像
    private TextView mOtherUsername;// 他人名称（群聊时显示）
    private EmotionTextView mOtherTextContent;
    private ImageView mOtherImageContent;
    private View mOtherVoiceContent;
    private IMVoiceIconView mOtherVoiceContentIcon;
    private TextView mOtherVoiceContentLength;
    private ImageView mOtherVoiceContentUnread;

    private View mSelfLayout;
    private ImageView mSelfPortrait;
    private EmotionTextView mSelfTextContent;
    private View mSelfImageContent;
    private ImageView mSelfImageContentImg;
    private View mSelfVoiceContent;
    private IMVoiceIconView mSelfVoiceContentIcon;
    private TextView mSelfVoiceContentLength;

    private ProgressBar mSelfSendProgress;
    private ImageView mSelfSendFailIcon;

    MessageViewHolder(MessageAdapter adapter, View convertView) {
        mAdapter = adapter;
        mContext = adapter.getContext();
        mMessageContentClickListener = new MessageContentClickListener();
        mConvertView = convertView;

        // getView searches mConvertView, so the root must be assigned above before this first
        // lookup.
        mTime = getView(R.id.im_item_message_time);

        mOtherLayout = getView(R.id.im_item_message_other_layout);
        mOtherPortrait = (ImageView) getView(R.id.im_item_message_other_portrait);
        mOtherUsername = (TextView) getView(R.id.im_item_message_other_username);
        mOtherTextContent = (EmotionTextView) getView(R.id.im_item_message_other_text_content);
        mOtherImageContent = (ImageView) getView(R.id.im_item_message_other_image_content);
        mOtherVoiceContent = getView(R.id.im_item_message_other_voice_content);
        mOtherVoiceContentIcon = (IMVoiceIconView) getView(R.id.im_item_message_other_voice_content_icon);
        mOtherVoiceContentLength = (TextView) getView(R.id.im_item_message_other_voice_length);
        mOtherVoiceContentUnread = (ImageView) getView(R.id.im_item_message_other_voice_unread);

        mSelfLayout = getView(R.id.im_item_message_self_layout);
        mSelfPortrait = (ImageView) getView(R.id.im_item_message_self_portrait);
        mSelfTextContent = (EmotionTextView) getView(R.id.im_item_message_self_text_content);
        mSelfImageContent = getView(R.id.im_item_message_self_image_content);
        mSelfImageContentImg = (ImageView) getView(R.id.im_item_message_self_image_content_img);
        mSelfVoiceContent = getView(R.id.im_item_message_self_voice_content);
        mSelfVoiceContentIcon = (IMVoiceIconView) getView(R.id.im_item_message_self_voice_content_icon);
        mSelfVoiceContentLength = (TextView) getView(R.id.im_item_message_self_voice_length);

        mSelfSendProgress = (ProgressBar) getView(R.id.im_item_message_send_progress);
        mSelfSendFailIcon = (ImageView) getView(R.id.im_item_message_send_fail_icon);

        // 给需要响应的控件绑定点击事件
        mOtherPortrait.setOnClickListener(this);
        mSelfPortrait.setOnClickListener(this);
        // These three views all route to this holder's onClick, which tells them apart by view id.
        mSelfSendFailIcon.setOnClickListener(this);
        // 给信息内容绑定点击事件
        bindContentClickListener(mOtherTextContent);
        bindContentClickListener(mOtherImageContent);
        bindContentClickListener(mOtherVoiceContent);
        // For sent images the click target is the wrapper view, not the inner mSelfImageContentImg
        // that displayImageMessage fills.
        bindContentClickListener(mSelfImageContent);
        bindContentClickListener(mSelfVoiceContent);
        bindContentClickListener(mSelfTextContent);
    }

    /**
     * 绑定数据
     *
     * @param position 在[dataList]中的位置
     */
    void bindData(List<IMUiMessage> dataList, int position) {
        // position must be a valid index into dataList. Position 0 always shows its time; position
        // 3, for example, is compared only with item 2.
        mMessage = dataList.get(position);
        // 首条消息或与上一条消息间隔超过1分钟时显示时间
        if (position == 0) {
            // 首个，显示时间
            mTime.setText(IMTimeUtils.getDisplayTime(mMessage.getTime()));
            mTime.setVisibility(View.VISIBLE);
        } else {
            IMUiMessage lastMessage = dataList.get(position - 1);
            // Each message is compared with its immediate predecessor, not with the last timestamp
            // shown. A long run of closely spaced messages can therefore show a time only once at
            // its start.
            if (IMTimeUtils.moreThanOneMinute(lastMessage.getTime(), mMessage.getTime())) {
                String timeString = IMTimeUtils.getDisplayTime(mMessage.getTime());
                mTime.setText(timeString);
                mTime.setVisibility(View.VISIBLE);
            } else {
                mTime.setVisibility(View.GONE);
            }
        }

        // Every direction other than RECEIVE takes the self branch below.
        if (mMessage.getDirection() == IMUiMessage.Direction.RECEIVE) {
            // 来自其他人
            mSelfLayout.setVisibility(View.GONE);
            mOtherLayout.setVisibility(View.VISIBLE);
            mOtherPortrait.setTag(R.id.user_id_holder, mMessage.getSenderId());
            // Only PRIVATE conversations show the avatar alone; every other conversation type also
            // fills the username view.
            if (mMessage.getConversationType() == IMUiConversation.ConversationType.PRIVATE) {
                // 一对一，不显示姓名
                IMUserDisplayUtils.displayAvatar(mOtherPortrait, mMessage.getSenderId());
            } else {
                // 群聊，显示姓名
                IMUserDisplayUtils.displayAvatarAndName(mOtherPortrait, mOtherUsername, mMessage.getSenderId());
            }
            // Each case sets all three content views because this holder may still show a previous
            // message's type. A type other than these three leaves their visibility as it was.
            switch (mMessage.getMessageType()) {
                case TEXT:
                    mOtherTextContent.setVisibility(View.VISIBLE);
                    mOtherImageContent.setVisibility(View.GONE);
                    mOtherVoiceContent.setVisibility(View.GONE);
                    mOtherTextContent.setText(mMessage.getData());
                    break;
                case IMAGE:
                    mOtherTextContent.setVisibility(View.GONE);
                    mOtherImageContent.setVisibility(View.VISIBLE);
                    mOtherVoiceContent.setVisibility(View.GONE);
                    displayImageMessage(mOtherImageContent);
                    break;
                case VOICE:
                    mOtherTextContent.setVisibility(View.GONE);
                    mOtherImageContent.setVisibility(View.GONE);
                    mOtherVoiceContent.setVisibility(View.VISIBLE);
                    // The unread marker is hidden once the voice message has been played and
                    // shown otherwise.
                    mOtherVoiceContentUnread.setVisibility(mMessage.getStatus() == IMUiMessage.Status.PLAYED ? View.GONE : View.VISIBLE);
                    // The voice length from getVoiceLength is the format argument of the
                    // im_message_voice_length string resource.
                    String voiceLengthString = mContext.getString(R.string.im_message_voice_length, mMessage.getVoiceLength());
                    mOtherVoiceContentLength.setText(voiceLengthString);
                    // Received voice always plays from getData. Sent voice below prefers the local
                    // media path.
                    mOtherVoiceContentIcon.setAudioSource(mMessage.getData());
                    // Runs after setAudioSource so the icon's state is refreshed for the newly set
                    // source.
                    mOtherVoiceContentIcon.refreshPlayState();
                    break;
            }
        } else {
            // 来自自己
            mOtherLayout.setVisibility(View.GONE);
            mSelfLayout.setVisibility(View.VISIBLE);
            // Your own avatar is shown without a name, whatever the conversation type.
            IMUserDisplayUtils.displayAvatar(mSelfPortrait, mMessage.getSenderId());
            switch (mMessage.getMessageType()) {
                case TEXT:
                    mSelfTextContent.setVisibility(View.VISIBLE);
                    mSelfImageContent.setVisibility(View.GONE);
                    mSelfVoiceContent.setVisibility(View.GONE);
                    mSelfTextContent.setText(mMessage.getData());
                    break;
                case IMAGE:
                    mSelfTextContent.setVisibility(View.GONE);
                    mSelfImageContent.setVisibility(View.VISIBLE);
                    mSelfVoiceContent.setVisibility(View.GONE);
                    displayImageMessage(mSelfImageContentImg);
                    break;
                case VOICE:
                    mSelfTextContent.setVisibility(View.GONE);
                    mSelfImageContent.setVisibility(View.GONE);
                    mSelfVoiceContent.setVisibility(View.VISIBLE);
                    String voiceLengthString = mContext.getString(R.string.im_message_voice_length, mMessage.getVoiceLength());
                    mSelfVoiceContentLength.setText(voiceLengthString);
                    String audioSource = mMessage.getMediaPath();
                    // Only null falls back to the remote data; an empty path string is kept as the
                    // source. displayImageMessage, by contrast, also treats an empty path as
                    // missing.
                    if (audioSource == null) {
                        audioSource = mMessage.getData();// 无本地文件时使用远程数据
                    }
                    mSelfVoiceContentIcon.setAudioSource(audioSource);
                    mSelfVoiceContentIcon.refreshPlayState();
                    break;
            }

            // Only sent rows show send state. SENDING shows the progress bar, SEND_FAIL shows the
            // fail icon, and every other status hides both.
            switch (mMessage.getStatus()) {
                case SENDING:
                    mSelfSendProgress.setVisibility(View.VISIBLE);
                    mSelfSendFailIcon.setVisibility(View.GONE);
                    break;
                case SEND_FAIL:
                    mSelfSendProgress.setVisibility(View.GONE);
                    mSelfSendFailIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    mSelfSendProgress.setVisibility(View.GONE);
                    mSelfSendFailIcon.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * The cast is unchecked. A view of the wrong type fails with ClassCastException at the
     * caller's cast, not here, and an id missing from the layout yields null.
     */
    private <E extends View> E getView(int resId) {
        View view = mConvertView.findViewById(resId);
        return (E) view;
    }

    // 绑定点击事件
    private void bindContentClickListener(View view) {
        // The same listener instance handles both tap and long press for every content view.
        view.setOnClickListener(mMessageContentClickListener);
        view.setOnLongClickListener(mMessageContentClickListener);
    }

    // 各头像和状态图标点击事件
    @Override
    public void onClick(View v) {
        // The global listeners are fetched on each click, so a listener set on IM later takes
        // effect without rebinding.
        IMUiBehaviorListeners behaviorListeners = IM.getInstance().getUiBehaviorListeners();
        int id = v.getId();
        if (id == R.id.im_item_message_send_fail_icon) {
            if (behaviorListeners != null) {// 优先使用全局监听器
                // A true result consumes the click. False, or no global listener, falls through to
                // the adapter's listener.
                boolean processed = behaviorListeners.onSendFailIconClick(mContext, mMessage);
                if (processed) {
                    return;
                }
            }
            if (mAdapter.getUiBehaviorListeners() != null) {
                // 界面上暂时消除发送失败标志
                mSelfSendFailIcon.setVisibility(View.GONE);
                mSelfSendProgress.setVisibility(View.VISIBLE);
                mAdapter.getUiBehaviorListeners().onSendFailIconClick(mContext, mMessage);
            }
        } else if (id == R.id.im_item_message_other_portrait || id == R.id.im_item_message_self_portrait) {
            // Portrait clicks have no adapter fallback and pass the current message's sender id
            // for both portraits.
            if (behaviorListeners != null) {
                behaviorListeners.onUserPortraitClick(mContext, mMessage.getConversationType(), mMessage.getSenderId());
            }
        }
    }

    /**
     * 聊天内容的点击事件
     */
    private class MessageContentClickListener implements View.OnClickListener, View.OnLongClickListener {

        @Override
        public void onClick(View v) {
            IMUiBehaviorListeners behaviorListeners = IM.getInstance().getUiBehaviorListeners();
            if (behaviorListeners != null) {// 优先使用全局监听器
                // Only if this returns false, or there is no global listener, does the built-in
                // handling run. Images open the browser, voice toggles playback, and text does
                // nothing more.
                boolean processed = behaviorListeners.onMessageClick(mContext, mMessage);
                if (processed) {
                    return;
                }
            }
            if (mMessage.getMessageType() == IMUiMessage.MessageType.IMAGE) {// 图片，全屏显示
                startImageBrowser(mMessage);
            } else if (mMessage.getMessageType() == IMUiMessage.MessageType.VOICE) {// 语音
                // Sent voice just toggles the self icon. Received voice is marked PLAYED in the
                // message manager and then in memory, so the next bindData keeps the unread dot
                // hidden. The dot is hidden right away and playback toggles last.
                if (mMessage.getDirection() == IMUiMessage.Direction.SEND) { // 自己的消息
                    mSelfVoiceContentIcon.togglePlay();
                } else {  // 其他人的消息
                    IM.getInstance().getUiMessageManager(mMessage.getConversationType()).updateReadStatus(mMessage.getMessageId(), IMUiMessage.Status.PLAYED);
                    mMessage.setStatus(IMUiMessage.Status.PLAYED);// 同步更新内存中的状态
                    mOtherVoiceContentUnread.setVisibility(View.GONE);
                    mOtherVoiceContentIcon.togglePlay();
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            IMUiBehaviorListeners behaviorListeners = IM.getInstance().getUiBehaviorListeners();
            // Returns true when the global listener handles the long press. Otherwise it returns
            // the adapter listener's result, or false when neither exists, leaving the long press
            // unconsumed.
            if (behaviorListeners != null) {
                // 优先使用全局监听器
                boolean processed = behaviorListeners.onMessageLongClick(mContext, mMessage);
                if (processed) {
                    return true;
                }
            }
            if (mAdapter.getUiBehaviorListeners() != null) {
                return mAdapter.getUiBehaviorListeners().onMessageLongClick(mContext, mMessage);
            }
            return false;
        }
    }

    /*
     * 启动全屏浏览聊天记录中的图片
     */
    private void startImageBrowser(IMUiMessage clickUiMessag) {
        // Collects getData of every IMAGE message in the adapter's list, in list order. For
        // example, [text, imgA, voice, imgB] gives [A, B], with imgB's value as the current one.
        // Appending "" turns a null value into the string "null".
        ArrayList<String> imgUriList = new ArrayList<>();
        for (IMUiMessage uiMessage : mAdapter.getMessageList()) {
            if (uiMessage.getMessageType() == IMUiMessage.MessageType.IMAGE) {
                imgUriList.add(uiMessage.getData() + "");
            }
        }
        Intent intent = new Intent(mContext, IMImageBrowserActivity.class);
        Bundle bundle = new Bundle();
        // Both values go into the intent's extras under these literal keys.
        bundle.putStringArrayList("IMImageBrowserActivity.uri_list", imgUriList);
        bundle.putString("IMImageBrowserActivity.uri_current", clickUiMessag.getData() + "");
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * 图片消息的展示
     */
    private void displayImageMessage(ImageView imageView) {
        String localFileString = mMessage.getMediaPath();
        Uri uri = null;
        if (!IMStringUtils.isEmpty(localFileString)) {// 优先加载本地文件
            uri = Uri.parse("file://" + localFileString);
        } else if (mMessage.getData() != null){
            uri = Uri.parse(mMessage.getData() + "thumb");
        }
        IMImageDisplayUtils.displayImage(imageView, uri, new IMImageDisplayUtils.ImageLoadCompleteCallback() {
            @Override
            public void onImageLoadComplete(boolean isSuccess, String uri) {
                // Only a successful load notifies the adapter; a failed load changes nothing here.
                if (isSuccess) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
