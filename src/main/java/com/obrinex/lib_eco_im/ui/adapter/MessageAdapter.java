/*
 * Feeds a list view with IMUiMessage rows. It keeps its own shallow copy of the message list, and
 * notifyDataChanged replaces that copy wholesale. getView inflates im_item_message only for new
 * rows, stores a MessageViewHolder under the message_tag_holder tag, and hands it the whole list
 * and the position to bind. Holders call back through the package-private getters for the context,
 * list, voice manager and listener set.
 */
package com.obrinex.lib_eco_im.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrinex.lib_eco_im.R;
import com.obrinex.lib_eco_im.client.callback.IMUiBehavior;
import com.obrinex.lib_eco_im.client.callback.IMUiBehaviorListeners;
import com.obrinex.lib_eco_im.model.IMUiMessage;
import com.obrinex.lib_eco_im.voice.VoiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息适配器
 */
public class MessageAdapter extends BaseAdapter {
    private Context mContext;
    private List<IMUiMessage> mList;
    private VoiceManager mVoiceManager;
    /**
     * Never replaced, so setUiBehaviorListener updates in place the same object that
     * getUiBehaviorListeners hands out.
     */
    private IMUiBehaviorListeners mListeners = new IMUiBehaviorListeners();

    public MessageAdapter(Context context, VoiceManager voiceManager, List<IMUiMessage> list) {
        mContext = context;
        mList = shallowCopyList(list);
        mVoiceManager = voiceManager;
    }

    public void setUiBehaviorListener(IMUiBehavior.IMUiBehaviorListener behaviorListener) {
        mListeners.setIMUiBehaviorListener(behaviorListener);
    }

    /**
     * Replaces the copy and refreshes; later edits to the caller's list stay invisible until the
     * next call.
     */
    public void notifyDataChanged(List<IMUiMessage> list) {
        mList = shallowCopyList(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null copy, which shallowCopyList returns for null or empty input, counts as zero rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public IMUiMessage getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift when messages are inserted above.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.im_item_message, null);
            holder = new MessageViewHolder(this, convertView);
            convertView.setTag(R.id.message_tag_holder, holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag(R.id.message_tag_holder);
        }
        // The holder receives the full list, not a single item, together with the position to
        // bind.
        holder.bindData(mList, position);
        return convertView;
    }

    Context getContext() {
        return mContext;
    }

    List<IMUiMessage> getMessageList() {
        return mList;
    }

    VoiceManager getVoiceManager() {
        return mVoiceManager;
    }

    /**
     * 点击事件回调
     */
    IMUiBehaviorListeners getUiBehaviorListeners() {
        return mListeners;
    }

    /**
     * List浅拷贝,不存在元素的拷贝
     */
    private static List<IMUiMessage> shallowCopyList(List<IMUiMessage> list) {
        // Returns null rather than an empty list for null or empty input; the elements are shared
        // with the caller's list, not copied.
        List<IMUiMessage> newlist = null;
        if (list != null && list.size() != 0) {
            newlist = new ArrayList<>(list.size());
            newlist.addAll(list);
        }
        return newlist;
    }
}
