/*
 * Shows the posts of one circle in a paged pull-to-refresh list and lets the user publish a post,
 * reply by prefilling an @name, delete their own posts and open the circle's menu. Intent extras
 * give the circle id, name and icon, and initData turns them into a type-6 SystemMsg. loadData
 * asks for one page at a time, responseListener fills noticeList and CirclePostAdapter renders it.
 * Publishing goes onClick → doMyPost → filter → request → postSuccessListener, which records the
 * post in updateSm and reloads page one; onDestroy writes updateSm to the message database. The
 * adapter's click handlers store cpm, position and operation, which operationPost and
 * signResponseListener read later.
 */
package com.fm1031.app.faq.circle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbefen.app.im.util.IMTimeHelper;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.AListActivity;
import com.fm1031.app.adapter.UrlCoverImageAdapter;
import com.fm1031.app.db.DatabaseHelper;
import com.fm1031.app.db.SystemMsgImpl;
import com.fm1031.app.emotion.EmoteInputView;
import com.fm1031.app.emotion.EmoticonsEditText;
import com.fm1031.app.emotion.EmoticonsTextView;
import com.fm1031.app.faq.PubQuestion;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.image.ImageHelper;
import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.model.CirclePostModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.SystemMsg;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.NoScrollGridView;
import com.fm1031.app.widget.RightNavPopupMenu;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.bravalor.czfw.app.R;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.http.my.GsonRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 圈子类
 *
 */
public class CirclePosts extends AListActivity implements View.OnTouchListener,View.OnClickListener{


    public static final String TAG = "CirclePosts";

    /**
     * Operation codes pick which endpoint operationPost calls and how signResponseListener updates
     * the list on success; operation starts as OPERATION_PRAISE.
     */
    public static final int OPERATION_PRAISE = 0;
    public static final int OPERATION_DEL = 1;

    /**
     * Sent as pagesize and also used to detect the last page: a response with 15 items leaves the
     * footer Idle, while one with 9 marks it TheEnd.
     */
    private static final int PAGE_SIZE = 15;

    /**
     * Filled from intent extras; circleId must be a numeric string because initSystemMsg and
     * postSuccessListener parse it as an integer.
     */
    private String circleId;
    private String circleName;
    private String circleIcon;
    /**
     * Modal dialog shown while a post is being published; the success listener and the error
     * listener both dismiss it.
     */
    public LoadingDialog postDataPgb;
    private View topV;
    private LinearLayout sendV;

    private LinearLayout pubContainerLl;
    private ImageView pubBtn;
    private EmoticonsEditText pubContentEt;

    private EmoteInputView mInputView;
    private FrameLayout emoteV;
    private ImageButton mIbTextDitorKeyBoard;
    private ImageButton mIbTextDitorEmote;

    private RightNavPopupMenu rightNavPopupMen;

    /**
     * Written by a row's delete click before the confirmation dialog appears, and read again when
     * the server answers, so they must still describe the same row at that point.
     */
    private int position,operation = OPERATION_PRAISE;
    /**
     * The post most recently touched by a row click handler; operationPost sends its id, and a
     * successful praise increments its praise count.
     */
    private CirclePostModel cpm;
    /**
     * Compared with each post's userId to decide whether the delete action is shown, and with the
     * clicked post's author to block replying to oneself.
     */
    private MobileUser mobileUser = MobileUser.getInstance();

    /**
     * Backing list for CirclePostAdapter; it is cleared only when a first-page response arrives
     * and appended to for later pages.
     */
    private List<CirclePostModel> noticeList = new LinkedList<CirclePostModel>();

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(2);

    /**
     * Order matters: the popup's item index 0, 1 and 2 is mapped to these actions in
     * rightBtnClick.
     */
    private String[] rightActions = new String[]{"邀请车友","圈内成员","切换圈子"};

