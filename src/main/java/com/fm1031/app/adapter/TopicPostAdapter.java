/*
 * Flattens a list of topic posts into rows for a ListView: setData turns each post into a post
 * row, one row per reply, and a divider row, each wrapped in an Item that keeps a reference to its
 * post. Post and reply rows are bound by two view-holder classes that read from the Item; divider
 * rows need no binding. Adding or deleting a reply, or deleting a post, finds rows by scanning for
 * matching ids, edits the flat list, and calls notifyDataSetChanged. Menu clicks, reply clicks and
 * long-presses on content go to an optional OnPostItemClickListener. Avatar, praise and name taps
 * open CarFriendDetail directly, and deleting a post asks for confirmation before a delete request
 * is sent.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbefen.app.image.NewImageHelper;
import com.alletor.app.R;
import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionTextView;
import com.obrinex.lib_eco_im.ui.view.IMVoiceIconView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.activity.member.CarFriendDetail;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ReplyShellModel;
import com.fm1031.app.model.TopicPostItemModel;
import com.fm1031.app.util.DialogFactory;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.ErrorHandler.ErrorHandlerFactory;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;
import com.fm1031.app.util.thread.GlobalThreadManager;
import com.fm1031.app.widget.NineGrid.NineGridLayout;
import com.fm1031.app.widget.NoScrollListView;
import com.fm1031.widget.labeltag.FlowLayout;
import com.fm1031.widget.labeltag.TagFlowLayout;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

import java.util.LinkedList;
import java.util.List;

public class TopicPostAdapter extends BaseAdapter {
    /**
     * Row kinds are 0, 1 and 2, so every value returned by getItemViewType stays below
     * getViewTypeCount's 3, as BaseAdapter requires.
     */
    private static final int TYPE_POST = 0;
    private static final int TYPE_REPLY = TYPE_POST + 1;
    private static final int TYPE_DIVIDER = TYPE_REPLY + 1;
    /**
     * This is static and shared by all instances, and each constructor call overwrites it.
     * ReplyViewHolder and NameClickListener links read it for reply name colours.
     */
    private static int sReplyUserNameTextColor;
    private Context mContext;
    /**
     * This is the flat row list built by setData. It stays null until setData runs, and every
     * index lookup and mutator checks for that.
     */
    private List<Item> mList;
    private OnPostItemClickListener mOnPostItemClickListener;

    public TopicPostAdapter(Context context) {
        mContext = context;
        sReplyUserNameTextColor = context.getResources().getColor(R.color.v3_font_l_blue);
    }

    public void setOnPostItemClickListener(OnPostItemClickListener l) {
        this.mOnPostItemClickListener = l;
    }

    /**
     * Replaces the rows rather than appending to them. For example, post A with two replies and
     * post B with none gives [A post, A reply, A reply, A divider, B post, B divider]. It does not
     * call notifyDataSetChanged, so the caller must refresh the list.
     */
    public void setData(List<TopicPostItemModel> list) {
        mList = new LinkedList<>();
        for (TopicPostItemModel post : list) {
            mList.add(Item.asPost(post));
            if (post.reply != null && post.reply.size() != 0) {
                for (ReplyShellModel reply : post.reply) {
                    mList.add(Item.asReply(post, reply));
                }
            }
            mList.add(Item.asDivider(post));
        }
    }

    /**
     * Only post rows count here; reply and divider rows of the same post return false.
     */
    public boolean isPost(int position) {
        return getItemViewType(position) == TYPE_POST;
    }

    public TopicPostItemModel getPost(int position) {
        Item item = getItem(position);
        return item.post;
    }

    /**
     * Stamps the reply with the current user's id before adding it. In the example above, the
     * divider of A is at index 3, so the new reply row is inserted at 3, after A's existing
     * replies and before its divider. If the post has no divider row, or setData was never called,
     * nothing changes, not even post.reply.
     */
    public void addReply(TopicPostItemModel post, ReplyShellModel reply) {
        reply.userId = "" + MobileUser.getInstance().id;
        int insertPosition = getDividerIndex(post);
        if (insertPosition != -1) {
            if (post.reply != null) {
                post.reply.add(reply);
            } else {
                post.reply = new LinkedList<>();
                post.reply.add(reply);
            }
            // The reply is also added to the model's own reply list, so a later setData built from
            // the same models keeps it.
            mList.add(insertPosition, Item.asReply(post, reply));
            notifyDataSetChanged();
        }
    }

    /**
     * Only the row is removed; post.reply is left unchanged. If the reply is not found, nothing
     * happens and no refresh is triggered.
     */
    public void deleteReply(TopicPostItemModel post, ReplyShellModel reply) {
        int position = getReplyIndex(post, reply);
        if (position != -1) {
            mList.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the post row, all of its reply rows and its divider, because every Item of that post
     * shares its post id.
     */
    public void deletePost(TopicPostItemModel post) {
        if (mList != null && mList.size() != 0) {
            // The loop walks backwards so that removing an element does not shift the indices
            // still to be visited.
            for (int i = mList.size() - 1; i >= 0; i--) {
                Item item = mList.get(i);
                if (item.post.id.equals(post.id)) {
                    mList.remove(item);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returning false means no row is selectable as a whole. All interaction comes from the
     * listeners that the holders attach to child views.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Item getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }


    /**
     * Each row kind inflates its own layout and stores its holder in the view tag. A recycled
     * convertView is only ever passed back with the same view type, so the casts match the layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Item item = getItem(position);
        PostViewHolder pvh;
        ReplyViewHolder rvh;
        switch (item.getType()) {
            case TYPE_POST:
                if (convertView == null) {
                    convertView = View.inflate(mContext, R.layout.topic_post_item, null);
                    pvh = new PostViewHolder(convertView);
                    convertView.setTag(pvh);
                } else {
                    pvh = (PostViewHolder) convertView.getTag();
                }
                pvh.setData(item);
                break;
            case TYPE_REPLY:
                if (convertView == null) {
                    convertView = View.inflate(mContext, R.layout.topic_reply_item, null);
                    rvh = new ReplyViewHolder(convertView);
                    convertView.setTag(rvh);
                } else {
                    rvh = (ReplyViewHolder) convertView.getTag();
                }
                rvh.setData(item);
                break;
            // Divider rows carry no data, so a recycled divider view is returned unchanged.
            case TYPE_DIVIDER:
                if (convertView == null) {
                    convertView = View.inflate(mContext, R.layout.topic_divider_item, null);
                }
                break;
        }
        return convertView;
    }

    /**
     * Like the other index lookups, this scan has no break, so it returns the last matching index,
     * or -1 if nothing matches or the list is empty.
     */
    private int getPostIndex(TopicPostItemModel post) {
        int index = -1;
        if (mList != null && mList.size() != 0) {
            for (int i = 0; i < mList.size(); i++) {
                Item item = mList.get(i);
                if (item.getType() == TYPE_POST && item.post.id.equals(post.id)) {
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * A reply row matches only when both the reply id and its owning post id are equal.
     */
    private int getReplyIndex(TopicPostItemModel post, ReplyShellModel reply) {
        int index = -1;
        if (mList != null && mList.size() != 0) {
            for (int i = 0; i < mList.size(); i++) {
                Item item = mList.get(i);
                if (item.getType() == TYPE_REPLY && item.reply.id.equals(reply.id) && item.post.id.equals(post.id)) {
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * The divider is the last row of a post's group, so its index is where addReply inserts a new
     * reply.
     */
    private int getDividerIndex(TopicPostItemModel post) {
        int index = -1;
        if (mList != null && mList.size() != 0) {
            for (int i = 0; i < mList.size(); i++) {
                Item item = mList.get(i);
                if (item.getType() == TYPE_DIVIDER && item.post.id.equals(post.id)) {
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * The first listener only dismisses the dialog; the second performs the delete.
     */
    private void showDeletePostDialog(final Item item) {
        DialogFactory.getConfirmDialog(mContext, "提示", "确定要删除!", "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The rows are removed locally before the request is sent. If the request fails,
                // the result only goes to the error handler and the rows are not restored.
                deletePost(item.post);
                RequestFactory.Topic.delPost(item.post.id).requestAsync(new RequestCallback() {
                    @Override
                    public void onRequestComplete(DataHull datahull) {
                        if (!datahull.isRequestSuccess()) {
                            ErrorHandlerFactory.typeJsonHolder().handleError(datahull);
                        }
                    }
                });
            }
        }, false).show();
    }

    /**
     * Used by the praise-member tags and the reply name links.
     */
    private void startUserDetail(int userId) {
        Intent intent = new Intent(mContext, CarFriendDetail.class);
        intent.putExtra("car_friend_id", userId);
        mContext.startActivity(intent);
    }

    /**
     * These callbacks pass the post's model, not the row position, because row positions shift
     * whenever replies or posts are added or removed.
     */
    public interface OnPostItemClickListener {
        void onReplyClicked(TopicPostItemModel post, ReplyShellModel reply, View v);
        void onPostMenuClicked(TopicPostItemModel post, View v);
        void onContentLongClicked(TopicPostItemModel post, View v);
    }

    /**
     * Holds the row kind and its post. The reply field is non-null only for rows built by asReply.
     */
    private static class Item {
        TopicPostItemModel post;
        ReplyShellModel reply;
        int type;

        private Item(TopicPostItemModel post, ReplyShellModel reply, int type) {
            this.post = post;
            this.reply = reply;
            this.type = type;
        }

        static Item asPost(TopicPostItemModel post) {
            return new Item(post, null, TYPE_POST);
        }

        static Item asReply(TopicPostItemModel post, ReplyShellModel reply) {
            return new Item(post, reply, TYPE_REPLY);
        }

        static Item asDivider(TopicPostItemModel post) {
            return new Item(post, null, TYPE_DIVIDER);
        }

        int getType() {
            return type;
        }
    }

    /**
     * Instances are reused across post rows, so setData sets visibility in both branches of each
     * condition; otherwise a recycled view would keep the previous post's state.
     */
    private class PostViewHolder {
        // post
        SimpleDraweeView avatarIv;
        TextView uName;
        TextView gender;
        EmotionTextView content;
        NineGridLayout mImageGrid;
        TextView createTime;
        TextView delBtn;
        TextView addressTv;
        View vipTagV;
        View praiseContainer;
        TagFlowLayout praiseMembers;
        TextView openMenuBtn;

        NoScrollListView replyLv;
        // post voice
        View voiceLayout;
        private NineFrescoImageAdapter mImageGridAdapter;
        IMVoiceIconView voice;
        TextView voiceLength;

        /**
         * One listener is shared by the avatar, voice, delete and menu views. Each view's tag
         * holds the data the listener needs, an Item for most views and the IMVoiceIconView for
         * the voice layout.
         */
        View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.qli_avatar_tv:
                        Item item = (Item) v.getTag();
                        Intent intent = new Intent(mContext, CarFriendDetail.class);
                        intent.putExtra("car_friend_id", item.post.userId);
                        mContext.startActivity(intent);
                        break;
                    case R.id.qli_voice_layout:
                        IMVoiceIconView voiceIcon = (IMVoiceIconView) v.getTag();
                        voiceIcon.togglePlay();
                        break;
                    case R.id.qli_del_tv:
                        Item delItem = (Item) v.getTag();
                        // The delete button ignores taps for 500 ms, so rapid taps open only one
                        // confirmation dialog at a time.
                        v.setClickable(false);
                        GlobalThreadManager.runInUiThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setClickable(true);
                            }
                        }, 500);
                        showDeletePostDialog(delItem);
                        break;
                    case R.id.qli_open_menu:
                        Item openMenuItem = (Item) v.getTag();
                        if (mOnPostItemClickListener != null) {
                            mOnPostItemClickListener.onPostMenuClicked(openMenuItem.post, v);
                        }
                        break;
                }
            }
        };
        View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Item item = (Item) v.getTag();
                if (mOnPostItemClickListener != null) {
                    mOnPostItemClickListener.onContentLongClicked(item.post, v);
                }
                // Returning false leaves the long-press unconsumed, so other handlers for it still
                // run.
                return false;
            }
        };

        /**
         * The image grid adapter is created once per holder and receives new image models on each
         * bind.
         */
        PostViewHolder(View view) {
            avatarIv = (SimpleDraweeView) view.findViewById(R.id.qli_avatar_tv);
            vipTagV = view.findViewById(R.id.user_tag_v);
            uName = (TextView) view.findViewById(R.id.qli_uname_tv);
            gender = (TextView) view.findViewById(R.id.qli_sex_tv);
            content = (EmotionTextView) view.findViewById(R.id.qli_content_tv);

            mImageGrid = (NineGridLayout) view.findViewById(R.id.topic_post_item_nine_grid);
            createTime = (TextView) view.findViewById(R.id.qli_time_tv);
            delBtn = (TextView) view.findViewById(R.id.qli_del_tv);
            addressTv = (TextView) view.findViewById(R.id.qli_address_tv);
            openMenuBtn = (TextView) view.findViewById(R.id.qli_open_menu);
            praiseContainer = view.findViewById(R.id.tfl_praise_container);
            praiseMembers = (TagFlowLayout) view.findViewById(R.id.tfl_praise_member);

            replyLv = (NoScrollListView) view.findViewById(R.id.lvfs_pgm_lv);
            // post voice
            voiceLayout = view.findViewById(R.id.qli_voice_layout);
            voice = (IMVoiceIconView) view.findViewById(R.id.qli_voice);
            voiceLength = (TextView) view.findViewById(R.id.qli_voice_length);
            mImageGridAdapter = new NineFrescoImageAdapter(mImageGrid);
        }

        /**
         * The name colour and the visibility of the VIP tag depend on post.authentic being 1. Sex
         * 1 selects the male icon, and any other value selects the female one.
         */
        void setData(final Item item) {
            final TopicPostItemModel post = item.post;
            avatarIv.setImageURI(Uri.parse(NewImageHelper.getPicThumUrl(post.avatar, R.drawable.default_car)));
            avatarIv.setTag(item);
            avatarIv.setOnClickListener(mClickListener);
            gender.setBackgroundResource(1 == post.sex ? R.drawable.comment_male : R.drawable.comment_femal);
            uName.setText(post.userName);

            createTime.setText(post.createtime);
            addressTv.setText(post.street);

            if (1 == post.authentic) {
                vipTagV.setVisibility(View.VISIBLE);
                uName.setTextColor(mContext.getResources().getColor(R.color.v3_font_l_blue));
            } else {
                vipTagV.setVisibility(View.INVISIBLE);
                uName.setTextColor(mContext.getResources().getColor(R.color.v3_font_l_content));
            }
            // For the user's own posts, the address is replaced by a delete button. For other
            // posts, the button is only hidden, and its old tag and listener stay attached.
            if (UserUtil.isMyself(post.userId)) {
                addressTv.setVisibility(View.GONE);
                delBtn.setVisibility(View.VISIBLE);
                delBtn.setTag(item);
                delBtn.setOnClickListener(mClickListener);
            } else {
                addressTv.setVisibility(View.VISIBLE);
                delBtn.setVisibility(View.GONE);
            }

            if (!StringUtil.emptyAll(post.content)) {
                content.setVisibility(View.VISIBLE);
                content.setTextColor(ViewUtils.getColor(R.color.v3_font_w_content));
                content.setText(post.content);
                content.setTag(item);
                content.setOnLongClickListener(mLongClickListener);
            } else {
                content.setVisibility(View.GONE);
            }
            // A single picture with an empty URL hides the grid, just as an empty or null list
            // does.
            if (post.pic != null && post.pic.size() > 0) {
                if (post.pic.size() == 1 && StringUtil.empty(post.pic.get(0).pic_url)) {
                    mImageGrid.setVisibility(View.GONE);
                } else {
                    mImageGrid.setVisibility(View.VISIBLE);
                    mImageGridAdapter.setImageModels(post.pic);
                }
            } else {
                mImageGrid.setVisibility(View.GONE);
            }
            openMenuBtn.setTag(item);
            openMenuBtn.setOnClickListener(mClickListener);

            // The praise tag adapter is rebuilt on every bind. A tag tap opens the profile of the
            // user at that tag's position in post.praise.
            if (post.praise == null || post.praise.size() <= 0) {
                praiseContainer.setVisibility(View.GONE);
            } else {
                praiseContainer.setVisibility(View.VISIBLE);
                PraiseMemberAdapter pma = new PraiseMemberAdapter(mContext, post.praise);
                praiseMembers.setAdapter(pma);
                praiseMembers.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, int position, FlowLayout parent) {
                        startUserDetail(post.praise.get(position).userId);
                        return false;
                    }
                });
            }

            // The length label adds a seconds suffix, so voiceLen 12 displays as 12s followed by a
            // double quote. The voice key is appended to a fixed base address.
            if (post.audio != null) {
                voiceLayout.setVisibility(View.VISIBLE);
                voiceLength.setText(post.audio.voiceLen + "s\"");
                voice.setAudioSource("http://audio.media-host.example/get.php?id=" + post.audio.voiceKey);
                voiceLayout.setTag(voice);
                voiceLayout.setOnClickListener(mClickListener);
            } else {
                // The audio source is cleared so that a recycled row cannot play the previous
                // post's audio. refreshPlayState then runs for both branches.
                voice.setAudioSource(null);
                voiceLayout.setVisibility(View.GONE);
            }
            voice.refreshPlayState();
        }
    }

    /**
     * Renders one reply as a single text line. The sender name, and the target name when present,
     * are clickable links.
     */
    private class ReplyViewHolder {
        EmotionTextView mReplyTv;
        NameClickListener mNameClickListener = new NameClickListener();
        NameClickListener mToNameClickListener = new NameClickListener();

        private View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item data = (Item) v.getTag();
                if (mOnPostItemClickListener != null) {
                    mOnPostItemClickListener.onReplyClicked(data.post, data.reply, v);
                }
            }
        };

        /**
         * The click listener and link colour are set once per holder; only the tag and text change
         * on each bind.
         */
        ReplyViewHolder(View view) {
            mReplyTv = (EmotionTextView) view.findViewById(R.id.tv_topic_rely_content);
            mReplyTv.setLinkTextColor(sReplyUserNameTextColor);
            mReplyTv.setOnClickListener(mClickListener);
        }

        void setData(Item item) {
            mReplyTv.setTag(item);
            ReplyShellModel reply = item.reply;
            // reply.userId must parse as an integer, otherwise Integer.valueOf throws. The
            // listener field is overwritten on each bind because the holder is reused.
            mNameClickListener.userId = Integer.valueOf(reply.userId);
            Link from = new Link(reply.userName);
            from.setTextColor(sReplyUserNameTextColor);
            from.setUnderlined(false);
            from.setOnClickListener(mNameClickListener);

            Link to = null;
            // A target name is shown only when both the target id and the target name are
            // non-blank.
            if (!StringUtil.emptyAll(reply.toUserId) && !StringUtil.emptyAll(reply.toUserName)) {
                mToNameClickListener.userId = Integer.valueOf(reply.toUserId);
                to = new Link(reply.toUserName);
                to.setTextColor(sReplyUserNameTextColor);
                to.setUnderlined(false);
                to.setOnClickListener(mToNameClickListener);
            }

            // For sender A, target B and content hi, the text becomes A对B说: hi. Without a target
            // it becomes A: hi.
            StringBuilder sb = new StringBuilder();
            sb.append(reply.userName);
            if (to != null) {
                sb.append("对").append(reply.toUserName).append("说");
            }
            sb.append(": ").append(reply.content);

            mReplyTv.setText(sb.toString());
            // LinkBuilder attaches the Link objects to the text already set on the view, matching
            // each link by its name text.
            if (to != null) {
                LinkBuilder.on(mReplyTv)
                        .addLink(from)
                        .addLink(to)
                        .build();
            } else {
                LinkBuilder.on(mReplyTv)
                        .addLink(from)
                        .build();
            }
        }
    }

    /**
     * The userId field is set by ReplyViewHolder on each bind, and a value of 0 suppresses
     * navigation.
     */
    private class NameClickListener implements Link.OnClickListener {
        int userId;

        @Override
        public void onClick(String text) {
            if (userId != 0) {
                startUserDetail(userId);
            }
        }
    }
}
