/*
 * Lets the user bind a plate number by sending the typed plate and engine number to the server,
 * and offers a photo upload instead when the server cannot verify the plate. The right nav button
 * validates both fields and calls doAuthenticate. A success response updates the MobileUser
 * singleton, saves it and moves on to SwitchCarNum, while failure codes go through
 * authenticateFailAction. Its code-1 dialog leads through selectPicDilog, the camera or gallery,
 * onActivityResult and saveAndUploadImg. ImageHelper posts the upload result to mHandler, which
 * calls startUpload to submit the image info to a second endpoint, and theLarge carries the local
 * image path through these steps.
 */
package com.fm1031.app.activity.member.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.MyCarInfo;
import com.fm1031.app.util.DialogFactory;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MediaUtils;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.util.image.ImageUtils;
import com.fm1031.app.util.net.GsonUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 绑定车牌
 *
 */
public class BindFirstCar extends MyActivity {
	public static final String TAG = "BindFirstCar";
	
	/**
	 * Read by doAuthenticate for the user id and default1; startUpload instead calls
	 * UserUtil.initUser and fetches the instance again.
	 */
	private MobileUser user = MobileUser.getInstance();
	private LoadingDialog mProgressDialog;
	/**
	 * Absolute path of the image to upload, set by startActionCamera before the camera starts or
	 * by onActivityResult for gallery picks, and kept in the saved instance state so the camera
	 * result can still find the file if the activity is recreated.
	 */
	private String theLarge;// 本地大图

	/** 上传图片成功标签 **/
	public static final int SAVE_IMG_SUCCESS = 0x20;
	/**
	 * Receives ImageHelper's upload results; a success with a non-null ImageInfoModel chains into
	 * startUpload, which leaves mProgressDialog showing until its own request returns, while a
	 * compression failure closes the dialog here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 图片上传成功
			case ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE:
				if (null != msg.obj) {
					Log.e("BindFirstCar", "上传成功返handler"+((ImageInfoModel)msg.obj).toString());
					startUpload((ImageInfoModel) msg.obj);
				}
				Log.e("BindFirstCar", "上传成功消息");
				break;
			// 图片上传失败
			case ImageHelper.UPLOAD_IMAGE_COMPRESS_FAILED_CODE:
				mProgressDialog.dismiss();
				ImageHelper.uploadFailedTag();
				Log.e("BindFirstCar", "上传失败返回值：" + msg.obj.toString());
				break;
			}
		}
	};
	View topV;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_car_num_v);
		// Restores the camera output path, because request 1 in onActivityResult uploads whatever
		// theLarge points to and the activity may be rebuilt while the camera runs.
		if (savedInstanceState != null) {
			theLarge = savedInstanceState.getString("theLarge");
		}
		
		initData2();
	}
	@Override
	public void initUi() {
		super.initUi();
		topV = findViewById(R.id.top_v);
		curCarNumEt = (EditText) findViewById(R.id.cdn_car_num_tv);
		curCarEngineEt = (EditText) findViewById(R.id.cdn_car_engine_et);
		
		// Recolours the top bar only when a skin package other than this app's own is set, looking
		// the colour up by the resource name v3_nav_bg in that package.
		if(!StringUtil.empty(skinPkgName)&&!getPackageName().equals(skinPkgName)){
			topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName,"v3_nav_bg"));
		}
	}
	
	/**
	 * Creates the single loading dialog that doAuthenticate, saveAndUploadImg, mHandler and both
	 * response listeners reuse.
	 */
	private void initData2 () {
		navTitleTv.setText("绑定车牌");
		mProgressDialog = new LoadingDialog(this);
		curCarNumEt.requestFocus();
	}
	
	EditText curCarNumEt,curCarEngineEt;