    /**
     * Summary of this user's latest post in the circle; onDestroy stores it only once a successful
     * post has filled its content.
     */
    private SystemMsg updateSm;
    private SystemMsgImpl daoImpl;
    private Dao<SystemMsg, Integer> msgDao;
    private com.fm1031.app.db.DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the layout; the views are looked up later in initUi.
        setContentView(R.layout.circle_post_list_v);
    }

    @Override
    public void initUi() {
        super.initUi();

        topV = findViewById(R.id.top_v);
        navRightBtn.setText(R.string.ic_snapshoot);

        sendV = (LinearLayout) findViewById(R.id.send_v);

        emoteV = (FrameLayout) findViewById(R.id.chat_layout_emote);

        //发布输入相关控件
        pubContainerLl = (LinearLayout) findViewById(R.id.qst_editor_container_ll);
        pubBtn = (ImageView) findViewById(R.id.qst_pub_btn);
        pubBtn.setOnClickListener(this);
        pubContentEt = (EmoticonsEditText) findViewById(R.id.qst_content_et);

        mInputView = (EmoteInputView) findViewById(R.id.chat_eiv_inputview);
        // Links the emoticon panel to the input field so that chosen emoticons are inserted into
        // pubContentEt.
        mInputView.setEditText(pubContentEt);
        mIbTextDitorKeyBoard = (ImageButton) findViewById(R.id.chat_textditor_ib_keyboard);
        mIbTextDitorKeyBoard.setOnClickListener(this);
        mIbTextDitorEmote = (ImageButton) findViewById(R.id.chat_textditor_ib_emote);
        mIbTextDitorEmote.setOnClickListener(this);

        postDataPgb = new LoadingDialog(this);
        // Tapping outside cannot close the dialog, so it stays up until a publish listener
        // dismisses it.
        postDataPgb.setCanceledOnTouchOutside(false);
        postDataPgb.setLoadText(R.string.aheady_pbg_post_save);
    }

    @Override
    protected void setCurAdapter() {
        // Supplies the adapter that the base list activity keeps as mAdapter.
        mAdapter = new CirclePostAdapter();
    }


    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        // These extra keys are the same ones rightBtnClick passes when it opens NewCircle.
        circleName = getIntent().getStringExtra("name");
        circleId = getIntent().getStringExtra("circleId");
        circleIcon = getIntent().getStringExtra("msg_icon");
    }

    @Override
    protected void rightBtnClick(View v) {
        super.rightBtnClick(v);
        // The popup is built once and reused; its listener reads circleName and circleId at the
        // moment of the click.
        if(rightNavPopupMen == null){
            rightNavPopupMen = new RightNavPopupMenu(this, topV, rightActions);
            rightNavPopupMen.setOnPopupItemClickListener(new RightNavPopupMenu.OnPopupItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    rightNavPopupMen.dismiss();
                    // Index 0 opens PubQuestion with the invitation text formatted with the circle
                    // name.
                    if(position == 0){
                        Intent intent = new Intent(CirclePosts.this,PubQuestion.class);
                        intent.putExtra("content_str", String.format(getString(R.string.circle_invitation_string),circleName));
                        startActivity(intent);
                    }else if(position == 1){
                        Intent intent = new Intent(CirclePosts.this,CircleFriends.class);
                        intent.putExtra("circleId", circleId);
                        startActivity(intent);
                    }else if(position == 2){
                        Intent it = new Intent(CirclePosts.this, NewCircle.class);
                        it.putExtra("circleId", circleId + "");
                        it.putExtra("name", circleName);
                        it.putExtra("msg_icon", circleIcon);
                        startActivity(it);

                        leftBtnClick(navLeftBtn);
                    }
                }
            });
        }

        rightNavPopupMen.show();
    }

    @Override
    public void initData() {
        super.initData();

        // An empty name leaves the title unchanged; the first page response overwrites the title
        // anyway.
        if(!StringUtil.empty(circleName)){
            navTitleTv.setText(circleName);
        }

        mListView.setDivider(null);

        initSystemMsg();
    }

    /**
     * Builds a type-6 message keyed by the circle id; time, content and id are filled only after a
     * successful post. Integer.valueOf throws NumberFormatException if circleId is null or not
     * numeric.
     */
    private void initSystemMsg(){
        updateSm = new SystemMsg();
        updateSm.setCid(Integer.valueOf(circleId));
        updateSm.setTitle(circleName);
        updateSm.setIcon(circleIcon);
        updateSm.setType(6);
    }

    @Override
    public void initListener() {
        super.initListener();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Replying requires a logged-in user; for anyone else the click does nothing more
                // here.
                if(!UserUtil.isUserLogin(CirclePosts.this)) return;
                // List position p is read as noticeList index p - 1, so clicking position 3 reads
                // noticeList[2].
                if(noticeList.size() >= position){
                    // Posts whose id is the string "0" cannot be replied to.
                    if("0".equals(noticeList.get(position -1).id)){
                        return;
                    }else{
                        CirclePostModel cuNotice = noticeList.get(position -1);

                        // Replying to one's own post only shows a toast; anyone else's post
                        // prefills the input with a mention.
                        if(cuNotice != null && cuNotice.userId.equals(mobileUser.id +"")){
                            ToastFactory.toast(CirclePosts.this, "你不能对自己回复", "info");
                        }else{

                            // For userName "Tom" the text becomes "@Tom " and the cursor is placed
                            // at 5, after the space; getView later highlights this prefix.
                            String indexString = "@"+cuNotice.userName+" ";
                            pubContentEt.setText(indexString);
                            pubContentEt.setSelection(indexString.length());

                            showKeyBoard();

                        }

                    }
                }else{
                    return;
                }
            }
        });

        //评论内容输入监听
        pubContentEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The publish button image switches to its active form as soon as the text is not
                // blank according to StringUtil.emptyAll, and back when it is blank again.
                String str = s.toString();
                Log.e(TAG, "-----textwatch---"+str.length());
                if(!StringUtil.emptyAll(str)){
                    pubBtn.setImageResource(R.drawable.answer_pub_btn_p);
                }else{
                    pubBtn.setImageResource(R.drawable.answer_pub_btn_n);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        pubContentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The emote button icon follows the input field's focus.
                if (hasFocus) {
                    mIbTextDitorEmote.setImageResource(R.drawable.ic_chat_emote_normal);
                } else {
                    mIbTextDitorEmote.setImageResource(R.drawable.ic_chat_emote_unfocus);
                }
            }
        });

        // Touches on the input field reach onTouch, which swaps back to the emote button and shows
        // the keyboard.
        pubContentEt.setOnTouchListener(this);

    }

    @Override
    protected void loadData(int next) {
        // The refresh spinner is started only for page 1, and only if it is not already spinning;
        // responseListener stops it.
        if (!mSwipeLayout.isRefreshing() && 1 == next) {
            mSwipeLayout.setRefreshing(true);
        }
        Log.e("CirclePosts", "当前页码："+next);

        HashMap<String, String> params = AHttpParams.getInstance();

        params.put("pagesize", PAGE_SIZE+"");
        // The requested page comes from the base class's mPage field, not from next, which only
        // decides whether the spinner is shown.
        params.put("page", mPage+"");
        if(!StringUtil.empty(circleId)) params.put("circleId", circleId);

        Log.d(TAG, " 获取圈内帖子列表参数:"+params.toString());
        getDataResponse = new GsonRequest<JsonHolder<ArrayList<CirclePostModel>>>(1,
                "http://api.carclub.example:81/v31/Circle/PostLists/",
                new TypeToken<JsonHolder<ArrayList<CirclePostModel>>>() {},
                responseListener(),
                errorListener,
                params);

        // Caching is off so every page is fetched fresh; tag 1001 lets the request queue cancel
        // this request by tag.
        getDataResponse.setShouldCache(false);
        getDataResponse.setTag(1001);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    private Response.Listener<JsonHolder<ArrayList<CirclePostModel>>> responseListener() {
        // Whether this is a first-page load is captured when the listener is built, because mPage
        // is incremented before later responses arrive. Example: mPage 1 gives a response that
        // clears the list, adds 15 items, moves mPage to 2 and leaves the footer Idle; page 2 then
        // returns 7 items, which are appended, mPage becomes 3 and the footer shows TheEnd.
        final boolean isRefreshFromTop = 1 == mPage;
        return new Response.Listener<JsonHolder<ArrayList<CirclePostModel>>>() {
            @Override
            public void onResponse(final JsonHolder<ArrayList<CirclePostModel>> response) {
                if(isRefreshFromTop) {//从头部刷新数据
                    noticeList.clear();
                    mSwipeLayout.setRefreshing(false);
                }

                // mPage advances on every response, including an empty one.
                mPage++;

                if(response == null || response.data == null || response.data.size() == 0){
                    mListView.setState(LoadingFooter.State.TheEnd);
                }else{
                    noticeList.addAll(response.data);
                    if(response.data.size() < PAGE_SIZE)
                        mListView.setState(LoadingFooter.State.TheEnd);
                    else
                        mListView.setState(LoadingFooter.State.Idle);
                }

                // The title shows the circle name with the server's total count, for example
                // "Cars(42)".
                navTitleTv.setText(circleName+"("+response.count+")");
                mAdapter.notifyDataSetChanged();
            }
        };
    }

    protected void delSure(final int position){
        // Only the positive button continues to operationPost; the negative button just closes the
        // dialog.
        new AlertDialog.Builder(this)
                .setMessage("确定删除吗？")
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int j) {
                        operationPost(position);
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /**
     *  删除或点赞某帖子
     *
     */
    private void operationPost(int position){
        // The endpoint depends on the operation field, and the request sends cpm's id rather than
        // the position argument. Its result is handled by signResponseListener, which reads
        // operation and position again.
        String postApi = null;
        if(operation == OPERATION_DEL){
            postApi = "http://api.carclub.example:81/v31/Circle/DeletePost/";
        }else if(operation == OPERATION_PRAISE){
            postApi = "http://api.carclub.example:81/v31/Circle/Praise/";
        }

        // UserUtil.initUser runs before the singleton's id is read into the parameters.
        UserUtil.initUser();
        HashMap<String, String> params = AHttpParams.getInstance();

        params.put("userId", mobileUser.id+"");
        params.put("id",cpm.id);

        Log.i(TAG,"---api---:"+postApi+"\n---params:"+params);
        GsonRequest<?> getDataResponse = new GsonRequest<JsonHolder<String>>(1,
                postApi,
                new TypeToken<JsonHolder<String>>() {},
                signResponseListener(),
                signErrorListener,
                params);

        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }


    /**
     * A network failure of a delete or praise request only shows a toast; the list is left as it
     * is.
     */
    private Response.ErrorListener signErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ToastFactory.toast(CirclePosts.this,"网络连接错误","error");
        }
    };

    private Response.Listener<JsonHolder<String>> signResponseListener() {
        return new Response.Listener<JsonHolder<String>>() {

            @Override
            public void onResponse(final JsonHolder<String> response) {
                String msg = null;

                if(!StringUtil.empty(response.msg))
                    msg = response.msg;

                // On state 200 a delete removes noticeList[position], and a praise parses
                // cpm.praise as an integer and adds one, so "4" becomes "5". Any other state shows
                // the server message, or a default message chosen by operation.
                if(response != null && response.state == 200) {

                    if(operation == OPERATION_DEL){
                        noticeList.remove(position);
                        mAdapter.notifyDataSetChanged();
                    } else if(operation == OPERATION_PRAISE){
                        cpm.praise = (Integer.parseInt(cpm.praise) + 1) + "";
                        mAdapter.notifyDataSetChanged();
                    }
                }else {
                    if(StringUtil.empty(response.msg)){
                        switch (operation) {
                            case OPERATION_PRAISE:
                                msg = "报名失败";
                                break;
                            case OPERATION_DEL:
                                msg = "删除失败";
                                break;
                        }
                    }
                    ToastFactory.toast(CirclePosts.this, msg, "error");
                }
            }
        };
    }

    protected void showKeyBoard(){
        // The emoticon panel is hidden first so that it and the soft keyboard are not shown
        // together.
        if(mInputView.isShown()){
            mInputView.setVisibility(View.GONE);
        }

        pubContentEt.requestFocus();
        ViewUtils.setKeyboardVisible(pubContentEt, true);
    }

    protected void hideKeyBoard(){
        ViewUtils.setKeyboardVisible(pubContentEt, false);
    }

    @Override
    public boolean onTouch(View pV, MotionEvent event) {
        if(pubContentEt == pV){
            Log.e(TAG, "---------touch editext -----------");
            mIbTextDitorKeyBoard.setVisibility(View.GONE);
            mIbTextDitorEmote.setVisibility(View.VISIBLE);
            showKeyBoard();
        }
        // Returning false lets the input field still handle the touch itself, for example to place
        // the cursor.
        return false;
    }

    private void doMyPost(){
        // Nothing is sent unless filter accepts the text; the keyboard and emoticon panel are
        // hidden while the request runs.
        if(filter()){
            postDataPgb.show();

            ViewUtils.setKeyboardVisible(pubContentEt, false);
            mInputView.setVisibility(View.GONE);

            HashMap<String, String> params = AHttpParams.getInstance();
            UserUtil.initUser();

            MobileUser mobileUser = MobileUser.getInstance();
            params.put("userId", mobileUser.id+"");
            // The raw, untrimmed text is sent even though filter checks the trimmed text.
            params.put("content", pubContentEt.getText().toString());
            params.put("circleId",circleId);
            params.put("cityCode", mobileUser.cityCode+"");

            Log.e(TAG, "-----发布圈内帖子参数-----"+params.toString());
            GsonRequest<JsonHolder<String>> getDataResponse = new GsonRequest<JsonHolder<String>>(1,
                    "http://api.carclub.example:81/v31/Circle/Post/",
                    new TypeToken<JsonHolder<String>>() {},
                    postSuccessListener,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            postDataPgb.dismiss();
                            ToastFactory.toast(CirclePosts.this, "发布失败", "error");
                        }
                    },
                    params);

            Log.i(TAG,"---------tag:PubQuestion");

            getDataResponse.setShouldCache(false);
            AHttp.getRequestQueue().add(getDataResponse);
        }
    }

    /**
     * Always dismisses the dialog first. On state 200 it stores the time, the posted text and the
     * returned post id in updateSm for onDestroy, clears the input and reloads page one; any other
     * state shows the server message or a default failure string.
     */
    private Response.Listener<JsonHolder<String>> postSuccessListener = new Response.Listener<JsonHolder<String>>() {

        @Override
        public void onResponse(final JsonHolder<String> response) {
            postDataPgb.dismiss();

            Log.d(TAG, "发布消息返回数据:"+response.toString());
            if(response != null && response.state == 200) {

                String circlePid = response.data;

                updateSm.setTime(IMTimeHelper.get10TimStamp());
                // The text is read here, before the field is cleared below, so updateSm keeps what
                // was actually posted.
                updateSm.setContent(pubContentEt.getText().toString()+"");
                // If the returned data or circleId is not numeric, the stack trace is printed and
                // the ids stay as they were, but the post is still reported as successful.
                try {
                    updateSm.setId(Integer.valueOf(circlePid));
                    updateSm.setCid(Integer.valueOf(circleId));
                }catch(NumberFormatException e){
                    e.printStackTrace();
                }
                ToastFactory.toast(CirclePosts.this,"发布成功","success");
                pubContentEt.setText("");
                loadFirst();
            }else {
                String s = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_failed)
                        : response.msg;
                ToastFactory.toast(CirclePosts.this, s, "error");
            }
        }
    };

    /**
     * Renders noticeList rows and wires each row's name, avatar and delete clicks back into the
     * activity's shared fields.
     */
    public class CirclePostAdapter extends BaseAdapter {

        private int sayToTagColor;

        private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);

        public CirclePostAdapter(){
            // The highlight colour for the @name prefix is resolved once, when the adapter is
            // created.
            sayToTagColor = getResources().getColor(R.color.v3_font_l_blue);
        }

        @Override
        public int getCount() {
            return noticeList.size();
        }

        @Override
        public Object getItem(int position) {
            return noticeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder itemHolder;
            // New rows are inflated once and keep their child views in a ViewHolder tag; recycled
            // rows reuse it, so each visibility below is set on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(CirclePosts.this).inflate(R.layout.circle_post_item, null);

                itemHolder = new ViewHolder();
                convertView.setTag(itemHolder);

                itemHolder.itemV = convertView.findViewById(R.id.item_v);
                itemHolder.avatarIv = (ImageView) convertView.findViewById(R.id.qli_avatar_tv);
                itemHolder.uName = (TextView)convertView.findViewById(R.id.qli_uname_tv);

                itemHolder.deleteTv = (TextView) convertView.findViewById(R.id.qli_delete_tv);

                itemHolder.content =  (EmoticonsTextView) convertView.findViewById(R.id.qli_content_tv);
                itemHolder.createTime = (TextView)convertView.findViewById(R.id.qli_time_tv);
                itemHolder.cityName = (TextView)convertView.findViewById(R.id.qli_city_tv);
                itemHolder.mGridView = (NoScrollGridView)convertView.findViewById(R.id.qli_imgs_gv);

            } else {
                itemHolder = (ViewHolder) convertView.getTag();
            }

            final CirclePostModel data = noticeList.get(position);

            if(data != null){
                //车友昵称
                itemHolder.uName.setText(data.userName);
                // Name and avatar clicks open CarFriendDetail with the author's userId parsed as
                // an int, or 0 if parsing fails.
                itemHolder.uName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cpm =data;
                        int idInt = 0;
                        try{
                            idInt =Integer.parseInt(cpm.userId);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        Intent it = new Intent(CirclePosts.this, CarFriendDetail.class);
                        it.putExtra("car_friend_id", idInt);
                        startActivity(it);
                    }
                });
                //车友头像
                if(!StringUtil.empty(data.avatar)){
                    String tmpImgUrl = ImageHelper.getBrandLogoPath(data.avatar);

                    imageLoader.displayImage(tmpImgUrl, itemHolder.avatarIv, options, animateFirstListener);
                }
                itemHolder.avatarIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cpm =data;
                        int idInt = 0;
                        try{
                            idInt =Integer.parseInt(cpm.userId);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        Intent it = new Intent(CirclePosts.this, CarFriendDetail.class);
                        it.putExtra("car_friend_id", idInt);
                        startActivity(it);
                    }
                });
                //删除帖子
                if(data.userId.equals(mobileUser.id+"")){
                    itemHolder.deleteTv.setVisibility(View.VISIBLE);
                    itemHolder.deleteTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cpm =data;
                            operation = OPERATION_DEL;
                            // Row position and post are saved on the activity so the delete
                            // response can remove the right element.
                            CirclePosts.this.position = position;
                            delSure(position);
                        }
                    });
                }else{
                    itemHolder.deleteTv.setVisibility(View.INVISIBLE);
                }

                if(!StringUtil.empty(data.content)){
                    // 开头的 "@昵称 " 高亮显示
                    Pattern pSayToUname = Pattern.compile("(^@\\S+)\\s");
                    Matcher m = pSayToUname.matcher(data.content);

                    if(m.find()){
                        String matchStr = m.group(0);
                        SpannableStringBuilder style = new SpannableStringBuilder(data.content);
                        style.setSpan(new ForegroundColorSpan(sayToTagColor), 0, matchStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                        itemHolder.content.setText(style);
                    }else{
                        itemHolder.content.setText(data.content);
                    }
                }else{
                    itemHolder.content.setText("");
                }

                //帖子创建时间
                itemHolder.createTime.setText(data.createTime);

                //城市代号
                itemHolder.cityName.setText(data.cityCode);

                // The image grid is hidden when there are no pictures, or when there is one
                // picture with an empty URL.
                if(data.pic == null || data.pic.size() <= 0){
                    itemHolder.mGridView.setVisibility(View.GONE);
                }else {
                    if(data.pic.size() == 1 && StringUtil.empty(data.pic.get(0).pic_url)){
                        itemHolder.mGridView.setVisibility(View.GONE);
                    }else
                        itemHolder.mGridView.setVisibility(View.VISIBLE);

                    int resId;
                    int size = data.pic.size();
                    // Layout depends on the picture count: 2 or 4 pictures use 2 columns of 86dp,
                    // 1 picture uses a single column of width 480 without dip conversion, and any
                    // other count uses 3 columns of 60dp, so 5 pictures give 3 columns.
                    switch (size) {
                        case 2:
                        case 4:
                            itemHolder.mGridView.setNumColumns(2);
                            resId = R.layout.faq_gv_item_two;

                            itemHolder.mGridView.setColumnWidth(ScreenUtil.dip2px(CirclePosts.this, 86));
                            break;
                        case 1:
                            itemHolder.mGridView.setNumColumns(1);
                            resId = R.layout.faq_gv_item_one;

                            itemHolder.mGridView.setColumnWidth(480);
                            break;
                        default:
                            itemHolder.mGridView.setNumColumns(3);
                            resId = R.layout.faq_gv_item_three;
                            itemHolder.mGridView.setColumnWidth(ScreenUtil.dip2px(CirclePosts.this, 60));
                            break;
                    }

                    // A new image adapter is created on every bind, so a recycled grid shows the
                    // current post's pictures.
                    UrlCoverImageAdapter mAdapter = new UrlCoverImageAdapter(CirclePosts.this, resId, data.pic);
                    itemHolder.mGridView.setAdapter(mAdapter);
                }

            }

            return convertView;

        }
        private class ViewHolder {
            View itemV;
            ImageView avatarIv;
            TextView uName,cityName,deleteTv;
            EmoticonsTextView content;
            TextView createTime;
            NoScrollGridView mGridView;
        }

    }
    @Override
    public void onClick(View v) {
        // The emote button swaps itself for the keyboard button. If the emoticon panel is already
        // showing, it only hides the keyboard; otherwise it hides the keyboard and shows the
        // panel. The keyboard button reverses the swap and shows the keyboard.
        if(v == pubBtn){
            doMyPost();
        }else if(v == mIbTextDitorEmote){
            mIbTextDitorKeyBoard.setVisibility(View.VISIBLE);
            mIbTextDitorEmote.setVisibility(View.GONE);
            pubContentEt.requestFocus();

            if (mInputView.isShown())
                hideKeyBoard();
            else{
                hideKeyBoard();
                mInputView.setVisibility(View.VISIBLE);
            }

        }else if(v == mIbTextDitorKeyBoard){
            mIbTextDitorKeyBoard.setVisibility(View.GONE);
            mIbTextDitorEmote.setVisibility(View.VISIBLE);
            showKeyBoard();
        }
    }

    /**
     * Returns true only when the field is not empty and its trimmed text has a
     * StringUtil.strLength of at least 1; every rejection shows a toast. Three spaces pass the
     * first check but are rejected once trimmed.
     */
    public boolean filter() {
        boolean result = false;

        if(TextUtils.isEmpty(pubContentEt.getText())){
            ToastFactory.toast(this, R.string.qdh_content_null, "error");
            result = false;
        }else{
            String content = pubContentEt.getText().toString().trim();

            int peNameLen = StringUtil.strLength(content);

            if(peNameLen < 1){
                ToastFactory.toast(this, "新建帖子不得为空哦", "error");
                result = false;
            }else{
                result = true;
            }

        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database is written only when updateSm has a positive circle id and non-empty
        // content, which happens only after a successful post on this screen.
        if(updateSm != null && updateSm.getCid() > 0 && !StringUtil.empty(updateSm.getContent())){
            updateCircleDb(updateSm);
        }
    }

    /**
     * Creates the DAO wrapper and the message DAO on first use, stores the message through
     * updateCircleMsg, then sends a broadcast carrying it as the "msg_data" extra.
     */
    private void updateCircleDb(SystemMsg sm){

        if(daoImpl == null){
            daoImpl = new SystemMsgImpl();
        }

        try {
            // If getMsgDataDao throws SQLException, only the stack trace is printed and msgDao
            // stays as it was.
            if(msgDao == null)
                msgDao = getHelper().getMsgDataDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        daoImpl.updateCircleMsg(msgDao,sm);
        Intent it =new Intent();
        it.setAction("com.fm1031.app.msg.MsgMainActivity.MsgDataUpdateBroadcast");
        it.putExtra("msg_data", sm);
        sendBroadcast(it);
    }
    /**
     * Gets the ORMLite helper from OpenHelperManager the first time it is needed and reuses the
     * cached instance after that.
     */
    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper =  OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

}
