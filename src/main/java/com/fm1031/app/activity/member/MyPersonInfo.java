/*
 * Shows the signed-in user's profile (avatar, name, sex, phone, signature, voice intro, car
 * series, up to four car photos, score, coins and level) and lets each field be edited. A tap sets
 * editType and starts a sub-activity for a result. onActivityResult writes the returned value into
 * myPersonInfo, updates its view and calls doMyPost, which resends the whole profile through
 * ModifyUserInfoHelper. Images go through the single-image picker (REQUEST_IMG); an avatar then
 * passes through the system crop (request 0) before ImageUploader sends it, while a car photo is
 * uploaded directly and the list is saved with UserUtil.saveUserCarImgs, whose reply reaches
 * mHandler. editType, curSlectImgIndex, cropPath and the profile are kept across activity
 * recreation through the saved instance state.
 */
package com.fm1031.app.activity.member;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.image.ImageHelper;
import com.alletor.app.R;
import com.fm1031.app.abase.APubActivity;
import com.fm1031.app.activity.common.MultiImageSelectorActivity;
import com.fm1031.app.activity.member.my.BindPhone;
import com.fm1031.app.activity.web.AdWebDetail;
import com.fm1031.app.event.UserUpdateEvent;
import com.fm1031.app.model.AudioInfo;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.UserDetailInfo;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ModifyUserInfoHelper;
import com.fm1031.app.util.MyTime;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.image.ImageAnimateDisplayFactory;
import com.fm1031.app.util.image.ImageUtils;
import com.fm1031.app.util.net.GsonUtil;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.ErrorHandler.ErrorHandlerFactory;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;
import com.fm1031.app.util.thread.GlobalThreadManager;
import com.fm1031.app.util.upload.ImageUploader;
import com.fm1031.app.util.upload.UploadImageHelper;
import com.fm1031.app.util.upload.UploadListener;
import com.fm1031.app.util.upload.UploadResponse;
import com.fm1031.app.widget.MemberLevelView;
import com.fm1031.app.widget.NoScrollGridView;
import com.fm1031.app.widget.ToastFactory;
import com.fm1031.app.widget.carbrand.CarBrand;
import com.fm1031.app.widget.carbrand.CarSelect;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人基本资料页面
 */
public class MyPersonInfo extends APubActivity implements View.OnClickListener {
    /**
     * Used as the log tag and also as the name handed to the ImageUploader.
     */
    public static final String TAG = "MyPersonInfo";

    /**
     * Starting value of curSlectImgIndex; it is past the last slot of the four-tile grid, so it
     * points at no existing picture until a tile is tapped.
     */
    private final static int CLICK_ADD_IMG_BTN = 5;

    /**
     * Request code for the picker started by selectSingle; both avatar and car-photo selection
     * come back under it and are told apart by editType.
     */
    public static final int REQUEST_IMG = 101;
    /**
     * The name, sex, phone, signature, audio and car-type constants are also used as request codes
     * in startActivityForResult. Head and car never are: they return via REQUEST_IMG and the crop
     * code 0.
     */
    public static final int EDIT_TYPE_HEAD = 11;
    private final static int EDIT_TYPE_NAME = 12;
    private final static int EDIT_TYPE_SEX = 13;
    private final static int EDIT_TYPE_PHONE = 14;
    private final static int EDIT_TYPE_SIGN = 15;
    private final static int EDIT_TYPE_AUDIO = 16;
    private final static int EDIT_TYPE_CARTYPE = 17;
    public final static int EDIT_TYPE_CAR = 18;

    /**
     * Grid position of the car tile last tapped; the upload result replaces the picture at this
     * index, or is appended when the index is at or past the list's end.
     */
    private int curSlectImgIndex = CLICK_ADD_IMG_BTN;

    /**
     * Set in onClick before each sub-activity starts, then read when results and upload callbacks
     * arrive to decide which field they belong to; 0 means nothing is being edited and is not
     * saved in the instance state.
     */
    private int editType;

    private ImageView headImage;

    private TextView uNameTag, sexTag, phoneTag, uNameTv, sexTv, phoneTv;

    private TextView signatureContent;

    private TextView personalSignature;

    private RelativeLayout voiceIntroductionRl, scoreRl, cornRl, carSelectRl;

    private TextView voiceTime;

    private TextView carTagTv;

