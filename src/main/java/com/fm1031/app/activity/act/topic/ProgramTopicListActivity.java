/*
 * Shows a radio program's topic page: a list of posts under a large header with the program's
 * details, images, votes and a like button, plus a bottom bar for writing replies. Loading runs as
 * a chain. initData calls getTopicId, which turns the program id into a topic id. getFirstLoadData
 * then fetches the header detail and the first posts, and after that loadData fetches further
 * pages when onScroll finds the end of the list near. Shared state includes topicModel from the
 * intent, topicAllModel from the server, the topices list that feeds mAdapter, the inherited mPage
 * counter and replyToModel for the pending reply. Likes, replies, deletions and votes change local
 * models and the UI first, then send the request. The header slides in through a Rebound spring
 * whose listener is attached only while the activity is resumed.
 */
package com.fm1031.app.activity.act.topic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionEditText;
import com.telbefen.app.im.view.EmotionView;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.telbefen.app.view.PageListView;
import com.alletor.app.R;
import com.obrinex.lib_eco_im.util.IMTimeUtils;
import com.obrinex.lib_eco_im.voice.VoiceManager;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.activity.live.LiveMainActivity;
import com.fm1031.app.adapter.NineFrescoImageAdapter;
import com.fm1031.app.adapter.TopicPostAdapter;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.PraiseMemberModel;
import com.fm1031.app.model.ReplyShellModel;
import com.fm1031.app.model.ReplyToModel;
import com.fm1031.app.model.TopicAllModel;
import com.fm1031.app.model.TopicModel;
import com.fm1031.app.model.TopicNoteDetail;
import com.fm1031.app.model.TopicPostItemModel;
import com.fm1031.app.model.User;
import com.fm1031.app.util.DialogFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MessageManager.TopicMessageManager;
import com.fm1031.app.util.MyClipboardManager;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.fm1031.app.util.media.FMPlayHelper;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.ErrorHandler.ErrorHandlerFactory;
import com.fm1031.app.util.request.ParamBuilder;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;
import com.fm1031.app.util.thread.GlobalThreadManager;
import com.fm1031.app.widget.MediaPlayButton;
import com.fm1031.app.widget.NineGrid.NineGridLayout;
import com.fm1031.app.widget.NoScrollListView;
import com.fm1031.app.widget.ToastFactory;
import com.fm1031.app.widget.TopicNoteView;
import com.fm1031.app.widget.kenburnsview.KenBurnsView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

/**
 * Builds on AListActivity's hooks and its inherited mListView, mSwipeLayout, mPage, navTitleTv and
 * navRightBtn. It registers itself as the list's scroll listener, both to fade the navigation bar
 * and to start loading the next page.
 */
public class ProgramTopicListActivity extends AListActivity implements AbsListView.OnScrollListener {

    public final String TAG = ProgramTopicListActivity.class.getSimpleName();

    /**
     * Request code for the post-publishing screen; onActivityResult reloads the first page when
     * that screen returns RESULT_OK with data.
     */
    private static final int RESLUT_REQUEST_PUB_POST = 101;

    /**
     * Shared by animatePhotoLike: decelerate for the scale-up and fade parts, accelerate for the
     * heart shrinking away.
     */
    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();

    /**
     * Comes from the "topic" intent extra. Its id is used to resolve topicId, which getTopicId
     * writes back into this object. initCurHeadView and initData read its fields directly, so the
     * extra must be present.
     */
    private TopicModel topicModel;
    /**
     * Stays null until getFirstLoadData succeeds; the header "go" button and the publish button
     * check for null before using it.
     */
    private TopicAllModel topicAllModel;

    private TopicPostAdapter mAdapter;

    private HeadView headView;

    /**
     * The list handed to mAdapter.setData. A page-1 response clears it, and later pages are
     * appended. The id of its last element is the cursor sent with the next page request.
     */
    private LinkedList<TopicPostItemModel> topices = new LinkedList<>();
    /**
     * Set in onResume and cleared in onPause; the delayed reply-click runnable checks it so no
     * dialog or keyboard opens after the user has left.
     */
    private boolean mIsForeground;

    /**
     * Created in updateHeaderUI only when the topic has votes; the vote handler's delayed refresh
     * checks it for null.
     */
    private TopicNoteAdapter topicNoteAdapter;

    //======= top bar =========
    private RelativeLayout navHeadCv;
    private ImageView tagLeftBackBtn;
    /**
     * Unread-message badge; getUnreadMsg stores the count as the view's tag, and the click handler
     * reads it back from there.
     */
    private TextView unreadMsg;
    //回复底部view
    private RelativeLayout bottomReplyCv;
    private ImageView pubPostBtn;
    private EmotionEditText pubContentEt;
    private EmotionView mInputView;
    private ImageView pubBtn;
    private ImageButton mIbTextDitorKeyBoard;// 键盘
    private ImageButton mIbTextDitorEmote;// 表情

    /**
     * Created in initData, attached to topInSpring in onResume and removed in onPause, so spring
     * updates move the header only while the activity is resumed.
     */
    private TopSpringListener topInSpringListener;
    private SpringSystem springSystem = SpringSystem.create();
    /**
     * Spring value 0 means the header sits one header-height above its place, and 1 means it sits
     * in place; showTopViewWithAnim drives it to 1.
     */
    private Spring topInSpring = springSystem.createSpring();

    /**
     * Created in initCurHeadView around the header's play button and the program id; it gets the
     * resume and destroy callbacks from this activity.
     */
    private FMPlayHelper mFMHelper;
    private VoiceManager mVoiceManager = VoiceManager.getInstance();


    /**
     * How many rows before the end of the list onScroll starts the next page; it is also handed to
     * the list through setPreNum.
     */
    private int PRE_AUTO_LOAD_NUM = 1;

