/*
 * An abstract full-screen editor for composing a post from text, emoticons, one voice recording,
 * images and a location, all gathered into one shared LocalResult draft. onCreate binds the views,
 * wires the click and keyboard listeners, and starts the dimmed-background fade. onPostCreate
 * hides any picker the intent disables, then fills the draft from saved state, from the intent, or
 * from JSON stored under an edit code, and starts an address lookup. The text watcher, the
 * selector callbacks and the address lookup all write into that one draft. Send passes a non-empty
 * draft to the subclass; cancel may store it and return it to the caller.
 */
package com.fm1031.app.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.alletor.app.R;
import com.obrinex.lib_eco_im.ui.dialog.IMLoadingDialog;
import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionEditText;
import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionGrid;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.faq.SelectMyAdrress;
import com.fm1031.app.util.ImageViewRadioGroup;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.SoftKeyboardStateHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.net.GsonUtil;
import com.fm1031.app.widget.BadgeView;
import com.fm1031.app.widget.ProgressWheel;
import com.fm1031.app.widget.RichInput.RIImageSelector;
import com.fm1031.app.widget.RichInput.RIVoiceSelector;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.annotations.Expose;

import java.io.File;
import java.util.ArrayList;

/**
 * 富文本发送
 */
public abstract class AbsRichInputActivity extends Activity
        implements RIImageSelector.ImageSelectChangeListener, RIVoiceSelector.VoiceSelectChangeListener
        , View.OnClickListener {

    //*************************************************************************************************
    // 常量
    //*************************************************************************************************
    public static final String TAG = "RichInput";
    /**
     * Long extra. A non-zero value turns on draft keeping under PREF_KEY_CANCELED_RESULT_PREFIX
     * plus the code; the default 0 turns it off.
     */
    public static final String EXTRA_EDIT_CODE = "extra_edit_code";
    public static final String EXTRA_RESULT = "extra_result";
    /**
     * 编辑内容
     */
    public static final String EXTRA_DEFAULT_CONTENT = "extra_default_content";
    /**
     * 用户取消编辑(并且暂不提交)
     */
    public static final String EXTRA_RESULT_CANCELED_SUBMIT = "extra_result_not_submit";
    /**
     * Set by onSubmitCanceled only when the draft has content and the edit code is non-zero; the
     * result Intent carries the draft under EXTRA_RESULT_CANCELED_SUBMIT.
     */
    public static final int RESULT_CODE_CANCELED = 5656;
    /**
     * These three boolean extras default to true; passing false hides the matching button and
     * panel in onPostCreate.
     */
    public static final String EXTRA_SELECT_VOICE = "extra_select_voice";
    public static final String EXTRA_SELECT_IMAGE = "extra_select_image";
    public static final String EXTRA_SELECT_ADDR = "extra_select_addr";
    /**
     * Key per edit code: code 42 gives "rich_input_canceled_result_42".
     */
    private static final String PREF_KEY_CANCELED_RESULT_PREFIX = "rich_input_canceled_result_";
    /**
     * Matched in onActivityResult to pick out the address picker's reply.
     */
    private static final int AC_REQUEST_ADDR = 101; //选择地址
    /**
     * These badge sizes are converted from dp or sp once, when the class is initialised, through
     * the application context.
     */
    private static final int BADGE_SIZE = ScreenUtil.dip2px(BaseApp.mApp, 15);
    private static final int BADGE_MARGIN = ScreenUtil.dip2px(BaseApp.mApp, 2);
    private static final int BADGE_TEXT_SIZE = ScreenUtil.sp2px(BaseApp.mApp, 4);
    //*************************************************************************************************
    // 成员
    //*************************************************************************************************
    private View mBkgView;
    private View mRootView;
    private EmotionEditText mEditor;
    private EmotionGrid mEmotionGrid;
    private View mAddrSelector;
    private View mContainer;
    private TextView mAddrText;
    private ProgressWheel mAddrProgress;
    private RIImageSelector mImageSelector;
    private RIVoiceSelector mVoiceSelector;
    private ImageView mBtnVoice;
    private ImageView mBtnImage;
    private ImageView mBtnEmotion;
    private BadgeView mBadgeVoice;
    private BadgeView mBadgeImage;
    /**
     * The one draft read and written by the text watcher, the selector callbacks, the address
     * lookup, send and cancel. It is replaced in onRestoreInstanceState and onPostCreate, so the
     * listeners read this field each time instead of keeping their own copy.
     */
    private LocalResult mLocalResult;
    private InputMethodManager mInputMethodManager;
    private IMLoadingDialog mLoadingDialog;
    private SoftKeyboardStateHelper mKeyboardStateHelper;
    /**
     * Set by onSubmitCanceled; onDestroy checks it so that a draft stored on cancel is kept.
     */
    private boolean mEditCanceled = false;//用户是否取消

    private long mEditCode; //编辑code,用于在用户取消编辑的时候保存自动保存,值为0则不保存
    /**
     * Fade-in and fade-out of the dim overlay behind the editor, built in onCreate.
     */
    private Animation mAnimCover;
    private Animation mAnimUnCover;

    //*************************************************************************************************
    // UI 流程
    //*************************************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rich_input);
        // 绑定控件
        mBkgView = findViewById(R.id.rich_input_bkg);
        mRootView = findViewById(R.id.rich_input_root);
        mContainer = findViewById(R.id.rich_input_selector_container);
        mEditor = (EmotionEditText) findViewById(R.id.rich_input_editor);

        mEmotionGrid = (EmotionGrid) findViewById(R.id.rich_input_emotion_grid);
        mImageSelector = (RIImageSelector) findViewById(R.id.rich_input_image_selector);
        mVoiceSelector = (RIVoiceSelector) findViewById(R.id.rich_input_voice_selector);
        mBtnVoice = (ImageView) findViewById(R.id.rich_input_btn_voice);
        mBtnImage = (ImageView) findViewById(R.id.rich_input_btn_image);
        mBtnEmotion = (ImageView) findViewById(R.id.rich_input_btn_emotion);
        mAddrSelector = findViewById(R.id.rich_input_addr_layout);
        mAddrText = (TextView) findViewById(R.id.rich_input_addr_text);
        mAddrProgress = (ProgressWheel) findViewById(R.id.rich_input_addr_progress);
        //注册事件
        findViewById(R.id.nav_left_btn).setOnClickListener(this);
        findViewById(R.id.nav_right_btn).setOnClickListener(this);
        mBkgView.setOnClickListener(this);
        mAddrSelector.setOnClickListener(this);
        mEmotionGrid.setEmotionEditText(mEditor);
        mImageSelector.setActivity(this);
        mImageSelector.setImageSelectChangeListener(this);
        //注册亮色图标改变事件
        ImageViewRadioGroup btnGroup = new ImageViewRadioGroup();
        btnGroup.addSelector(mBtnVoice, this, R.drawable.ic_chat_voice_p, R.drawable.ic_chat_voice);
        btnGroup.addSelector(mBtnImage, this, R.drawable.ic_chat_camera_normal, R.drawable.ic_chat_camera_unfocus);
        btnGroup.addSelector(mBtnEmotion, this, R.drawable.ic_chat_emote_normal, R.drawable.ic_chat_emote_unfocus);

        //注册文本输入事件
        mEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // mLocalResult stays null until onRestoreInstanceState or onPostCreate sets it, so
                // text changes before then are not recorded.
                if (mLocalResult != null) {
                    mLocalResult.mText = s.toString();
                }
            }
        });

        // 设置选择器的高度和键盘高度一致
        mKeyboardStateHelper = new SoftKeyboardStateHelper(this);
        // The saved height can be small or zero before the keyboard has ever opened;
        // setSelectorHeight then uses half the screen.
        int keyboardHeight = mKeyboardStateHelper.getLastKeyboardHeight();
        setSelectorHeight(keyboardHeight);
        mKeyboardStateHelper.addStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx, boolean heightChanged) {
                // Resize only when the keyboard height actually changed, so the panels keep
                // matching the keyboard area.
                if (heightChanged) {
                    Log.d(TAG, "soft keyboard height changed: " + keyboardHeightInPx);
                    setSelectorHeight(keyboardHeightInPx);
                }
                // Opening the keyboard removes the highlight from every panel button.
                btnGroup.clearSelected(); //消除亮色按钮
            }

            @Override
            public void onSoftKeyboardClosed() {
            }
        });

        // The overlay fades from 0 to 0.5 alpha in 100 ms and back in 300 ms on cancel.
        mAnimCover = new AlphaAnimation(0, 0.5f);
        mAnimCover.setDuration(100);
        mAnimUnCover = new AlphaAnimation(0.5f, 0);
        mAnimUnCover.setDuration(300);
        // For its first 600 ms the overlay has no colour; after that it is painted
        // half-transparent black and faded in.
        mBkgView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBkgView.setBackgroundColor(Color.parseColor("#80000000"));
                mBkgView.startAnimation(mAnimCover);
            }
        }, 600);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 按需求设置按钮
        if (!isSelectImageEnabled()) {
            mBtnImage.setVisibility(View.GONE);
            mImageSelector.setVisibility(View.GONE);
        }
        if (!isSelectVoiceEnabled()) {
            mBtnVoice.setVisibility(View.GONE);
            mVoiceSelector.setVisibility(View.GONE);
        } else {
            // The voice selector gets its create hook and change listener only when voice is
            // enabled.
            mVoiceSelector.onActivityCreate(this);
            mVoiceSelector.setVoiceSelectChangeListener(this);
        }
        if (!isSelectAddressEnabled()) {
            mAddrSelector.setVisibility(View.GONE);
        }
        // 从传递的参数还原之前的界面和状态 (重建时 onRestoreInstanceState 已还原的内容优先)
        if (mLocalResult == null) {
            mLocalResult = getIntent().getParcelableExtra(EXTRA_DEFAULT_CONTENT);
        }
        if (mLocalResult == null) {
            mEditCode = getIntent().getLongExtra(EXTRA_EDIT_CODE, 0);
            if (mEditCode != 0) {
                String jsonStr = KV.getString(PREF_KEY_CANCELED_RESULT_PREFIX + mEditCode, null);
                if (!TextUtils.isEmpty(jsonStr)) {
                    // The stored value is the JSON that onSubmitCanceled wrote for the same edit
                    // code.
                    mLocalResult = GsonUtil.json2Object(jsonStr, LocalResult.class);
                }
            }
        }
        Log.d(TAG, "default edited content: " + mLocalResult + ", edit_code=" + mEditCode);
        if (mLocalResult != null) {
            // Files that have disappeared are dropped before the UI is filled, so the selectors
            // receive only existing paths.
            mLocalResult.trimResource();
            refreshEditContentUI(mLocalResult);
        } else {
            // Every later step can then use mLocalResult without a null check.
            mLocalResult = new LocalResult(); //创建一个新的续传对象,等待填写
        }
        // 初始化定位
        if (isFinishing()) {
            return;
        }
        // Setting "location_is_open" defaults to true; when it is false the address row shows the
        // placeholder and no lookup runs.
        if (KV.getBoolean("location_is_open", true)) {
            initAddr();
        } else {
            refreshAddrView(null);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The draft and the edit code are saved so that a recreated activity, for example after
        // rotation, gets them back in onRestoreInstanceState.
        outState.putParcelable("local_result", mLocalResult); //内容暂存
        outState.putLong("edit_code", mEditCode); //编辑code
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs before onPostCreate, which then sees a non-null mLocalResult and skips the
        // intent and stored sources.
        mLocalResult = savedInstanceState.getParcelable("local_result");
        mEditCode = savedInstanceState.getLong("edit_code");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVoiceSelector.onActivityPaused();
    }

    @Override
    protected void onDestroy() {
        // Dismiss first so the dialog is not left showing on a destroyed activity.
        dismissLoadingDialog();
        mVoiceSelector.onActivityDestroy(this);
        //* 界面销毁时,如果编辑码不为空且未取消,删除编辑内容 (旋转等重建时保留)
        if (mEditCode != 0 && !mEditCanceled && !isChangingConfigurations()) {
            KV.remove(PREF_KEY_CANCELED_RESULT_PREFIX + mEditCode);
            mVoiceSelector.deleteRecordFile();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the one from cancel, plays the slide-down transition.
        overridePendingTransition(R.anim.mis_slide_bottom_in, R.anim.mis_slide_bottom_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled. The image selector gets every one of them; the
        // address is taken only from the AC_REQUEST_ADDR reply with a non-empty "address" extra.
        if (resultCode == Activity.RESULT_OK) {
            mImageSelector.onActivityResult(requestCode, resultCode, data);

            if (requestCode == AC_REQUEST_ADDR && data != null && !StringUtil.empty(data.getStringExtra("address"))) {
                mLocalResult.mAddress = data.getStringExtra("address");
                refreshAddrView(mLocalResult.mAddress);
            }
        }
    }

    //*************************************************************************************************
    // 事件处理
    //*************************************************************************************************

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_left_btn: //左上角取消按钮
                onSubmitCanceled(mLocalResult);
                break;
            case R.id.nav_right_btn: //右上角发送按钮
                // An empty draft (no text, images or valid voice) shows a toast, and the subclass
                // is not called.
                if (!mLocalResult.isValid()) {
                    ToastFactory.toast(AbsRichInputActivity.this, "还没有添加任何内容", "info");
                    break;
                }
                onSubmitClicked(mLocalResult);
                break;
            // Tapping the dimmed area outside the editor acts like the cancel button.
            case R.id.rich_input_bkg: //暗色背景按钮
                onSubmitCanceled(mLocalResult);
                break;
            case R.id.rich_input_addr_layout: //地址选择
                // The picked address comes back through onActivityResult.
                Intent intent = new Intent(this, SelectMyAdrress.class);
                startActivityForResult(intent, AC_REQUEST_ADDR);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // Each panel button shows its own panel, hides the other two and closes the keyboard,
            // so the panel fills the keyboard-sized container.
            case R.id.rich_input_btn_voice: //语音发送
                mEmotionGrid.setVisibility(View.GONE);
                mImageSelector.setVisibility(View.GONE);
                mVoiceSelector.setVisibility(View.VISIBLE);
                mVoiceSelector.showStartAnim();
                toggleInputMethod(false);
                break;
            case R.id.rich_input_btn_image: //图片发送
                mEmotionGrid.setVisibility(View.GONE);
                mImageSelector.setVisibility(View.VISIBLE);
                mVoiceSelector.setVisibility(View.GONE);
                toggleInputMethod(false);
                break;
            case R.id.rich_input_btn_emotion: //表情发送
                mEmotionGrid.setVisibility(View.VISIBLE);
                mImageSelector.setVisibility(View.GONE);
                mVoiceSelector.setVisibility(View.GONE);
                toggleInputMethod(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onImageSelectChanged(ArrayList<String> imageList) {
        // The draft's image list is replaced by the list the selector reports.
        int count = imageList.size();
        Log.d(TAG, "onImageSelectChanged, image count=" + count);
        mLocalResult.mImagePaths = imageList;
        // 气泡统计
        if (mBadgeImage == null) {
            mBadgeImage = generateBadgeView(mBtnImage);
        }
        mBadgeImage.setText(Integer.toString(count));
        // Three images show a badge reading "3"; a count of 0 hides it.
        if (count == 0) {
            mBadgeImage.hide();
        } else {
            mBadgeImage.show();
        }
    }

    @Override
    public void onVoiceSelectChanged(String voicePath, int voiceLength) {
        Log.d(TAG, "onVoiceSelectChanged, path=" + voicePath + ", length=" + voiceLength);
        mLocalResult.mVoicePath = voicePath;
        mLocalResult.mVoiceLength = voiceLength;
        // 气泡
        if (mBadgeVoice == null) {
            // The voice badge always reads "1" because the draft holds only one recording; its
            // text is set once, when it is created.
            mBadgeVoice = generateBadgeView(mBtnVoice);
            mBadgeVoice.setText(Integer.toString(1));
        }
        // A null path means the recording was removed, so the badge is hidden; the length is not
        // checked here.
        if (voicePath == null) {
            mBadgeVoice.hide();
        } else {
            mBadgeVoice.show();
        }
    }
    //*************************************************************************************************
    // 私有方法
    //*************************************************************************************************

    /**
     * 动态设置选择器高度与键盘高度一致
     */
    private void setSelectorHeight(int height) {
        int screenHeight = ScreenUtil.getScreenHeight(this);
        // Heights under a third of the screen are replaced by half of it. With a 1920 px screen, a
        // height of 0 is below 640, so 960 is used; a height of 700 is kept.
        height = (height < screenHeight / 3) ? screenHeight / 2 : height;
        // These LinearLayout params mean mContainer must sit inside a LinearLayout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        mContainer.setLayoutParams(lp);
    }

    /**
     * 初始化地址
     */
    private void initAddr() {
        // 位置显示
        mAddrProgress.spin();
        GeocodeSearch addrSearch = new GeocodeSearch(this);
        addrSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int code) {
                Log.d(TAG, "get address result=" + result + ", code=" + code);
                // Only code 0 with a full non-null result builds a label: the district, then the
                // first road's name if there is one, then a fixed suffix. Any exception while
                // building is logged, and the draft keeps its previous address.
                if (code == 0 && result != null && result.getRegeocodeAddress() != null
                        && result.getRegeocodeAddress().getFormatAddress() != null) {
                    try {
                        RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                        StringBuilder sb = new StringBuilder();
                        sb.append(regeocodeAddress.getDistrict());
                        if (regeocodeAddress.getRoads().size() > 0) {
                            sb.append(((RegeocodeRoad) result.getRegeocodeAddress().getRoads().get(0)).getName());
                        }
                        sb.append("附近");
                        mLocalResult.mAddress = sb.toString();
                    } catch (Exception e) {
                        Log.e(TAG, "get address fail", e);
                    }
                }
                // Called on success and on failure alike, so the spinner always stops; on failure
                // the label shows any address the draft already had, or the placeholder.
                refreshAddrView(mLocalResult.mAddress);
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int code) {
            }
        });

        // The query runs asynchronously; its answer arrives in onRegeocodeSearched above.
        LatLonPoint latLonPoint = new LatLonPoint(LocationUtil.getLatitude(this),
                LocationUtil.getLongitude(this));
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        addrSearch.getFromLocationAsyn(query);
    }

    /**
     * Stops and hides the spinner. An empty address, or the fixed default location label, shows
     * the placeholder prompt; anything else is shown as it is.
     */
    private void refreshAddrView(String addr) {
        mAddrProgress.stopSpinning();
        mAddrProgress.setVisibility(View.GONE);
        if (TextUtils.isEmpty(addr) || addr.equals("我的位置")) {
            mAddrText.setText("点击添加位置");
        } else {
            mAddrText.setText(addr);
        }
    }

    /**
     * The badge is attached over the given button; voice and image badges share the same size and
     * colours.
     */
    private BadgeView generateBadgeView(View targetView) {
        BadgeView badge = new BadgeView(this, targetView);
        badge.setWidth(BADGE_SIZE);
        badge.setHeight(BADGE_SIZE);
        badge.setBadgeMargin(BADGE_MARGIN);
        badge.setBadgeBackgroundColor(Color.parseColor("#49cbc9"));
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(BADGE_TEXT_SIZE);
        badge.setGravity(Gravity.CENTER);
        return badge;
    }

    /**
     * 打开/关闭输入法
     */
    private void toggleInputMethod(boolean isOpen) {
        // The input-method service is fetched on first use and then cached.
        if (mInputMethodManager == null) {
            mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        if (isOpen) {
            mEditor.requestFocus();
            // Flag 1 is SHOW_IMPLICIT; flag 2 below is HIDE_NOT_ALWAYS.
            mInputMethodManager.showSoftInput(mEditor, 1);
        } else {
            // Hiding uses the root view's window token and runs only while the input method is
            // active.
            if (mInputMethodManager.isActive()) {
                mInputMethodManager.hideSoftInputFromWindow(mRootView.getApplicationWindowToken(), 2);
            }
        }
    }

    /**
     * Only the valid parts of the draft are pushed into the UI. setText fires the text watcher,
     * which writes the same text back, and the cursor is placed at the end of the text.
     */
    protected void refreshEditContentUI(LocalResult localResult) {
        if (localResult.isTextValid()) {
            mEditor.setText(localResult.mText);
            mEditor.setSelection(localResult.mText.length());
        }
        if (localResult.isVoiceValid()) {
            mVoiceSelector.setData(localResult.mVoicePath, localResult.mVoiceLength);
        }
        if (localResult.isImageValid()) {
            mImageSelector.setData(localResult.mImagePaths);
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    protected void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * A dialog that is already showing only gets its message updated on the UI thread. Otherwise
     * the dialog is created once, not cancelable, and then shown.
     */
    protected void showLoadingDialog(final String msg) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingDialog.setMessage(msg);
                }
            });
        } else {
            if (mLoadingDialog == null) {
                mLoadingDialog = new IMLoadingDialog(this, msg);
                mLoadingDialog.setCancelable(false);
            }
            mLoadingDialog.show();
        }
    }

    //*************************************************************************************************
    // Getter | Setter
    //*************************************************************************************************

    protected final LocalResult getLocalResult() {
        return mLocalResult;
    }

    /**
     * All three flags default to true when the extra is missing.
     */
    protected boolean isSelectVoiceEnabled() {
        return getIntent().getBooleanExtra(EXTRA_SELECT_VOICE, true);
    }

    protected boolean isSelectImageEnabled() {
        return getIntent().getBooleanExtra(EXTRA_SELECT_IMAGE, true);
    }

    protected boolean isSelectAddressEnabled() {
        return getIntent().getBooleanExtra(EXTRA_SELECT_ADDR, true);
    }

    //*************************************************************************************************
    // 抽象函数
    //*************************************************************************************************

    /**
     * 提交点击流程
     *
     * @param localResult 编辑数据
     */
    protected abstract void onSubmitClicked(@NonNull LocalResult localResult);

    /**
     * 用户点击取消的处理流程
     *
     * @param localResult 编辑数据
     */
    protected void onSubmitCanceled(LocalResult localResult) {
        // The flag is set first so that onDestroy keeps any stored draft, even when this draft is
        // empty.
        mEditCanceled = true;
        // An empty draft stores nothing and sets no result, so the caller sees the default
        // RESULT_CANCELED.
        if (localResult.isValid()) {
            dismissLoadingDialog();
            // With a non-zero edit code, the draft is saved as JSON and also returned under
            // RESULT_CODE_CANCELED. Without an edit code, plain RESULT_CANCELED is returned.
            if (mEditCode != 0) {
                String jsonStr = GsonUtil.objectToJson(localResult);
                Log.d(TAG, "reserve canceled submit, json string: " + jsonStr);
                KV.put(PREF_KEY_CANCELED_RESULT_PREFIX + mEditCode, jsonStr);
                Intent data = new Intent();
                data.putExtra(EXTRA_RESULT_CANCELED_SUBMIT, localResult);
                setResult(RESULT_CODE_CANCELED, data);
            } else {
                setResult(RESULT_CANCELED);
            }
        }
        // The overlay colour is cleared and its fade-out started just before finishing.
        mBkgView.setBackgroundResource(android.R.color.transparent);
        mBkgView.startAnimation(mAnimUnCover);
        finish();
    }

    //*************************************************************************************************
    // 内部类
    //*************************************************************************************************

    /**
     * 本地编辑器结果
     */
    public static class LocalResult implements Parcelable {
        /**
         * These five fields are the whole draft: the Parcel code carries all of them, and GsonUtil
         * turns the object into the stored JSON.
         */
        @Expose
        public String mAddress;
        @Expose
        public String mText;
        @Expose
        public String mVoicePath;
        @Expose
        public int mVoiceLength;
        @Expose
        public ArrayList<String> mImagePaths;


        /**
         * A draft counts as non-empty if any one of text, images or voice is valid; the address
         * alone does not count.
         */
        public boolean isValid() {
            return isImageValid() || isTextValid() || isVoiceValid();
        }

        public boolean isImageValid() {
            return mImagePaths != null && mImagePaths.size() != 0;
        }

        public boolean isVoiceValid() {
            // A voice part needs both a path and a positive length.
            return !TextUtils.isEmpty(mVoicePath) && mVoiceLength > 0;
        }

        public boolean isTextValid() {
            return !TextUtils.isEmpty(mText);
        }

        /**
         * 删除不存在的文件
         */
        public void trimResource() {
            // The loop runs backwards so that removing by index skips nothing. For [a, b, c] with
            // b missing: i=2 keeps c, i=1 removes b, i=0 keeps a, leaving [a, c].
            if (isImageValid()) {
                for (int i = mImagePaths.size() - 1; i >= 0; i--) {
                    String path = mImagePaths.get(i);
                    File file = new File(path);
                    if (!file.exists()) {
                        Log.d(TAG, "LocalResult, image file not exist anymore: " + path);
                        mImagePaths.remove(i);
                    }
                }
            }
            if (isVoiceValid()) {
                File file = new File(mVoicePath);
                if (!file.exists()) {
                    Log.d(TAG, "LocalResult, voice file not exist anymore: " + mVoicePath);
                    // Path and length are both cleared, so isVoiceValid becomes false.
                    mVoicePath = null;
                    mVoiceLength = 0;
                }
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in the Parcel constructor.
            dest.writeString(this.mAddress);
            dest.writeString(this.mText);
            dest.writeString(this.mVoicePath);
            dest.writeInt(this.mVoiceLength);
            // A null list is written as a marker, and createStringArrayList reads it back as null.
            dest.writeStringList(this.mImagePaths);
        }

        public LocalResult() {
        }

        protected LocalResult(Parcel in) {
            this.mAddress = in.readString();
            this.mText = in.readString();
            this.mVoicePath = in.readString();
            this.mVoiceLength = in.readInt();
            this.mImagePaths = in.createStringArrayList();
        }

        /**
         * Android uses CREATOR to rebuild the draft in getParcelableExtra and getParcelable.
         */
        public static final Parcelable.Creator<LocalResult> CREATOR = new Parcelable.Creator<LocalResult>() {
            @Override
            public LocalResult createFromParcel(Parcel source) {
                return new LocalResult(source);
            }

            @Override
            public LocalResult[] newArray(int size) {
                return new LocalResult[size];
            }
        };

        @Override
        public String toString() {
            // Used by the "default edited content" debug log in onPostCreate.
            return "LocalResult{" +
                    "mAddress='" + mAddress + '\'' +
                    ", mText='" + mText + '\'' +
                    ", mVoicePath='" + mVoicePath + '\'' +
                    ", mVoiceLength=" + mVoiceLength +
                    ", mImagePaths=" + mImagePaths +
                    '}';
        }
    }
}