    // 车图片布局
    private View imgContainerLl;
    private NoScrollGridView imgContainerGv;

    private String voiceAddressStr;
    /**
     * Profile being edited; it stays null until loadPersonInfoData succeeds or saved state
     * restores it. setData, doMyPost and most onClick branches dereference it without a check.
     */
    private UserDetailInfo myPersonInfo;
    private TextView score, coinTv;
    private MemberLevelView level;
    private LinearLayout userLevelcV;
    /**
     * Shared car-series selection; its closeCarSelect flag is reset before the brand picker opens.
     */
    private CarSelect carSelect = CarSelect.getInstance();// 选择车系

    /**
     * theLarge holds the file path of the last image returned by the picker.
     */
    private String theThumbnail, theLarge;
    private ImgGvAdapter adapter = new ImgGvAdapter();
    private ProgressBar loadBar;
    /**
     * Uploaded car-picture models in grid order; this is the list sent to UserUtil.saveUserCarImgs
     * and copied into myPersonInfo.carPic when that save succeeds.
     */
    private ArrayList<ImageInfoModel> carImgInfoList = new ArrayList<ImageInfoModel>();
    private List<String> curImages = new ArrayList<String>();
    /**
     * Result of the latest avatar upload; its pic_url becomes myPersonInfo.avatar.
     */
    ImageInfoModel headImg;
    /**
     * Built in initData, so any displayImage call made earlier would get null options.
     */
    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
    private ProgressBar proBar;
    private View dataV;
    private ImageUploader mImageUploader = new ImageUploader(TAG);

