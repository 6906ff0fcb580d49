/*
 * Lets the user attach a licence plate and engine number to one of two car slots and posts them to
 * the server for verification. On success the returned car info is merged into the cached
 * MobileUser, saved, and the user is sent to SwitchCarNum. When the server reports that the plate
 * cannot be verified, the user can take or pick a photo instead. That photo is uploaded through
 * ImageHelper, and the resulting image model is posted as a licence. The photo path is kept in
 * theLarge from the moment it is chosen until the upload starts, and it survives activity
 * recreation through the saved instance state.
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
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.alletor.app.R;
import com.fm1031.app.abase.APubActivity;
import com.fm1031.app.abase.BaseApp;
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

public class AddCarNum extends APubActivity {
	
	public static final String TAG = "AddCarNum";
	public static final int SAVE_IMG_SUCCESS = 0x20;
	EditText curCarNumEt, curCarEngineEt;
	View topV;
	
	/**
	 * Slot number sent as "ssid" and written onto the returned car info; starts as "2" and may be
	 * replaced by the "car_index" extra and by initData.
	 */
	private String addWhickCarIndex = "2";
	
	/**
	 * Captured when the activity is constructed; doPost reads the user id from this instance.
	 */
	private MobileUser user = MobileUser.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring the path matters when the activity is recreated while the camera app is open,
		// since the camera result only reports success and the upload reads the file from
		// theLarge.
		if (savedInstanceState != null) {
			theLarge = savedInstanceState.getString("theLarge");
		}
		setContentView(R.layout.edit_car_num_v);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("theLarge", theLarge);
	}
	
	@Override
	public void initUi() {
		super.initUi();
		topV = findViewById(R.id.top_v);
		curCarNumEt = (EditText)findViewById(R.id.cdn_car_num_tv);
		curCarEngineEt = (EditText)findViewById(R.id.cdn_car_engine_et);
		// Applies a skin only when a skin package is set and it is not this app's own package; the
		// colour comes from that package's "v3_nav_bg" resource.
		if (!StringUtil.empty(skinPkgName) && !getPackageName().equals(skinPkgName)) {
			topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_nav_bg"));
		}
		
	}
	
	@Override
	public void doGetBundleData() {
		// getStringExtra yields null when the extra is absent, so the slot then depends on the
		// empty-slot checks in initData.
		addWhickCarIndex = getIntent().getStringExtra("car_index");
	}
	
	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("添加车牌");
		
		// The submit button stays disabled until infoCheckWatcher sees both fields long enough.
		ViewUtils.setNavRightBtnUnable(navRightBtn);
		
		mProgressDialog = new LoadingDialog(this);
		// Slot 1 is tested last, so it wins when both slots are empty; with only carNo2 empty the
		// slot is "2"; with both filled the earlier value is kept.
		if(StringUtil.empty(user.carNo2)){
			addWhickCarIndex = "2";
		}
		if(StringUtil.empty(user.carNo1)){
			addWhickCarIndex = "1";
		}
		
		curCarNumEt.requestFocus();
		
		// Both fields share one watcher, so editing either one re-evaluates the button state.
		curCarEngineEt.addTextChangedListener(infoCheckWatcher);
		curCarNumEt.addTextChangedListener(infoCheckWatcher);
	}
	
	private TextWatcher infoCheckWatcher = new TextWatcher() {  
        
        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count) {  
        	// Enabling needs a plate longer than 5 characters and an engine number longer than 3,
        	// e.g. "A12345" (6) with "1234" (4) enables the button, while "A1234" (5) keeps it
        	// disabled.
        	if(TextUtils.isEmpty(curCarEngineEt.getText())||TextUtils.isEmpty(curCarNumEt.getText())||curCarNumEt.getText().length()<=5 || curCarEngineEt.getText().length()<=3){
        		ViewUtils.setNavRightBtnUnable(navRightBtn);
        	}else{
        		ViewUtils.setNavRightBtnAble(navRightBtn);
        	}
        }  
          
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
        }  
          
        @Override  
        public void afterTextChanged(Editable s) {  
        }  
    }; 
	
	/**
	 * Maps the server's verification code, as a string, to a reaction: "1" offers the photo route,
	 * "2" shows the mismatch dialog, "5" shows the VIP dialog, and "4" or any other code shows the
	 * timeout toast.
	 */
	private void authenticateFailAction(String state) {
		if ("1".equals(state)) {// 该车牌尚未入库，无法验证
			Log.d(TAG, "该车牌尚未入库，无法验证此车牌信息");
			showDialogCannotVerify();
		} else if ("2".equals(state)) {// 验证失败，需重试
			Log.d(TAG, "验证失败，车牌号与发动机号不匹配");
			showDialogVerifyFailed();
		} else if ("4".equals(state)){
			// 验证成功，数据保存失败（当做错误处理）
			Log.d(TAG, "验证成功，数据保存失败（当做错误处理）");
			ToastFactory.toast(this, R.string.request_out_time, "error", false);
		}else if ("5".equals(state)) {    
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.home_dialog_no_vip)
				   .setTitle(R.string.home_dialog_no_vip_title)
			       .setPositiveButton(R.string.dialog_ok,
			    		   new DialogInterface.OnClickListener() {
			    	   @Override
			    	   public void onClick(DialogInterface dialog,int which) {
			    	   }
			       })
			       .setNegativeButton(R.string.dialog_cancel,new DialogInterface.OnClickListener() {
			    	   @Override
			    	   public void onClick(DialogInterface dialog,int which) {
			    		   dialog.dismiss();
			    	   }
			       });
			Dialog dialog = builder.create();
			// Not cancelable, so the back key cannot close it; only its buttons can.
			dialog.setCancelable(false);
			dialog.show();
	    } else {
			ToastFactory.toast(this, R.string.request_out_time, "error", false);
		}
	}
	
	/**
	 * The positive button leads to selectPicDilog, the only entry into the photo upload path.
	 */
	private void showDialogCannotVerify(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.au_dialog_two_content_txt)
			   .setTitle(R.string.au_dialog_two_title_txt)
		       .setPositiveButton("拍照",
		    		   new DialogInterface.OnClickListener() {
		    	   @Override
		    	   public void onClick(DialogInterface dialog,int which) {
		    		   selectPicDilog();
		    	   }
		       })
		       .setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
		    	   @Override
		    	   public void onClick(DialogInterface dialog,int which) {
		    		   dialog.dismiss();
		    	   }
		       });
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	private void showDialogVerifyFailed(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.au_dialog_content_txt)
			   .setTitle(R.string.au_dialog_title_txt)
		       .setPositiveButton(R.string.dialog_ok,
		    		   new DialogInterface.OnClickListener() {
		    	   @Override
		    	   public void onClick(DialogInterface dialog,int which) {
		    		   dialog.dismiss();
		    	   }
		       });
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
	    //上传车辆编号
		if(filter()){
			// The keyboard is hidden only after filter passes, so a rejected submit leaves the
			// user still typing.
			ViewUtils.setKeyboardVisible(curCarNumEt, false);
			doPost();
		}
	}
	
	/*
	 *  添加车辆牌号
	 */
	@Override
	public void doPost() {
		// Returns without a request when NetUtil reports no connection, so the progress dialog is
		// never shown.
		if(!NetUtil.isConnected(this, null)){
			return;
		}
		// postDataPgb comes from the base class; both the response listener and the error listener
		// dismiss it.
		postDataPgb.show();
		
		HashMap<String, String> params = AHttpParams.getInstance();
		// The prefix "鲁" is prepended and the typed text upper-cased, e.g. "b12345" becomes
		// "鲁B12345"; it is final so the listener stores exactly what was sent.
		final String carNoStr = "鲁" + curCarNumEt.getText().toString().toUpperCase();
		params.put("userId", "" + user.id);
		params.put("carNo", carNoStr);
		params.put("carEengine", curCarEngineEt.getText().toString());
		params.put("ssid", addWhickCarIndex);
		
		Log.d(TAG, " 添加车牌请求参数:" + params.toString());

		NewGsonRequest<JsonHolder<MyCarInfo>> getDataResponse = new NewGsonRequest<JsonHolder<MyCarInfo>>(
				1, "http://api.service.example:81/v33/Car/addCarNo",
				new TypeToken<JsonHolder<MyCarInfo>>() {
				}, new Response.Listener<JsonHolder<MyCarInfo>>() {
					@Override
					public void onResponse(JsonHolder<MyCarInfo> response) {
						postDataPgb.dismiss();
						Log.d(TAG, " 编辑车牌:" + response.toString());

						// Success needs state 200 and a non-null body. The submitted slot, plate
						// and engine overwrite the returned fields before updateEditCar, so the
						// cached user holds what was entered.
						if (response.state == 200 && response.data != null) {
							response.data.index = addWhickCarIndex;
							response.data.carNo = carNoStr;
							response.data.carEengine = curCarEngineEt.getText().toString();
							
							MobileUser user = MobileUser.getInstance();
							user.updateEditCar(response.data);
							
							// Persists the updated user so the new car survives process restarts.
							UserUtil.saveUserSerializableStr(user);
							ToastFactory.toast(AddCarNum.this,
									"车牌设置成功", "success");
							Log.i(TAG,user.toString());
							
							// Any existing SwitchCarNum and MyIllegalInfo screens are removed
							// through the app manager before a fresh SwitchCarNum starts, and then
							// this screen exits by name.
							if (BaseApp.mApp.getAppManager().containsName("SwitchCarNum")) {
								BaseApp.mApp.getAppManager().removeActivity("SwitchCarNum");
							}
							if (BaseApp.mApp.getAppManager().containsName("MyIllegalInfo")) {
								BaseApp.mApp.getAppManager().removeActivity("MyIllegalInfo");
							}
							
							Intent it = new Intent(AddCarNum.this, SwitchCarNum.class);
							startActivity(it);
							BaseApp.exitActivity("AddCarNum");
						} else if (response.data != null && response.data.code != 0) {
							authenticateFailAction(""+ response.data.code);
						} else {
							// Uses the server's message when it has any text, otherwise the
							// generic network-data error string.
							String buf = getString(R.string.net_data_error);
							if (!StringUtil.emptyAll(response.msg)) {
								buf = response.msg;
							}
							ToastFactory.toast(AddCarNum.this, buf, "error", false);

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						postDataPgb.dismiss();
						ToastFactory.toast(AddCarNum.this,
								R.string.net_data_error, "error", false);
					}
				}, params);
		// The response is not cached, so every submit reaches the server; startUpload uses the
		// same tag 1001.
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * Runs the checks in order and returns false at the first failure after a toast; the length
	 * check only requires 4 engine characters, and the plate has no length check here.
	 */
	@Override
	public boolean filter() {
	    //编辑车牌
	    if(TextUtils.isEmpty(curCarNumEt.getText().toString())){
	    	ToastFactory.toast(this, "车牌号不能为空", "info");
	       return false;
	    } else if (TextUtils.isEmpty(curCarEngineEt.getText())) {
	    	ToastFactory.toast(this, "发动机号不能为空", "error");
	       return false;
	    } else if (curCarEngineEt.getText().toString().length() < 4) {
	    	ToastFactory.toast(this, "车主,为了核实你的车主身份保证隐私安全,请输入你爱车的发动机号后四位", "error");
	       return false;
	    } else {
	    	return true;
	    }
	}
	
	
	/**
	 * Absolute path of the image to upload; set by startActionCamera or by the gallery result, and
	 * read by saveAndUploadImg.
	 */
	private String theLarge;// 原始图片路径
	
	private void selectPicDilog(){	
		// Item positions must match the switch below: 0 opens the camera, 1 opens the gallery.
		CharSequence[] items = {"相机拍摄","手机相册"};
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle("选取")
		.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					startActionCamera();
					break;
				case 1:
					startImagePick();
					break;
				default:
					break;
				}
			}
		})
		.create();
		dialog.show();
		
	}
	
	/**
	 * 选择图库图片
	 */
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Request code 0 marks a gallery result in onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
	}

	private static final int REQUEST_IMAGE_CAPTURE = 1;

	/**
	 * 开启相机拍照
	 */
	@SuppressLint("SimpleDateFormat")
	private void startActionCamera() {
		// 创建图片保存目录
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The directory is created only when external storage is mounted; the check below only
			// tests that the path string is not empty.
			File savedir = new File(FileUtil.FILE_MY_DOWN_IMG);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}
		
		if (StringUtil.empty(FileUtil.FILE_MY_DOWN_IMG)) {
			ToastFactory.toast(this, "无法保存照片，请检查SD卡是否挂载", "info");
			return;
		}
		
		// The name is built from the current time down to seconds, giving the pattern
		// camera_yyyyMMddHHmmss.jpg.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = sDateFormat.format(new Date());
		String fileName = "camera_" + date + ".jpg";
		
		Log.e("AddCarNum","照片文件aa：" + FileUtil.FILE_MY_DOWN_IMG + fileName);
		File out = new File(FileUtil.FILE_MY_DOWN_IMG, fileName);
		Uri uri = Uri.fromFile(out);
		
		// Recorded before the camera starts because, with EXTRA_OUTPUT set, the result intent
		// carries no path and the upload must find the file here.
		this.theLarge = FileUtil.FILE_MY_DOWN_IMG + fileName;
		
		Log.e("AddCarNum","照片文件bb"+this.theLarge);
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent,REQUEST_IMAGE_CAPTURE);
		
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Only RESULT_OK is handled; a cancelled picker or camera leaves theLarge unchanged and
		// uploads nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 0:
					if (data == null) {
						ToastFactory.toast(this, "图片异常", "info");
						return;
					}
					Uri thisUri = data.getData();
					// Non-standard resolution is tried first; an empty result falls back to
					// getAbsoluteImagePath.
					String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
					//如果是标准Uri[4.4之前的不会进入此方法]
					if (StringUtil.empty(thePath)) {
						this.theLarge = ImageUtils.getAbsoluteImagePath(this, thisUri);
					}else{
						//处理通过相册获取的4.4以后的图片
						this.theLarge = thePath;
					}
					// The file extension decides the content type, and only "photo" continues to
					// the upload.
					String picTp = FileUtil.getFileFormat(this.theLarge);
					String contentType = MediaUtils.getContentType(picTp);
					if(!"photo".equals(contentType)){
						Toast.makeText(this, "请选择图片文件！", Toast.LENGTH_SHORT).show();	
						return;
					}
					saveAndUploadImg();				
					break;
				case REQUEST_IMAGE_CAPTURE:					
					// Relies on theLarge set in startActionCamera or restored in onCreate.
					saveAndUploadImg();
					break;
			}
		}
	}

	private void saveAndUploadImg(){
		Log.e("AddCarNum","照片文件cc"+this.theLarge);
		/* 启动上传进度条 */
		mProgressDialog.setLoadText(R.string.aheady_view_uploading);
		mProgressDialog.show();
		String largeFilePath = this.theLarge;
		
		ImageInfo imageInfo = new ImageInfo();
		imageInfo.setData(largeFilePath);
		// ImageHelper reports the outcome by posting to mHandler, which continues the flow in
		// startUpload.
		ImageHelper.startUploadImage(this, imageInfo, mHandler,
				1, 5);
		
	}
	
	// 处理图片上传结果：2049 成功，2052 失败
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On success the progress dialog stays open, because startUpload changes its text and
			// its listeners close it; a compression failure closes it here.
			switch (msg.what) {
			case ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE:
				if (msg.obj != null) {
					Log.e(TAG, "上传成功返handler" + ((ImageInfoModel)msg.obj).toString());
					
					startUpload((ImageInfoModel)msg.obj);
				}
				Log.e(TAG, "上传成功消息");
				break;
			case ImageHelper.UPLOAD_IMAGE_COMPRESS_FAILED_CODE:
				mProgressDialog.dismiss();
				// The failure tag is set before logging; the log reads msg.obj without a null
				// check.
				ImageHelper.uploadFailedTag();
				Log.e(TAG, "上传失败返回值："
						+ msg.obj.toString());
				break;
				
			}
		}
	};

	/**
	 * Created in initData; saveAndUploadImg, mHandler and startUpload all use it.
	 */
	private LoadingDialog mProgressDialog;
	
	/**
	 * Reloads the user through UserUtil.initUser, then posts the single image model as a
	 * one-element JSON array under "pic".
	 */
	public void startUpload(ImageInfoModel picInfo) {
		mProgressDialog.setLoadText(R.string.aheady_pbg_post_save);
		HashMap<String, String> params = AHttpParams.getInstance();
		UserUtil.initUser();
		MobileUser user = MobileUser.getInstance();
		params.put("userId", user.id + "");
		
		ArrayList<ImageInfoModel> imgLists = new ArrayList<ImageInfoModel>();
		imgLists.add(picInfo);
		
		params.put("pic", GsonUtil.objectToJson(imgLists));
		
		Log.e(TAG,"上传驾照参数 "+params.toString());
		NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(
				1, "http://api.service.example:81/v33/Car/SendLicense",
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						mProgressDialog.dismiss();
						Log.d(TAG, " 上传驾照:" + response.toString());

						// Only state 200 counts as success and shows a dialog saying staff will
						// bind the plate; any other state shows the generic error toast.
						if (response.state == 200) {
							DialogFactory
									.getTagDialog(AddCarNum.this, "上传成功",
											"工作人员会在1个工作日内为你绑定车牌").show();
						} else {
							ToastFactory.toast(AddCarNum.this,
									R.string.net_data_error, "error");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mProgressDialog.dismiss();
						ToastFactory.toast(AddCarNum.this,
								R.string.net_data_error, "error", false);
					}
				}, params);
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}
}
