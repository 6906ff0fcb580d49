/*
 * Lets a signed-in user compose and publish a lost-and-found post with emoticon text, a type
 * picked from a single-choice list, an optional contact phone and an image. An image is picked
 * from the gallery or taken with the camera, then sent to an edit screen; the path that screen
 * returns becomes theThumbnail and the preview. Publishing runs rightBtnClick → doPost → filter.
 * When an image is pending, doPost uploads it first, and mHandler calls doPost again once pic
 * holds the result; then a POST is queued on the shared request queue. The listeners restore the
 * progress dialog and publish button, and on success they replace LostMain with a fresh one.
 */
package com.fm1031.app.activity.discover.lost;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.alletor.app.R;
import com.fm1031.app.abase.APubActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.FileUtil;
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
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class PubLostInfo extends APubActivity implements android.view.View.OnTouchListener,
        View.OnClickListener {
    public static final String TAG = "PubLostInfo";
    /**
     * Type codes are 1-based and sent as the "type" parameter; the dialog position kept in
     * curIndex is the code minus one, so GRATITUDE_INDEX matches position 2.
     */
    public static final int LOST_GET_INDEX = 1;
    public static final int CLIAM_LOST_INDEX = 2;
    public static final int GRATITUDE_INDEX = 3;

    private EmotionEditText contentEt;
    private EditText telEt;
    /**
     * 绑定的手机
     */
    private RelativeLayout telRl;
    private ImageView ivDiv;

    private EmotionView mInputView;

    private MobileUser mobileUser;
    private View bodyV;
    private View topV;
    private TextView lostTypeTagTv;
    private String[] types;
    /**
     * Starts at 3, one past the last accepted position 2, so filter() refuses to publish with
     * "请选择发布类型" until a type is picked or doGetBundleData presets one.
     */
    private int curIndex = GRATITUDE_INDEX;

    private ImageView uploadImgIb;

    /**
     * Set when the user chooses camera or gallery; doPost only uploads theThumbnail while this is
     * true, and the success listener then clears temporary images.
     */
    private boolean isUploadImg = false;
    /**
     * Path of the photo being captured or picked; it is saved in onSaveInstanceState because the
     * camera result (request 1) reads it after returning, possibly into a recreated activity.
     */
    private String theLarge;
    /**
     * Path of the edited image returned under request 2501; it is cleared after a successful
     * upload so the second doPost call skips the upload branch.
     */
    private String theThumbnail;
    /**
     * Cleared in onPause; the success listener dismisses the dialog only while this is still true.
     */
    private boolean isVisibile = true;
    private LoadingDialog mProgressDialog;

    private ImageButton emotionBtn, emotionKeyBtn, galleryBtn;
    private RelativeLayout typeSelectBtn;
    /**
     * 图片集合
     */
    private ArrayList<ImageInfoModel> pic = new ArrayList<ImageInfoModel>();
    /**
     * Receives ImageHelper's upload result. On success the uploaded image is appended to pic and
     * doPost runs again, and this time it posts the form because theThumbnail is now null.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE) {
                if (msg.obj != null) {
                    ImageInfoModel imageInfo = (ImageInfoModel) msg.obj;
                    pic.add(imageInfo);
                    ImageUtils.cleanTmpImage();
                    theThumbnail = null;
                    doPost();
                }
            } else if (msg.what == ImageHelper.UPLOAD_IMAGE_FAILED_CODE) {
                // This dismisses mProgressDialog, which doPost() shows.
                mProgressDialog.dismiss();
                navRightBtn.setEnabled(true);
                ToastFactory.toast(PubLostInfo.this, "图片上传失败", "info");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            theLarge = savedInstanceState.getString("theLarge");
        }
        setContentView(R.layout.add_lost_info_v);
        // Runs after setContentView because it attaches listeners to contentEt and telEt, which
        // must already be bound.
        initListen();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("theLarge", theLarge);
    }

    @Override
    public void initUi() {
        super.initUi();

        bodyV = findViewById(R.id.body_v);
        topV = findViewById(R.id.top_v);
        lostTypeTagTv = ((TextView) findViewById(R.id.aliv_type_tv));
        telRl = ((RelativeLayout) findViewById(R.id.aliv_tel_c_rl));
        ivDiv = ((ImageView) findViewById(R.id.aliv_divider_four));
        telEt = ((EditText) findViewById(R.id.aliv_phone_et));

        contentEt = (EmotionEditText) findViewById(R.id.aliv_msg_et);

        uploadImgIb = (ImageView) findViewById(R.id.aliv_z_upload_ib);
        uploadImgIb.setOnClickListener(this);

        mInputView = (EmotionView) findViewById(R.id.chat_eiv_inputview);

        emotionBtn = (ImageButton) findViewById(R.id.pq_emotion_ib);
        emotionBtn.setOnClickListener(this);

        emotionKeyBtn = (ImageButton) findViewById(R.id.pq_key_ib);
        emotionKeyBtn.setOnClickListener(this);

        galleryBtn = (ImageButton) findViewById(R.id.pq_gallery_ib);
        galleryBtn.setOnClickListener(this);
        typeSelectBtn = (RelativeLayout) findViewById(R.id.aliv_type_rl);
        typeSelectBtn.setOnClickListener(this);

        navTitleTv.setText("新建");

        types = getResources().getStringArray(R.array.lost_type);
        ViewUtils.showKeyboard(contentEt);
        UserUtil.initUser();
        mobileUser = MobileUser.getInstance();
        mInputView.setEditText(this, contentEt);

        // Prefills the contact field with the user's stored mobile number.
        telEt.setText(mobileUser.mobile);
        mProgressDialog = new LoadingDialog(this);
    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        String actFrom = getIntent().getStringExtra("from");
        // When opened from FindLostFragment, the form is preset to a thank-you post. curIndex =
        // CLIAM_LOST_INDEX = 2 is the position of GRATITUDE_INDEX (3 − 1), which matches the "鸣谢"
        // label, the hint and the hidden phone row.
        if ("FindLostFragment".equals(actFrom)) {
            lostTypeTagTv.setText("鸣谢");
            contentEt.setHint(R.string.baoxi_label);
            telRl.setVisibility(View.GONE);
            ivDiv.setVisibility(View.GONE);
            curIndex = CLIAM_LOST_INDEX;
        }
    }

    private void initListen() {
        contentEt.setOnTouchListener(this);
        // Moving focus to the phone field closes the emoticon panel if it is open.
        telEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mInputView.isShown()) {
                    mInputView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the message field switches back to keyboard mode: the key button hides, the
        // emoticon button shows and showKeyBoard closes the panel. Returning false leaves the
        // touch to the EditText itself, so cursor placement still works.
        if (v.getId() == R.id.aliv_msg_et) {
            emotionKeyBtn.setVisibility(View.GONE);
            emotionBtn.setVisibility(View.VISIBLE);
            showKeyBoard();

        }

        return false;
    }

    @Override
    protected void rightBtnClick(View v) {
        super.rightBtnClick(v);
        doPost();
    }

    @Override
    public void onClick(View v) {
        // emotionBtn and emotionKeyBtn swap visibility, so only one of the two toggles is shown at
        // a time.
        if (v == uploadImgIb) {

            ViewUtils.setKeyboardVisible(contentEt, false);
            selectPicDilog();
        } else if (v == emotionBtn) {
            emotionKeyBtn.setVisibility(View.VISIBLE);
            emotionBtn.setVisibility(View.GONE);
            // Focus is requested before hideKeyBoard, which reads getCurrentFocus() and needs a
            // focused view to get a window token.
            contentEt.requestFocus();
            // Both branches hide the keyboard; the panel is made visible only when it was hidden,
            // so a repeated tap leaves it open.
            if (mInputView.isShown()) {
                hideKeyBoard();
            } else {
                hideKeyBoard();
                mInputView.setVisibility(View.VISIBLE);
            }

        } else if (v == emotionKeyBtn) {
            emotionKeyBtn.setVisibility(View.GONE);
            emotionBtn.setVisibility(View.VISIBLE);
            showKeyBoard();
        } else if (v == galleryBtn) {

            selectPicDilog();

        } else if (v == typeSelectBtn) {

            showTypeSelectDialog();

        }
    }

    /**
     * 显示键盘
     */
    protected void showKeyBoard() {
        // Closes the emoticon panel first so it and the soft keyboard are not both on screen.
        if (mInputView.isShown()) {
            mInputView.setVisibility(View.GONE);
        }
        contentEt.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(contentEt, 0);
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        isVisibile = false;
        super.onPause();
    }

    private void selectPicDilog() {
        CharSequence[] items = {"相机拍摄", "手机相册"};
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选取")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                // Both choices mark an image as pending; the upload itself waits
                                // until doPost.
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
        // The result arrives in onActivityResult under request code 0.
        startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
    }

    @SuppressLint("SimpleDateFormat")
    private void startActionCamera() {
        // The target path is stored before launching so that onActivityResult can hand the same
        // file to the editor.
        theLarge = CameraUtil.getFileName();
        Log.e(TAG, "照片文件bb" + theLarge);
        CameraUtil.startCamera(PubLostInfo.this, theLarge);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, which leaves the previous preview and theThumbnail
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:

                    if (data == null) {
                        ToastFactory.toast(PubLostInfo.this, "图片异常", "info");
                        return;
                    }

                    Uri thisUri = data.getData();
                    // Tries the non-standard-URI resolver first and falls back to
                    // ImageUtils.getAbsoluteImagePath when it gives an empty path.
                    String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);

                    if (StringUtil.empty(thePath)) {
                        theLarge = ImageUtils.getAbsoluteImagePath(PubLostInfo.this, thisUri);
                    } else {
                        theLarge = thePath;
                    }

                    String ext = FileUtil.getFileFormat(theLarge);
                    // Only files whose extension MediaUtils classifies as "photo" go on to the
                    // editor; anything else stops here with a toast.
                    if (!"photo".equals(MediaUtils.getContentType(ext))) {
                        Toast.makeText(PubLostInfo.this, "请选择图片文件！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    CameraUtil.startEditImg(this, theLarge);

                    break;
                case 1: // 相机
                    // Nothing in data is used here; the file handed to the editor is the one named
                    // by theLarge.
                    CameraUtil.startEditImg(PubLostInfo.this, theLarge);

                    break;
                // 2501 is handled as the editor's result: its "path" extra becomes theThumbnail
                // and is decoded into the preview button.
                case 2501:
                    if (data == null) {
                        break;
                    }
                    Log.e(TAG, "---重新加载---" + data.toString() + data.getStringExtra("path"));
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
        // curIndex is both the initially checked position and, after a click, the new selection;
        // types holds the same lost_type array, so the label matches the clicked row.
        builder.setSingleChoiceItems(R.array.lost_type, curIndex,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int position) {

                        curIndex = position;
                        lostTypeTagTv.setText("" + types[position]);

                        // Positions are compared against the 1-based constants minus one. The two
                        // non-thank-you types show the phone row and divider, and the thank-you
                        // type hides them.
                        if (curIndex == LOST_GET_INDEX - 1) {
                            telRl.setVisibility(View.VISIBLE);
                            ivDiv.setVisibility(View.VISIBLE);
                            contentEt.setHint(R.string.zhaoling_label);
                            contentEt.setHint(R.string.find_label);
                        } else if (curIndex == CLIAM_LOST_INDEX - 1) {
                            telRl.setVisibility(View.VISIBLE);
                            ivDiv.setVisibility(View.VISIBLE);
                            contentEt.setHint(R.string.zhaoling_label);
                        } else if (curIndex == GRATITUDE_INDEX - 1) {
                            contentEt.setHint(R.string.baoxi_label);
                            telRl.setVisibility(View.GONE);
                            ivDiv.setVisibility(View.GONE);
                        }

                        dialog.dismiss();
                    }

                });

        builder.create();
        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the emoticon panel and consumes the key. Only when the panel is hidden
        // does it exit through BaseApp and then fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mInputView.isShown()) {
                mInputView.setVisibility(View.GONE);
                return true;
            } else {
                BaseApp.exitActivity(TAG);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void doPost() {
        // filter shows its own toast when it fails, so nothing else happens here.
        if (filter()) {
            ViewUtils.setKeyboardVisible(contentEt, false);
            mProgressDialog.show();
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setLoadText("正在发布");
            // The publish button stays disabled until the upload handler, a listener or the
            // no-network branch re-enables it, which blocks duplicate submissions.
            navRightBtn.setEnabled(false);
            // With a pending edited image on disk, the method uploads it first and returns, and
            // mHandler re-enters doPost after success. If the file no longer exists, the form
            // posts without it.
            if (!StringUtil.empty(theThumbnail) && isUploadImg) {
                File file = new File(theThumbnail);
                if (file != null && file.exists()) {
                    ImageHelper.uploadImage(PubLostInfo.this, file, mHandler, 0, 1);
                    return;
                }
            }
            Map<String, String> params = AHttpParams.getInstance();
            params.put("userId", "" + mobileUser.id);
            params.put("content", contentEt.getText().toString());
            // Converts the zero-based position back to the 1-based type code; for example,
            // position 2 is sent as "3".
            params.put("type", String.valueOf(curIndex + 1));
            params.put("mobile", "" + telEt.getText());
            // pic is serialized to JSON; when no image was uploaded, this is an empty list.
            params.put("pic", GsonUtil.objectToJson(pic));

            Log.i(TAG, "找到了-发布请求参数 " + params.toString());

            if (NetUtil.isConnected(this, navRightBtn)) {

                // method 1: POST
                getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
                        "http://api.app-host.example:81/v33/LostProperty/Add",
                        new TypeToken<JsonHolder<String>>() {
                        }, responseListener, errorListener, params);

                // Volley caching is turned off so the response to this submit is not stored.
                getDataResponse.setShouldCache(false);
                AHttp.getRequestQueue().add(getDataResponse);
            } else {
                // With no connection, the busy state set above is undone so the user can retry.
                mProgressDialog.dismiss();
                navRightBtn.setEnabled(true);
            }

        }
    }

    @Override
    public boolean filter() {
        boolean valid = false;
        String content;

        // Checks run in order and stop at the first failure, each with its own toast: empty text,
        // a StringUtil.strLength under 20, no type chosen, and then, for the two non-thank-you
        // types, the phone number.
        if (TextUtils.isEmpty(contentEt.getText())) {
            ToastFactory.toast(this, R.string.qdh_content_null, "error");
        } else {
            content = contentEt.getText().toString().trim();

            if (StringUtil.strLength(content) < 20) {
                ToastFactory.toast(this, "发布内容不得少于10个字", "error");
            } else if (curIndex > GRATITUDE_INDEX - 1) {

                ToastFactory.toast(this, "请选择发布类型", "error");

            } else if (curIndex + 1 == LOST_GET_INDEX || curIndex + 1 == CLIAM_LOST_INDEX) {
                String telStr = telEt.getText().toString();
                // A blank phone is accepted; only a non-blank value must pass isMobileNO.
                if (!StringUtil.emptyAll(telStr)) {
                    if (!StringUtil.isMobileNO(telStr)) {
                        ToastFactory.toast(this, "请输入正确的联系方式", "error");
                        return valid;
                    }
                }
                valid = true;
            } else {
                valid = true;
            }
        }

        return valid;
    }

    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // A network failure restores the dialog and button so the user can resubmit.
            mProgressDialog.dismiss();
            navRightBtn.setEnabled(true);
            ToastFactory.toast(PubLostInfo.this, R.string.net_busy, "error");
        }
    };

    private Response.Listener<JsonHolder<String>> responseListener = new Response.Listener<JsonHolder<String>>() {

        @Override
        public void onResponse(JsonHolder<String> response) {
            Log.i(TAG, "response:" + response);
            if (isVisibile) {
                mProgressDialog.dismiss();
                navRightBtn.setEnabled(true);

            }
            // Only state 200 counts as success; otherwise the server's msg is shown, or "发布失败"
            // when the response or its message is empty.
            if (response != null && response.state == 200) {
                ToastFactory.toast(PubLostInfo.this, "发布成功", "success");

                if (isUploadImg) {
                    ImageUtils.cleanTmpImage();
                }
                // Closes this screen and any registered LostMain, then opens a new LostMain,
                // passing the zero-based curIndex as pub_type_index.
                BaseApp.exitActivity(TAG);
                BaseApp.mApp.getAppManager().removeActivity("LostMain");
                Intent it = new Intent(PubLostInfo.this, LostMain.class);
                it.putExtra("pub_type_index", curIndex);
                startActivity(it);
            } else {
                String s = response != null && !StringUtil.empty(response.msg) ? response.msg
                        : "发布失败";
                ToastFactory.toast(PubLostInfo.this, s, "error");
            }
        }
    };
}