    /**
     * Receives replies from ModifyUserInfoHelper.changeUserInfo and UserUtil.saveUserCarImgs, plus
     * the ImageHelper upload codes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A failed profile save reloads the profile from the server, so the edit already
                // shown on screen is replaced by the stored values.
                case 0:
                    postDataPgb.dismiss();
                    loadPersonInfoData();
                    ToastFactory.toast(MyPersonInfo.this, "修改失败", "error");
                    break;
                // Car pictures saved: copy the new list into the profile and rebuild the grid URLs
                // from it.
                case 101:
                    if (myPersonInfo != null) {
                        if (myPersonInfo.carPic == null) {
                            myPersonInfo.carPic = carImgInfoList;
                        } else {
                            myPersonInfo.carPic.clear();
                            myPersonInfo.carPic.addAll(carImgInfoList);
                        }
                        notifyCarImgs();
                    }
                    break;
                // Car-picture save failed; notifyCarImgs redraws the grid from the stored models,
                // replacing the local preview path that was put in curImages.
                case 102:
                    ToastFactory.toast(MyPersonInfo.this, "修改爱车图片失败", "failed");
                    notifyCarImgs();
                    break;
                // Same handling as the success branch of uploadImage's callback, for uploads that
                // report through ImageHelper codes; the branch taken depends on editType.
                case ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE:// 图片上传成功
                    if (editType == EDIT_TYPE_HEAD) {
                        headImg = (ImageInfoModel) msg.obj;
                        Log.i(TAG, headImg.toString());
                        if (!StringUtil.empty(headImg.pic_url)) {
                            imageLoader.displayImage("http://media.site.example/get.php?id=" + headImg.pic_url, headImage, options);
                            myPersonInfo.avatar = headImg.pic_url;
                            doMyPost();
                        }
                        ImageUtils.cleanTmpImage();
                        loadBar.setVisibility(View.GONE);
                        break;
                    }
                    if (editType == EDIT_TYPE_CAR) {
                        postDataPgb.dismiss();
                        if (msg.obj != null) {
                            Log.e(TAG, "上传成功返handler" + ((ImageInfoModel) msg.obj).toString());
                            Log.e(TAG, "---------position---------" + curSlectImgIndex);
                            // Appends on the add tile and replaces otherwise: with two pictures,
                            // tapping position 2 appends a third, while tapping position 0 removes
                            // the first and inserts the new one at 0.
                            if (curSlectImgIndex >= carImgInfoList.size()) {
                                carImgInfoList.add((ImageInfoModel) msg.obj);
                            } else {
                                carImgInfoList.remove(curSlectImgIndex);
                                carImgInfoList.add(curSlectImgIndex, (ImageInfoModel) msg.obj);
                            }
                            UserUtil.saveUserCarImgs(carImgInfoList, mHandler);
                        }
                    }
                    break;
                case ImageHelper.UPLOAD_IMAGE_FAILED_CODE:
                    ToastFactory.toast(MyPersonInfo.this, "图片上传失败,请重新上传", "info");
                    loadBar.setVisibility(View.GONE);
                    break;
                // Compression failure: progress dialog closed and the failure recorded via
                // ImageHelper.uploadFailedTag; msg.obj is assumed non-null here.
                case ImageHelper.UPLOAD_IMAGE_COMPRESS_FAILED_CODE:
                    postDataPgb.dismiss();
                    ImageHelper.uploadFailedTag();
                    Log.e(TAG, "上传失败返回值：" + msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "---onCreate----");
        // The views that initUi looks up by id come from this layout.
        setContentView(R.layout.my_person_info_v);
    }

    @Override
    public void initUi() {
        super.initUi();

        // loadBar sits in the navigation bar and is hidden once an avatar upload finishes or
        // fails.
        loadBar = (ProgressBar) findViewById(R.id.nav_right_pbar);
        proBar = (ProgressBar) findViewById(R.id.loading_pb);

        dataV = findViewById(R.id.data_v);
        headImage = (ImageView) findViewById(R.id.headImage_Iv);

        uNameTag = (TextView) findViewById(R.id.username);
        uNameTv = (TextView) findViewById(R.id.username_Content);

        sexTag = (TextView) findViewById(R.id.gender);
        sexTv = (TextView) findViewById(R.id.genderContent);

        phoneTag = (TextView) findViewById(R.id.phonenumber);
        phoneTv = (TextView) findViewById(R.id.phonenumberContent);

        signatureContent = (TextView) findViewById(R.id.personal_signature_Content);
        personalSignature = (TextView) findViewById(R.id.personal_signature_tv);

        voiceIntroductionRl = (RelativeLayout) findViewById(R.id.introduction_voice_rl);
        voiceTime = (TextView) findViewById(R.id.introduction_voice_content);
        carTagTv = (TextView) findViewById(R.id.lcv_car_tag_tv);

        // 车图片[布局]
        imgContainerLl = findViewById(R.id.lcv_imgs_container_ll);
        imgContainerGv = (NoScrollGridView) findViewById(R.id.lcv_img_gv);
        carSelectRl = (RelativeLayout) findViewById(R.id.lcv_car_tv);

        userLevelcV = (LinearLayout) findViewById(R.id.mpi_level_cv);
        level = (MemberLevelView) findViewById(R.id.mpi_user_level_v);
        scoreRl = (RelativeLayout) findViewById(R.id.mapi_score_rl);
        score = (TextView) findViewById(R.id.mpi_user_score_v);
        cornRl = (RelativeLayout) findViewById(R.id.mapi_coin_rl);
        coinTv = (TextView) findViewById(R.id.mpi_user_coin_v);
    }

    @Override
    public void initListener() {
        super.initListener();

        // phoneTv is registered too, but initTrendsData makes it clickable only while no phone is
        // bound; phoneTag stays clickable in both cases.
        headImage.setOnClickListener(this);
        uNameTag.setOnClickListener(this);
        sexTag.setOnClickListener(this);
        phoneTag.setOnClickListener(this);
        phoneTv.setOnClickListener(this);
        personalSignature.setOnClickListener(this);
        voiceIntroductionRl.setOnClickListener(this);
        carSelectRl.setOnClickListener(this);
        scoreRl.setOnClickListener(this);
        cornRl.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Analytics session tracking is paired: resume here, pause in onPause.
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("我的资料");
        navRightBtn.setVisibility(View.GONE);
        // Rounded corners of radius 10, cached in memory and on disk; built here before setData or
        // loadPersonInfoData can display any image.
        options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(10)).build();
        imgContainerGv.setAdapter(adapter);
        // A profile restored from saved state is shown directly, with no network request.
        if (myPersonInfo == null) {
            loadPersonInfoData();
        } else {
            setData();
        }
    }

    private void loadPersonInfoData() {
        // The callback may run off the UI thread, which is why both the progress-bar change and
        // setData are posted through GlobalThreadManager.runInUiThread.
        RequestFactory.User.getUserDetailInfo().requestAsync(new RequestCallback() {
            @Override
            public void onRequestComplete(DataHull dataHull) {
                Log.e(TAG, "----loadPersonInfo--datahull:" + dataHull);
                GlobalThreadManager.runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        proBar.setVisibility(View.GONE);
                    }
                });
                if (dataHull.isRequestSuccess()) {
                    JsonHolder<UserDetailInfo> json = (JsonHolder<UserDetailInfo>) dataHull.getParsedData();
                    // The parsed profile is handed to ModifyUserInfoHelper and read back from it,
                    // so the activity edits whatever object the helper returns.
                    ModifyUserInfoHelper.setPersonInfoBean(json.data);
                    myPersonInfo = ModifyUserInfoHelper.getPersonInfo();
                    GlobalThreadManager.runInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setData();
                        }
                    });
                } else {
                    // On failure the progress bar is hidden but dataV is never made visible,
                    // because only setData shows it.
                    ErrorHandlerFactory.typeJsonHolder().handleError(dataHull);
                }
            }
        });
    }

    /**
     * Precondition: myPersonInfo is non-null. Fills every field, then swaps the loading spinner
     * for the data view.
     */
    protected void setData() {
        initTrendsData();
        score.setText("" + myPersonInfo.score);
        coinTv.setText("" + myPersonInfo.coin);
        // The level code must be exactly four characters; "0012" is passed through, while "12" or
        // an empty value falls back to "0001".
        if (!StringUtil.empty(myPersonInfo.level) && myPersonInfo.level.length() == 4) {
            level.setLevel(myPersonInfo.level);
        } else {
            level.setLevel("0001");
        }
        proBar.setVisibility(View.GONE);
        dataV.setVisibility(View.VISIBLE);
    }

