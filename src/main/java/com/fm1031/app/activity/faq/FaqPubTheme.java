/*
 * Runs a screen for writing and publishing a text post with at most one image attached. The user
 * types into an emotion-capable edit text and can switch between the soft keyboard and an emotion
 * panel. A picked or captured image goes through an edit screen, and the path it returns is shown
 * as a preview. Publishing first checks the text. If an edited image file exists, it uploads that
 * file through ImageHelper and resumes in mHandler, which stores the upload result in pic and
 * calls doPost again. The second pass sends userId, content and pic, and the listeners restore the
 * UI or close the screen.
 */
package com.fm1031.app.activity.faq;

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
import android.widget.Button;
import android.widget.ImageView;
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
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 
 * @Description：发布新话题
 */
public class FaqPubTheme extends APubActivity implements View.OnTouchListener{
	
	public static final String TAG = "FaqPubTheme";

	/** 丢失寻求 **/
	public static final int LOST_GET_INDEX = 1;
	/** 丢失认领**/
	public static final int CLIAM_LOST_INDEX = 2;
	/** 感恩大厂**/
	public static final int GRATITUDE_INDEX = 3;

	/** 曝光信息**/
	public static final int DISCLOSE = 1001;


	@ViewInject(id = R.id.chat_eiv_inputview)
	EmotionView  mInputView = null;  //情感布局
	
	@ViewInject(click = "btnClick", id = R.id.aliv_msg_et)
	EmotionEditText contentEt;
	
	@ViewInject(click = "btnClick", id = R.id.aliv_z_upload_ib)
	ImageView uploadImgIb;//需要加载的图片
	
	@ViewInject(click = "btnClick", id = R.id.pq_gallery_ib)
	Button galleryBtn;
	
	@ViewInject(click="btnClick",id=R.id.pq_emotion_ib)
	Button emotionBtn;
	
	@ViewInject(click="btnClick",id=R.id.pq_key_ib)
	Button emotionKeyBtn;
	
	
	private int  curIndex = GRATITUDE_INDEX;

	private String[] types;

	/**
	 * Read from the "theme" intent extra and 0 when absent; only DISCLOSE changes anything,
	 * swapping the input hint.
	 */
	private int theTheme;

	@ViewInject(click = "btnClick", id = R.id.chat_textditor_ib_emote)
	private LoadingDialog mProgressDialog;

	/**
	 * Set to true as soon as a camera or gallery source is chosen, even if that flow is later
	 * cancelled; doPost needs it together with theThumbnail before uploading, and success clears
	 * temporary images only when it is set.
	 */
	private boolean isUploadImg = false;

	/**
	 * Holds the path of the picked image or the file the camera writes to; onActivityResult hands
	 * it to the edit screen.
	 */
	private String theLarge;// 选择的原图，需要编辑的图片
	/**
	 * Set to the path returned by the edit screen; set back to null after a successful upload so
	 * the next doPost pass does not upload again.
	 */
	private String theThumbnail;// 选择的截取后的图

	/** 判断acitvity 是否可见**/
	private boolean isVisibile = true;

	MobileUser mobileUser;

