/*
 * Shows the signed-in user's profile and lets the user edit it: name, sex, phone, signature, voice
 * introduction and avatar, plus level, score and coins when asked for. An avatar change is a chain
 * of activity results. The camera (request 1) or gallery (request 2) leads to a square crop
 * (request 0), whose output is compressed, shown and uploaded. The upload result reaches mHandler,
 * which then posts the whole profile with the new avatar id, and the save result comes back to the
 * same handler. Temp image paths live in fields and are saved and restored with the instance
 * state. The other rows open separate editor activities, and onResume rebinds the views from a
 * freshly loaded user on every return.
 */
package com.fm1031.app.member;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fm1031.app.APubActivity;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.http.UrlProduce;
import com.fm1031.app.image.ImageHelper;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageUtils;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ModifyUserInfoHelper;
import com.fm1031.app.util.MyTime;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.v3.my.BindPhone;
import com.fm1031.app.web.AdWebDetail;
import com.fm1031.app.widget.MemberLevelView;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.bravalor.czfw.app.R;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.http.my.GsonRequest;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Avatar clicks arrive through btnClick, which is wired by the ViewInject annotation on headImage.
 * The other rows' clicks arrive through onClick, whose listeners initUi registers.
 */
public class MyPersonInfo extends APubActivity implements View.OnClickListener {
    public static final String TAG = "MyPersonInfo";

    /**
     * Reassigned in initTrendsData on every resume, so reads after that see the reloaded singleton
     * rather than the instance captured at construction.
     */
    private MobileUser user = MobileUser.getInstance();
    LinearLayout infoContentLl;
    LinearLayout bodyV;
    TextView headImgTag, uNameTag, uNameTv, sexTag, sexTv, phoneTag, phoneTv;
    LinearLayout signatureLl;
    TextView signatureContent;
    TextView personalSignature;
    View headV;
    RelativeLayout voiceIntroductionRl;
    TextView voiceIntroductionTag;
    TextView voiceTime;
    LinearLayout userLevelcV;
    RelativeLayout levelRl, scoreRl, cornRl;
    TextView levelTag, scoreTag, cornTag;
    /**
     * These injected views are filled by doGetUserLevel's response handler. Their container,
     * userLevelcV, is made visible only on a successful response.
     */
    @ViewInject(id = R.id.mpi_user_level_v)
    MemberLevelView level;
    @ViewInject(id = R.id.mpi_user_score_v)
    TextView score;
    @ViewInject(id = R.id.mpi_user_coin_v)
    TextView coinTv;

    @ViewInject(id = R.id.headImage_Iv, click = "btnClick")
    ImageView headImage;

    @ViewInject(id = R.id.nav_right_pbar)
    ProgressBar loadBar;

    /**
     * options is built in initData and is passed to every avatar display, so avatars render with
     * 10-pixel rounded corners and are cached in memory and on disk.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
    /**
     * Holds the bare voice key from user.audio. onClick prepends the media host before handing it
     * to the voice screen.
     */
    private String voiceAddressStr;
    private boolean isVisibile = true;

    /**
     * These three path/file pairs track the photo workflow. orign is the camera output, crop is
     * the cropper output, and compress is the shrunk copy that gets uploaded. Only the path
     * strings survive instance-state save and restore.
     */
    File cropFile;
    private Uri cropUri;
    String cropPath;
    private File orignFile;
    private Uri orignUri;
    String orignPath;
    private File afterCropCompressFile;
    String compressPath;

    /**
     * Set from the upload-success message and read later in doMyPost and in the handler's
     * save-success branch. Both of those run only after a successful upload.
     */
    ImageInfoModel headImg;