    private void initTrendsData() {
        Log.e(TAG, "------myPersonInfoBean-----:" + myPersonInfo);
        UserUtil.initUser();
        String tmpSexStr = "";
        // Only "1" shows as male; any other value, null included, shows as female.
        if ("1".equals(myPersonInfo.sex)) {
            tmpSexStr = "男";
        } else {
            tmpSexStr = "女";
        }
        sexTv.setText(tmpSexStr);
        uNameTv.setText("" + myPersonInfo.userName);
        if (!StringUtil.empty(myPersonInfo.avatar)) {
            imageLoader.displayImage("http://media.site.example/get.php?id=" + myPersonInfo.avatar, headImage, options);
        }
        if (!StringUtil.empty(myPersonInfo.signature)) {
            signatureContent.setText(myPersonInfo.signature);
        }
        if (myPersonInfo.audio != null) {
            // voiceLen is shown as-is, as the text of the duration field.
            voiceTime.setText(myPersonInfo.audio.voiceLen);
            voiceAddressStr = myPersonInfo.audio.voiceKey;
        }
        //先把 箭头显示出来，根据是否有手机号进行判断
        phoneTag.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.second_arrow, 0);
        // With no bound number, phoneTv says it is unbound and opens BindPhone when tapped; with a
        // number it is display-only.
        if (StringUtil.emptyAll(myPersonInfo.mobile)) {
            phoneTv.setText("未绑定");
            phoneTv.setClickable(true);
        } else {
            phoneTv.setText("" + myPersonInfo.mobile);
            phoneTv.setClickable(false);
        }
        // When the series is empty, carTagTv keeps its layout text.
        if (!StringUtil.empty(myPersonInfo.brandSeriesType)) {
            carTagTv.setText(myPersonInfo.brandSeriesType + "");
        }