	/**存储发送此消息是上传的图片存储**/
	private ArrayList<ImageInfoModel> pic = new ArrayList<ImageInfoModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// theLarge is restored because the camera result (case 1) reads it, and the activity may
		// be recreated while the camera is open.
		if (savedInstanceState != null) {
			theLarge = savedInstanceState.getString("theLarge");
		}
		setContentView(R.layout.add_faq_theme_v);
		initListen();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("theLarge", theLarge);
	}
	
	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		theTheme = getIntent().getIntExtra("theme", 0);
	}
	
	@Override
	public void initUi() {
		super.initUi();
		navTitleTv.setText("新建");
		if (theTheme == DISCLOSE) {//曝光信息
			contentEt.setHint(R.string.disclose_hint);
		}
		types = getResources().getStringArray(R.array.lost_type);
		ViewUtils.showKeyboard(contentEt);
		UserUtil.initUser();
		mobileUser = MobileUser.getInstance();
		// Links the emotion panel to contentEt so that chosen emotions are inserted into this
		// field.
		mInputView.setEditText(this, contentEt);
		mProgressDialog = new LoadingDialog(this);
	}
	
	private void initListen() {
		contentEt.setOnTouchListener(this);
	}

	/**
	 * Touching the text field returns the screen to keyboard mode: the emotion toggle is shown,
	 * the keyboard toggle is hidden and showKeyBoard closes the panel. Returning false lets the
	 * edit text still handle the touch for focus and cursor placement.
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
		doPost();
	}
	
	@Override
	public void btnClick(View v) {
		if (v == uploadImgIb) {
			ViewUtils.setKeyboardVisible(contentEt, false);
			selectPicDilog();
		} else if (v == emotionBtn) {
			emotionKeyBtn.setVisibility(View.VISIBLE);
			emotionBtn.setVisibility(View.GONE);
			contentEt.requestFocus();
			// The keyboard is hidden in both branches, and the panel is made visible only if it is
			// not already shown.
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
		}
	}

	/**显示软键盘**/
	protected void showKeyBoard() {
		// The panel is hidden before the keyboard is requested so the two are never on screen
		// together.
		if (mInputView.isShown()) {
			mInputView.setVisibility(View.GONE);
		}
		contentEt.requestFocus();
		InputMethodManager  imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(contentEt, 0);
	}

	/**隐藏软键盘**/
	protected void hideKeyBoard() {
		InputMethodManager  imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// This uses the window token of the focused view, which is why btnClick calls requestFocus
		// on contentEt before calling this method.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isVisibile = true;
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		isVisibile = false;
		super.onPause();
	}
	
	
	/**
	 * 弹出相机选择dialog
	 */
	private void selectPicDilog() {
		final CharSequence[] items = { "相机拍摄", "手机相册" };
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选取")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// The item index follows the order of the items array: 0 opens the camera
						// and 1 opens the gallery.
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
	 * 打开系统图库
	 */
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Request code 0 is the one handled by the gallery case in onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
	}
	
	/**
	 * 	调用系统相机功能
	 */
	@SuppressLint("SimpleDateFormat")
    private void startActionCamera() {
		// The target file name is generated before the camera starts, because the camera result
		// carries no path and case 1 reads theLarge instead.
		theLarge = CameraUtil.getFileName();
		Log.e(TAG, "照片文件bb" + theLarge);
		CameraUtil.startCamera(FaqPubTheme.this, theLarge);
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancel, is ignored and the preview stays
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0://图库选择图片返回
				if (data == null) {
					ToastFactory.toast(this, "图片异常", "info");
					return;
				}
				final Uri thisUri = data.getData();
				// The path is first resolved from the URI by
				// ImageUtils.getAbsolutePathFromNoStandardUri; if that gives an empty string,
				// getAbsoluteImagePath is used instead.
				String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
				if (StringUtil.empty(thePath))
					theLarge = ImageUtils.getAbsoluteImagePath(this, thisUri);
				else
					theLarge = thePath;
				final String type = FileUtil.getFileFormat(theLarge);
				final String mineType = MediaUtils.getContentType(type); // 图片格式
				// The file extension is mapped to a content type, and only "photo" goes on to the
				// edit screen.
				if (!"photo".equals(mineType)) {
					Toast.makeText(FaqPubTheme.this, "请选择图片文件！", Toast.LENGTH_SHORT).show();
					return;
				} 
				// 进行编辑
				CameraUtil.startEditImg(this, theLarge);
				break;
			case 1://拍照返回
				CameraUtil.startEditImg(this, theLarge);
				break;
			// 2501 is the edit screen's result, and its "path" extra names the edited image shown
			// as the preview.
			case 2501://编辑图片返回
				if (data == null) {
					return;
				}
				Log.e(TAG, "---重新加载---" + data.toString() + data.getStringExtra("path"));
				theThumbnail = data.getStringExtra("path");
				// data is checked for null before it is read above, so this test only guards the
				// empty path case.
				if (data == null || StringUtil.empty(theThumbnail)) {
					return;
				} 
				// 重新加载图片
				Bitmap bitmap = BitmapFactory.decodeFile(theThumbnail);
				uploadImgIb.setImageBitmap(bitmap);
				uploadImgIb.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press only closes an open emotion panel and consumes the event; otherwise
		// exitActivity is called and the key still passes to super.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			if (mInputView.isShown()) {
				mInputView.setVisibility(View.GONE);
				return true;
			}else{
				BaseApp.exitActivity("FaqPubTheme");
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void doPost() {
		if (filter()) {
			ViewUtils.setKeyboardVisible(contentEt, false);
			mProgressDialog.show();
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setLoadText("正在发布");
			// The publish button stays disabled while a request is in flight and is enabled again
			// by the failure and response handlers.
			navRightBtn.setEnabled(false);
			if (!StringUtil.empty(theThumbnail) && isUploadImg) {
				File file = new File(theThumbnail);
				// If the edited file no longer exists, the post is sent without an image.
				if (file != null && file.exists()) {
					ImageHelper.uploadImage(this, file, mHandler, 0, 1);
					return ;
				}
			} 
			Map<String, String> params = AHttpParams.getInstance();
			params.put("userId", "" + mobileUser.id);
			params.put("content", contentEt.getText().toString());
			// pic is serialized as JSON and is an empty list when no image was uploaded.
			params.put("pic", GsonUtil.objectToJson(pic));
			Log.i(TAG, "找到了-发布请求参数 "+params.toString());
			if (NetUtil.isConnected(FaqPubTheme.this, navRightBtn)) {
				getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
						"http://api.service.example:81/v33/TipOff/Add",
						new TypeToken<JsonHolder<String>>() {
						}, responseListener, errorListener, params);
				// Caching is turned off so that every publish reaches the server.
				getDataResponse.setShouldCache(false);
				AHttp.getRequestQueue().add(getDataResponse);
			}
		}
	}
	
	@Override
	public boolean filter() {
		boolean isPass = false;
		if (TextUtils.isEmpty(contentEt.getText())) {
			ToastFactory.toast(this, R.string.qdh_content_null, "error");
		} else {
			String content = contentEt.getText().toString().trim();
			if (StringUtil.strLength(content) < 20) {
				ToastFactory.toast(this, "发布内容不得少于10个字", "error");
			} else {
				isPass = true;
			}
		}
		return isPass;
	}

	/**
	 * Receives the upload result. A success message with a null obj is ignored, and a failure
	 * restores the dialog and button so the user can try again.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE) {// 图片上传成功
				if (msg.obj != null) {
					ImageInfoModel uploadState = (ImageInfoModel) msg.obj;
					pic.add(uploadState);
					ImageUtils.cleanTmpImage();
					// Clearing the thumbnail before calling doPost again makes the second pass
					// skip the upload and send the request.
					theThumbnail = null;
					doPost();
				}
			} else if (msg.what == ImageHelper.UPLOAD_IMAGE_FAILED_CODE) {// 图片上传失败
				mProgressDialog.dismiss();
				navRightBtn.setEnabled(true);
				ToastFactory.toast(FaqPubTheme.this, "图片上传失败", "info");
			} 
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// On a network error the dialog is closed and the button is enabled again, so the same
			// content can be resent.
			mProgressDialog.dismiss();
			navRightBtn.setEnabled(true);
			ToastFactory.toast(FaqPubTheme.this, R.string.net_busy, "error");
		}
	};

	private Response.Listener<JsonHolder<String>> responseListener = new Response.Listener<JsonHolder<String>>() {
		@Override
		public void onResponse(JsonHolder<String> response) {
			Log.i(TAG, "response:"+response.toString());
			// The dialog and button are touched only while the screen is visible; isVisibile is
			// cleared in onPause and set back in onResume.
			if (isVisibile) {
				mProgressDialog.dismiss();
				navRightBtn.setEnabled(true);
			}
			
			// State 200 counts as success: temporary images are cleared if an image flow was used,
			// and RESULT_OK is set for the caller before the screen exits.
			if (response != null && response.state == 200) {
				ToastFactory.toast(FaqPubTheme.this, "发布成功", "success");
				if (isUploadImg) {
					ImageUtils.cleanTmpImage();
				}
				setResult(RESULT_OK);
				BaseApp.exitActivity("FaqPubTheme");
			} else {
				// The server's msg is shown if it is present, and the fixed failure text is shown
				// otherwise, including when the response is null.
				String s = response != null && !StringUtil.empty(response.msg) ? 
						response.msg : "发布失败";
				ToastFactory.toast(FaqPubTheme.this, s, "error");
			}
		}
	};
	
}
