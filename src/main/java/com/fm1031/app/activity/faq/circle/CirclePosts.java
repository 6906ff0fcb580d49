/*
 * Shows a paged list of posts in one circle and lets the user publish a post (text, an optional
 * image, or both), reply to a post by prefilling an @mention, open a poster's profile, and delete
 * a post. loadData requests one page of 12 posts, and responseListener either replaces or appends
 * to noticeList, the list the adapter reads. Publishing is a two-pass flow: doMyPost first uploads
 * a pending image, mHandler stores the upload result in pic and calls doMyPost again, and the
 * second pass sends the post. After a successful post, postSuccessListener records the new post id
 * in ACache, fills updateSm and reloads the first page. onDestroy then writes updateSm to the
 * local message database and broadcasts it. Picking an image goes through the gallery (request 0)
 * or the camera (request 1), then an editor whose result (request 2501) starts the publish.
 */
package com.fm1031.app.activity.faq.circle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.im.db.DatabaseHelper;
import com.telbefen.app.im.db.SystemMsgImpl;
import com.telbefen.app.im.util.IMTimeHelper;
import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionEditText;
import com.telbefen.app.im.view.EmotionView;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.activity.member.CarFriendDetail;
import com.fm1031.app.adapter.CircleContentListAdatper;
import com.fm1031.app.db.ACache;
import com.fm1031.app.model.CirclePostModel;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.SystemMsg;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MediaUtils;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.util.image.CameraUtil;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.fm1031.app.util.image.ImageUtils;
import com.fm1031.app.util.net.GsonUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.RightNavPopupMenu;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 圈内列表
 *
 */
public class CirclePosts extends AListActivity implements View.OnTouchListener, View.OnClickListener {

    public static final String TAG = CirclePosts.class.getSimpleName();
    public static final int OPERATION_PRAISE = 0;
    public static final int OPERATION_DEL = 1;
    /**
     * 当前登陆的用户
     */
    private MobileUser mobileUser = MobileUser.getInstance();
    /**
     * Backing list for the adapter. setCurAdapter hands this same instance to
     * CircleContentListAdatper, so the list is changed in place and followed by
     * notifyDataSetChanged, never reassigned.
     */
    private List<CirclePostModel> noticeList = new LinkedList<CirclePostModel>();

    /**
     * 圈子Id
     */
    private String circleId;

    /**
     * 发表
     */
    private ImageView pubBtn;
    private EmotionEditText pubContentEt;// 发表内容

    private EmotionView mInputView;
    private ImageButton mPhotoPostIBtn;
    /**
     * 键盘输入和表情切换按钮
     */
    private ImageButton mIbTextDitorEmote, mIbTextDitorKeyBoard;

    /**
     * Progress dialog for publishing. It is dismissed on success, on a network error, when
     * filter() rejects the post, and when the image upload fails.
     */
    public LoadingDialog postDataPgb;

    private RightNavPopupMenu rightNavPopupMen;
    private String[] rightActions = {"邀请车友", "圈内成员", "切换圈子"};

    private String circleName;
    private String circleIcon;
    /**
     * The post and list index last chosen by the delete callback (cpm is also set by the avatar
     * callback). operationPost reads cpm.id, and its success listener removes the row at position,
     * so both must be set before a delete request is sent.
     */
    private CirclePostModel cpm;
    private int position;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(2);

    /**
     * Images already uploaded for the pending post. They are sent as JSON in the pic parameter and
     * cleared after a successful publish.
     */
    private ArrayList<ImageInfoModel> pic = new ArrayList<ImageInfoModel>();

    /**
     * theLarge is the full-size image path from the camera or gallery and survives activity
     * recreation. theThumbnail is the edited image still waiting to upload. doMyPost uploads only
     * when theThumbnail is non-empty and isUploadImg is true, which selectPicDilog sets.
     */
    private String theLarge;
    private String theThumbnail;
    private boolean isUploadImg = false;