    /**
     * Read from the launching intent in doGetBundleData. When it is false, doGetUserLevel never
     * runs and the level block keeps its layout visibility.
     */
    private boolean showLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_person_info_v);
    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        // A missing extra defaults to false, so callers must pass showLevel=true to get the level,
        // score and coin request.
        showLevel = getIntent().getBooleanExtra("showLevel", false);
    }

    @Override
    public void initUi() {
        super.initUi();
        bodyV = (LinearLayout) findViewById(R.id.body_v);
        headV = findViewById(R.id.top_v);
        infoContentLl = (LinearLayout) findViewById(R.id.info_content_ll);
        headImgTag = (TextView) findViewById(R.id.headImage_tv);
        uNameTag = (TextView) findViewById(R.id.username);
        uNameTag.setOnClickListener(this);
        uNameTv = (TextView) findViewById(R.id.username_Content);
        sexTag = (TextView) findViewById(R.id.gender);
        sexTag.setOnClickListener(this);
        sexTv = (TextView) findViewById(R.id.genderContent);
        phoneTag = (TextView) findViewById(R.id.phonenumber);
        phoneTag.setOnClickListener(this);
        phoneTv = (TextView) findViewById(R.id.phonenumberContent);
        phoneTv.setOnClickListener(this);
        signatureLl = (LinearLayout) findViewById(R.id.person_signature_ll);
        signatureContent = (TextView) findViewById(R.id.personal_signature_Content);
        personalSignature = (TextView) findViewById(R.id.personal_signature_tv);
        personalSignature.setOnClickListener(this);
        voiceIntroductionRl = (RelativeLayout) findViewById(R.id.introduction_voice_rl);
        voiceIntroductionRl.setOnClickListener(this);
        voiceIntroductionTag = (TextView) findViewById(R.id.introduction_voice_tv);
        voiceTime = (TextView) findViewById(R.id.introduction_voice_content);
        userLevelcV = (LinearLayout) findViewById(R.id.mpi_level_cv);
        levelRl = (RelativeLayout) findViewById(R.id.level_rl);
        levelTag = (TextView) findViewById(R.id.level_tag);
        scoreRl = (RelativeLayout) findViewById(R.id.mapi_score_rl);
        scoreRl.setOnClickListener(this);
        scoreTag = (TextView) findViewById(R.id.mpi_user_score_tag);
        cornRl = (RelativeLayout) findViewById(R.id.mapi_coin_rl);
        cornRl.setOnClickListener(this);
        cornTag = (TextView) findViewById(R.id.mapi_coin_tv);

    }

    /**
     * Rebinding here instead of in initData lets edits made in ResetUserName, ResetSignature,
     * BindPhone and the other editor screens show up when this screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        isVisibile = true;
        initTrendsData();
        super.onResume();

    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        isVisibile = false;
        super.onPause();
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("我的资料");
        navRightBtn.setVisibility(View.GONE);

        // The displayer rounds the corners by 10 pixels. The same options object is reused for the
        // stored avatar, the freshly compressed local file and the uploaded avatar.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(10))
                .build();

        if (showLevel)
            doGetUserLevel();
    }

    /**
     * Reloads the user through UserUtil.initUser, then fetches the singleton again before binding
     * the fields to the views.
     */
    private void initTrendsData() {
        UserUtil.initUser();
        user = MobileUser.getInstance();
        // Only the string "1" maps to the male label. Any other value, including null, shows the
        // female label.
        String tmpSexStr = "1".equals(user.sex) ? "男" : "女";
        sexTv.setText(tmpSexStr);
        // Concatenating with an empty string turns a null name into the text "null" instead of
        // throwing.
        uNameTv.setText(user.userName + "");
        // Without an avatar id, headImage keeps whatever it already shows, which is either the
        // layout default or a previously loaded image.
        if (!StringUtil.empty(user.avatar)) {
            imageLoader.displayImage(
                    "http://media.app.example/get.php?id=" + user.avatar,
                    headImage,
                    options);
        }
        if (!StringUtil.empty(user.signature)) {
            signatureContent.setText(user.signature);
        }
        // With no audio, voiceTime and voiceAddressStr keep their earlier values.
        if (user.audio != null) {
            voiceTime.setText(user.audio.voiceLen);
            voiceAddressStr = user.audio.voiceKey;
        }
        phoneTag.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.second_arrow, 0);
        // When no phone is bound, the value itself becomes clickable and leads to BindPhone. Once
        // a number exists, only the label stays tappable.
        if (StringUtil.emptyAll(user.mobile)) {
            phoneTv.setText("未绑定");
            phoneTv.setClickable(true);
        } else {
            phoneTv.setText(user.mobile + "");
            phoneTv.setClickable(false);
        }
    }

    @Override
    public void btnClick(View v) {
        if (v == headImage) {
            // Integer.parseInt throws NumberFormatException when user.level is null or not
            // numeric. The comparison value parses to 10, so a level of "0009" (9) gets the notice
            // dialog and "0010" (10) gets the picker.
            int curLevel = Integer.parseInt(user.level);
            if (curLevel < Integer.parseInt("0010")) {
                showHeadDialog();
            } else {
                selectPicDilog();
            }
        }
    }

    private void showHeadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyPersonInfo.this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setMessage(R.string.upload_head_tag);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog cannot be cancelled, so it closes only through its positive button, and that
        // button only dismisses it.
        builder.setCancelable(false).create().show();
    }

    /**
     * Item index 0 starts the camera and index 1 the gallery, matching the order of the items
     * array. The result codes 1 and 2 come back to onActivityResult.
     */
    private void selectPicDilog() {
        final CharSequence[] items = {"相机拍摄", "手机相册"};
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("选取")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0://相机拍摄
                                startActionCamera();
                                break;
                            case 1://手机相册
                                startImagePick();
                                break;
                            default:
                                break;
                        }
                    }
                }).create();
        dialog.show();
    }

    private void startImagePick() {
        // Asks for any openable image through a system chooser. The chosen Uri comes back as
        // data.getData() under request code 2.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
    }

    private void startActionCamera() {
        // The "output" extra receives the Uri made by getCameraTempFile. That call also sets
        // orignPath, orignFile and orignUri as a side effect, so the later crop step can find the
        // photo. If storage is not mounted, the Uri is null.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", getCameraTempFile());
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "--------onSaveI------相机重建activity---------！！！！！！----------");
        if (!StringUtil.empty(orignPath)) {
            outState.putString("orign_img_path", orignPath);
        }
        if (!StringUtil.empty(cropPath)) {
            outState.putString("crop_img_path", cropPath);
        }
        if (!StringUtil.empty(compressPath)) {
            outState.putString("compress_img_path", compressPath);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restored values only overwrite fields when non-empty, so a missing key leaves the
        // current value untouched. The original image's File and Uri are rebuilt from its path;
        // the other File and Uri fields are not restored, only the path strings.
        super.onRestoreInstanceState(savedInstanceState);
        Log.e(TAG, "-------onRestore-------相机重建activity---------！！！！！！----------");

        String imgPath = savedInstanceState.getString("orign_img_path");
        if (!StringUtil.empty(imgPath)) {
            orignPath = imgPath;
            orignFile = new File(orignPath);
            orignUri = Uri.fromFile(orignFile);
        }
        String tmpCropPath = savedInstanceState.getString("crop_img_path");
        if (!StringUtil.empty(tmpCropPath)) {
            cropPath = tmpCropPath;
        }
        String tmpCompPath = savedInstanceState.getString("compress_img_path");
        if (!StringUtil.empty(tmpCompPath)) {
            compressPath = tmpCompPath;
        }

    }

    /**
     * 裁剪拍照或照片库选取照片后原图存放区域返回的临时区域， 只做存储，不显示。
     *
     * @return Uri
     */
    private Uri getCameraTempFile() {
        // This local shadows the field of the same name. The field is assigned explicitly through
        // this, and the local only carries the return value.
        Uri orignUri;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(ImageUtils.getTmpImgPath());
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
            // The file name is built from a timestamp, so each capture gets a new temp file inside
            // the ImageUtils temp directory.
            String tempFileName = "camera_" + MyTime.getTimStamp() + ".jpg";
            orignPath = ImageUtils.getTmpImgPath() + tempFileName;
            orignFile = new File(orignPath);
            this.orignUri = Uri.fromFile(orignFile);
            orignUri = this.orignUri;
        } else {
            // The method returns null after the toast, and the camera intent is still started with
            // that null output extra.
            ToastFactory.toast(this, "无法保存上传的图片，请检查SD卡是否挂载", "info");
            orignUri = null;
        }
        return orignUri;
    }

    /**
     * 开始截图
     */
    private void startActionCrop(Uri data) {
        // Uses the camera app's crop action with a 1:1 aspect and a 300x300 output size. The crop
        // goes to the Uri from getUploadTempFile, which also sets cropPath, and the result returns
        // under request code 0.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("output", this.getUploadTempFile(data));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 输出图片大小
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);// 黑边
        intent.putExtra("scaleUpIfNeeded", true);// 黑边
        startActivityForResult(intent, 0);
    }

    /**
     * 选择图片裁剪后，返回裁剪后的照片临时区域路径，本地上传裁剪后的图片时使用。
     *
     * @return Uri
     */
    private Uri getUploadTempFile(Uri uri) {
        // Like getCameraTempFile, this sets the cropPath, cropFile and cropUri fields and returns
        // the Uri through a shadowing local.
        Uri cropUri;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(ImageUtils.getTmpImgPath());
            if (!savedir.exists()) {
                savedir.mkdirs();
            }

            // The non-standard-Uri resolver is tried first, and the content-resolver lookup is the
            // fallback when it yields an empty path. The path is used only to keep the source's
            // file extension for the crop file.
            String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

            // 如果是标准Uri
            if (StringUtil.empty(thePath)) {
                thePath = ImageUtils.getAbsoluteImagePath(this, uri);
            }
            String ext = FileUtil.getFileFormat(thePath);
            // When no format can be read from the source path, the crop file is named with a jpg
            // extension.
            ext = StringUtil.empty(ext) ? "jpg" : ext;
            // 照片命名
            String cropFileName = "crop_" + MyTime.getCurTime() + "." + ext;
            // 裁剪头像的绝对路径
            cropPath = ImageUtils.getTmpImgPath() + cropFileName;
            cropFile = new File(cropPath);

            this.cropUri = Uri.fromFile(cropFile);
            cropUri = this.cropUri;
        } else {
            ToastFactory.toast(this, "无法保存上传的图片，请检查SD卡是否挂载", "info");
            cropUri = null;
        }
        return cropUri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result skips every branch, including the call to super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // The crop output at cropPath is scaled into a new compress_ file. The
                    // arguments are 720 and 80, and the thumbnail helper defines what they mean.
                    // The upload starts only if that file now exists, so a missing cropPath or a
                    // failed resize ends the workflow quietly after the stack trace.
                    String compressName = "compress_" + MyTime.getCurTime() + ".jpg";
                    compressPath = ImageUtils.getTmpImgPath() + compressName;

                    afterCropCompressFile = new File(compressPath);
                    try {
                        if (!StringUtil.empty(cropPath)) {
                            ImageUtils.createImageThumbnail(this, cropPath, compressPath, 720, 80);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (afterCropCompressFile != null
                            && afterCropCompressFile.exists()) {
                        // The local compressed file is shown immediately as a preview, while
                        // loadBar spins until the handler's upload message hides it.
                        String afterCropCompressPath = "file:///" + compressPath;
                        imageLoader.displayImage(
                                afterCropCompressPath,
                                headImage,
                                options, animateFirstListener);
                        // 上传头像
                        loadBar.setVisibility(View.VISIBLE);
                        this.uploadImage();
                    }
                    break;
                case 1:
                    try {
                        // orignUri is the field set by getCameraTempFile when the camera was
                        // launched; if the activity was recreated while the camera ran, it is
                        // rebuilt from the restored orignPath.
                        this.startActionCrop(orignUri);// 拍照后裁剪
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // A null result intent returns early, so this path never reaches the call to
                    // super.
                    if (data != null) {
                        try {
                            Uri thisUri = data.getData();
                            // This uses the same two-step path resolution as getUploadTempFile.
                            // The resolved file path is wrapped in a file Uri and passed to the
                            // cropper instead of the original content Uri.
                            String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);//if actupal uri
                            String theLarge;

                            // 如果是标准Uri
                            if (StringUtil.empty(thePath)) {
                                theLarge = ImageUtils.getAbsoluteImagePath(this, thisUri);
                            } else {
                                theLarge = thePath;
                            }
                            this.startActionCrop(Uri.fromFile(new File(theLarge)));// 选择图片后裁剪
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        return;
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The 0 and 4 arguments are passed straight through to ImageHelper.uploadImage, and that
     * helper defines them. Results come back asynchronously to mHandler.
     */
    private void uploadImage() {
        if (afterCropCompressFile != null && afterCropCompressFile.exists()) {
            ImageHelper.uploadImage(this, afterCropCompressFile, mHandler,
                    0, 4);
        }
    }

    /**
     * Serves two flows. Codes 2049 and 2050 handle the image upload result, and 0 and 1 handle the
     * profile save result from ModifyUserInfoHelper. The save branches dismiss the postDataPgb
     * dialog that doMyPost showed.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2049:
                    // The upload-success message carries an ImageInfoModel. The profile save
                    // starts only when it contains a pic_url.
                    headImg = (ImageInfoModel) msg.obj;
                    Log.i(TAG, headImg.toString());
                    if (headImg.pic_url != null) {
                        doMyPost();
                    }
                    // Temp images are cleared on success whether or not a pic_url came back. The
                    // failure branch leaves them on disk.
                    ImageUtils.cleanTmpImage();
                    loadBar.setVisibility(View.GONE);
                    break;
                case 2050:
                    ToastFactory.toast(MyPersonInfo.this, "图片上传失败,请重新上传", "info");
                    loadBar.setVisibility(View.GONE);
                    break;
                case 0:
                    postDataPgb.dismiss();
                    ToastFactory.toast(MyPersonInfo.this, "修改失败", "error");
                    break;
                case 1:
                    postDataPgb.dismiss();
                    ToastFactory.toast(MyPersonInfo.this, "修改成功", "info");
                    // Runs only after a save that followed a successful upload, so headImg is set
                    // and its pic_url is stored on the user singleton.
                    user.Brand_logo_name = headImg.pic_url;
                    break;
            }
        }

    };

    /**
     * Posts every profile field, not just the avatar, using the current values on user. String
     * concatenation sends null values as the text "null", and the audio object goes as JSON.
     */
    private void doMyPost() {
        postDataPgb.show();
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("userId", user.id + "");
        params.put("userName", user.userName);
        params.put("sex", user.sex + "");
        params.put("avatar", headImg.pic_url + "");
        params.put("signature", user.signature + "");
        params.put("audio", GsonUtil.objectToJson(user.audio) + "");
        Log.i(TAG, params.toString());
        Log.i(TAG, "http://media.app.example/get.php?id=" + headImg.pic_url);
        ModifyUserInfoHelper.changeUserInfo(this, params, mHandler);
        // The new avatar is displayed right after the save request is sent, without waiting for
        // the handler's success or failure message.
        if (!StringUtil.empty(headImg.pic_url)) {
            imageLoader.displayImage(
                    "http://media.app.example/get.php?id=" + headImg.pic_url,
                    headImage,
                    options);
        }
    }

    @Override
    public void doPost() {

    }

    @Override
    public boolean filter() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == uNameTag) {
            Intent intent = new Intent(this, ResetUserName.class);
            startActivity(intent);
        } else if (v == sexTag) {
            Intent intent = new Intent(this, ResetUserInfo.class);
            startActivity(intent);
        } else if (v == phoneTag || v == phoneTv) {
            Intent intent = new Intent(this, BindPhone.class);
            startActivity(intent);
        } else if (v == personalSignature) {
            Intent intent = new Intent(this, ResetSignature.class);
            intent.putExtra("signatureContent", signatureContent.getText().toString());
            startActivity(intent);
        } else if (v == voiceIntroductionRl) {
            Intent intent = new Intent(this, VoiceIntrodution.class);
            if (voiceAddressStr != null) {
                // Prepends the media host when a voice key is set. A null key is passed through as
                // null.
                voiceAddressStr = "http://media.app.example/get.php?id=" + voiceAddressStr;
            }
            intent.putExtra("voiceAddressStr", voiceAddressStr);
            startActivity(intent);
        } else if (v == scoreRl) {
            Intent it = new Intent(this, AdWebDetail.class);
            it.putExtra("cur_url", "http://www.app.example:81/t/down/fm103/jfxz.html");
            it.putExtra("title", "积分细则".toString());
            startActivity(it);
        } else if (v == cornRl) {
            Intent intent = new Intent(this, AdWebDetail.class);
            // Builds the coin page address from this user's id with id fixed at "0", using
            // UrlProduce to attach the parameters.
            HashMap<String, String> params = AHttpParams.getInstance();
            params.put("id", "0");
            params.put("uid", user.id + "");
            String url = UrlProduce.getUrl("http://api.app.example:81/v31/ShakePrize/EarnCoins", params);
            Log.i(TAG, url);
            intent.putExtra("cur_url", url);
            startActivity(intent);
        }
    }

    /**
     * 获取用户等级跟积分信息
     */
    private void doGetUserLevel() {
        // user.id is read after UserUtil.initUser. This method still uses the user object captured
        // before that call, not one fetched from the singleton afterwards.
        HashMap<String, String> params = AHttpParams.getInstance();
        UserUtil.initUser();
        params.put("userId", user.id + "");
        Log.i("TAG", params + "");
        GsonRequest<JsonHolder<JsonHolderLevel>> getDataResponse =
                new GsonRequest<JsonHolder<JsonHolderLevel>>(
                        1,
                        "http://api.app.example:81/v31/User/info",
                        new TypeToken<JsonHolder<JsonHolderLevel>>() {
                        },
                        new Response.Listener<JsonHolder<JsonHolderLevel>>() {

                            @Override
                            public void onResponse(
                                    JsonHolder<JsonHolderLevel> response) {
                                // Only state 200 counts as success. A null response or any other
                                // state shows the failure toast, and the level block stays hidden.
                                if (response != null && response.state == 200) {
                                    userLevelcV.setVisibility(View.VISIBLE);
                                    score.setText(response.data.score + "");
                                    coinTv.setText(response.data.coin + "");
                                    // The level must be a four-character string to be passed to
                                    // MemberLevelView. For example, "0012" is used as is, while
                                    // "12", null or an empty value falls back to "0001".
                                    if (!StringUtil.empty(response.data.level) && response.data.level.length() == 4) {
                                        level.setLevel(response.data.level);
                                    } else {
                                        level.setLevel("0001");
                                    }
                                } else {
                                    ToastFactory.toast(MyPersonInfo.this, "获取积分失败", "error");
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError arg0) {
                                ToastFactory.toast(MyPersonInfo.this, "获取积分失败", "error");
                            }
                        }, params);
        getDataResponse.setTag(1001);
        // Caching is disabled for this request, and it is tagged 1001 before being queued on the
        // shared AHttp request queue.
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    /**
     * Gson target for the data part of the user-info response. Score and level stay strings, coin
     * is an int, and signature is not read by this screen.
     */
    class JsonHolderLevel {
        @Expose
        public String level;
        @Expose
        public String score;
        @Expose
        public int coin;
        @Expose
        public String signature;
    }
}
