package com.fm1031.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.image.NewImageHelper;
import com.alletor.app.R;
import com.obrinex.lib_eco_im.client.IM;
import com.obrinex.lib_eco_im.client.callback.IMUnreadCountListener;
import com.obrinex.lib_eco_im.model.IMDBConversationModel;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.activity.common.MultiImageSelectorActivity;
import com.fm1031.app.activity.faq.CarFriend;
import com.fm1031.app.activity.member.MyPersonInfo;
import com.fm1031.app.activity.member.my.GoodsList;
import com.fm1031.app.activity.merchant.ConsumListActivity;
import com.fm1031.app.activity.msg.ConversationListActivity;
import com.fm1031.app.activity.setting.Setting;
import com.fm1031.app.event.UserUpdateEvent;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.ExitDoubleClick;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MyTime;
import com.fm1031.app.util.NewUserUtil;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.image.ImageUtils;
import com.fm1031.app.util.net.GsonUtil;
import com.fm1031.app.util.upload.ImageUploader;
import com.fm1031.app.util.upload.UploadImageHelper;
import com.fm1031.app.util.upload.UploadListener;
import com.fm1031.app.util.upload.UploadResponse;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.MemberLevelView;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MyMainActivity extends MyActivity implements View.OnClickListener {
    public static final String TAG = MyMainActivity.class.getSimpleName();
    private TextView navRightTv;
    private TextView uNameTv;
    private MemberLevelView userLevel;
    private SimpleDraweeView avatarSdv;
    private SimpleDraweeView myBgSdv;
    private RelativeLayout myMsgRl;
    private TextView unReadMsgTag;
    private RelativeLayout myOrderRl;
    private RelativeLayout myPrizeRl;
    private RelativeLayout myCarFriendRl;
    private RelativeLayout inviteFriendRl;
    private RelativeLayout settingRl;
    private TextView updateTag;
    private MobileUser user = MobileUser.getInstance();
    private LoadingDialog postDataPgb;
    private String cutPath;

    private ImageUploader mImageUploader = new ImageUploader(TAG);

    private IMUnreadCountListener imUnreadCountListener = new IMUnreadCountListener() {

        @Override
        public void onUnreadChanged(IMDBConversationModel conversation, int oldNum, int newNum) {
            initMsgRedInfo();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_my_main);
        if (savedInstanceState != null) {
            cutPath = savedInstanceState.getString("cutPath");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cutPath", cutPath);
    }

    @Override
    public void doConfig() {
        super.doConfig();
        isUseEventBus = true;
    }

    @Override
    public void initUi() {
        super.initUi();
        navRightTv = (TextView) findViewById(R.id.tv_nav_right);
        uNameTv = (TextView) findViewById(R.id.tv_my_name);
        userLevel = (MemberLevelView) findViewById(R.id.mlv_user_level);
        avatarSdv = (SimpleDraweeView) findViewById(R.id.sdv_my_avatar);
        myBgSdv = (SimpleDraweeView) findViewById(R.id.sdv_my_bg);
        myMsgRl = (RelativeLayout) findViewById(R.id.rl_my_msg);
        unReadMsgTag = (TextView) findViewById(R.id.tv_unread_tag);
        myOrderRl = (RelativeLayout) findViewById(R.id.rl_my_order);
        myPrizeRl = (RelativeLayout) findViewById(R.id.rl_my_prize);
        myCarFriendRl = (RelativeLayout) findViewById(R.id.rl_my_car_friend);
        inviteFriendRl = (RelativeLayout) findViewById(R.id.rl_recommend_to_friend);
        settingRl = (RelativeLayout) findViewById(R.id.rl_setting);
        updateTag = (TextView) findViewById(R.id.tv_update_tag);
    }

    @Override
    public void initListener() {
        super.initListener();
        navRightTv.setOnClickListener(this);
        uNameTv.setOnClickListener(this);
        userLevel.setOnClickListener(this);
        avatarSdv.setOnClickListener(this);
        myBgSdv.setOnClickListener(this);
        myMsgRl.setOnClickListener(this);
        myOrderRl.setOnClickListener(this);
        myPrizeRl.setOnClickListener(this);
        myCarFriendRl.setOnClickListener(this);
        inviteFriendRl.setOnClickListener(this);
        settingRl.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        updateHeadData();
        NewUserUtil.getUserDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IM.registerUnreadCountListener(imUnreadCountListener);
        initRedPointInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        IM.unregisterUnreadCountListener(imUnreadCountListener);
    }

    private void initRedPointInfo() {
        if (RedHint.getInstance().isUpdateShow) {
            updateTag.setVisibility(View.VISIBLE);
        }
        initMsgRedInfo();
    }

    /**
     * 未读信息数量
     */
    private void initMsgRedInfo() {
        if (RedHint.getInstance().isHasNewImMsg()) {
            unReadMsgTag.setVisibility(View.VISIBLE);
        } else {
            unReadMsgTag.setVisibility(View.GONE);
        }
    }

    /**
     * 头部用户信息
     */
    private void updateHeadData() {
        uNameTv.setText(StringUtil.getRealStr(user.userName, "未知"));
        Drawable rightDrawable;
        if (StringUtil.empty(user.sex) || (!StringUtil.empty(user.sex) && "1".equals(user.sex))) {
            rightDrawable = getResources().getDrawable(R.drawable.sns_male);
        } else {
            rightDrawable = getResources().getDrawable(R.drawable.sns_femal);
        }
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        uNameTv.setCompoundDrawables(null, null, rightDrawable, null);
        if (!StringUtil.emptyAll(user.level)) {
            userLevel.setLevel(user.level + "");
        } else {
            userLevel.setLevel("0001");
        }
        avatarSdv.setImageURI(Uri.parse(NewImageHelper.getPicThumUrl(user.avatar)));

        String backgroundImg = NewImageHelper.getDefaultImageUriStr(R.mipmap.my_bg);

        if (!StringUtil.emptyAll(user.background)) {
            backgroundImg = NewImageHelper.getPicUrl(user.background);
        }
        myBgSdv.setImageURI(Uri.parse(backgroundImg));
    }

    public void onEventMainThread(UserUpdateEvent event) {
        if (event != null && event.getUserData() != null) {
            updateHeadData();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.sdv_my_bg:
                selectSingle(REQUEST_IMG);
                break;
            case R.id.sdv_my_avatar:
            case R.id.tv_my_name:
            case R.id.mlv_user_level:
                if (UserUtil.isUserLogin(MyMainActivity.this)) {
                    intent.setClass(MyMainActivity.this, MyPersonInfo.class);
                    intent.putExtra("showLevel", true);
                    startActivity(intent);
                }
                break;
            case R.id.rl_my_msg:
                if (UserUtil.isUserLogin(MyMainActivity.this)) {
                    intent.setClass(MyMainActivity.this, ConversationListActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_my_car_friend:
                if (UserUtil.isUserLogin(MyMainActivity.this)) {
                    intent.setClass(MyMainActivity.this, CarFriend.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_my_order:
                if (UserUtil.isUserLogin(MyMainActivity.this)) {
                    intent.setClass(MyMainActivity.this, ConsumListActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_my_prize:
                if (UserUtil.isUserLogin(MyMainActivity.this)) {
                    intent.setClass(MyMainActivity.this, GoodsList.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_recommend_to_friend:
                ShareHelper.invitFriends(MyMainActivity.this);
                break;
            case R.id.rl_setting:
                intent.setClass(MyMainActivity.this, Setting.class);
                startActivity(intent);
                break;
            case R.id.tv_nav_right:
                if (UserUtil.isUserLogin(MyMainActivity.this)) {
                    Intent personIntent = new Intent(MyMainActivity.this, MyPersonInfo.class);
                    personIntent.putExtra("showLevel", true);
                    startActivity(personIntent);
                }
                break;
        }
    }

    public static final int REQUEST_IMG = 101;

    private void selectSingle(int requestCode) {
        // 启动MultiImageSelectorActivity
        Intent intent = new Intent(MyMainActivity.this, MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        intent.putExtra("show_camera", true);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", 1);
        // 选择模式
        intent.putExtra("select_count_mode", 0);
        startActivityForResult(intent, requestCode);
    }

    private void startActionCrop(Uri data) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");// 设置要裁剪的图片
        cutPath = getUploadTempFile(data);
        if (cutPath == null) {
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cutPath)));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 7);// 这两项为裁剪框的比例.
        intent.putExtra("aspectY", 5);
        intent.putExtra("outputX", 280);// 图片输出大小
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        startActivityForResult(intent, 0);
    }

    /**
     * 获得裁剪图片的临时路径
     */
    private String getUploadTempFile(Uri uri) {
        String cropPath;
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            String savePath = ImageUtils.getTmpImgPath();
            File savedir = new File(savePath);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
            String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
            // 如果是标准Uri
            if (StringUtil.empty(thePath)) {
                thePath = ImageUtils.getAbsoluteImagePath(MyMainActivity.this, uri);
            }

            String ext = FileUtil.getFileFormat(thePath);
            ext = StringUtil.empty(ext) ? "jpg" : ext;
            // 照片命名
            String cropFileName = "crop_" + MyTime.getCurTime() + "." + ext;
            // 裁剪图片的绝对路径
            cropPath = ImageUtils.getTmpImgPath() + cropFileName;
            Log.e(TAG, "----cropPath---:" + cropPath);
        } else {
            ToastFactory
                    .toast(MyMainActivity.this, "无法保存上传的图片，请检查SD卡是否挂载", "info");
            return null;
        }
        return cropPath;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMG:
                    if (data != null) {
                        ArrayList<String> imgList = data.getStringArrayListExtra("select_result");
                        Log.e(getLocalClassName(), "---onActivityResult--imgList:" + imgList);
                        if (imgList != null && imgList.size() == 1) {
                            String theLarge = imgList.get(0);
                            if (!StringUtil.empty(theLarge)) {
                                startActionCrop(Uri.fromFile(new File(theLarge)));
                            }
                        }
                    }
                    break;
                case 0:
                    File imgFile = new File(cutPath);
                    if (imgFile.exists()) {
                        final UploadImageHelper.UploadOptions options = new UploadImageHelper.UploadOptions();
                        options.quality = 100;
                        mImageUploader.upload(cutPath, UploadImageHelper.Type.CAR_PIC,
                                new UploadListener() {
                                    @Override
                                    public void onUploadComplete(UploadResponse response) {
                                        if (response.isSuccess()) {
                                            ImageInfoModel imageInfoModel = (ImageInfoModel) response
                                                    .getResult();
                                            doChangeBgPost(imageInfoModel);
                                        }
                                    }
                                }, options);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * 修改背景图片
     */
    private void doChangeBgPost(final ImageInfoModel resultModel) {
        Log.i(TAG, "-----doChangeBgPost-----");
        postDataPgb = new LoadingDialog(this);
        postDataPgb.setCanceledOnTouchOutside(false);
        postDataPgb.setLoadText("正在修改");
        postDataPgb.show();
        user = MobileUser.getInstance();
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("userId", user.id + "");
        ArrayList<ImageInfoModel> pic = new ArrayList<ImageInfoModel>();
        pic.add(resultModel);
        params.put("pic", GsonUtil.objectToJson(pic));
        Log.i(TAG, "--------修改背景图片params:" + params.toString());
        NewGsonRequest<JsonHolder<String>> getDataRequest = new NewGsonRequest<JsonHolder<String>>(1,
                "http://api.app-host.example:81/v33/User/EditBack/",
                new TypeToken<JsonHolder<String>>() {
                }, new Response.Listener<JsonHolder<String>>() {
            @Override
            public void onResponse(JsonHolder<String> response) {
                postDataPgb.dismiss();
                myBgSdv.setImageURI(Uri.parse(ImageHelper.getBrandLogoPath(resultModel.pic_url)));
                if (response != null && response.state == 200) {
                    Log.i(TAG, "-----成功----");

                } else {
                    Log.i(TAG, "------失败------");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                postDataPgb.dismiss();
                Log.i(TAG, "------失败------");
            }


        }, params);
        getDataRequest.setTag(1001);
        getDataRequest.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键需双击才退出

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            ExitDoubleClick.getInstance(this).doDoubleClick(2500, null);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
