/*
 * Runs a form screen for posting a ride-sharing entry: the user picks a role from a list, enters a
 * phone number, a plate number and text with emoticons, and can attach one edited photo. The
 * current position is reverse-geocoded in the background into a short street label that is sent
 * with the post. Publishing runs filter() first, then doPost(). If a photo is pending, doPost()
 * uploads it through ImageHelper, and mHandler feeds the result back into pic and calls doPost()
 * again, which then sends the form as a POST request. curIndex, theLarge, theThumbnail,
 * isUploadImg, pic and curAddress are shared between the dialogs, the activity results, the
 * handler and the request.
 */
package com.fm1031.app.activity.discover.cityfreecar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.fm1031.app.util.ReflectionUtil;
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
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ALog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class PubInfo extends APubActivity implements View.OnTouchListener,
        GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener {
    /**
     * Role numbers that match the "type" value doPost() sends (curIndex + 1): list index 0 gives 1
     * and index 1 gives 2.
     */
    public static final int CAR_OWNER = 1;
    public static final int PASSENGER = 2;
    public static final String TAG = "PubInfo";

    private View bodyV, topV;
    // 类型选择
    private RelativeLayout typeSelectBtn;

    private TextView lostTypeTagTv;
    /**
     * Labels from R.array.user_type. showTypeSelectDialog() builds its list from the same array,
     * so a chosen position indexes this array directly.
     */
    private String[] types;

    // 电话号码
    private EditText telEt;

    // 车牌号码

    private RelativeLayout carBrandNumberRL;
    private EditText carNoEt;


    private EmotionEditText contentEt;
    private ImageView uploadImgIb;

    private ImageButton emotionBtn;
    private ImageButton emotionKeyBtn;
    private ImageButton galleryBtn;

    private LoadingDialog mProgressDialog;
    // 逆地理编码
    private GeocodeSearch geocoderSearch;

    private MobileUser mobileUser;
    /**
     * Index of the selected role in the type list. It starts at 3, which filter() treats as "no
     * type chosen" because it rejects anything above 2, so the user must pick a type before
     * posting.
     */
    private int curIndex = 3;
    /**
     * Uploaded image descriptors, serialized to JSON as the "pic" parameter. The list stays empty
     * when no photo was uploaded.
     */
    private ArrayList<ImageInfoModel> pic = new ArrayList<ImageInfoModel>();

    /**
     * Set once a camera or gallery source is chosen. Together with a non-empty theThumbnail, it
     * makes doPost() upload the photo before posting.
     */
    private boolean isUploadImg = false;
    private EmotionView mInputView;

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        // The user is initialised before the singleton is read, because initUi() later pre-fills
        // the phone and plate fields from it.
        UserUtil.initUser();
        mobileUser = MobileUser.getInstance();
        types = getResources().getStringArray(R.array.user_type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_free_car_info_v);
    }

    @Override
    public void initUi() {
        super.initUi();
        bodyV = findViewById(R.id.body_v);
        topV = findViewById(R.id.top_v);
        typeSelectBtn = (RelativeLayout) findViewById(R.id.aliv_type_rl);
        lostTypeTagTv = (TextView) findViewById(R.id.aliv_type_tv);
        telEt = (EditText) findViewById(R.id.aliv_phone_et);
        carBrandNumberRL = (RelativeLayout) findViewById(R.id.aliv_car_brand_rl);
        carNoEt = (EditText) findViewById(R.id.aliv_brand_et);
        contentEt = (EmotionEditText) findViewById(R.id.aliv_msg_et);
        uploadImgIb = (ImageView) findViewById(R.id.aliv_z_upload_ib);
        mInputView = (EmotionView) findViewById(R.id.chat_eiv_inputview);

        emotionBtn = (ImageButton) findViewById(R.id.pq_emotion_ib);
        emotionKeyBtn = (ImageButton) findViewById(R.id.pq_key_ib);
        galleryBtn = (ImageButton) findViewById(R.id.pq_gallery_ib);

        uploadImgIb.setOnClickListener(this);
        emotionBtn.setOnClickListener(this);
        emotionKeyBtn.setOnClickListener(this);
        galleryBtn.setOnClickListener(this);
        typeSelectBtn.setOnClickListener(this);

        // With an alternate skin active, the background colours are looked up by name in the skin
        // package instead of using the layout's defaults.
        if (BaseApp.mApp.isOtherTheme) {
            bodyV.setBackgroundColor(ReflectionUtil.color(
                    getApplicationContext(), skinPkgName, "v3_main_bg"));
            topV.setBackgroundColor(ReflectionUtil.color(
                    getApplicationContext(), skinPkgName, "v3_nav_bg"));
        }
        ViewUtils.showKeyboard(contentEt);
        navTitleTv.setText("新建");
        // Phone and plate are pre-filled from the stored user, so a returning user can often
        // publish without retyping them.
        telEt.setText(mobileUser.mobile);
        carNoEt.setText(mobileUser.carNo);

        // Binds the emoticon panel to the content field so that picked emoticons are inserted
        // there.
        mInputView.setEditText(this, contentEt);
        mProgressDialog = new LoadingDialog(this);
    }

    private boolean isVisibile = true;

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before the picker dialog opens so it does not cover the dialog.
        if (v == uploadImgIb) {// 上传图片
            ViewUtils.setKeyboardVisible(contentEt, false);
            selectPicDilog();
        } else if (v == emotionBtn) {// 表情图标
            emotionKeyBtn.setVisibility(View.VISIBLE);
            emotionBtn.setVisibility(View.GONE);
            // Focus moves to the content field first, so that hideKeyBoard(), which takes the
            // window token of the focused view, has a focused view to use.
            contentEt.requestFocus();
            // Both branches hide the keyboard. The panel is only made visible when it was hidden,
            // so a second tap leaves an open panel open.
            if (mInputView.isShown()) {
                hideKeyBoard();
            } else {
                hideKeyBoard();
                mInputView.setVisibility(View.VISIBLE);
            }
        } else if (v == emotionKeyBtn) { // 键盘图标
            emotionKeyBtn.setVisibility(View.GONE);
            emotionBtn.setVisibility(View.VISIBLE);
            showKeyBoard();
        } else if (v == galleryBtn) {// 相册图标
            selectPicDilog();
        } else if (v == typeSelectBtn) {// 选择信息分类
            showTypeSelectDialog();
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Starts the reverse-geocoding lookup. It uses geocoderSearch, which initListener()
        // creates.
        getAddress();
    }

    @Override
    protected void rightBtnClick(View v) {
        // The navigation bar's right button is the publish action.
        doPost();
    }

    @Override
    public void initListener() {
        super.initListener();
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        contentEt.setOnTouchListener(this);
        telEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the phone field closes the emoticon panel so it does not sit under that
                // field's keyboard.
                if (hasFocus) {
                    if (mInputView.isShown())
                        mInputView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the content field swaps the emoticon panel back for the keyboard.
        if (v.getId() == R.id.aliv_msg_et) {
            emotionKeyBtn.setVisibility(View.GONE);
            emotionBtn.setVisibility(View.VISIBLE);
            showKeyBoard();
        }
        // Returning false does not consume the touch, so the EditText still handles it normally,
        // for example to place the cursor.
        return false;
    }

    /**
     * 打开内容编辑框 显示键盘，隐藏表情
     */
    protected void showKeyBoard() {
        // The panel is hidden before the keyboard opens so the two never show at the same time.
        if (mInputView.isShown()) {
            mInputView.setVisibility(View.GONE);
        }
        contentEt.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(contentEt, 0);
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyBoard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void doPost() {
        // Nothing happens unless validation passes. filter() shows its own error toast.
        if (filter()) {
            ViewUtils.setKeyboardVisible(contentEt, false);
            postDataPgb.setLoadText("正在发布");
            postDataPgb.show();
            // The publish button stays disabled while a request is in flight to block duplicate
            // posts. Each failure path re-enables it.
            navRightBtn.setEnabled(false);
            // 如果有图片需要先将其上传
            if (!StringUtil.empty(theThumbnail) && isUploadImg) {
                // First pass: the edited photo is uploaded, and mHandler continues the post. On
                // success the handler clears theThumbnail, so the second doPost() call takes the
                // text branch below.
                File file = new File(theThumbnail);
                if (file != null && file.exists()) {
                    ImageHelper
                            .uploadImage(this, file, mHandler, 0, 1);
                }
            } else {// 没有图片直接发布文字
                Map<String, String> params = AHttpParams.getInstance();
                Log.i(TAG, telEt.getText() + "doAction");
                params.put("userId", "" + mobileUser.id);
                params.put("mobile", "" + telEt.getText());
                // The server's type is one-based, for example list index 0 is sent as "1".
                params.put("type", String.valueOf(curIndex + 1));
                params.put("carNo", "" + carNoEt.getText());
                params.put("content", contentEt.getText().toString());
                // Coordinates come from stored values and default to 0 when none were saved.
                params.put("longitude", "" + KV.getFloat("lon", 0f));
                params.put("latitude", "" + KV.getFloat("lat", 0f));
                params.put("cityCode", mobileUser.cityCode);
                // The street label is only sent once geocoding has produced one and the location
                // preference, which defaults to true, is on.
                if (curAddress != null && KV.getBoolean("location_is_open", true)) {
                    params.put("street", curAddress);
                }
                params.put("pic", GsonUtil.objectToJson(pic));
                Log.e(TAG, "http 请求参数 " + params.toString());
                // 1 = POST
                getDataResponse = new NewGsonRequest<JsonHolder<String>>(
                        1, "http://api.freecar.example:81/v33/AvToStop/Add",
                        new TypeToken<JsonHolder<String>>() {
                        }, responseListener, errorListener, params);
                // Caching is off so that a post is always sent to the server and never answered
                // from a cached response.
                getDataResponse.setShouldCache(false);
                AHttp.getRequestQueue().add(getDataResponse);
            }
        }
    }

    private Response.Listener<JsonHolder<String>> responseListener = new Response.Listener<JsonHolder<String>>() {
        @Override
        public void onResponse(JsonHolder<String> response) {
            // Only state 200 counts as success. A null response or any other state is shown as an
            // error, using the server's msg when it is present.
            if (response != null && response.state == 200) {
                ToastFactory.toast(PubInfo.this, "发布成功", "success");
                // On success this screen is closed and any existing CityFreeCarMain is dropped
                // from the manager. A fresh one is then started with the posted type index, so the
                // list reopens on that type.
                BaseApp.exitActivity(PubInfo.TAG);
                BaseApp.mApp.getAppManager().removeActivity("CityFreeCarMain");
                Intent it = new Intent(PubInfo.this, CityFreeCarMain.class);
                it.putExtra("pub_type_index", curIndex);
                startActivity(it);
            } else {
                String s = response != null && !StringUtil.empty(response.msg) ? response.msg
                        : "发布失败";
                ToastFactory.toast(PubInfo.this, s, "error");
                // The progress dialog is closed and the button re-enabled so the user can correct
                // the entry and post again.
                postDataPgb.dismiss();
                navRightBtn.setEnabled(true);
            }

        }
    };

    /**
     * Network or parse failures restore the same state as a rejected response: progress closed and
     * button enabled.
     */
    public Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ALog.e(TAG, "---------------error--------------");
            postDataPgb.dismiss();
            navRightBtn.setEnabled(true);
            ToastFactory
                    .toast(PubInfo.this, "发布失败", "error");
        }
    };

    @Override
    protected void onResume() {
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

    private void selectPicDilog() {
        final CharSequence[] items = {"相机拍摄", "手机相册"};
        final AlertDialog dialog = new AlertDialog.Builder(PubInfo.this)
                .setTitle("选取").setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                // The flag is set before either source is launched. It only has an
                                // effect once an edited image path arrives in theThumbnail.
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

    /**
     * Uses request code 0, which onActivityResult() handles as a gallery pick.
     */
    private void startImagePick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // 请求码 0：从相册选图
        startActivityForResult(Intent.createChooser(intent, "选择图片"),
                0);
    }

    /**
     * theLarge is the source image path, from the camera target file or the resolved gallery path.
     * theThumbnail is the path of the edited image that is shown and uploaded.
     */
    private String theLarge;
    private String theThumbnail;

    @SuppressLint("SimpleDateFormat")
    private void startActionCamera() {
        // The target file name is chosen before the camera starts, so the result handler knows
        // where the photo was written.
        theLarge = CameraUtil.getFileName();
        Log.e(TAG, "照片文件bb" + theLarge);
        CameraUtil.startCamera(this, theLarge);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "--------onSaveI------相机重建activity---------！！！！！！----------");
        // theLarge is saved because the activity can be recreated while the camera is in front.
        // Without it, the camera result could not find the photo.
        if (!StringUtil.empty(theLarge)) {
            outState.putString("large_img_path", theLarge);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e(TAG, "-------onRestore-------相机重建activity---------！！！！！！----------");
        String imgPath = savedInstanceState.getString("large_img_path");
        // The restored path is only used when one was saved.
        if (!StringUtil.empty(imgPath)) {
            theLarge = imgPath;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private ImageInfoModel uploadState;
    /**
     * Receives the result of the photo upload started in doPost(). It runs on the thread that
     * created the activity, so it can update views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE) {// 图片上传成功
                if (msg.obj != null) {
                    uploadState = (ImageInfoModel) msg.obj;
                    // Only an upload that returns a URL is kept. The result is added to pic,
                    // temporary images are cleaned, and theThumbnail is cleared so the repeated
                    // doPost() posts the text instead of uploading again.
                    if (uploadState != null && uploadState.pic_url != null) {
                        pic.add(uploadState);
                        ImageUtils.cleanTmpImage();
                        theThumbnail = null;
                        doPost();
                    }
                }
            } else if (msg.what == ImageHelper.UPLOAD_IMAGE_FAILED_CODE) {// 图片上传失败
                ToastFactory.toast(PubInfo.this, "上传图片失败", "info");
                // On upload failure the button and progress state are restored, and nothing is
                // posted.
                navRightBtn.setEnabled(true);
                postDataPgb.dismiss();
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so the previous image and paths stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:// 相册选图
                    if (data == null) {
                        ToastFactory.toast(this, "图片异常", "info");
                        return;
                    }
                    Uri thisUri = data.getData();
                    // A path is first taken from the URI directly. If that gives nothing, it is
                    // resolved through the content resolver helper.
                    String thePath = ImageUtils
                            .getAbsolutePathFromNoStandardUri(thisUri);
                    if (StringUtil.empty(thePath)) {
                        theLarge = ImageUtils.getAbsoluteImagePath(this, thisUri);
                    } else {
                        theLarge = thePath;
                    }
                    String theVideoType = FileUtil.getFileFormat(theLarge);
                    String fileType = MediaUtils.getContentType(theVideoType);
                    // Only files whose extension maps to the "photo" content type go on to the
                    // editor.
                    if (!"photo".equals(fileType)) {
                        Toast.makeText(this, "请选择图片文件！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    CameraUtil.startEditImg(this, theLarge);
                    break;
                case 1:// 相机拍摄
                    // The camera wrote to theLarge, which was set in startActionCamera() or
                    // restored after recreation, so the editor opens that file.
                    CameraUtil.startEditImg(this, theLarge);
                    break;
                // The editor returns the edited file's path under "path". It becomes the pending
                // upload and is decoded into the preview.
                case 2501:// 图片编辑完成
                    if (data == null) {
                        break;
                    }
                    Log.e(TAG, "---重新加载---" + data.toString()
                            + data.getStringExtra("path"));
                    theThumbnail = data.getStringExtra("path");
                    if (data != null && !StringUtil.empty(theThumbnail)) {
                        Bitmap bitmap = BitmapFactory.decodeFile(theThumbnail);
                        uploadImgIb.setImageBitmap(bitmap);
                        uploadImgIb.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    public void showTypeSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The current index is passed as the checked item, so reopening the dialog shows the
        // previous choice.
        builder.setSingleChoiceItems(R.array.user_type, curIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        curIndex = position;
                        lostTypeTagTv.setText("" + types[position]);
                        // Position 1 is the passenger role: the plate row is hidden and the
                        // content hint changes. Every other position shows the plate row.
                        if (position == 1) {
                            carBrandNumberRL.setVisibility(View.GONE);
                            contentEt.setHint(R.string.sfc_passenger_et);
                        } else {
                            carBrandNumberRL.setVisibility(View.VISIBLE);
                            contentEt.setHint(R.string.sfc_driver_et);
                        }
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open emoticon panel and consumes the key. Otherwise this activity
        // is removed through BaseApp before the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mInputView.isShown()) {
                mInputView.setVisibility(View.GONE);
                return true;
            }
            BaseApp.exitActivity(PubInfo.TAG);
        }
        return super.onKeyDown(keyCode, event);
    }


    private String curAddress;

    public void getAddress() {
        LatLonPoint latLonPoint = new LatLonPoint(
                LocationUtil.getLatitude(this), LocationUtil.getLongitude(this));
        // Reverse-geocodes the stored latitude and longitude with a search radius of 200 and AMap
        // coordinates. The answer arrives in onRegeocodeSearched().
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only result code 0 with a formatted address present produces a label. Otherwise
        // curAddress stays null and doPost() omits the street.
        if (rCode == 0) {
            if (result != null
                    && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                try {
                    RegeocodeAddress regeocodeAddress = result
                            .getRegeocodeAddress();
                    StringBuilder sb = new StringBuilder();
                    // The label is the district, then the first road name if any road was
                    // returned, then "附近". For example, district "A区" with road "B路" gives
                    // "A区B路附近".
                    sb.append(regeocodeAddress.getDistrict());
                    if (regeocodeAddress.getRoads().size() > 0) {
                        // 只取第一条道路
                        for (Iterator<RegeocodeRoad> iterator = result
                                .getRegeocodeAddress().getRoads().iterator(); iterator
                                     .hasNext(); ) {
                            RegeocodeRoad road = iterator.next();
                            sb.append(road.getName());
                            break;
                        }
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
    public boolean filter() {
        if (TextUtils.isEmpty(contentEt.getText())) {
            ToastFactory.toast(this, R.string.qdh_content_null, "error");
            return false;
        } else {
            String content = contentEt.getText().toString().trim();
            // The trimmed content must reach a StringUtil.strLength of 20. Shorter text is
            // rejected.
            if (StringUtil.strLength(content) < 20) {
                ToastFactory.toast(this, "发布内容不得少于10个字", "error");
                return false;
            }
        }
        if (curIndex > 2) {
            ToastFactory.toast(this, "请选择发布类型", "error");
            return false;
        }
        // With curIndex already limited to 0–2, this checks the phone number for indexes 0 and 1
        // only. An empty phone field passes, and only non-empty text must be a valid mobile
        // number.
        if (curIndex + 1 == 1 || curIndex + 1 == 2) {
            String telStr = telEt.getText().toString();
            if (!StringUtil.emptyAll(telStr) && !StringUtil.isMobileNO(telStr)) {
                ToastFactory.toast(this, "请输入正确联系方式", "error");
                return false;
            }
        }
        String carNo = carNoEt.getText().toString();
        // A plate number is required only for index 0. The passenger role, whose plate row is
        // hidden, skips this check.
        if (curIndex + 1 == 1 && StringUtil.emptyAll(carNo)) {
            ToastFactory.toast(this, "车牌号不能为空", "error");
            return false;
        }
        return true;
    }
}
