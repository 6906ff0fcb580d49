/*
 * Collects a job-seeking, hiring or other post (type, text, phone, optional photo) and sends it to
 * the server. The user picks a type in a dialog and may attach a photo from the camera or gallery,
 * which passes through an edit screen first. Meanwhile the stored location is reverse geocoded in
 * the background into curAddress. Submitting runs filter() and then doPost(); when an edited image
 * exists it is uploaded first, and mHandler calls doPost() again once the upload returns, this
 * time sending the form with the image info. On success the screen exits and InfoMain is reopened
 * with the chosen type index; on failure the dialog closes and the submit button is re-enabled.
 */
package com.fm1031.app.activity.discover.infomation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionEditText;
import com.telbefen.app.im.view.EmotionView;
import com.telbefen.app.image.ImageHelper;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.alletor.app.R;
import com.fm1031.app.abase.APubActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MediaUtils;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.util.image.CameraUtil;
import com.fm1031.app.util.image.ImageUtils;
import com.fm1031.app.util.net.GsonUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 发布求职、招聘等信息。 各种判断，网络请求
 */
public class PubInfoActivity extends APubActivity implements
        View.OnTouchListener ,GeocodeSearch.OnGeocodeSearchListener {

    public static final String TAG = "PubInfoActivity";

    /**
     * Result of the last successful image upload; when it is set and its pic_url is non-null,
     * doPost sends it as a one-element JSON list in the pic parameter.
     */
    private ImageInfoModel uploadState;

    /**
     * theLarge is the camera output file or the picked gallery path and is kept across recreation;
     * theThumbnail is the edited image path returned by the edit screen, and it is the file that
     * gets uploaded.
     */
    private String theLarge,theThumbnail;   // 大图路径,缩略图路径

    private MobileUser mobileUser;

    // 发送内容
    @ViewInject(id = R.id.aliv_msg_et, click = "btnClick")
    EmotionEditText contentEt;

    // 上传照片
    @ViewInject(id = R.id.aliv_z_upload_ib, click = "btnClick")
    ImageView uploadImgIb;

    // 加载dialog
    @ViewInject(id = R.id.chat_textditor_ib_emote, click = "btnClick")
    private LoadingDialog mProgressDialog;

    // 发布类型标题
    @ViewInject(id = R.id.aliv_type_tv)
    TextView lostTypeTagTv;

    // 车牌号
    @ViewInject(id = R.id.aliv_brand_et)
    EditText carNoEt;

    // 电话号码
    @ViewInject(id = R.id.aliv_phone_et, click = "btnClick")
    EditText telEt;

    // 表情按钮
    @ViewInject(id = R.id.pq_emotion_ib, click = "btnClick")
    ImageButton emotionBtn;

    // 键盘按钮
    @ViewInject(id = R.id.pq_key_ib, click = "btnClick")
    ImageButton emotionKeyBtn;

    // 图片选择按钮

    @ViewInject(id = R.id.pq_gallery_ib, click = "btnClick")
    ImageButton galleryBtn;

    // 表情

    @ViewInject(id = R.id.chat_eiv_inputview)
    EmotionView mInputView;

    // 左侧按钮
    @ViewInject(id = R.id.nav_left_btn, click = "btnClick")
    TextView leftBtnTag;

    // 右侧按钮
    @ViewInject(id = R.id.nav_right_btn, click = "btnClick")
    TextView rightBtnTag;

    // 标题
    @ViewInject(id = R.id.nav_title_tv)
    TextView titleTv;

    // 车牌号 选择框
    @ViewInject(id = R.id.aliv_car_brand_rl, click = "btnClick")
    RelativeLayout carBrandNumberRL;

    // 列表提示，选择类型
    @ViewInject(id = R.id.aliv_type_rl, click = "btnClick")
    RelativeLayout typeSelectBtn;

    /**
     * Set only by a successful reverse geocode; while it is null no street parameter is sent.
     */
    private String curAddress;


    // 所有的主题列表
    private String[] types;
    /**
     * Index into info_user_type; the starting value 5 means no type has been chosen, which
     * filter() rejects because it accepts only 0 to 4. The server type is curIndex + 6.
     */
    private int curIndex = 5; // 发布信息的类型

    // 内容类型

    public static final int APPLY_JOB = 6; // 求职
    /**
     * These codes are compared against curIndex + 6, so dialog positions 0, 1 and 2 give
     * APPLY_JOB, EMPLOY and OTHERS.
     */
    public static final int EMPLOY = 7; // 招聘
    public static final int OTHERS = 8; // 其他

    /**
     * Set when the user chooses camera or gallery; doPost uploads only when this flag is set and
     * theThumbnail is non-empty.
     */
    private boolean isUploadImg = false; // 是否包含图片
    private boolean isVisibile = true;

    /**
     * Receives the upload result from ImageHelper.uploadImage on the main thread; other message
     * codes are ignored.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 文件上传成功
                case ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE:

                    // With a null payload nothing further happens and the form is not sent.
                    if (msg.obj != null) {
                        uploadState = (ImageInfoModel) msg.obj;

                        // 清空缓存图片
                        ImageUtils.cleanTmpImage();
                        // Clearing theThumbnail makes the following doPost skip the upload branch
                        // and send the form, so the image is uploaded only once.
                        theThumbnail = null;
                        doPost();
                    }
                    break;
                default:
            }
        }
    };

    private GeocodeSearch geocoderSearch;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output path so that a camera result arriving after recreation can
        // still find its file.
        if (savedInstanceState != null) {
            theLarge = savedInstanceState.getString("theLarge");
        }
        setContentView(R.layout.add_free_car_info_v);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("theLarge", theLarge);
    }

    /**
     * initUi and doPost read the mobileUser set here, and showTypeSelectDialog indexes into types.
     */
    @Override
    public void doBeforSetUI() {
        // 隐藏车牌号选择

        carBrandNumberRL.setVisibility(View.GONE);

        contentEt.setHint(R.string.apply_job_et);

        UserUtil.initUser();
        mobileUser = MobileUser.getInstance();
        types = getResources().getStringArray(R.array.info_user_type);

        // 将光标移动到内容框内
        ViewUtils.showKeyboard(contentEt);
    }

    @Override
    public void initUi() {
        super.initUi();
        titleTv.setText("新建");

        lostTypeTagTv.setText("请选择");
        // Prefills the logged-in user's number; the user may edit it, and filter() validates it.
        telEt.setText(mobileUser.mobile);

        mInputView.setEditText(this, contentEt);

        mProgressDialog = new LoadingDialog(this);
    }

    @Override
    public void initData() {
        super.initData();

        // The listener is attached before getAddress starts the query, because the result arrives
        // only through onRegeocodeSearched.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

        getAddress();


    }

    @Override
    public void initListener() {
        super.initListener();
        contentEt.setOnTouchListener(this);
        // Focusing the phone field closes the emotion panel so it does not cover the form.
        telEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mInputView.isShown()) {
                    mInputView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Touching the text field switches back to keyboard mode. Returning false lets the EditText
     * still handle the touch itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.aliv_msg_et:
                emotionKeyBtn.setVisibility(View.GONE);
                emotionBtn.setVisibility(View.VISIBLE);
                showKeyBoard();
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    protected void rightBtnClick(View v) {
        super.rightBtnClick(v);
        // The title bar's right button submits the post.
        doPost();
    }

    @Override
    public void btnClick(View v) {
        // 选取图片
        if (v == uploadImgIb) {
            // Closes the keyboard so the picker dialog is not covered.
            ViewUtils.setKeyboardVisible(contentEt, false);
            selectPicDilog();

            // 显示表情
        } else if (v == emotionBtn) {

            // The two buttons swap: while the emotion panel is in use, the keyboard button is
            // shown so the user can return to typing.
            emotionKeyBtn.setVisibility(View.VISIBLE);
            emotionBtn.setVisibility(View.GONE);
            // 将焦点移动到编辑框内
            contentEt.requestFocus();
            // Both branches hide the soft keyboard, but the panel is made visible only if it was
            // hidden, so tapping again leaves it showing.
            if (mInputView.isShown()) {
                hideKeyBoard();

            } else {
                hideKeyBoard();
                mInputView.setVisibility(View.VISIBLE);
            }

            // 显示键盘
        } else if (v == emotionKeyBtn) {



            emotionKeyBtn.setVisibility(View.GONE);
            emotionBtn.setVisibility(View.VISIBLE);
            showKeyBoard();

            // 从图库选择图片
        } else if (v == galleryBtn) {

            selectPicDilog();
        } else if (v == typeSelectBtn) {

            showTypeSelectDialog();

        }

    }

    /**
     * Hides the emotion panel first so the panel and the keyboard never show together, then
     * focuses the field and requests the keyboard.
     */
    protected void showKeyBoard() {

        if (mInputView.isShown()) {
            mInputView.setVisibility(View.GONE);
        }
        contentEt.requestFocus();
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        m.showSoftInput(contentEt, 0);

    }

    /**
     * Uses the focused view's window token, so some view must hold focus when this is called; the
     * emotion branch focuses contentEt first.
     */
    protected void hideKeyBoard() {

        /** 隐藏软键盘 **/

        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

    }

    @Override
    protected void onResume() {
        // Umeng analytics session tracking is paired between onResume and onPause.
        MobclickAgent.onResume(this);
        isVisibile = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        isVisibile = false;
        super.onPause();
    }

    /**
     * 选取图片提示框
     */
    private void selectPicDilog() {
        // Position 0 opens the camera and position 1 the gallery; both set isUploadImg.
        String[] items = new String[]{"相机拍摄", "手机相册"};

        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选取")
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                isUploadImg = true;
                                startActionCamera();
                                break;
                            case 1:
                                isUploadImg = true;
                                startImagePick();
                                break;
                            default:
                                break;

                        }

                    }
                }).create();
        dialog.show();
    }

    /**
     * 选择图片
     */
    private void startImagePick() {
        // Request code 0 is the one onActivityResult handles as a gallery pick.
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        innerIntent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(innerIntent, "选择图片");
        this.startActivityForResult(wrapperIntent, 0);
    }

    /**
     * 照相
     */
    @SuppressLint("SimpleDateFormat")
    private void startActionCamera() {

        // The path is kept in theLarge so the camera result (code 1) can pass the same file to the
        // edit screen.
        theLarge = CameraUtil.getFileName();// 照片保存地址
        Log.e(TAG, "照片文件bb" + theLarge);
        CameraUtil.startCamera(this, theLarge);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored entirely.
        if (resultCode == Activity.RESULT_OK) {
            switch (reqCode) {
                case 0: // 从相册选择
                    if (data == null) {
                        ToastFactory.toast(this, "图片异常", "info");
                        return;
                    }
                    Uri thisUri = data.getData();
                    // Tries the non-standard URI form first; if that yields an empty path, it
                    // resolves the path through ImageUtils.getAbsoluteImagePath.
                    String thePath = ImageUtils
                            .getAbsolutePathFromNoStandardUri(thisUri);
                    // 如果是标准Uri
                    if (StringUtil.empty(thePath)) {
                        theLarge = ImageUtils.getAbsoluteImagePath(this,
                                thisUri);
                    } else {
                        theLarge = thePath;
                    }
                    // The file extension is mapped to a content category, and anything not classed
                    // as photo is rejected before the edit screen opens.
                    String ext = FileUtil.getFileFormat(theLarge);


                    ext = MediaUtils.getContentType(ext);

                    if (!"photo".equals(ext)) {
                        Toast.makeText(this, "请选择图片文件！",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    CameraUtil.startEditImg(this, theLarge);
                    break;
                case 1: // 相机拍摄
                    // Relies on the theLarge set in startActionCamera or restored in onCreate.
                    CameraUtil.startEditImg(this, theLarge);
                    break;
                // Code 2501 is handled as the edit screen's return; its path extra becomes
                // theThumbnail, the file that doPost later uploads.
                case 2501: // 裁剪完成后的回调
                    if (data == null) {
                        break;
                    }
                    Log.e(TAG, "---重新加载---" + data.toString() + data.getStringExtra("path"));
                    theThumbnail = data.getStringExtra("path");

                    if (data != null && !StringUtil.empty(theThumbnail)) {

                        // The upload button doubles as the preview of the edited image.
                        Bitmap bitmap = BitmapFactory.decodeFile(theThumbnail);

                        uploadImgIb.setImageBitmap(bitmap);
                        uploadImgIb.setVisibility(View.VISIBLE);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Preselects curIndex. Each choice stores its index, shows its label and sets a matching hint;
     * positions 0 and 1 also hide the plate number row, and other positions leave that row as it
     * was.
     */
    public void showTypeSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(R.array.info_user_type, curIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        Log.i(TAG, position + "");
                        curIndex = position;
                        lostTypeTagTv.setText(types[position] + "");

                        if (position == 1) {
                            carBrandNumberRL.setVisibility(View.GONE);
                            contentEt.setHint(R.string.employ_et);

                        } else if (position == 0) {
                            contentEt.setHint(R.string.apply_job_et);
                            carBrandNumberRL.setVisibility(View.GONE);
                        } else if (position == 2) {
                            contentEt.setHint(R.string.other_location_et);
                        } else if (position == 3) {
                            contentEt.setHint(R.string.other_job_et);
                        } else if (position == 4) {
                            contentEt.setHint(R.string.other_buy_et);
                        }

                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Only state 200 counts as success; a null response or any other state takes the failure
     * branch.
     */
    private Response.Listener<JsonHolder<String>> responseListener = new Response.Listener<JsonHolder<String>>() {
        @Override
        public void onResponse(JsonHolder<String> response) {

            if (response != null && response.state == 200) {
                ToastFactory.toast(PubInfoActivity.this, "发布成功", "success");
                // Closes this screen and any existing InfoMain, then starts a new InfoMain and
                // passes the posted type index as pub_type_index.
                BaseApp.exitActivity("PubInfoActivity");
                // 跳转后，结束之前的操作界面，刷新最新信息

                // 结束 InfoMain类
                BaseApp.mApp.getAppManager().removeActivity(InfoMain.class.getSimpleName());

                Intent it = new Intent(PubInfoActivity.this, InfoMain.class);
                it.putExtra("pub_type_index", curIndex);
                startActivity(it);

            } else {
                mProgressDialog.dismiss();
                rightBtnTag.setClickable(true);

                // Prefers the server's message and falls back to a generic failure text when that
                // message is missing or empty.
                String s = (response != null && !StringUtil.empty(response.msg)) ? response.msg
                        : "发布失败";
                ToastFactory.toast(PubInfoActivity.this, s, "error");

            }
        }
    };

    /**
     * On a network error the progress dialog closes and the button is re-enabled, so the user can
     * submit again.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            mProgressDialog.dismiss();
            rightBtnTag.setClickable(true);
            ToastFactory.toast(PubInfoActivity.this, R.string.net_busy, "error");
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open emotion panel and consumes the key; otherwise it exits through
        // BaseApp and then continues with default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (mInputView.isShown()) {
                mInputView.setVisibility(View.GONE);
                return true;
            }
            BaseApp.exitActivity("PubInfoActivity");

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reverse geocodes the stored location within a 200 metre radius in the AMap coordinate
     * system; the answer arrives asynchronously in onRegeocodeSearched.
     */
    public void getAddress() {


        // 地址和经纬度转换查询

        LatLonPoint latLonPoint = new LatLonPoint(LocationUtil
                .getLatitude(this), LocationUtil.getLongitude(this));
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * Forward geocoding is never requested here, so this callback has nothing to do.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

        // Only code 0 is handled; any other code leaves curAddress unchanged.
        if (rCode == 0) {
            if (result != null
                    && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // Any exception while reading the address is printed, and curAddress keeps its
                // earlier value.
                try {

                    RegeocodeAddress regeocodeAddress = result
                            .getRegeocodeAddress();

                    StringBuilder sb = new StringBuilder();

                    // Builds district + first road name + 附近; for example, district A and road B
                    // give "AB附近", and with no roads the result is the district plus the suffix.
                    sb.append(regeocodeAddress.getDistrict());

                    if (regeocodeAddress.getRoads().size() > 0) {

                        Iterator<RegeocodeRoad> iter = result
                                .getRegeocodeAddress().getRoads().iterator();
                        RegeocodeRoad r = iter.next();
                        sb.append(r.getName());

                    }

                    sb.append("附近");

                    curAddress = sb.toString();
                    Log.e(TAG, "---my postion is--" + curAddress);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void doPost() {
        // Runs twice when a photo is attached: first to start the upload, then from mHandler after
        // the upload to send the form.
        if (filter()) {

            // 存在图片
            if (!StringUtil.empty(theThumbnail) && isUploadImg) {
                // The upload starts only if the edited file still exists; otherwise the post is
                // sent without a new image.
                File file = new File(theThumbnail);


                if (file != null && file.exists()) {
                    // 上传图片，完成后经 mHandler 再次发布
                    ImageHelper.uploadImage(this, file, mHandler,
                            0,
                            1);
                    return;
                }
            }
            ViewUtils.setKeyboardVisible(contentEt, false);

            Map<String, String> params = AHttpParams.getInstance();

            // Example: dialog position 1 gives type 7.
            params.put("type", String.valueOf(curIndex + 6));
            params.put("userId", "" + mobileUser.id);
            params.put("mobile", "" + telEt.getText());
            params.put("carNo", "" + carNoEt.getText());
            params.put("content", contentEt.getText().toString());
            // An uploadState from an earlier upload is reused on later submits.
            if (uploadState != null && uploadState.pic_url != null) {

                ArrayList<ImageInfoModel> imgList = new ArrayList<ImageInfoModel>();

                imgList.add(uploadState);
                params.put("pic", GsonUtil.objectToJson(imgList));
            }
            params.put("cityCode", mobileUser.cityCode);
            // The street is sent only when an address was resolved and the location setting is on;
            // an unset setting counts as on.
            if (curAddress != null && KV.getBoolean("location_is_open", true)){
                // 权限被打开
                params.put("street", curAddress);
            }


            Log.e(TAG, "http 请求参数 "+params.toString());

            // The failure listeners undo the dialog and the disabled button; on success the screen
            // exits instead.
            mProgressDialog.show();
            mProgressDialog.setLoadText("正在发布");
            rightBtnTag.setClickable(false);

            if (NetUtil.isConnected(this, rightBtnTag)) {

                getDataResponse = new NewGsonRequest<JsonHolder<String>>(
                        1, "http://api.infoservice.example:81/v33/Recruit/Add",
                        new TypeToken<JsonHolder<String>>() {
                        }, responseListener, errorListener, params);
                getDataResponse.setShouldCache(false);
                AHttp.getRequestQueue().add(getDataResponse);

            }
        }
    }

    /**
     * Checks in order that a type is chosen (curIndex 0 to 4), the content is non-empty, its
     * trimmed length per StringUtil.strLength is at least 20, and for types 6 to 8 a filled-in
     * phone looks like a mobile number. Each failure shows one toast and returns false.
     */
    @Override
    public boolean filter() {
        boolean valid = false;
        if (curIndex > 4) {
            ToastFactory.toast(PubInfoActivity.this, "请选择发布类型", "error");
        } else if (TextUtils.isEmpty(contentEt.getText())) {
            ToastFactory.toast(this, R.string.qdh_content_null, "error");
        } else {
            String content = contentEt.getText().toString().trim();

            if (StringUtil.strLength(content) < 20) {

                ToastFactory.toast(this, "发布内容不得少于10个字", "error");
            } else {
                // Only positions 0, 1 and 2 give 6, 7 or 8; for positions 3 and 4 (types 9 and 10)
                // the phone is not checked.
                if (curIndex + 6 == APPLY_JOB || curIndex + 6 == EMPLOY
                        || curIndex + 6 == OTHERS) {

                    String telStr = telEt.getText().toString();
                    // An empty phone is allowed, and only a filled-in one is validated.
                    if (!StringUtil.emptyAll(telStr) && !StringUtil.isMobileNO(telStr)) {

                        ToastFactory.toast(this, "请输入正确联系方式", "error");
                        return valid;
                    }
                }

                valid = true;

            }
        }
        return valid;
    }



}