	/**
	 * Checks in order and stops at the first problem, showing one toast: empty plate, empty engine
	 * number, then an engine number under four characters; e.g. a filled plate with engine "12"
	 * fails only the length check. Returns true only when all three pass.
	 */
	private boolean addCarNumValidate() {
		boolean isVaildCarNumStr = true;
		if (TextUtils.isEmpty(curCarNumEt.getText().toString())) {
			ToastFactory.toast(this, "车牌号不能为空", "info");
			isVaildCarNumStr = false;
		} else if (TextUtils.isEmpty(curCarEngineEt.getText())) {
			ToastFactory.toast(this, "发动机号不能为空", "error");
			isVaildCarNumStr = false;
		} else if (curCarEngineEt.getText().toString().length() < 4) {
			ToastFactory.toast(this, "车主,为了核实你的车主身份保证隐私安全,请输入你爱车的发动机号后四位", "error");
			isVaildCarNumStr = false;
		}
		return isVaildCarNumStr;
	}
	
	
	// 验证失败情况
	private void authenticateFailAction(String state) {
		// The caller turns the server's numeric code into a string; 1 offers a photo upload, 2
		// reports a plate/engine mismatch, 4 and any unlisted code show the timeout toast, and 5
		// shows a non-cancelable dialog built from the home_dialog_no_vip strings.
		if ("1".equals(state)) {
			// 未入库
			Log.d("BindFirstCar", "该车牌尚未入库，无法验证此车牌信息");
			showDialogCannotVerify();
		} else if ("2".equals(state)) {
			// 车牌号与发动机号不匹配
			Log.d("BindFirstCar", "验证失败，车牌号与发动机号不匹配");
			showDialogVerifyFailed();
		} else if ("4".equals(state)) {
			Log.d("BindFirstCar", "验证成功，数据保存失败（当做错误处理）");
			ToastFactory.toast(this, R.string.request_out_time, "error", false);
		} else if ("5".equals(state)) {
			AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
			builder.setMessage(R.string.home_dialog_no_vip).setTitle(R.string.home_dialog_no_vip_title).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			Dialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.show();
		} else {
			ToastFactory.toast(this, R.string.request_out_time, "error", false);
		}
	}