    /**
     * Timestamps of the last two title taps, oldest first, used by the double-tap check in
     * initListener.
     */
    private long[] mHits = new long[2];
    /**
     * Who the pending reply goes to. showReplyKeyboard sets it, filter and doReply read it, and
     * doReply clears it to null after sending.
     */
    private ReplyToModel replyToModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_topic_list_v);
        // Paired with the release call in onDestroy on the same activity instance.
        mVoiceManager.init(this);
    }

    @Override
    public void doConfig() {
        super.doConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mFMHelper is created in initCurHeadView, so that must have run before the first
        // onResume.
        mFMHelper.onActivityResume();
        topInSpring.addListener(topInSpringListener);
        mIsForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        topInSpring.removeListener(topInSpringListener);
        mIsForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFMHelper.onActivityDestroy();
        mVoiceManager.release(this);
    }

    /**
     * Only reads the "topic" extra; topicId inside it is normally filled in later by getTopicId.
     */
    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        topicModel = (TopicModel) getIntent().getSerializableExtra("topic");
        if (topicModel != null && StringUtil.emptyAll(topicModel.id)) {
        }
    }

    @Override
    public void initUi() {
        // Looks up the top bar, the bottom reply bar and the emoji/keyboard toggles that the
        // listener and input setup methods later wire.
        super.initUi();

        navHeadCv = (RelativeLayout) findViewById(R.id.nav_title_cv);
        tagLeftBackBtn = (ImageView) findViewById(R.id.topic_left_tag_back);
        unreadMsg = (TextView) findViewById(R.id.tv_msg_unread_tag);

        //底部回复按钮样式
        bottomReplyCv = (RelativeLayout) findViewById(R.id.ll_reply_cv);
        pubPostBtn = (ImageView) findViewById(R.id.ll_pub_btn);

        pubContentEt = (EmotionEditText) findViewById(R.id.qst_content_et);
        mInputView = (EmotionView) findViewById(R.id.chat_eiv_inputview);
        pubBtn = (ImageView) findViewById(R.id.qst_pub_btn);

        mIbTextDitorKeyBoard = (ImageButton) findViewById(R.id.chat_textditor_ib_keyboard);// 键盘
        mIbTextDitorEmote = (ImageButton) findViewById(R.id.chat_textditor_ib_emote);// 表情
    }

    @Override
    protected View initCurHeadView() {
        // Called from initListView before setAdapter so the header is the list's first row. It
        // builds the HeadView, wires the header like button and the "go" button, and creates the
        // play helper.
        View v = LayoutInflater.from(this).inflate(R.layout.v_topic_list_header, null);
        headView = new HeadView(v);
        // Once the box is checked it becomes unclickable, so the program cannot be liked twice
        // from this screen; unchecking does not make it clickable again.
        headView.priaseBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    headView.priaseBtn.setClickable(false);
                }
            }
        });
        headView.priaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Liking needs a logged-in user and a resolved topicId. The animation, checked
                // state and count change happen before the server answers.
                if (UserUtil.isUserLogin(ProgramTopicListActivity.this) && topicModel != null && !StringUtil.emptyAll(topicModel.topicId)) {
                    animatePhotoLike();
                    ((CheckBox) v).setChecked(true);
                    v.setClickable(false);
                    RequestFactory.Topic.favorPgm(topicModel.topicId)
                            .requestAsync(new RequestCallback() {

                                @Override
                                public void onRequestComplete(DataHull datahull) {
                                    if (!datahull.isRequestSuccess()) {
                                        // A failed request only makes the button clickable again;
                                        // the checked state and the already-raised count stay as
                                        // they are.
                                        v.setClickable(true);
                                    } else {
                                        // is_favor = 1 makes a later updateHeaderUI keep the box
                                        // checked and locked. The toast shows the server's
                                        // message, or a default success text when that message is
                                        // empty.
                                        topicAllModel.is_favor = 1;
                                        JsonHolder<String> data = datahull.getParsedData();
                                        String s = StringUtil.empty(data.msg) ? "赞成功" : data.msg;
                                        ToastFactory.toast(ProgramTopicListActivity.this, s, "success");
                                    }
                                }
                            });
                    v.setClickable(false);
                    // The count goes up right after the request is dispatched, for example 12
                    // shows 13 at once, without waiting for the response.
                    topicAllModel.favor++;
                    headView.priaseBtn.setText("" + topicAllModel.favor);
                }
            }
        });

        headView.dragBottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // topicAllModel is null until the first detail load returns, so early taps do
                // nothing.
                if (topicAllModel != null) {
                    Intent intent = new Intent(ProgramTopicListActivity.this, LiveMainActivity.class);
                    intent.putExtra("t_data", topicAllModel);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade, R.anim.hold);
                }
            }
        });

        // Reads topicModel.id directly, so the intent's "topic" extra must have been present.
        mFMHelper = new FMPlayHelper(headView.mPlayBtn, topicModel.id, true);
        return v;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (mListView.getChildCount() > 0) {
            // Only while the header row is the first visible row; once it scrolls past, the last
            // alpha set stays in effect.
            if (firstVisibleItem == 0) {
                int toph = view.getChildAt(0).getTop();
                int th = ScreenUtil.dip2px(this, 240);//顶部View高度
                int titleH = ScreenUtil.dip2px(this, 45);//导航高度
                // distance is how much of the header is still visible. With th=240 and titleH=45
                // in pixels: top -200 gives distance 40, nav alpha 1-40/45≈0.11, back button
                // ≈0.89. Top -240 gives distance 0, nav alpha 1, back button 0.
                float distance = th - Math.abs(toph);
                if (toph < 0 || Math.abs(distance) < titleH) {
                    float alphaRate = 1 - distance / titleH;
                    navHeadCv.setAlpha(alphaRate);
                    tagLeftBackBtn.setAlpha(1 - alphaRate);
                }
            }
        }

        if (mListView != null && mListView.getLoadingFooter() != null && mListView.getLoadingFooter().getState() != LoadingFooter.State.Loading
                && mListView.getLoadingFooter().getState() != LoadingFooter.State.TheEnd) {
            // Needs a footer that is neither loading nor at the end, at least one post row (not
            // only header and footer), and a load-next listener. Example: first 5, visible 6,
            // preload 1, total 12 gives 5+6+1=12≥12, so a load starts.
            if ((firstVisibleItem + visibleItemCount + PRE_AUTO_LOAD_NUM >= totalItemCount) && totalItemCount != 0
                    && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                    && mListView.getmLoadNextListener() != null) {
                // Setting Loading before calling the listener keeps the next onScroll calls from
                // starting the same page again.
                mListView.getLoadingFooter().setState(LoadingFooter.State.Loading);
                mListView.getmLoadNextListener().onLoadNext();
            }
        }
    }

    /**
     * Fills the header from topicModel (name, start and end time, post count) and from
     * topicAllModel (hosts, like count, content, creation time, images, votes). It runs only after
     * the first detail load succeeds.
     */
    private void updateHeaderUI() {
        headView.titleTv.setText(topicModel.name + "-" + topicAllModel.getEmceesStr());
        headView.subTitleTv.setText(topicModel.starttime + "--" + topicModel.endtime);
        headView.priaseBtn.setText("" + topicAllModel.favor);
        // A liked program locks the button; otherwise the box is only unchecked, and its
        // clickability is left as it was.
        if (topicAllModel.is_favor == 1) {
            headView.priaseBtn.setClickable(false);
            headView.priaseBtn.setChecked(true);
        } else {
            headView.priaseBtn.setChecked(false);
        }

        headView.contentTv.setText(topicAllModel.content);
        headView.countTv.setText("" + topicModel.post_count);
        // createtime is in seconds. Multiplying by 1000L does the math in long; for example
        // 1,500,000,000 × 1000 would overflow int.
        String curTime = IMTimeUtils.getDisplayTime(topicAllModel.createtime * 1000L);
        headView.creatTimeTv.setText(curTime);

        // The header slides in after the host's big picture has loaded, or straight away when
        // there is no picture. A failed or cancelled load does not call showTopViewWithAnim from
        // this listener.
        if (!StringUtil.emptyAll(topicAllModel.getEmceeBigPic())) {
            headView.kenBurnsView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(ImageHelper.getUsualImg(topicAllModel.getEmceeBigPic()), headView.kenBurnsView, ImageDisplayOptionFactory.getInstance(5), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    showTopViewWithAnim();
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            showTopViewWithAnim();
        }

        if (topicAllModel.pic != null && topicAllModel.pic.size() > 0) {
            // A single picture entry with an empty URL counts as no pictures, so the grid stays
            // hidden.
            if (topicAllModel.pic.size() == 1 && StringUtil.empty(topicAllModel.pic.get(0).pic_url)) {
                headView.mGridView.setVisibility(View.GONE);
            } else {
                headView.mGridView.setVisibility(View.VISIBLE);
                NineFrescoImageAdapter imgAdapter = new NineFrescoImageAdapter(headView.mGridView, topicAllModel.pic);
                headView.mGridView.setAdapter(imgAdapter);
            }
        } else {
            headView.mGridView.setVisibility(View.GONE);
        }

        if (topicAllModel.vote != null && topicAllModel.vote.size() > 0) {
            // An empty participant count shows as 0 participants; otherwise the server's value is
            // shown before the suffix.
            if (StringUtil.empty(topicAllModel.vote_user_num)) {
                headView.totalNoteTv.setText("0人参与投票");
            } else {
                headView.totalNoteTv.setText(topicAllModel.vote_user_num + "人参与投票");
            }
            headView.topicNoteCv.setVisibility(View.VISIBLE);
            headView.totalNoteTv.setVisibility(View.VISIBLE);
            headView.topicNoteDivider.setVisibility(View.VISIBLE);
            // A new adapter over topicAllModel.vote is made on each header update and kept in
            // topicNoteAdapter for the vote handler's delayed refresh.
            topicNoteAdapter = new TopicNoteAdapter(this, topicAllModel.vote);
            headView.topicNoteCv.setAdapter(topicNoteAdapter);
        } else {
            headView.topicNoteCv.setVisibility(View.GONE);
            headView.totalNoteTv.setVisibility(View.GONE);
            headView.topicNoteDivider.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setCurAdapter() {
        // Creates the post adapter and sends its row callbacks to the reply, menu and copy actions
        // in this activity.
        this.mAdapter = new TopicPostAdapter(this);
        mAdapter.setOnPostItemClickListener(new TopicPostAdapter.OnPostItemClickListener() {
            @Override
            public void onReplyClicked(final TopicPostItemModel post, final ReplyShellModel reply, View v) {
                // The reply action runs 400 ms later and checks again that the activity is in
                // front and the user is logged in. The user's own reply opens the delete dialog;
                // anyone else's opens the keyboard aimed at that reply.
                GlobalThreadManager.runInUiThreadDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mIsForeground && UserUtil.isUserLogin(ProgramTopicListActivity.this)) {
                            if (UserUtil.isMyself(reply.userId)) {
                                showDeleteReplyDialog(post, reply);
                            } else {
                                showReplyKeyboard(ReplyToModel.obtain(post, reply));
                            }
                        }
                    }
                }, 400);
            }

            @Override
            public void onPostMenuClicked(TopicPostItemModel post, View v) {
                // Another user's post opens the like/reply popup; the user's own post goes
                // straight to the reply bar, since liking is offered only on others' posts.
                if (UserUtil.isUserLogin(ProgramTopicListActivity.this)) {
                    int uid = post.userId;
                    if (!UserUtil.isMyself(uid)) {
                        creatActionPopWindowMenu(v, post);
                    } else {
                        showReplyKeyboard(ReplyToModel.obtain(post));
                    }
                }
            }

            @Override
            public void onContentLongClicked(TopicPostItemModel post, View v) {
                // A long press copies the post text to the clipboard when it is not empty.
                String content = post.content;
                if (!StringUtil.empty(content)) {
                    MyClipboardManager.copy(content, ProgramTopicListActivity.this);
                }
            }
        });
    }

    @Override
    public void initListener() {
        super.initListener();
        navTitleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //500毫秒内连续点击两次标题，刷新并回到顶部
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (mHits[0] >= (SystemClock.uptimeMillis() - 500)) {
                    Log.e(TAG, "--------------双击-----------------");
                    loadFirstAndScrollToTop();
                }
            }
        });

        this.mListView.setOnScrollListener(this);
        pubPostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing needs a login, the loaded header detail and a topicId. The edit code
                // is the topicId's hashCode, so the same topic always passes the same code.
                if (UserUtil.isUserLogin(ProgramTopicListActivity.this) && topicAllModel != null && !StringUtil.emptyAll(topicModel.topicId)) {
                    Intent it = new Intent(ProgramTopicListActivity.this, TopicPostActivity.class);
                    it.putExtra("extra_topic_id", topicModel.topicId);
                    long editCode = topicModel.topicId.hashCode();
                    it.putExtra("extra_edit_code", editCode);
                    startActivityForResult(it, RESLUT_REQUEST_PUB_POST);
                    overridePendingTransition(R.anim.mis_slide_bottom_in, R.anim.mis_slide_bottom_out);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because adding a header view makes the list wrap its adapter in a
                // HeaderViewListAdapter. Subtracting the header count turns list positions into
                // adapter positions, and only post rows open the detail screen.
                HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) parent.getAdapter();
                TopicPostAdapter adapter = (TopicPostAdapter) headerAdapter.getWrappedAdapter();
                position = position - mListView.getHeaderViewsCount();
                if (adapter.isPost(position)) {
                    TopicPostItemModel post = adapter.getPost(position);
                    Intent intent = new Intent(ProgramTopicListActivity.this, TopicPostDetail.class);
                    intent.putExtra("topic_post_id", post.id);
                    startActivity(intent);
                }
            }
        });

        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the reply bar and keyboard. Returning false lets
                // scrolling and item clicks go on as usual.
                showKeyboard(false);
                return false;
            }
        });

        unreadMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object obj = v.getTag();
                // The tag is the count stored by getUnreadMsg, or 0 if none was stored; the badge
                // is hidden once the unread list opens.
                int i = obj == null ? 0 : (int) obj;
                Intent it = new Intent(ProgramTopicListActivity.this, TopicUnreadMsgListActivity.class);
                it.putExtra("topic_id", topicModel.topicId);
                it.putExtra("topic_unread_count", i);
                startActivity(it);
                unreadMsg.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        navRightBtn.setVisibility(View.GONE);
        if (!StringUtil.emptyAll(topicModel.name)) {
            navTitleTv.setText(topicModel.name);
        } else {
            navTitleTv.setText("话题");
        }
        topInSpringListener = new TopSpringListener();
        getTopicId();

        initBottomInput();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESLUT_REQUEST_PUB_POST:
                // Reloads from page one only when the publish screen reports success and returns
                // data.
                if (resultCode == RESULT_OK && data != null) {
                    loadFirst();
                }
                break;
        }
    }

    private void initBottomInput() {

        // 绑定editView
        mInputView.setEditText(this, pubContentEt);

        pubContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                Log.e(TAG,"-----textwatch---"+str.length());
                // The send button switches to its active image whenever StringUtil.emptyAll does
                // not report the text empty.
                if (!StringUtil.emptyAll(str)) {
                    pubBtn.setImageResource(R.drawable.answer_pub_btn_p);
                } else {
                    pubBtn.setImageResource(R.drawable.answer_pub_btn_n);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pubContentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    mIbTextDitorEmote.setImageResource(R.drawable.ic_chat_emote_normal);
                } else {
                    mIbTextDitorEmote.setImageResource(R.drawable.ic_chat_emote_unfocus);
                }
            }
        });

        pubBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending needs a login; doReply then checks the content through filter.
                if (UserUtil.isUserLogin(ProgramTopicListActivity.this)) {
                    doReply();
                }
            }
        });
        mIbTextDitorEmote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Swaps the emoji button for the keyboard button and hides the soft keyboard in
                // both branches; the emoji panel is made visible only when it is not already
                // shown.
                mIbTextDitorKeyBoard.setVisibility(View.VISIBLE);
                mIbTextDitorEmote.setVisibility(View.GONE);
                pubContentEt.requestFocus();

                if (mInputView.isShown()) {
                    hideKeyBoard();
                } else {
                    hideKeyBoard();
                    mInputView.setVisibility(View.VISIBLE);
                }
            }
        });
        mIbTextDitorKeyBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps back to the emoji button; showKeyBoard hides the emoji panel before
                // focusing the text and raising the keyboard.
                mIbTextDitorKeyBoard.setVisibility(View.GONE);
                mIbTextDitorEmote.setVisibility(View.VISIBLE);
                showKeyBoard();
            }

        });
    }

    protected void showKeyBoard() {
        // Hides the emoji panel first so it and the soft keyboard are not shown together.
        if (mInputView.isShown())
            mInputView.setVisibility(View.GONE);
        pubContentEt.requestFocus();
        ViewUtils.setKeyboardVisible(pubContentEt, true);
    }

    protected void hideKeyBoard() {
        ViewUtils.setKeyboardVisible(pubContentEt, false);
    }

    private void getTopicId() {
        // First step of the load chain: resolves topicId from the program id, then calls
        // getFirstLoadData. An empty topicId ends the list with no posts. A failed request changes
        // nothing here.
        RequestFactory.Topic.getTopicId(topicModel.id)
                .requestAsync(new RequestCallback() {
                    @Override
                    public void onRequestComplete(DataHull datahull) {
                        Log.e(TAG, "----loadPersonInfo--datahull-----pgm:" + datahull);
                        if (datahull.isRequestSuccess()) {
                            JsonHolder<TopicModel> item = datahull.getParsedData();
                            if (!StringUtil.empty(item.data.topicId)) {
                                topicModel.topicId = item.data.topicId;
                                getFirstLoadData();
                            } else {
                                Log.d(TAG, "互动返回数据---加载完毕");
                                mListView.setState(LoadingFooter.State.TheEnd);
                            }
                        }
                    }
                });
    }

    @Override
    public void initListView() {
        // The adapter must exist and the header must be added before setAdapter. Each load-next
        // event asks loadData for the current mPage.
        setCurAdapter();
        setPreLoadNum();
        mListView.addHeaderView(initCurHeadView());
        mListView.setAdapter(mAdapter);
        mListView.setLoadNextListener(new PageListView.OnLoadNextListener() {
            @Override
            public void onLoadNext() {
                loadData(mPage);
            }
        });
        mListView.setPreNum(PRE_AUTO_LOAD_NUM);
        //设置下拉刷新的监听
        mSwipeLayout.setOnRefreshListener(this);
        //设置下拉刷新控件的样式颜色
        mSwipeLayout.setColorSchemeResources(R.color.telbefen_pcolor_one,
                R.color.telbefen_pcolor_two,
                R.color.telbefen_pcolor_three,
                R.color.telbefen_pcolor_foure);
    }

    private void getFirstLoadData() {
        // Second step of the chain. It stores the topic detail, copies name, program id and live
        // flag from topicModel so the LiveMainActivity intent carries them, fills the header,
        // checks unread messages and loads the first posts.
        RequestFactory.Topic.getTopTopicDetail(topicModel.topicId)
                .requestAsync(new RequestCallback() {
                    @Override
                    public void onRequestComplete(DataHull datahull) {
                        Log.e(TAG, "----loadPersonInfo--datahull---first:" + datahull);
                        if (datahull.isRequestSuccess()) {
                            JsonHolder<TopicAllModel> item = datahull.getParsedData();
                            topicAllModel = item.data;
                            topicAllModel.name = topicModel.name;
                            topicAllModel.pid = topicModel.id;
                            topicAllModel.is_live = topicModel.is_live;

                            updateHeaderUI();
                            getUnreadMsg();
                            // Moves mPage on so the next loadData asks for the page after this
                            // first batch.
                            mPage = mPage + 1;
                            if (item.data.post != null && item.data.post.size() > 0) {
                                for (int i = 0; i < item.data.post.size(); i++) {
                                    if (item.data.post.get(i).reply != null && item.data.post.get(i).reply.size() > 0) {
                                        // Each post's replies are reversed in place before
                                        // display; the same is done for later pages in loadData.
                                        Collections.reverse(item.data.post.get(i).reply);
                                    }
                                }
                                topices.addAll(item.data.post);
                                Log.e(TAG, "--------size------" + item.data.post.size());
                                // The first batch counts as the last one below 11 posts: 10 posts
                                // end the list, while 11 leave the footer idle for more.
                                if (item.data.post.size() < 11) {
                                    mListView.setState(LoadingFooter.State.TheEnd);
                                } else {
                                    mListView.setState(LoadingFooter.State.Idle);
                                }
                            } else {
                                mListView.setState(LoadingFooter.State.TheEnd);
                            }
                            mAdapter.setData(topices);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // On failure the list is emptied and ended, so no paging is tried.
                            topices.clear();
                            mListView.setState(LoadingFooter.State.TheEnd);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        // A refresh needs a resolved topicId; without one the spinner is stopped at once instead
        // of calling the base refresh.
        if (topicModel != null && !StringUtil.empty(topicModel.topicId)) {
            super.onRefresh();
        } else {
            mSwipeLayout.setRefreshing(false);
        }
    }

    @Override
    protected void loadData(int next) {
        // The spinner is started only for page 1 and only if it is not already running.
        if (!mSwipeLayout.isRefreshing()) {
            if (1 == next) {
                mSwipeLayout.setRefreshing(true);
            }
        }
        Log.e(TAG, "当前页码：" + next);

        // The cursor is the id of the last loaded post, or "0" for an empty list. The request
        // sends mPage, not the next argument.
        String lastId = "0";
        if (topices != null && topices.size() > 0) {
            lastId = topices.get(topices.size() - 1).id;
        }

        RequestFactory.Topic
                .getTopicPostList(topicModel.topicId, lastId, mPage)
                .requestAsync(new RequestCallback() {
                    @Override
                    public void onRequestComplete(DataHull d) {
                        boolean isRefreshFromTop = true;
                        if (d.isRequestSuccess()) {
                            JsonHolder<ArrayList<TopicPostItemModel>> json = d.getParsedData();
                            // Whether this is a refresh is decided from mPage when the response
                            // arrives; page 1 clears the old posts before the new ones are added.
                            isRefreshFromTop = mPage == 1;
                            if (isRefreshFromTop) {
                                topices.clear();
                                mSwipeLayout.setRefreshing(false);
                            }
                            mPage = mPage + 1;
                            if (json.data != null && json.data.size() > 0) {
                                for (int i = 0; i < json.data.size(); i++) {
                                    if (json.data.get(i).reply != null && json.data.get(i).reply.size() > 0) {
                                        Collections.reverse(json.data.get(i).reply);
                                    }
                                }
                                topices.addAll(json.data);
                                Log.d(TAG, "size:" + json.data.size());
                                // Later pages count as the last one below 10 posts: 7 posts end
                                // the list, while 10 leave it idle.
                                if (json.data.size() < 10) {
                                    Log.d(TAG, "互动返回数据---加载完毕");
                                    mListView.setState(LoadingFooter.State.TheEnd);
                                } else {
                                    Log.d(TAG, "互动返回数据--- 继续加载");
                                    mListView.setState(LoadingFooter.State.Idle);
                                }
                            } else {
                                mListView.setState(LoadingFooter.State.TheEnd);
                            }
                            mAdapter.setData(topices);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // Errors go to the JSON error handler, the spinner stops and the
                            // footer ends, so further scrolling starts no new loads.
                            ErrorHandlerFactory.typeJsonHolder().handleError(d);
                            mSwipeLayout.setRefreshing(false);
                            mListView.setState(LoadingFooter.State.TheEnd);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
        // Runs right after the request is sent, so it sees mPage before the response raises it.
        getUnreadMsg();
    }

    private void getUnreadMsg() {
        // Queries only when the user is logged in and mPage is odd: pages 1 and 3 query, 2 and 4
        // do not. A non-zero count shows the badge and stores the count in its tag.
        if (mPage % 2 > 0 && UserUtil.isUserLogin()) {
            TopicMessageManager.getProgramUnreadCount(topicModel.topicId, new TopicMessageManager.UnreadCountCallback() {
                @Override
                public void onGetUnreadCount(DataHull d, int type, int count) {
                    if (count != 0) {
                        unreadMsg.setVisibility(View.VISIBLE);
                        unreadMsg.setText("你有" + count + "条未读消息");
                        unreadMsg.setTag(count);
                    } else {
                        unreadMsg.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * 显示回复键盘
     *
     * @param rtm 被回复的对象
     */
    private void showReplyKeyboard(@NonNull ReplyToModel rtm) {
        // Decides whether to replace the draft with an "@name:" prefix. With no earlier target or
        // an empty draft, the new target is simply taken. Otherwise the draft is kept when the new
        // target has the same post and reply, or the same post with no reply on either side.
        boolean isClear = true;
        if (replyToModel == null || TextUtils.isEmpty(pubContentEt.getText())) {
            //回复内容为空时不做处理
            replyToModel = rtm;
        } else {
            //回复内容不为空时要做处理
            if (!StringUtil.emptyAll(replyToModel.qid) && rtm.qid.equals(replyToModel.qid)
                    && !StringUtil.emptyAll(replyToModel.rid) && rtm.rid.equals(replyToModel.rid)) {
                isClear = false;
            }
            if (!StringUtil.emptyAll(replyToModel.qid) && rtm.qid.equals(replyToModel.qid)
                    && StringUtil.emptyAll(replyToModel.rid) && StringUtil.emptyAll(rtm.rid)) {
                isClear = false;
            }
            replyToModel = rtm;
        }
        // A target with uid 0 writes no prefix, and any current text is left as it is. The cursor
        // goes after the prefix so typing continues behind it.
        if (isClear && rtm.uid != 0) {
            String tagIndex = "@" + rtm.uName + ":";
            pubContentEt.setText(tagIndex);
            ViewUtils.putCursorAfterLastSymbol(pubContentEt);
        }
        showKeyboard(true);
    }

    private void showDeleteReplyDialog(final TopicPostItemModel post, final ReplyShellModel reply) {
        // A reply without an id cannot be deleted, so the method only logs and returns.
        if (TextUtils.isEmpty(reply.id)) {
            Log.w(TAG, "delete reply while id is null.");
            return;
        }

        // The first listener only closes the dialog. The second removes the reply from the adapter
        // at once and then asks the server to delete it; a failed deletion is reported, but the
        // local removal is not undone.
        DialogFactory.getConfirmDialog(this, "提示", "确定要删除!", "确定", "取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAdapter.deleteReply(post, reply);
                mAdapter.notifyDataSetChanged();

                RequestFactory.Topic.delReply(post.id, reply.id).requestAsync(new RequestCallback() {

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

    private void doPrasie(final TopicPostItemModel post) {
        // 提交服务器
        final String pid = post.id;
        final boolean canPraise = post.isPraise == 0;
        post.isPraise = canPraise ? 1 : 0;

        if (canPraise) {
            PraiseMemberModel pmm = new PraiseMemberModel();
            pmm.userId = MobileUser.getInstance().id;
            pmm.userName = MobileUser.getInstance().userName;

            if (post.praise != null) {
                post.praise.push(pmm);
            } else {
                LinkedList<PraiseMemberModel> praiseDatas = new LinkedList<>();
                praiseDatas.push(pmm);
                post.praise = praiseDatas;
            }
        } else {
            if (post.praise != null && post.praise.size() > 0) {
                int count = post.praise.size();
                // Breaks right after removing, so the shifted indices after the removed entry are
                // never visited.
                for (int i = 0; i < count; i++) {
                    if (UserUtil.isMyself(post.praise.get(i).userId)) {
                        post.praise.remove(i);
                        break;
                    }
                }
            }
        }

        if (canPraise) {
            // A successful like also raises the header like count and its label. A cancel lowers
            // them only when the response state is 200. Failures are reported, and the post's flag
            // and like list are not rolled back.
            RequestFactory.Topic.postPraise(pid).requestAsync(new RequestCallback() {
                @Override
                public void onRequestComplete(DataHull datahull) {
                    if (datahull.isRequestSuccess()) {
                        topicAllModel.favor++;
                        headView.priaseBtn.setText("" + topicAllModel.favor);
                    } else {
                        ErrorHandlerFactory.typeJsonHolder().handleError(datahull);
                    }
                }
            });
        } else {
            RequestFactory.Topic.cancelPraise(pid).requestAsync(new RequestCallback() {
                @Override
                public void onRequestComplete(DataHull datahull) {
                    if (datahull.isRequestSuccess()) {
                        JsonHolder<String> jsonHolder = datahull.getParsedData();
                        if (jsonHolder.state == 200) {
                            topicAllModel.favor--;
                            headView.priaseBtn.setText("" + topicAllModel.favor);
                        }
                    } else {
                        ErrorHandlerFactory.typeJsonHolder().handleError(datahull);
                    }
                }
            });
        }

        // Refreshes the rows straight away so the change shows before either request returns.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 回复接口调用
     */
    private void doReply() {
        // Runs only if filter accepts the text. The post id comes from replyToModel, so a target
        // must have been set through showReplyKeyboard.
        if (filter()) {
            String replyContent = pubContentEt.getText().toString();
            final ParamBuilder params = ParamBuilder.newInstance();
            params.put("content", replyContent);
            params.put("postId", replyToModel.qid);
            // When the target is a user, the "@name:" prefix is removed and toId is set to the
            // reply id. For example "@Ann:hi" is sent as "hi". String.replace removes every
            // occurrence of the prefix, not only the leading one.
            if (replyToModel.uid != 0 && !StringUtil.emptyAll(replyToModel.uName)) {
                String tagIndexStr = "@"+replyToModel.uName+":";
                if(replyContent.startsWith(tagIndexStr)){
                    replyContent = replyContent.replace(tagIndexStr,"");
                }
                params.put("content", replyContent);
                params.put("toId", replyToModel.rid);
            }

            params.putToken();
            params.putUserId();

            //本地更新
            User user = MobileUser.getInstance();
            final ReplyShellModel rsm = new ReplyShellModel();
            rsm.userId = "" + user.id;
            rsm.avatar = user.avatar;
            rsm.userName = user.userName;
            rsm.content = replyContent;
            if (replyToModel.uid != 0 && !StringUtil.emptyAll(replyToModel.uName)) {
                rsm.toUserId = "" + replyToModel.uid;
                rsm.toUserName = replyToModel.uName;
            }

            //本地显示
            mAdapter.addReply(replyToModel.post, rsm);
            replyToModel = null;
            pubContentEt.setText("");
            showKeyboard(false);

            RequestFactory.Topic.doReply(params.build()).requestAsync(
                    new RequestCallback() {

                        @Override
                        public void onRequestComplete(DataHull datahull) {
                            if (!datahull.isRequestSuccess()) {
                                ErrorHandlerFactory.typeJsonHolder().handleError(datahull);
                            }
                        }
                    });
        }
    }

    /**
     * 过滤器<br>
     * <p/>
     * 1.回复内容不能为空
     */
    private boolean filter() {
        // Rejects empty text. With a target, text exactly as long as "@name:" also counts as
        // empty: for uName "Ann" the prefix has 5 characters, so "@Ann:" is rejected and "@Ann:x"
        // passes. Only lengths are compared.
        boolean z = false;
        String replyContent = pubContentEt.getText().toString();
        if (replyContent == null || replyContent.length() == 0) {
            ToastFactory.toast(this, "发布内容不能为空", "info", false);
        } else if (replyToModel != null) {
            String title = "@" + replyToModel.uName + ":";
            int title_legth = title.length();
            if (replyContent.length() == title_legth) {
                ToastFactory.toast(this, "发布内容不能为空", "info", false);
            } else {
                z = true;
            }
        } else {
            z = true;
        }
        return z;
    }

    /**
     * Opens a small like/reply menu next to a post's menu button. The label reads like or
     * cancel-like from isPraise, and each action closes the popup after running.
     */
    private void creatActionPopWindowMenu(View v, final TopicPostItemModel post) {
        final TopicPostItemModel curQuestrion = post;
        View popWindowView = LayoutInflater.from(this).inflate(R.layout.v_topic_list_action_menu, null);
        final PopupWindow popupWindow = new PopupWindow(popWindowView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        LinearLayout praiseBtn = (LinearLayout) popWindowView.findViewById(R.id.ll_praise_action);
        LinearLayout replyBtn = (LinearLayout) popWindowView.findViewById(R.id.ll_reply_action);
        TextView praiseStateTv = (TextView) popWindowView.findViewById(R.id.tv_praise_state);
        praiseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPrasie(post);
                popupWindow.dismiss();
            }
        });
        replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReplyKeyboard(ReplyToModel.obtain(post));
                popupWindow.dismiss();
            }
        });
        boolean isPrasie = curQuestrion.isPraise == 0;
        if (isPrasie) {
            praiseStateTv.setText("赞");
        } else {
            praiseStateTv.setText("取消赞");
        }

        popupWindow.setTouchable(true);
        popupWindow.setWidth(ScreenUtil.dip2px(this, 150));
        popupWindow.setHeight(ScreenUtil.dip2px(this, 30));
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 返回false，不拦截点击事件
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.topic_pop_window_bg));
        // The popup is 150×30 dp. An x offset of -152 dp puts its right edge 2 dp left of the
        // anchor. The y offset lifts it by half its height plus half the anchor's: a 40 px anchor
        // and 30 px popup give 15+20=35, which centres both vertically.
        int height = v.getBottom() - v.getTop();
        int xoff = ScreenUtil.dip2px(this, 152);
        int yoff = ScreenUtil.dip2px(this, 30) / 2 + height / 2;
        popupWindow.showAsDropDown(v, -xoff, -yoff);
    }

    /**
     * 显示键盘
     *
     * @param visible 为真显示键盘，为假消失键盘
     */
    public void showKeyboard(final boolean visible) {
        // Swaps the reply bar and the publish button. When showing the bar, it takes focus from
        // the image grid and the list so the edit text can hold it. The soft keyboard is toggled
        // 200 ms later, after the visibility change has been posted.
        if (visible) {
            bottomReplyCv.setVisibility(View.VISIBLE);
            pubPostBtn.setVisibility(View.GONE);
        } else {
            pubPostBtn.setVisibility(View.VISIBLE);
            bottomReplyCv.setVisibility(View.GONE);
        }
        if (visible) {
            if (headView != null && headView.mGridView != null) {
                headView.mGridView.clearFocus();
                headView.mGridView.setFocusable(false);
                headView.mGridView.setFocusableInTouchMode(false);
            }
            mListView.clearFocus();
            pubContentEt.setFocusableInTouchMode(true);
            pubContentEt.setFocusable(true);
            pubContentEt.requestFocusFromTouch();
            pubContentEt.requestFocus();
        }
        GlobalThreadManager.runInUiThreadDelayed(new Runnable() {

            @Override
            public void run() {
                setKeyboardVisible(visible);
            }
        }, 200);
    }

    public void setKeyboardVisible(final boolean visible) {
        // Showing needs the edit text as the target; hiding uses its window token, so the view
        // must be attached.
        InputMethodManager imm = (InputMethodManager) pubContentEt.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (visible) {
            imm.showSoftInput(pubContentEt, 0);
        } else {
            imm.hideSoftInputFromWindow(pubContentEt.getWindowToken(), 0);
        }
    }

    private void showTopViewWithAnim() {
        // After 250 ms it makes the header visible, drives the spring to 1 so TopSpringListener
        // slides it down into place, and shows the back button.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                headView.topicHeadCv.setVisibility(View.VISIBLE);
                topInSpring.setEndValue(1.0);
                tagLeftBackBtn.setVisibility(View.VISIBLE);
            }
        }, 250);
    }

    private void animatePhotoLike() {

        headView.vBgLike.setVisibility(View.VISIBLE);
        headView.ivLike.setVisibility(View.VISIBLE);

        headView.vBgLike.setScaleY(0.1f);
        headView.vBgLike.setScaleX(0.1f);
        headView.vBgLike.setAlpha(1f);
        headView.ivLike.setScaleY(0.1f);
        headView.ivLike.setScaleX(0.1f);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator bgScaleYAnim = ObjectAnimator.ofFloat(headView.vBgLike, "scaleY", 0.1f, 1f);
        bgScaleYAnim.setDuration(200);
        bgScaleYAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
        ObjectAnimator bgScaleXAnim = ObjectAnimator.ofFloat(headView.vBgLike, "scaleX", 0.1f, 1f);
        bgScaleXAnim.setDuration(200);
        bgScaleXAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
        ObjectAnimator bgAlphaAnim = ObjectAnimator.ofFloat(headView.vBgLike, "alpha", 1f, 0f);
        bgAlphaAnim.setDuration(200);
        bgAlphaAnim.setStartDelay(150);
        bgAlphaAnim.setInterpolator(DECCELERATE_INTERPOLATOR);

        ObjectAnimator imgScaleUpYAnim = ObjectAnimator.ofFloat(headView.ivLike, "scaleY", 0.1f, 1f);
        imgScaleUpYAnim.setDuration(300);
        imgScaleUpYAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
        ObjectAnimator imgScaleUpXAnim = ObjectAnimator.ofFloat(headView.ivLike, "scaleX", 0.1f, 1f);
        imgScaleUpXAnim.setDuration(300);
        imgScaleUpXAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
        ObjectAnimator imgScaleDownYAnim = ObjectAnimator.ofFloat(headView.ivLike, "scaleY", 1f, 0f);
        imgScaleDownYAnim.setDuration(300);
        imgScaleDownYAnim.setInterpolator(ACCELERATE_INTERPOLATOR);
        ObjectAnimator imgScaleDownXAnim = ObjectAnimator.ofFloat(headView.ivLike, "scaleX", 1f, 0f);
        imgScaleDownXAnim.setDuration(300);
        imgScaleDownXAnim.setInterpolator(ACCELERATE_INTERPOLATOR);

        animatorSet.playTogether(bgScaleYAnim, bgScaleXAnim, bgAlphaAnim, imgScaleUpYAnim, imgScaleUpXAnim);
        // after(imgScaleUpYAnim) starts the shrink when the Y scale-up ends, about 600 ms into the
        // set.
        animatorSet.play(imgScaleDownYAnim).with(imgScaleDownXAnim).after(imgScaleUpYAnim);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                headView.vBgLike.setVisibility(View.GONE);
                headView.ivLike.setVisibility(View.GONE);
            }
        });

        animatorSet.start();
    }

    /**
     * One row per vote item in the header. All rows report disabled, so list clicks are ignored
     * and choices go through each TopicNoteView's callback.
     */
    class TopicNoteAdapter extends BaseAdapter {

        private ArrayList<TopicNoteDetail> datas;
        private Context context;

        /**
         * Holder of the row most recently bound in getView; it is reassigned on every call.
         */
        private NoteAdapterHolder holder;

        public TopicNoteAdapter(Context context, ArrayList<TopicNoteDetail> datas) {
            this.datas = datas;
            this.context = context;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // New rows are inflated and tagged with a holder; recycled rows reuse the holder from
            // their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(ProgramTopicListActivity.this).inflate(R.layout.item_topic_note, null);
                holder = new NoteAdapterHolder();
                convertView.setTag(holder);
                holder.tnv = (TopicNoteView) convertView.findViewById(R.id.tnv_note_item);
                holder.title = (TextView) convertView.findViewById(R.id.tnv_title);
            } else {
                holder = (NoteAdapterHolder) convertView.getTag();
            }

            TopicNoteDetail tnd = datas.get(position);
            if (tnd != null) {
                // Items are numbered from 1, so position 0 shows as "1.".
                holder.title.setText((position + 1) + "." + tnd.title);
                holder.tnv.initUi(tnd);

                //基于check监听处理逻辑
                holder.tnv.setOnCheckedChangeListener(new TopicNoteView.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final String voteId, final String optionId) {
                        Log.e(TAG, "-------------------" + voteId + " || o" + optionId);
                        holder.tnv.setClickable(false);

                        datas.get(position).is_vote = 1;
                        datas.get(position).vote_option = optionId;
                        datas.get(position).total++;
                        for (int i = 0; i < datas.get(position).option.size(); i++) {
                            if (datas.get(position).option.get(i).optionId.equals(optionId)) {
                                datas.get(position).option.get(i).num++;
                                break;
                            }
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (topicNoteAdapter != null) {
                                    topicNoteAdapter.notifyDataSetChanged();
                                }
                            }
                        }, 300);

                        // The vote is sent only when a topicId has been resolved; otherwise only
                        // the local counts change.
                        if (!StringUtil.emptyAll(topicModel.topicId)) {
                            RequestFactory.Topic.vote(topicModel.topicId, voteId, optionId).requestAsync(new RequestCallback() {
                                @Override
                                public void onRequestComplete(DataHull datahull) {
                                    Log.e(TAG, " result " + datahull.toString());
                                    if (!datahull.isRequestSuccess()) {
                                        ToastFactory.toast(ProgramTopicListActivity.this, "投票失败!", "error");
                                    }
                                }
                            });
                        }
                    }
                });
            }


            return convertView;
        }
    }

    /**
     * Caches a vote row's item view and title so recycled rows skip the lookups.
     */
    class NoteAdapterHolder {
        public TopicNoteView tnv;
        public TextView title;
    }

    /**
     * Looks up every header view once from the inflated layout; activity methods read and change
     * these fields directly.
     */
    class HeadView {
        private View v;
        private RelativeLayout topicHeadCv;
        private TextView dragBottomBtn;

        private KenBurnsView kenBurnsView;
        private MediaPlayButton mPlayBtn;
        private View vBgLike;
        private ImageView ivLike;

        private TextView titleTv;
        private TextView subTitleTv;
        private CheckBox priaseBtn;
        private TextView contentTv;
        private TextView countTv;
        private TextView creatTimeTv;

        private NineGridLayout mGridView;
        private TextView totalNoteTv;
        private View topicNoteDivider;
        private NoScrollListView topicNoteCv;

        public HeadView(View v) {
            this.v = v;

            topicHeadCv = (RelativeLayout) v.findViewById(R.id.rl_topice_cv);
            dragBottomBtn = (TextView) v.findViewById(R.id.go_tv);//下拉按钮

            kenBurnsView = (KenBurnsView) v.findViewById(R.id.kbv_bg_container);
            mPlayBtn = (MediaPlayButton) v.findViewById(R.id.ib_player_icon); //播放按钮
            vBgLike = v.findViewById(R.id.v_bg_like);
            ivLike = (ImageView) v.findViewById(R.id.iv_like);
            titleTv = (TextView) v.findViewById(R.id.tv_topic_title);
            subTitleTv = (TextView) v.findViewById(R.id.tv_topic_sub_title);
            priaseBtn = (CheckBox) v.findViewById(R.id.cb_praise);

            contentTv = (TextView) v.findViewById(R.id.tv_topic_content);
            countTv = (TextView) v.findViewById(R.id.tv_topic_read_count);
            creatTimeTv = (TextView) v.findViewById(R.id.tv_topic_time);
            mGridView = (NineGridLayout) v.findViewById(R.id.qli_imgs_gv);
            totalNoteTv = (TextView) v.findViewById(R.id.tv_total_note);
            topicNoteDivider = v.findViewById(R.id.v_topic_note_divider);
            topicNoteCv = (NoScrollListView) v.findViewById(R.id.lvfs_topic_note);

        }
    }

    /**
     * Maps spring values 0..1 linearly to offsets of 240..0 dp and moves the header up by that
     * offset. Value 0.5 gives 120 dp, so the header sits 120 dp above its place.
     */
    class TopSpringListener extends SimpleSpringListener {

        /**
         * Worked out once when the listener is created in initData, with the same 240 dp header
         * height that onScroll uses.
         */
        final float distanc = ScreenUtil.dip2px(ProgramTopicListActivity.this, 240);

        @Override
        public void onSpringUpdate(Spring spring) {
            super.onSpringUpdate(spring);
            double value = spring.getCurrentValue();
            double curY = SpringUtil.mapValueFromRangeToRange(value, 0, 1, distanc, 0);
            headView.topicHeadCv.setY((float) -curY);
        }
    }
}