        notifyCarImgs();
    }

    /**
     * Copies the profile's car pictures into carImgInfoList when there are any, then rebuilds
     * curImages and refreshes the grid. If carImgInfoList is empty, curImages and the adapter are
     * left as they were.
     */
    private void notifyCarImgs() {
        if (myPersonInfo.carPic != null && myPersonInfo.carPic.size() > 0) {
            carImgInfoList.clear();
            carImgInfoList.addAll(myPersonInfo.carPic);
        }
        if (carImgInfoList != null && carImgInfoList.size() > 0) {
            curImages.clear();
            for (int i = 0; i < carImgInfoList.size(); i++) {
                // Each grid URL is the media-server prefix plus the picture's pic_url id.
                curImages.add("http://media.site.example/get.php?id=" + carImgInfoList.get(i).pic_url);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves the state needed when the activity is recreated while the camera, crop or another
     * sub-activity is in front, so the result that arrives afterwards still finds its editType,
     * target index and crop path.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "--------onSaveI------相机重建activity---------！！！！！！----------");
        if (myPersonInfo != null) {
            outState.putSerializable("myPersonInfo", myPersonInfo);
        }
        // Zero values are skipped; onRestoreInstanceState reads a missing key back as 0.
        if (editType != 0) {
            outState.putInt("editType", editType);
        }
        if (curSlectImgIndex != 0) {
            outState.putInt("curSlectImgIndex", curSlectImgIndex);
        }

        if (!StringUtil.empty(cropPath)) {
            outState.putString("crop_img_path", cropPath);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e(TAG, "-------onRestore-------相机重建activity---------！！！！！！----------");
        myPersonInfo = (UserDetailInfo) savedInstanceState.getSerializable("myPersonInfo");
        editType = savedInstanceState.getInt("editType", 0);
        // When the key is missing this restores 0, not CLICK_ADD_IMG_BTN.
        curSlectImgIndex = savedInstanceState.getInt("curSlectImgIndex", 0);

        String tmpCropPath = savedInstanceState.getString("crop_img_path");
        if (!StringUtil.empty(tmpCropPath)) {
            cropPath = tmpCropPath;
        }
    }

    String cropPath;

    /**
     * 进入裁剪
     *
     * @param data
     */
    private void startActionCrop(Uri data) {
        // Asks the system crop activity for a square 300x300 image written to cropPath; its result
        // returns under request code 0 and is uploaded as the avatar.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");

        cropPath = getUploadTempFile(data);
        // With no external storage there is no temp path, so the crop is not started and the
        // avatar edit stops after the toast shown by getUploadTempFile.
        if (cropPath == null) {
            return;
        }
        intent.putExtra("output", Uri.fromFile(new File(cropPath)));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, 0);
    }

    /**
     * 生成裁剪后图片的临时保存路径，SD卡未挂载时返回 null
     */
    private String getUploadTempFile(Uri uri) {
        // Builds the temp path only when external storage is mounted, creating the temp directory
        // if needed. The extension is taken from the source image's real path, and the name
        // includes the current time.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(ImageUtils.getTmpImgPath());
            if (!savedir.exists()) {
                savedir.mkdirs();
            }

            // Tries the non-standard URI resolver first, then the content resolver lookup through
            // ImageUtils.getAbsoluteImagePath.
            String thePath1 = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
            if (StringUtil.empty(thePath1)) {
                thePath1 = ImageUtils.getAbsoluteImagePath(MyPersonInfo.this, uri);
            }
            String ext1 = FileUtil.getFileFormat(thePath1);
            // If getFileFormat yields nothing, "jpg" is used; a "png" result gives "crop_" +
            // current time + ".png".
            if (StringUtil.empty(ext1)) {
                ext1 = "jpg";
            }
            String tL = ext1;
            String cropFileName = "crop_" + MyTime.getCurTime() + "." + tL;

            // The directory and the file name are joined with no separator added here.
            return ImageUtils.getTmpImgPath() + cropFileName;
        } else {
            ToastFactory.toast(this, "无法保存上传的图片，请检查SD卡是否挂载", "info");
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are dropped, so a cancelled sub-activity leaves the profile
        // and editType unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 0 is the crop result; only the avatar flow uses it, and the cropped file
                // at cropPath is uploaded.
                case 0:
                    switch (editType) {
                        case EDIT_TYPE_HEAD:
                            /**
                             * ********* 上传头像 *********
                             */
                            uploadImage(cropPath, UploadImageHelper.Type.AVATAR);
                            break;
                    }
                    break;
                case EDIT_TYPE_NAME:
                    String userName = null;
                    if (data != null) {
                        userName = data.getStringExtra("userName");
                    }
                    if (userName != null) {
                        myPersonInfo.userName = userName;
                        uNameTv.setText(userName);
                        doMyPost();
                    }
                    break;
                case EDIT_TYPE_SEX:
                    // -1 marks "no data returned". If data exists but lacks the extra, the default
                    // 0 is used and stored as "0", which displays as female.
                    int sexIndex = -1;
                    if (data != null) {
                        sexIndex = data.getIntExtra("sexSelect", 0);
                    }
                    if (sexIndex != -1) {
                        myPersonInfo.sex = String.valueOf(sexIndex);
                        String s = "男";
                        if ("1".equals(myPersonInfo.sex)) {
                            s = "男";
                        } else {
                            s = "女";
                        }
                        sexTv.setText(s);
                        doMyPost();
                    }
                    break;
                case EDIT_TYPE_PHONE: {
                    String phone = null;
                    if (data != null) {
                        phone = data.getStringExtra("phone");
                    }
                    if (phone != null) {
                        myPersonInfo.mobile = phone;
                        phoneTv.setText("" + myPersonInfo.mobile);
                        doMyPost();
                    }
                    break;
                }
                case EDIT_TYPE_SIGN: {
                    String signature = null;
                    if (data != null) {
                        signature = data.getStringExtra("signature");
                    }
                    if (signature != null) {
                        myPersonInfo.signature = signature;
                        signatureContent.setText(myPersonInfo.signature);
                        doMyPost();
                    }

                    break;
                }
                case EDIT_TYPE_AUDIO:
                    AudioInfo audio = null;
                    if (data != null) {
                        audio = (AudioInfo) data.getSerializableExtra("audio");
                    }
                    if (audio != null) {
                        myPersonInfo.audio = audio;
                        voiceTime.setText(myPersonInfo.audio.voiceLen);
                        doMyPost();
                    }
                    break;
                // The displayed and posted series type comes from carSelect.Brand_Series;
                // Brand_Series_type is only logged.
                case EDIT_TYPE_CARTYPE: {
                    Log.e(TAG, "----EDIT_TYPE_CARTYPE");
                    CarSelect carSelect = null;
                    if (data != null) {
                        carSelect = (CarSelect) data.getSerializableExtra("CarSelect");
                    }

                    if (carSelect != null) {
                        Log.e(TAG, "---SeriesCode:" + carSelect.Brand_Series_code + "\n-----" + "Series_type:" + carSelect.Brand_Series_type);
                        myPersonInfo.brandSeriesCode = carSelect.Brand_Series_code;
                        myPersonInfo.brandSeriesType = carSelect.Brand_Series;
                        carTagTv.setText(myPersonInfo.brandSeriesType + "");

                        doMyPost();
                    }
                    break;
                }
                // The picker result is used only when it holds exactly one path.
                case REQUEST_IMG: {// 选择单张

                    if (data != null) {
                        ArrayList<String> imgList = data.getStringArrayListExtra("select_result");
                        Log.e(getLocalClassName(), "---onActivityResult--imgList:" + imgList);
                        if (imgList != null) {
                            if (imgList.size() == 1) {
                                theLarge = imgList.get(0);
                                if (!StringUtil.empty(theLarge)) {
                                    switch (editType) {
                                        case EDIT_TYPE_HEAD: {
                                            // An avatar is cropped first; the upload starts when
                                            // the crop returns under request 0.
                                            startActionCrop(Uri.fromFile(new File(theLarge)));
                                        }
                                        break;
                                        case EDIT_TYPE_CAR: {
                                            if (!StringUtil.emptyAll(theLarge)) {
                                                /**
                                                 * ********* 上传汽车图片 *********
                                                 */
                                                uploadImage(theLarge, UploadImageHelper.Type.CAR_PIC);

                                                String curPath = "file:///" + theLarge;
                                                // Same rule as the upload callback: an index inside
                                                // the list replaces that tile, any other index
                                                // appends.
                                                if (curSlectImgIndex < curImages.size()) {
                                                    curImages.set(curSlectImgIndex, curPath);
                                                } else {
                                                    curImages.add(curPath);
                                                }
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                        break;

                                        default:
                                            break;
                                    }
                                }
                            }
                        }

                    }
                }
                break;
            }
            // The superclass sees the result only when it is RESULT_OK.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 上传图片
     */
    private void uploadImage(String path, UploadImageHelper.Type type) {
        // Shows the progress dialog and uploads the file. The callback reads editType when the
        // upload completes, so the edit target must not change in between.
        Log.e(TAG, "----uploadImage----path:" + path);
        postDataPgb.setLoadText("正在上传");
        postDataPgb.show();
        mImageUploader.upload(path, type, new UploadListener() {
            @Override
            public void onUploadComplete(UploadResponse response) {

                postDataPgb.dismiss();
                if (response.isSuccess()) {
                    // Avatar success: show the new image, store its id and save the whole profile.
                    // Temp crop files are removed even when pic_url is empty.
                    if (editType == EDIT_TYPE_HEAD) {
                        headImg = (ImageInfoModel) response.getResult();
                        Log.i(TAG, headImg.toString());
                        if (!StringUtil.empty(headImg.pic_url)) {
                            imageLoader.displayImage("http://media.site.example/get.php?id=" + headImg.pic_url, headImage, options);
                            myPersonInfo.avatar = headImg.pic_url;
                            doMyPost();
                        }
                        ImageUtils.cleanTmpImage();
                        loadBar.setVisibility(View.GONE);

                    } else if (editType == EDIT_TYPE_CAR) {
                        if (response.getResult() != null) {
                            Log.e(TAG, "上传成功返handler" + response.getResult().toString());
                            Log.e(TAG, "---------position---------" + curSlectImgIndex);
                            // Same index rule as in mHandler: at or past the end appends,
                            // otherwise replaces in place.
                            if (curSlectImgIndex >= carImgInfoList.size()) {
                                carImgInfoList.add((ImageInfoModel) response.getResult());
                            } else {
                                carImgInfoList.remove(curSlectImgIndex);
                                carImgInfoList.add(curSlectImgIndex, (ImageInfoModel) response.getResult());
                            }

                            // The save result comes back to mHandler as 101 (saved) or 102
                            // (failed).
                            UserUtil.saveUserCarImgs(carImgInfoList, mHandler);
                        }
                    }
                } else {
                    Log.i(TAG, "---上传失败--response;" + response);
                    ToastFactory.toast(MyPersonInfo.this, "上传图片失败", "error");
                }
            }
        });
    }

    @Override
    public void doConfig() {
        super.doConfig();
        // Opts in to the base class's event-bus handling, which onEventMainThread relies on.
        isUseEventBus = true;
    }

    /**
     * A UserUpdateEvent is taken as a completed profile save: it closes the dialog, clears the
     * helper's change flag and confirms to the user.
     */
    public void onEventMainThread(UserUpdateEvent event) {
        postDataPgb.dismiss();
        ModifyUserInfoHelper.isChange = false;
        ToastFactory.toast(this, "修改成功", "info");
    }

    @Override
    public boolean filter() {

        return false;
    }

    private void doMyPost() {
        // Sends every profile field, not only the changed one, so each edit resubmits the whole
        // profile.
        postDataPgb.show();
        UserUtil.initUser();
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("userId", "" + MobileUser.getInstance().id);
        params.put("userName", myPersonInfo.userName);
        params.put("sex", "" + myPersonInfo.sex);
        if (myPersonInfo.avatar != null) {
            params.put("avatar", myPersonInfo.avatar);
        }
        // String concatenation turns a null signature into the text "null".
        params.put("signature", "" + myPersonInfo.signature);// 签名
        // Series name and code are sent as a pair, and only when a code exists.
        if (myPersonInfo.brandSeriesCode != null) {
            params.put("Brand_Series", "" + myPersonInfo.brandSeriesType);
            params.put("Brand_Series_code", "" + myPersonInfo.brandSeriesCode);
        }
        if (myPersonInfo.audio != null) {
            // The voice intro is sent as a JSON string of the AudioInfo.
            params.put("audio", "" + GsonUtil.objectToJson(myPersonInfo.audio));
        }
        Log.e(TAG, "------修改用户资料参数：" + params.toString());
        // A failed save comes back on mHandler as code 0, which reloads the profile.
        ModifyUserInfoHelper.changeUserInfo(MyPersonInfo.this, params, mHandler);
    }

    @Override
    public void doPost() {
    }

    @Override
    public void onClick(View v) {

        // Each branch sets editType before starting its sub-activity, because onActivityResult and
        // the upload callbacks use it to route the result.
        if (v == uNameTag) {
            editType = EDIT_TYPE_NAME;
            Intent intent = new Intent(MyPersonInfo.this, ResetUserName.class);
            intent.putExtra("userName", myPersonInfo.userName);
            startActivityForResult(intent, editType);
        } else if (v == headImage) {
            editType = EDIT_TYPE_HEAD;
            // The avatar path starts with the picker; its result returns under REQUEST_IMG, not
            // EDIT_TYPE_HEAD.
            selectSingle(REQUEST_IMG);
        } else if (v == sexTag) {
            editType = EDIT_TYPE_SEX;
            Intent intent = new Intent(MyPersonInfo.this, ResetUserInfo.class);
            startActivityForResult(intent, editType);
        } else if (v == phoneTag || v == phoneTv) {
            editType = EDIT_TYPE_PHONE;
            Intent intent = new Intent(MyPersonInfo.this, BindPhone.class);
            startActivityForResult(intent, editType);
        } else if (v == personalSignature) // 个性签名
        {
            editType = EDIT_TYPE_SIGN;
            Intent intent = new Intent(MyPersonInfo.this, ResetSignature.class);
            // The current on-screen text is passed along so the editor starts with it.
            intent.putExtra("signatureContent", signatureContent.getText().toString());
            startActivityForResult(intent, editType);
        } else if (v == voiceIntroductionRl) // 语音简介
        {
            editType = EDIT_TYPE_AUDIO;
            Intent intent = new Intent(MyPersonInfo.this, VoiceIntrodution.class);
            if (myPersonInfo.audio != null) {
                intent.putExtra("audio", myPersonInfo.audio);
            }

            startActivityForResult(intent, editType);
        } else if (v == carSelectRl) {// 选择车系
            editType = EDIT_TYPE_CARTYPE;
            // Reset before opening the brand picker; the picker is started with mode extra 5.
            carSelect.closeCarSelect = false;
            Intent intent = new Intent(MyPersonInfo.this, CarBrand.class);
            intent.putExtra("intent", 5);
            startActivityForResult(intent, editType);
        } else if (v == scoreRl) {
            Intent it = new Intent(this, AdWebDetail.class);
            it.putExtra("cur_url", "http://www.site.example:81/t/down/app/jfxz.html");
            it.putExtra("title", "积分细则");
            startActivity(it);

        } else if (v == cornRl) {
            Intent intent = new Intent(this, AdWebDetail.class);
            // The coins page URL is built from query parameters with id "0" and the current user
            // id.
            HashMap<String, String> params = AHttpParams.getInstance();
            params.put("id", "0");
            params.put("uid", "" + MobileUser.getInstance().id);
            String url = UrlProduce.getUrl("http://api.site.example:81/v33/ShakePrize/EarnCoins", params);
            intent.putExtra("cur_url", url);
            startActivity(intent);
        }

    }

    /**
     * Opens the picker with the camera option, at most one image and mode 0; the result returns
     * under the given request code.
     */
    private void selectSingle(int requestImg) {

        /** 自定义图片选择 **/
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", 1);
        // 选择模式
        intent.putExtra("select_count_mode", 0);
        startActivityForResult(intent, requestImg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the helper's stored profile state when the activity is destroyed.
        ModifyUserInfoHelper.clear();
    }

    /**
     * Car-photo grid: one tile per entry in curImages, plus a trailing add tile while there are
     * fewer than four.
     */
    public class ImgGvAdapter extends BaseAdapter {
        private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);


        @Override
        public int getCount() {
            // Two pictures give three tiles (the last is the add tile); four give exactly four
            // tiles with no add tile.
            return curImages.size() == 4 ? curImages.size() : curImages.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The add tile has no URL, so it maps to an empty string.
            return position == curImages.size() ? "" : curImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call; convertView and the ViewHolder are not reused.
            View view = getLayoutInflater().inflate(R.layout.upload_img_item_v, null);
            ViewHolder itemHolder = new ViewHolder();
            itemHolder.coverIv = (ImageView) view.findViewById(R.id.nli_thum_iv);
            Log.e(TAG, "count is:" + getCount() + "  || size :" + curImages.size() + "  || position is :" + position);

            // The position equal to curImages.size() is the add tile and shows the placeholder
            // drawable; this check avoids indexing past the list.
            if (curImages.size() != 4 && position == curImages.size()) {
                itemHolder.coverIv.setImageResource(R.drawable.question_image_bg);
                Log.e(TAG, "-----add-btn------");
            } else if (!StringUtil.emptyAll(curImages.get(position))) {
                imageLoader.displayImage(curImages.get(position), itemHolder.coverIv, options, animateFirstListener);
            }

            itemHolder.coverIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any tile tap records its position and opens the picker: an image tile is
                    // replaced, and the add tile (position == size) appends through the index
                    // check in the upload callback.
                    if (curImages.size() >= position) {
                        editType = EDIT_TYPE_CAR;
                        curSlectImgIndex = position;
                        selectSingle(REQUEST_IMG);
                    }

                }
            });

            return view;
        }

        private class ViewHolder {
            ImageView coverIv;
        }
    }
}