	/**
	 * Non-cancelable, so the user must pick a button; the positive one opens the camera/gallery
	 * chooser that leads into the image upload path.
	 */
	private void showDialogCannotVerify() {

		AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setMessage(R.string.au_dialog_two_content_txt)
			.setTitle(R.string.au_dialog_two_title_txt)
			.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					selectPicDilog();
				}
			}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();

	}

	private void showDialogVerifyFailed() {

		AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setMessage(R.string.au_dialog_content_txt).setTitle(R.string.au_dialog_title_txt).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();

	}

	@Override
	protected void rightBtnClick(View v) {
		// Only a passing validation hides the keyboard and sends the request; otherwise the toast
		// from addCarNumValidate is the only feedback.
		if (addCarNumValidate()) {
			ViewUtils.setKeyboardVisible(curCarNumEt, false);
			doAuthenticate();			
		}
	}
	
	private void doAuthenticate() {
		// No dialog and no request when NetUtil reports no connection.
		if (NetUtil.isConnected(BindFirstCar.this, null)) {
			mProgressDialog.setLoadText("正在保存");
			mProgressDialog.show();

			HashMap<String, String> params = AHttpParams.getInstance();
			// The typed plate gets a fixed one-character prefix and is upper-cased, e.g. "a12345"
			// becomes the prefix plus "A12345"; it is final so the success listener stores exactly
			// what was sent.
			final String carNoStr = "鲁"+curCarNumEt.getText().toString().toUpperCase();
			params.put("userId", ""+user.id);
			params.put("carNo", carNoStr);
			params.put("carEengine", curCarEngineEt.getText().toString());
			// Falls back to "1" when default1 is empty; the success path uses the same fallback
			// for the saved car's index, so both stay aligned.
			if(StringUtil.empty(user.default1)){
				params.put("ssid", "1");
			}else{
				params.put("ssid", user.default1);
			}
			Log.e(TAG, "----添加车牌---参数" + params.toString());

			NewGsonRequest<JsonHolder<MyCarInfo>> getDataResponse = new NewGsonRequest<JsonHolder<MyCarInfo>>(1, "http://api.carservice.example:81/v33/Car/addCarNo",
					new TypeToken<JsonHolder<MyCarInfo>>() {
					}, new Response.Listener<JsonHolder<MyCarInfo>>() {
						@Override
						public void onResponse(final JsonHolder<MyCarInfo> response) {
							mProgressDialog.dismiss();
							Log.d(TAG, " 添加车牌---返回值" + response.toString());
							// Success needs state 200 and a data object; index, plate and engine
							// number in the stored record are then taken from local values, not
							// from the response.
							if (200 == response.state && response.data != null) {
								// 保存服务器端车辆信息
								response.data.index = StringUtil.empty(user.default1) ? "1" : user.default1;
								response.data.carNo = carNoStr;
								response.data.carEengine = curCarEngineEt.getText().toString();
								MobileUser mobileUser = MobileUser.getInstance();
								mobileUser.updateEditCar(response.data);
								// Saving right after updateEditCar keeps the stored user in step
								// with the in-memory one.
								UserUtil.saveUserSerializableStr(mobileUser);
								ToastFactory.toast(BindFirstCar.this, "车牌添加成功", "success");
								Log.i(TAG, mobileUser.toString());
								//切换选择车牌处理
								if (BaseApp.mApp.getAppManager().containsName("SwitchCarNum")) {
									BaseApp.mApp.getAppManager().removeActivity("SwitchCarNum");
								}
								if (BaseApp.mApp.getAppManager().containsName("MyIllegalInfo")) {
									BaseApp.mApp.getAppManager().removeActivity("MyIllegalInfo");
								}
								Intent it = new Intent(BindFirstCar.this, SwitchCarNum.class);
								startActivity(it);

								BaseApp.exitActivity("BindFirstCar");
							} else {
								// A non-zero data.code goes to authenticateFailAction; a null data
								// or code 0 falls to a toast that uses the server msg when it has
								// content, else the generic network-error text.
								if (response.data != null && response.data.code!=0) {// 验证失败情况
									authenticateFailAction(response.data.code+"");
								} else {// 添加失败情况处理

									String s = StringUtil.emptyAll(response.msg) ? getString(R.string.net_data_error) : response.msg;
									ToastFactory.toast(BindFirstCar.this, s, "error", false);
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mProgressDialog.dismiss();
							ToastFactory.toast(BindFirstCar.this, R.string.net_data_error, "error", false);
						}
					}, params);

			// Caching is off so every submit reaches the server.
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);

		}
	}
	
	/**
	 * 选择照片方式dialog
	 */
	private void selectPicDilog() {
		// Item 0 opens the camera and item 1 the gallery; these lead to request codes 1 and 0
		// respectively in onActivityResult.
		CharSequence[] items = { "相机拍摄", "手机相册" };
		AlertDialog dialog = new AlertDialog.Builder(BindFirstCar.this).setTitle("选取").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0: // 相机拍摄
					startActionCamera();
					break;
				case 1: // 手机相册
					startImagePick();
					break;
				}
			}
		}).create();
		dialog.show();
	}
	
	/**
	 * 使用系统照片压面获取照片
	 */
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Request code 0 marks a gallery pick in onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
	}
	
	/**
	 * 直接使用相机照相获取照片
	 */
	@SuppressLint("SimpleDateFormat")
	private void startActionCamera() {
		// 存在sd卡的情况下
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 保存图片文件夹不存在则创建
			File savedir = new File(FileUtil.FILE_MY_DOWN_IMG);
			// The folder is only created when external storage is mounted; the empty-path check
			// below is separate from that.
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}
		// sd未创建
		if (StringUtil.empty(FileUtil.FILE_MY_DOWN_IMG))
			ToastFactory.toast(BindFirstCar.this, "无法保存照片，请检查SD卡是否挂载", "info");
		else {
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String fileName = "camera_" + timeStamp + ".jpg";
			Log.e(TAG, "照片文件aa：" + FileUtil.FILE_MY_DOWN_IMG + fileName);
			File out = new File(FileUtil.FILE_MY_DOWN_IMG, fileName);
			Uri uri = Uri.fromFile(out);
			// Stored before launching the camera because the camera writes to the output URI and
			// the result carries no path; request 1 then uploads the file at theLarge.
			theLarge = FileUtil.FILE_MY_DOWN_IMG + fileName;
			Log.e(TAG, "照片文件bb" + theLarge);
			// 启动相机程序
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra("output", uri);
			startActivityForResult(intent, 1);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("theLarge", theLarge);
	}

	/**
	 * 图片选择返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored and theLarge keeps its previous value.
		if (resultCode == android.app.Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:// 相册
				if (null == data) {
					ToastFactory.toast(BindFirstCar.this, "图片异常", "info");
					return;
				}
				Uri thisUri = data.getData();
				// A direct path from non-standard URIs is tried first, falling back to
				// ImageUtils.getAbsoluteImagePath; the resolved file's extension must map to
				// "photo" or nothing is uploaded.
				String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);

				// 如果是标准Uri
				if (StringUtil.empty(thePath)) {
					theLarge = ImageUtils.getAbsoluteImagePath(BindFirstCar.this, thisUri);
				} else {
					theLarge = thePath;
				}
				String ext = FileUtil.getFileFormat(theLarge);
				String fileType = MediaUtils.getContentType(ext);
				if (!"photo".equals(fileType)) {
					Toast.makeText(this, "请选择图片文件！", Toast.LENGTH_SHORT).show();
					return;
				}
				saveAndUploadImg();
				break;
			case 1:// 相机
				saveAndUploadImg();
				break;
			}
		}
	}

	/**
	 * 保存和上传图片
	 */
	private void saveAndUploadImg() {
		Log.e(TAG, "照片文件cc" + theLarge);
		mProgressDialog.setLoadText(R.string.aheady_view_uploading);
		mProgressDialog.show();

		// The loading dialog stays up across the upload and the follow-up request in startUpload;
		// it is closed by mHandler on compression failure or by startUpload's listeners.
		String largeFilePath = theLarge;

		ImageInfo imageInfo = new ImageInfo();// 构造参数对象
		imageInfo.setData(largeFilePath);

		// 开始上传图片，结果通过mHandler返回
		ImageHelper.startUploadImage(this, imageInfo, mHandler, 1, 5);// 上传图片
	}
	
	/**
	 * 提交已上传的驾照图片
	 */
	public void startUpload(ImageInfoModel picInfo) {
		mProgressDialog.setLoadText(R.string.aheady_pbg_post_save);
		HashMap<String, String> params = AHttpParams.getInstance();
		// Reloads the user before reading the id, unlike doAuthenticate, which uses the instance
		// captured when the activity was built.
		UserUtil.initUser();
		MobileUser mobileUser = MobileUser.getInstance();
		params.put("userId", ""+mobileUser.id);
		ArrayList<ImageInfoModel> imgLists = new ArrayList<ImageInfoModel>();
		imgLists.add(picInfo);
		// The single uploaded image is sent as a one-element JSON array under pic.
		params.put("pic", GsonUtil.objectToJson(imgLists));

		Log.e(TAG, "上传驾照参数 " + params.toString());

		NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(1, "http://api.carservice.example:81/v33/Car/SendLicense",
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(final JsonHolder<String> response) {
						mProgressDialog.dismiss();
						Log.d(TAG, " 上传驾照:" + response.toString());
						// Only state 200 counts as success; any other state shows the generic
						// network-error toast.
						if (200 == response.state) {
							DialogFactory.getTagDialog(BindFirstCar.this, "上传成功", "工作人员会在1个工作日内为你绑定车牌").show();
						} else {
							ToastFactory.toast(BindFirstCar.this, R.string.net_data_error, "error");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mProgressDialog.dismiss();
						ToastFactory.toast(BindFirstCar.this, R.string.net_data_error, "error", false);
					}
				}, params);

		getDataResponse.setShouldCache(false);
		// Tagged 1001 so the request can be found in the queue by that tag.
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);

	}
}
