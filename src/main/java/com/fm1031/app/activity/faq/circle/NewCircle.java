/*
 * Runs the screen that creates a circle from a typed name and a picked avatar image. A camera shot
 * or gallery image is cropped to a 300x300 square and then compressed into a temp thumbnail, whose
 * path is kept in theThumbnail. Submitting goes through filter and then doPost, which runs twice:
 * the first pass uploads the thumbnail through ImageHelper and returns, and mHandler appends the
 * upload result to pic, clears theThumbnail and calls doPost again to send the create request. On
 * success it opens CirclePosts for the new id. The image paths are saved to and restored from the
 * instance bundle so they survive the activity being recreated.
 */
package com.fm1031.app.activity.faq.circle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.alletor.app.R;
import com.fm1031.app.abase.APubActivity;
import com.fm1031.app.model.FaqCircleModel;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.SystemMsg;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MediaUtils;
import com.fm1031.app.util.MyTime;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.util.image.CameraUtil;
import com.fm1031.app.util.image.ImageAnimateDisplayFactory;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.fm1031.app.util.image.ImageUtils;
import com.fm1031.app.util.net.GsonUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class NewCircle extends APubActivity {
	public static final String TAG = NewCircle.class.getSimpleName();

	/**
	 * Read again at the start of the create request, so the user id sent is the one current at
	 * submit time.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();
	private FaqCircleModel fc;
	/**
	 * Built in initData with type 6 and the icon passed in the intent; the success handler adds
	 * the new circle's cid and title, and its icon goes to CirclePosts as msg_icon.
	 */
	private SystemMsg updateSm;
	
	private EditText circleNameTv;
	private ImageView uploadImgIb;
	
	/**
	 * name is filled by filter from the edit text untrimmed, and is used both as the request
	 * parameter and as the extra for the opened circle.
	 */
	private String name, circleId, circleIcon;
	/**
	 * Target file for the crop activity's output, chosen in getUploadTempFile and read back when
	 * the crop result arrives.
	 */
	String cropPath;
	private File afterCropCompressFile;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
			.getInstance(1);
	DisplayImageOptions options = ImageDisplayOptionFactory
			.creatLocalImgOption();
	/**
	 * Upload results appended by mHandler and sent as JSON in the "pic" parameter; each successful
	 * upload adds one entry.
	 */
	private ArrayList<ImageInfoModel> pic = new ArrayList<ImageInfoModel>();
	
	private LoadingDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_circle_lv);
	}

	@Override
	public void initUi() {
		super.initUi();

		circleNameTv = (EditText) findViewById(R.id.circle_name_et);
		uploadImgIb = (ImageView) findViewById(R.id.circle_avatar_iv);

		navTitleTv.setText("创建圈子");
		mProgressDialog = new LoadingDialog(this);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		circleId = getIntent().getStringExtra("circleId");
		circleIcon = getIntent().getStringExtra("msg_icon");
	}

	/**
	 * The image paths exist only in fields, so they go into the bundle so that an activity result
	 * delivered after recreation still finds them; empty paths are not written.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.e(TAG, "--------onSaveInstanceState----------");
		
		if(!StringUtil.empty(theLarge)){
			outState.putString("orign_img_path", theLarge);
		}
		if(!StringUtil.empty(cropPath)){
			outState.putString("crop_img_path", cropPath);
		}
		if(!StringUtil.empty(theThumbnail)){
			outState.putString("compress_img_path", theThumbnail);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		Log.e(TAG, "-------onRestore-------相机重建activity---------！！！！！！----------");
		
		// Each restored value overwrites its field only when non-empty, so a missing key keeps
		// whatever the field already holds.
		String imgPath = savedInstanceState.getString("orign_img_path");
		if(!StringUtil.empty(imgPath)){
			theLarge = imgPath;
		}
		
		String tmpCropPath = savedInstanceState.getString("crop_img_path");
		if(!StringUtil.empty(tmpCropPath)){
			cropPath = tmpCropPath;
		}
		
		String tmpCompPath = savedInstanceState.getString("compress_img_path");
		if(!StringUtil.empty(tmpCompPath)){
			theThumbnail = tmpCompPath;
		}
	}
	
	@Override
	public void initData() {
		super.initData();
		
		initSystemMsg();
	}
	
	private void initSystemMsg(){
		updateSm = new SystemMsg();
		updateSm.setIcon(circleIcon);
		updateSm.setType(6);
	}
	
	@Override
	public void initListener() {
		super.initListener();

		uploadImgIb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == uploadImgIb) {
					ViewUtils.setKeyboardVisible(circleNameTv, false);	//关闭键盘

					selectPicDilog();
				}
			}
		});
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		// filter both validates and copies the name into the field that doPost sends, so it must
		// run first.
		if (filter()) {
			doPost();
		}
	}

	@Override
	public void doPost() {
		ViewUtils.setKeyboardVisible(circleNameTv, false);
		mProgressDialog.show();//显示进度框
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setLoadText("正在创建");
		// The submit button stays disabled while a request is pending and is re-enabled only on
		// the failure paths.
		navRightBtn.setEnabled(false);
		// 有待上传图片
		if (!StringUtil.empty(theThumbnail) && isUploadImg) {
			File file = new File(theThumbnail);
			if (file == null || !file.exists()) {
			} else {
				ImageHelper.uploadImage(NewCircle.this, file, mHandler, 0,
				        1);
				return;
			}
		}
		
		mobileUser = MobileUser.getInstance();
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("name", name);
		params.put("userId", mobileUser.id + "");
		params.put("pic", GsonUtil.objectToJson(pic));
		getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
		        "http://api.circleapp.example:81/v33/Circle/Add/", new TypeToken<JsonHolder<String>>() {
		        }, new Response.Listener<JsonHolder<String>>() {
			        @Override
			        public void onResponse(JsonHolder<String> response) {
				        if (response != null) {
					        String msg = response.msg;
					        // State 200 is success; an empty server message is replaced by a
					        // default text in both branches.
					        if (response.state == 200) {
						        if (StringUtil.empty(msg))
							        msg = "创建成功";
						        ToastFactory.toast(NewCircle.this, msg,
						                "success");

						        fc = new FaqCircleModel();
						        fc.id = response.data;
						        fc.name = name;

						        Intent intent = new Intent(NewCircle.this,
						                CirclePosts.class);
						        intent.putExtra("name", name);
						        intent.putExtra("circleId", fc.id);
						        intent.putExtra("msg_icon", updateSm.getIcon());
						        
						        // response.data is a string while setCid needs an int; a
						        // non-numeric id leaves cid unset and the exception is only
						        // printed.
						        try {
						        	updateSm.setCid(Integer.valueOf(fc.id));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
						        updateSm.setTitle(fc.name);
						        updateSm.setContent("");
						        
						        startActivity(intent);

						        // Runs the same handling as the left navigation button once the
						        // new circle's page has been started.
						        leftBtnClick(navLeftBtn);
					        } else {
						        if (StringUtil.empty(msg))
							        msg = "创建失败";
						        mProgressDialog.dismiss();
						        navRightBtn.setEnabled(true);
						        ToastFactory.toast(NewCircle.this, msg,
						                "error");
					        }
				        }
			        }
		        }, new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError error) {
				        mProgressDialog.dismiss();
				        navRightBtn.setEnabled(true);
				        ToastFactory.toast(NewCircle.this, "创建失败", "error");
			        }
		        }, params);
		// Tag 1001 is the same value the circle list fragment gives its requests.
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	/**
	 * 显示选取操作的dialog
	 */
	private void selectPicDilog() {
		final CharSequence[] items = { "相机拍摄", "手机相册" };
		AlertDialog dialog = new AlertDialog.Builder(this)
		        .setTitle("选取")
		        .setItems(items, new DialogInterface.OnClickListener() {

			        public void onClick(DialogInterface dialog, int item) {
				        // Index 0 is the camera and 1 the gallery; both set isUploadImg, which
				        // doPost requires before it uploads.
				        switch (item) {
				        case 0:// 相机拍摄
					        isUploadImg = true;
					        startActionCamera();
					        break;

				        case 1:// 手机相册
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
	
	private boolean isUploadImg = false;
	private String theLarge, theThumbnail;// 原图存放路径，缩略图存放路径
	/**
	 * Request codes.
	 * CAMERA_ACTIVITY_CODE is assumed to be the code used by CameraUtil.startCamera.
	 */
	protected static final int PICTURE_FROM_GALLERY = 0;
	/**
	 * These request codes route each returned result to its branch in onActivityResult.
	 */
	protected static final int CAMERA_ACTIVITY_CODE = 1;
	protected static final int CROP_FROM_CAMERA = 2;
	/**
	 * 打开手机相册
	 */
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "选择图片"),
				PICTURE_FROM_GALLERY);
	}
	/**
	 * 打开系统相机
	 */
	@SuppressLint("SimpleDateFormat")
	private void startActionCamera() {
		// theLarge must hold the camera's output path before launch, because the camera result
		// branch crops that file.
		theLarge = CameraUtil.getFileName();
		Log.e(TAG, "照片文件bb" + theLarge);
		CameraUtil.startCamera(this, theLarge);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A cancelled or failed result leaves all image paths unchanged.
	    if (resultCode != RESULT_OK) {
		    return;
	    }

	    switch (requestCode) {
	    case PICTURE_FROM_GALLERY:// 相册处理
		    if (data == null) {
			    ToastFactory.toast(this, "图片异常", "info");
			    return;
		    }

		    Uri thisUri = data.getData();
		    // A path read directly from a non-standard Uri is preferred; when it is empty, the
		    // path is resolved through the content Uri instead.
		    String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);

		    // 如果是标准Uri
		    if (StringUtil.empty(thePath)) {
			    theLarge = ImageUtils.getAbsoluteImagePath(this, thisUri);
		    } else {
			    theLarge = thePath;
		    }
		    // 校验图片格式
		    String picPath = theLarge;
		    String ext = FileUtil.getFileFormat(picPath);
		    String resType = MediaUtils.getContentType(ext);
		    // Only files whose extension MediaUtils classifies as "photo" go on to cropping;
		    // anything else shows a toast and stops.
		    if ("photo".equals(resType)) {
				startActionCrop(Uri.fromFile(new File(theLarge)));// 先裁剪后压缩
		    } else {
			    Toast.makeText(this, "请选择图片文件！", Toast.LENGTH_SHORT).show();
			    return;
		    }
		    break;

	    case CAMERA_ACTIVITY_CODE:// 相机回调处理
			startActionCrop(Uri.fromFile(new File(theLarge)));// 先裁剪后压缩
		    break;

	    case CROP_FROM_CAMERA:// 裁剪图片处理
		    String compressName = "compress_" + MyTime.getCurTime() + ".jpg";

		    // theThumbnail is set before compression, so it is non-empty even if no file gets
		    // written; filter checks only that it is non-empty, while doPost also checks that the
		    // file exists.
		    theThumbnail = ImageUtils.getTmpImgPath() + compressName;
		    afterCropCompressFile = new File(theThumbnail);

			try {
				if(!StringUtil.empty(cropPath)){
				    ImageUtils.createImageThumbnail(this, cropPath, theThumbnail, 720, 80);
				}
            } catch (IOException e) {
	            e.printStackTrace();
            }

		    if (afterCropCompressFile != null && afterCropCompressFile.exists()) {
				String afterCropCompressPath = "file:///" + theThumbnail;
				imageLoader.displayImage(afterCropCompressPath, uploadImgIb, options,animateFirstListener);
		    }
	    
			break;

	    default:
		    break;
	    }
    }
	// 启动裁剪界面
	private void startActionCrop(Uri data) {
		Log.i(TAG, "------startActionCrop------");
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(data, "image/*");
		Log.i(TAG, "------aaa------");
		// getUploadTempFile also sets cropPath, which the crop result branch compresses; on
		// unmounted storage it shows a toast and returns null.
		intent.putExtra("output", getUploadTempFile(data));
	    intent.putExtra("crop", "true");
	    // Aspect 1:1 with a 300x300 output gives a square avatar.
	    intent.putExtra("aspectX", 1);
	    intent.putExtra("aspectY", 1);
	    intent.putExtra("outputX", 300);
	    intent.putExtra("outputY", 300);
		Log.i(TAG, "------bbb------");
	    intent.putExtra("noFaceDetection", true);// 禁止人脸识别
	    intent.putExtra("scale", true);
	    intent.putExtra("scaleUpIfNeeded", true);

	    startActivityForResult(intent, CROP_FROM_CAMERA);
		Log.i(TAG, "------ccc------");
	}
	
	private Uri getUploadTempFile(Uri uri) {
	    Uri imageFilePath = null;

	    String storageState = Environment.getExternalStorageState();
	    if (storageState.equals(Environment.MEDIA_MOUNTED)) {
		    String real_path = ImageUtils.getTmpImgPath();
		    File savedir = new File(real_path);
		    if (!savedir.exists()) {
			    savedir.mkdirs();
		    }

		    // The crop file keeps the source extension and falls back to jpg, so a source a.png
		    // yields crop_<time>.png in the temp image directory.
		    String ext = FileUtil.getFileFormat(theLarge);
		    if (StringUtil.empty(ext)) {
			    ext = "jpg";
		    }
			String cropFileName = "crop_" + MyTime.getCurTime() + "." + ext;
			cropPath = ImageUtils.getTmpImgPath() + cropFileName;
			File cropFile = new File(cropPath);
		    imageFilePath = Uri.fromFile(cropFile);
	    } else {
		    ToastFactory.toast(this, "无法保存上传的图片，请检查SD卡是否挂载",
		            "info");
	    }

	    return imageFilePath;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// On success the thumbnail path is cleared before doPost runs again, which stops
			// doPost from uploading a second time.
			if (msg.what == ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE) {
				if (msg.obj != null) {
				    ImageInfoModel uploadState = (ImageInfoModel) msg.obj;
					pic.add(uploadState);
					
					// The temp images are cleared through ImageUtils once the upload has
					// succeeded.
					ImageUtils.cleanTmpImage();
					theThumbnail = null;
					doPost();
				}
			} else if (msg.what == ImageHelper.UPLOAD_IMAGE_FAILED_CODE) {
				// On upload failure the dialog is dismissed and submit re-enabled, and pic is left
				// as it was.
				mProgressDialog.dismiss();	//隐藏等待框
				navRightBtn.setEnabled(true);	//可提交
		        ToastFactory.toast(NewCircle.this, "图片上传失败", "info");
			}
		}
	};

	@Override
	public boolean filter() {
		boolean valid = false;
		name = circleNameTv.getText().toString();

		if (StringUtil.empty(name.trim())) {
			ToastFactory.toast(this, "名称不能为空", "error");
		} else if (StringUtil.empty(theThumbnail)) {
			ToastFactory.toast(this, "请选择头像", "error");
		} else if (!UserUtil.isUserLogin(this)) {
		} else {
			valid = true;
		}
		return valid;
	}
}