    /**
     * Database objects created lazily by updateCircleDb and getHelper on first use.
     */
    private DatabaseHelper databaseHelper;
    private SystemMsgImpl daoImpl;
    private Dao<SystemMsg, Integer> msgDao;
    private View topV;
    /**
     * Summary message built in initSystemMsg and filled with content and time only after a
     * successful publish. onDestroy writes it only when that content is present.
     */
    private SystemMsg updateSm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_post_list_v);
    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        // The extras keys "name", "circleId" and "msg_icon" must match what the starting screen
        // puts in the Intent.
        circleName = getIntent().getStringExtra("name");
        circleId = getIntent().getStringExtra("circleId");
        circleIcon = getIntent().getStringExtra("msg_icon");
    }

    @Override
    public void initUi() {
        super.initUi();
        topV = findViewById(R.id.top_v);
        navRightBtn.setText(R.string.ic_car_friend);
        pubBtn = (ImageView) findViewById(R.id.qst_pub_btn);
        pubContentEt = (EmotionEditText) findViewById(R.id.qst_content_et);
        mInputView = (EmotionView) findViewById(R.id.chat_eiv_inputview);
        mPhotoPostIBtn = (ImageButton) findViewById(R.id.chat_photo_btn);

        // Binds the emotion panel to the edit text, so chosen emotions are inserted into the post
        // content.
        mInputView.setEditText(this, pubContentEt);
        mIbTextDitorKeyBoard = (ImageButton) findViewById(R.id.chat_textditor_ib_keyboard);
        mIbTextDitorEmote = (ImageButton) findViewById(R.id.chat_textditor_ib_emote);
        postDataPgb = new LoadingDialog(this);
        postDataPgb.setCanceledOnTouchOutside(false);
        postDataPgb.setLoadText(R.string.aheady_pbg_post_save);
    }

    @Override
    protected void setCurAdapter() {
        // The adapter's avatar and delete callbacks report indices into noticeList, which both
        // callbacks bounds-check.
        mAdapter = new CircleContentListAdatper(this, noticeList);
        ((CircleContentListAdatper) mAdapter).setOnAvatarClick(onAvatarClick);
        ((CircleContentListAdatper) mAdapter).setOnDelListener(onDelListener);
    }

    /**
     * 打开圈子详情
     *
     * @param v
     */
    @Override
    protected void rightBtnClick(View v) {
        super.rightBtnClick(v);

        // After the base handling, opens the circle detail screen for the same circleId.
        Intent intent = new Intent(this, CircleDetailDataActivity.class);
        intent.putExtra("circleId", circleId);
        startActivity(intent);
    }

    @Override
    public void initData() {
        super.initData();
        if (!StringUtil.empty(circleName)) {
            navTitleTv.setText(circleName);
        }

        mListView.setDivider(null);

        // initSystemMsg parses circleId with Integer.valueOf, so circleId must hold a decimal
        // integer by this point; otherwise a NumberFormatException is thrown here.
        initSystemMsg();

    }

    private void initSystemMsg() {
        updateSm = new SystemMsg();
        updateSm.setCid(Integer.valueOf(circleId));
        updateSm.setTitle("我的圈子");
        updateSm.setIcon(CircleHelper.CIRCLE_ICON);
        updateSm.setType(6);
    }

    @Override
    public void initListener() {
        super.initListener();

        mPhotoPostIBtn.setOnClickListener(this);
        mIbTextDitorEmote.setOnClickListener(this);
        mIbTextDitorKeyBoard.setOnClickListener(this);

        pubBtn.setOnClickListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The list rows start at 1, so position - 1 indexes noticeList. Position 0 is the
                // header row and is skipped. A post whose id is "0"
                // does not offer a reply.
                if (UserUtil.isUserLogin(CirclePosts.this) && position > 0
                        && noticeList.size() >= position && !"0".equals(noticeList.get(position - 1).id)) {
                    CirclePostModel cuNotice = noticeList.get(position - 1);
                    if (cuNotice != null) {
                        // Both ids are compared as strings, so the current user's numeric id is
                        // turned into text first. Tapping your own post only shows a toast.
                        if (cuNotice.userId.equals("" + mobileUser.id)) {
                            ToastFactory.toast(CirclePosts.this, "你不能对自己回复", "info");
                        } else {
                            // Prefills a mention and moves the cursor to the end. For example,
                            // userName "Tom" gives "@Tom " with the selection at 5, so typing
                            // continues after the space.
                            String indexString = "@" + cuNotice.userName + " ";
                            pubContentEt.setText(indexString);
                            pubContentEt.setSelection(indexString.length());
                            showKeyBoard();
                        }
                    }
                }
            }
        });

        pubContentEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                Log.e(TAG, "-----textwatch---" + str.length());
                // Switches the publish button between its active and inactive image, depending on
                // whether StringUtil.emptyAll treats the current text as empty.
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
                // The camera and emote icons show their focused versions only while the edit text
                // has focus.
                if (hasFocus) {
                    mPhotoPostIBtn.setImageResource(R.drawable.ic_chat_camera_normal);
                    mIbTextDitorEmote.setImageResource(R.drawable.ic_chat_emote_normal);
                } else {
                    mPhotoPostIBtn.setImageResource(R.drawable.ic_chat_camera_unfocus);
                    mIbTextDitorEmote.setImageResource(R.drawable.ic_chat_emote_unfocus);
                }
            }
        });
        // onTouch switches the input area back to keyboard mode whenever the edit text is touched.
        pubContentEt.setOnTouchListener(this);

    }

    @Override
    protected void loadData(int next) {
        // Only a first-page load shows the pull-to-refresh spinner. The page parameter below comes
        // from the field mPage, not from next, so next only decides the spinner.
        if (!mSwipeLayout.isRefreshing() && 1 == next) {
            mSwipeLayout.setRefreshing(true);
        }
        Log.e(TAG, "当前页码：" + next);
        HashMap<String, String> params = AHttpParams.getInstance();
        // The page size of 12 must match the threshold of 12 in responseListener, which uses a
        // short page to detect the last page.
        params.put("pagesize", "12");
        params.put("page", mPage + "");
        if (!StringUtil.empty(circleId)) {
            params.put("circleId", circleId);
        }
        Log.d(TAG, " 获取圈内帖子列表参数:" + params.toString());
        getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<CirclePostModel>>>(1,
                "http://api.carapp.example:81/v33/Circle/PostLists/",
                new TypeToken<JsonHolder<ArrayList<CirclePostModel>>>() {
                },
                responseListener(), errorListener, params);
        getDataResponse.setShouldCache(false);
        getDataResponse.setTag(1001);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    private Response.Listener<JsonHolder<ArrayList<CirclePostModel>>> responseListener() {
        // Captured when the listener is created, which is when the request is sent and before
        // onResponse increments mPage. So a page-1 response still clears the list even though
        // mPage has already changed by the time it arrives.
        final boolean isRefreshFromTop = (1 == mPage);
        return new Response.Listener<JsonHolder<ArrayList<CirclePostModel>>>() {
            @Override
            public void onResponse(JsonHolder<ArrayList<CirclePostModel>> response) {
                if (isRefreshFromTop) {
                    noticeList.clear();
                    mSwipeLayout.setRefreshing(false);
                }

                // mPage advances on every response that reaches this listener, including an empty
                // page.
                mPage++;

                if (response != null && response.data != null
                        && response.data.size() != 0) {
                    noticeList.addAll(response.data);
                    // A short page marks the end of the list. For example, 7 posts gives TheEnd,
                    // 12 posts gives Idle so another page can load, and no data at all gives
                    // TheEnd.
                    if (response.data.size() < 12) {
                        mListView.setState(LoadingFooter.State.TheEnd);
                    } else {
                        mListView.setState(LoadingFooter.State.Idle);
                    }
                } else {
                    mListView.setState(LoadingFooter.State.TheEnd);
                }

                // The title shows the circle name followed by the server's count, for example
                // "name(35)".
                navTitleTv.setText(circleName
                        + "(" + response.count + ")"
                );

                mAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * 删除回调
     */

    private CircleContentListAdatper.OnDelListener onDelListener = new CircleContentListAdatper.OnDelListener() {

        @Override
        public void onDelListener(int position) {
            // Indices at or beyond the list size, and null entries, are ignored.
            if (position < noticeList.size() && noticeList.get(position) != null) {
                CirclePostModel data = noticeList.get(position);
                // The post and index are stored in fields before the dialog opens, because
                // operationPost and its response listener read those fields rather than the
                // argument.
                cpm = data;
                CirclePosts.this.position = position;
                delSure(position);
            }
        }
    };

    private CircleContentListAdatper.OnAvatarClick onAvatarClick = new CircleContentListAdatper.OnAvatarClick() {
        @Override
        public void onClick(int position) {
            if (position < noticeList.size() && noticeList.get(position) != null) {
                CirclePostModel data = noticeList.get(position);
                cpm = data;
                // idInt stays 0 when userId is not a number, and the profile screen is then opened
                // with id 0.
                int idInt = 0;
                try {
                    idInt = Integer.parseInt(cpm.userId);
                } catch (Exception e) {

                    e.printStackTrace();
                }
                Intent it = new Intent(CirclePosts.this, CarFriendDetail.class);
                it.putExtra("car_friend_id", idInt);
                startActivity(it);
            }
        }
    };

    /**
     * 删除帖子
     *
     * @param position
     */
    protected void delSure(final int position) {
        // Only the positive button sends the delete request. The negative button just closes the
        // dialog.
        new AlertDialog.Builder(this)
                .setMessage("确定删除吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        operationPost(position);
                    }

                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void operationPost(final int position) {
        UserUtil.initUser();
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("userId", mobileUser.id + "");
        params.put("id", cpm.id);
        Log.i(TAG, "---params:" + params);

        NewGsonRequest<?> getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
                "http://api.carapp.example:81/v33/Circle/DeletePost/",
                new TypeToken<JsonHolder<String>>() {
                },
                new Response.Listener<JsonHolder<String>>() {
                    @Override
                    public void onResponse(JsonHolder<String> response) {
                        if (response != null && response.state == 200) {
                            // On state 200, the row at the stored position field is removed and
                            // the list is refreshed. Other states show the server message, or a
                            // default text when it is empty.
                            noticeList.remove(CirclePosts.this.position);
                            mAdapter.notifyDataSetChanged();

                        } else {
                            // 错误
                            String s = StringUtil.empty(response.msg) ?
                                    "删除失败" : response.msg;
                            ToastFactory.toast(CirclePosts.this, s, "error");
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any transport error shows the same network error toast, whatever the server
                // might have returned.
                ToastFactory.toast(CirclePosts.this, "网络连接错误", "error");
            }
        }, params);
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);

    }


    /**
     * 输入表情键盘
     */
    protected void showKeyBoard() {
        // Hides the emotion panel before raising the soft keyboard, so the two are not on screen
        // together.
        if (mInputView.isShown()) {
            mInputView.setVisibility(View.GONE);
        }
        pubContentEt.requestFocus();
        ViewUtils.setKeyboardVisible(pubContentEt, true);
    }

    protected void hideKeyBoard() {
        ViewUtils.setKeyboardVisible(pubContentEt, false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Shows the emote button instead of the keyboard button and raises the keyboard. Returning
        // false lets the edit text handle the touch as usual, for example to place the cursor.
        if (pubContentEt == v) {
            Log.e(TAG, "---------touch editext -----------");
            mIbTextDitorKeyBoard.setVisibility(View.GONE);
            mIbTextDitorEmote.setVisibility(View.VISIBLE);
            showKeyBoard();
        }
        return false;
    }

    private void doMyPost() {
        ViewUtils.setKeyboardVisible(pubContentEt, false);
        mInputView.setVisibility(View.GONE);
        postDataPgb.show();

        // 先上传图片
        if (!StringUtil.empty(theThumbnail) && isUploadImg) {
            // Starts the upload and returns. The result arrives in mHandler, which clears
            // theThumbnail and calls doMyPost again, so the second pass skips this branch and
            // sends the post. If the file does not exist, the post is sent without the image.
            File file = new File(theThumbnail);
            if (file != null && file.exists()) {
                ImageHelper.uploadImage(this, file, mHandler, 0, 1);
                return;
            }
        }

        // When filter() rejects the post, the progress dialog shown above is dismissed below.
        if (filter()) {
            HashMap<String, String> params = AHttpParams.getInstance();
            UserUtil.initUser();
            // This local mobileUser shadows the field of the same name.
            MobileUser mobileUser = MobileUser.getInstance();
            params.put("userId", mobileUser.id + "");
            params.put("content", pubContentEt.getText().toString() + "");
            params.put("circleId", circleId);
            params.put("cityCode", mobileUser.cityCode + "");
            // Sent as the JSON form of the pic list, which is empty when no image was uploaded.
            params.put("pic", GsonUtil.objectToJson(pic));
            Log.e(TAG, "-----发布圈内帖子参数-----" + params.toString());

            NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
                    "http://api.carapp.example:81/v33/Circle/Post/",
                    new TypeToken<JsonHolder<String>>() {
                    },
                    postSuccessListener, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // The dialog is dismissed on failure, so the user can try again.
                    postDataPgb.dismiss();
                    ToastFactory.toast(CirclePosts.this, "发布失败", "error");
                }
            }, params);
            Log.i(TAG, "---------tag:PubQuestion");
            getDataResponse.setShouldCache(false);
            AHttp.getRequestQueue().add(getDataResponse);
        } else {
            postDataPgb.dismiss();
        }
    }

    private Response.Listener<JsonHolder<String>> postSuccessListener = new Response.Listener<JsonHolder<String>>() {

        @Override
        public void onResponse(JsonHolder<String> response) {
            // The progress dialog is dismissed first, before the response is checked, so it closes
            // whatever the response is.
            postDataPgb.dismiss();
            Log.d(TAG, "发布消息返回数据:" + response.toString());
            if (response != null && response.state == 200) {
                // 成功
                String circlePid = response.data;
                // The posted text is copied into updateSm before pubContentEt is cleared below.
                // Reversing that order would store empty content, and onDestroy would then skip
                // the database write.
                updateSm.setTime(IMTimeHelper.get10TimStamp());
                updateSm.setContent(pubContentEt.getText().toString() + "");
                try {
                    // The server returns the new post id as a string. If it is not numeric, the
                    // NumberFormatException skips the id and cache updates, but the rest of the
                    // success handling still runs.
                    updateSm.setId(Integer.valueOf(circlePid));
                    updateSm.setCid(Integer.valueOf(circleId));
                    updateCircleCacheId(Integer.valueOf(circlePid));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Clears temporary images and uploaded image info so the next post starts with no
                // attachment.
                ImageUtils.cleanTmpImage();
                pic.clear();
                ToastFactory.toast(CirclePosts.this, "发布成功", "success");
                pubContentEt.setText("");
                // 重新获取列表数据
                loadFirst();


            } else {
                // 错误
                String s = StringUtil.emptyAll(response.msg) ?
                        getString(R.string.qdh_pub_failed) : response.msg;
                ToastFactory.toast(CirclePosts.this, s, "error");
            }
        }
    };

    /**
     * Keeps a map in ACache from circleId to the id of the user's latest post there. The key is
     * per user, for example user 42 uses "42_red_info", with a shared key when the id text is
     * empty.
     */
    private void updateCircleCacheId(int circlePostId) {
        String cacheIndexTag;
        if (StringUtil.emptyAll(mobileUser.id + "")) {
            cacheIndexTag = "circle_red_info_cache";
        } else {
            cacheIndexTag = mobileUser.id + "" + "_red_info";
        }
        // 30 * 24 * 60 * 60 is 2,592,000, the number of seconds in thirty days. It is used here
        // and again as the lifetime on put.
        ACache aCache = ACache.get(this, 50000000L, 30 * 24 * 60 * 60);
        try {
            // Any exception while reading, parsing or writing is caught and ignored, leaving the
            // cached map unchanged.
            HashMap<String, Integer> cacheRedInfos =
                    GsonUtil.fromJson(aCache.getAsString(cacheIndexTag), new TypeToken<HashMap<String, Integer>>() {
                    });
            // Overwrites the previous id for this circle, so the map keeps one entry per circle.
            cacheRedInfos.put(circleId, circlePostId);
            aCache.put(cacheIndexTag, GsonUtil.objectToJson(cacheRedInfos), 30 * 24 * 60 * 60);
        } catch (Exception e) {
        }

    }

    @Override
    public void onClick(View v) {
        if (v == pubBtn) {
            doMyPost();
        } else if (v == mIbTextDitorEmote) {
            // Switches from keyboard mode to emotion mode: shows the keyboard button and hides the
            // keyboard. The panel is made visible only if it is not already shown.
            mIbTextDitorKeyBoard.setVisibility(View.VISIBLE);
            mIbTextDitorEmote.setVisibility(View.GONE);
            pubContentEt.requestFocus();
            if (mInputView.isShown()) {
                hideKeyBoard();
            } else {
                hideKeyBoard();
                mInputView.setVisibility(View.VISIBLE);
            }
        } else if (v == mIbTextDitorKeyBoard) {
            mIbTextDitorKeyBoard.setVisibility(View.GONE);
            mIbTextDitorEmote.setVisibility(View.VISIBLE);
            showKeyBoard();
        } else if (v == mPhotoPostIBtn) {
            selectPicDilog();
        }

    }

    /**
     * Passes when the text is non-empty, or when the text is empty but the first uploaded image
     * has a URL. For example, empty text with no images fails with a toast, while empty text with
     * one uploaded image passes.
     */
    public boolean filter() {
        boolean v = true;
        if (TextUtils.isEmpty(pubContentEt.getText())) {
            if (pic == null || pic.size() == 0 || StringUtil.emptyAll(pic.get(0).pic_url)) {
                ToastFactory.toast(this, R.string.qdh_content_null, "error");
                v = false;
            }
        }
        return v;
    }

    /**
     * 保存相机照片路径
     *
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "--------onSaveI------相机重建activity---------！！！！！！----------");
        // theLarge is kept across activity recreation, because onActivityResult case 1 hands that
        // path to the image editor.
        if (!StringUtil.empty(theLarge)) {
            outState.putString("large_img_path", theLarge);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e(TAG, "-------onRestore-------相机重建activity---------！！！！！！----------");
        // Only a non-empty saved path replaces theLarge.
        String imgPath = savedInstanceState
                .getString("large_img_path");
        if (!StringUtil.empty(imgPath)) {
            theLarge = imgPath;
        }
    }

    // 上传图片的处理者
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A successful upload adds its image info to pic, clears theThumbnail, and re-enters
            // doMyPost to send the post itself. A null msg.obj leaves everything unchanged.
            if (msg.what == ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE) {
                if (msg.obj != null) {

                    ImageInfoModel uploadState = (ImageInfoModel) msg.obj;
                    pic.add(uploadState);
                    ImageUtils.cleanTmpImage();
                    theThumbnail = null;
                    doMyPost();
                }
            } else if (msg.what == ImageHelper.UPLOAD_IMAGE_FAILED_CODE) {
                // On upload failure the progress dialog closes. theThumbnail is kept, so the next
                // publish tries the upload again.
                postDataPgb.dismiss();
                navRightBtn.setEnabled(true);
                ToastFactory.toast(CirclePosts.this, "图片上传失败", "info");
            }
        }
    };

    private void selectPicDilog() {
        final CharSequence[] items = {"相机拍摄", "手机相册"};
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("选取").setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        // Item 0 is the camera and item 1 is the gallery. Both set isUploadImg, so
                        // doMyPost will upload the edited image.
                        switch (item) {
                            case 0:
                                isUploadImg = true;
                                startActionCamera();
                                break;
                            case 1:
                                isUploadImg = true;
                                startImagePick();
                                break;
                        }
                    }
                }).create();
        dialog.show();
    }

    private void startImagePick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Request code 0 is handled by the gallery branch of onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
    }

    @SuppressLint("SimpleDateFormat")
    private void startActionCamera() {
        // theLarge holds the target path for the photo, so it can be saved across recreation and
        // passed to the editor afterwards.
        theLarge = CameraUtil.getFileName();
        Log.e(TAG, "照片文件bb" + theLarge);
        CameraUtil.startCamera(this, theLarge);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. A cancelled pick, camera shot or edit is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: {

                    if (data == null) {
                        ToastFactory.toast(this, "图片异常", "info");
                        return;
                    }
                    Uri thisUri = data.getData();
                    // 获取标准的图片路径
                    String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
                    // 如果获取标准图片路径为空,则使用获取非标准图片路径的方式
                    if (StringUtil.empty(thePath)) {
                        // Falls back to a second path lookup when the first one finds nothing for
                        // the returned Uri.
                        theLarge = ImageUtils.getAbsoluteImagePath(this, thisUri);
                    } else {
                        theLarge = thePath;
                    }
                    String text = FileUtil.getFileFormat(theLarge);
                    String fileType = MediaUtils.getContentType(text);
                    // Only files that MediaUtils classifies as "photo" go to the editor. Other
                    // picks show a toast and stop there.
                    if ("photo".equals(fileType)) {
                        CameraUtil.startEditImg(this, theLarge);
                    } else {
                        Toast.makeText(this, "请选择图片文件！", Toast.LENGTH_SHORT)
                                .show();
                    }

                    break;
                }
                case 1: {
                    // Camera result: the photo already sits at theLarge, so it goes straight to
                    // the editor.
                    CameraUtil.startEditImg(this, theLarge);
                }
                break;
                case 2501: {
                    if (data == null) {
                        break;
                    }
                    Log.e(TAG, "---重新加载---" + data.toString() + data.getStringExtra("path"));
                    // The editor's result carries the edited image path in the "path" extra. A
                    // non-empty path starts publishing right away, with whatever text is currently
                    // in the field.
                    theThumbnail = data.getStringExtra("path");
                    if (!StringUtil.empty(theThumbnail)) {
                        doMyPost();
                    } else {
                        Toast.makeText(this, "图片获取失败！", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database write happens only after a successful publish during this visit, because
        // only then is the content set, and only when the circle id is positive.
        if (updateSm != null && updateSm.getCid() > 0 && !StringUtil.empty(updateSm.getContent())) {
            updateCircleDb(updateSm);
        }
    }

    private void updateCircleDb(SystemMsg sm) {
        // The DAO helper and DAO are created on first use and reused on later calls.
        if (daoImpl == null) {
            daoImpl = new SystemMsgImpl();
        }
        try {
            if (msgDao == null) {
                msgDao = getHelper().getMsgDataDao();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        daoImpl.updateCircleMsg(msgDao, sm);
        Intent it = new Intent();
        // Sends the updated SystemMsg in the "msg_data" extra to any receiver registered for this
        // action string.
        it.setAction("com.fm1031.app.msg.MsgMainActivity.MsgDataUpdateBroadcast");
        it.putExtra("msg_data", sm);
        sendBroadcast(it);
    }

    private DatabaseHelper getHelper() {
        // The ORMLite helper is obtained once for this activity and cached in databaseHelper.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this,
                    DatabaseHelper.class);
        }
        return databaseHelper;
    }

}
