/*
 * Collects a car repair request (a description, the car type and an optional photo) and posts it
 * to the repair-order endpoint together with a street string derived from the device location.
 * During setup, a reverse-geocode lookup runs and its callback fills street. The lookup object
 * must be created in doBeforSetUI before initListener registers it and initData queries it. A
 * photo comes from the camera or a picker, passes through an edit screen, and the path that screen
 * returns is kept in theThumbnail. On submit, a pending photo is uploaded first, and mHandler
 * re-enters reservaInfo when the upload succeeds, so the order is posted only after pic holds the
 * uploaded image.
 */
package com.fm1031.app.activity.merchant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.model.CarFixModel;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ResultDataModel;
import com.fm1031.app.util.AESHelper;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MediaUtils;
import com.fm1031.app.util.RandomUtils;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.image.CameraUtil;
import com.fm1031.app.util.image.ImageUtils;
import com.fm1031.app.util.net.GsonUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MerchantFixActivity extends MyActivity implements
		View.OnClickListener,GeocodeSearch.OnGeocodeSearchListener {
	public static final String TAG = "MerchantFixActivity";
	public static final int SELECT_ADDRESS_REQUEST_CODE=0X350;
	private ImageView picIv;
	private Button addPicIb;// 照相

	/**
	 * Set once the user chooses camera or gallery; together with a non-empty theThumbnail it makes
	 * reservaInfo upload the photo before posting.
	 */
	private boolean isUploadImg = false;
	private EditText contentEt;
	private EditText carType;

	CarFixModel carFix = new CarFixModel();
	MobileUser mobileUser = MobileUser.getInstance();
	LoadingDialog postDataPgb;

	/**
	 * Path of the full-size image: either the file the camera writes to or the path resolved from
	 * a picked image; it is handed to the edit screen.
	 */
	private String theLarge;
	/**
	 * Path returned by the edit screen; cleared after a successful upload so that the next
	 * reservaInfo call posts instead of uploading again.
	 */
	private String theThumbnail;
	private String contentStr;
	private ResultDataModel resultData;
	private GeocodeSearch geocoderSearch;
	/**
	 * District plus first road name from the reverse-geocode callback; it stays null until that
	 * callback succeeds, and a null value is sent as the text "null".
	 */
	private String street;
	/**
	 * Uploaded images, serialised to JSON as the pic parameter; empty when no photo was attached,
	 * and appended to on every successful upload.
	 */
	private ArrayList<ImageInfoModel> pic = new ArrayList<ImageInfoModel>();
	private ImageInfoModel uploadState;
	/**
	 * Fresh RandomUtils.getOutTradeNo(12) value for each post; sent as key and also used to build
	 * code.
	 */
	private String codeNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target path, because the activity can be recreated while the camera
		// is in front and the capture branch of onActivityResult still needs that path.
		if (savedInstanceState != null) {
			theLarge = savedInstanceState.getString("theLarge");
		}
		setContentView(R.layout.activity_merchant_fix);
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("theLarge", theLarge);
	}

	@Override
	public void initUi() {
		super.initUi();
		navTitleTv.setText("我要维修");
		navLeftBtn.setText(R.string.ic_cancel);
		navRightBtn.setOnClickListener(this);
		picIv = (ImageView) findViewById(R.id.act_pic_iv);
		addPicIb = (Button) findViewById(R.id.act_add_pic_ib);
		addPicIb.setOnClickListener(this);
		carType=(EditText)findViewById(R.id.car_type);
		contentEt=(EditText)findViewById(R.id.content_et);
		carType.setText(StringUtil.getRealStr(mobileUser.Brand_Series, ""));
	
		UserUtil.isUserLogin(this);
	}
	@Override
	protected void rightBtnClick(View v) {
		reservaInfo();
	}
	@Override
	public void initData() {
		super.initData();
		// Starts the asynchronous reverse-geocode; geocoderSearch must already exist at this
		// point, which doBeforSetUI ensures.
		getAddress();
		postDataPgb=new LoadingDialog(this);
		postDataPgb.setCanceledOnTouchOutside(false);
		postDataPgb.setLoadText(R.string.aheady_pbg_post_save);
	}
	/**
	 * Copies the trimmed description and car type into carFix, and keeps the description in
	 * contentStr for the length check.
	 */
	private void getDate(){
		contentStr=contentEt.getText().toString().trim();
		carFix.setCarFixInfo(contentStr);
		String carTypeStr=carType.getText().toString().trim();
		carFix.setCarType(carTypeStr);
	}
	/**
	 * 预定维修
	 */
	public void reservaInfo() {
		getDate();
		// Descriptions shorter than 15 characters after trimming are rejected; a 14-character text
		// shows the toast and nothing is sent.
		if(contentStr.length()<15){
			ToastFactory.toast(this, "描述内容不得少于15个字","failed",false);
		}else{
			postDataPgb.show();
			// First pass with a pending photo: upload it and stop here. mHandler calls this method
			// again on success, and because theThumbnail is then null, the else branch posts the
			// order. The loading dialog stays up across both passes.
			if (!StringUtil.empty(theThumbnail) && isUploadImg) {
				File file = new File(theThumbnail);
				if (file != null && file.exists()) {
					ImageHelper.uploadImage(this, file, mHandler, 0, 1);
				}
			} else {
				codeNo = RandomUtils.getOutTradeNo(12);
				HashMap<String,String> params=AHttpParams.getInstance();
				params.put("userId",""+mobileUser.id);
				params.put("car_type",""+carFix.getCarType());
				params.put("content",""+carFix.getCarFixInfo());
				params.put("pic",GsonUtil.objectToJson(pic));
				params.put("street", ""+street);
				params.put("key",""+codeNo);
				try {
					// code is derived through AESHelper from the stored "password" setting and
					// codeNo; if that throws, the request is still sent without code.
					params.put("code", AESHelper.getEncryptStr(BaseApp.mApp.kv.getString("password", ""), codeNo));
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.d(TAG, "请求参数:"+params.keySet().toString());
				
				// Method 1 request whose JSON reply is parsed into JsonHolder<ResultDataModel>;
				// failures go to the inherited errorListener.
				getDataResponse=new NewGsonRequest<JsonHolder<ResultDataModel>>(1, "http://api.carservice.example:81/v33/BusinessOrder/AddRepair",new TypeToken<JsonHolder<ResultDataModel>>(){},responseListenerOrder(), errorListener,params);
				getDataResponse.setShouldCache(false);
				AHttp.getRequestQueue().add(getDataResponse);
			}
		}
		
	}	
	private Response.Listener<JsonHolder<ResultDataModel>> responseListenerOrder()
	{
		return new Response.Listener<JsonHolder<ResultDataModel>>() {

			@Override
			public void onResponse(JsonHolder<ResultDataModel> response) {
				postDataPgb.dismiss();
				// State 200 means success: the reply's count is forwarded to PutMerchantActivity
				// and this screen is closed. Any other state keeps the form open and shows the
				// server message, or a default one when that message is empty.
				if (response.state==200) {
					resultData=response.data;
					String msg = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_success) : response.msg;
					ToastFactory.toast(MerchantFixActivity.this, msg,"success",false);
					Intent intent = new Intent();
					intent.setClass(MerchantFixActivity.this,PutMerchantActivity.class);
					intent.putExtra("count", ""+resultData.count);
					startActivity(intent);
					BaseApp.exitActivity("MerchantFixActivity");
				} else {
					String msg = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_failed):response.msg;
					ToastFactory.toast(MerchantFixActivity.this,msg,"failed",false);
				}
				
			}
		};
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.act_add_pic_ib:
			selectPicDilog();
			break;

		default:
			break;
		}
	}

	private void selectPicDilog() {
		final CharSequence[] items = { "相机拍摄", "手机相册" };
		AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle("选取")
				.setItems(items, new AlertDialog.OnClickListener() {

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
		dlg.show();
	}

	// 打开图片选择
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Request code 0 routes the picked image to the gallery branch of onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);

	}

	@SuppressLint("SimpleDateFormat")
	private void startActionCamera() {
		// The target path is fixed before the camera launches, so the capture branch can pass the
		// same path to the edit screen.
		theLarge = CameraUtil.getFileName();
		Log.e(TAG, "照片文件bb"+theLarge);
		CameraUtil.startCamera(this, theLarge);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so a previously chosen photo stays in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				if (data == null) {
					ToastFactory.toast(this, "图片异常","info");
					return;
				}
				
				Uri thisUri = data.getData();
				// Non-standard content URIs are resolved first; if that yields no path, the image
				// path is looked up with this activity as context.
				String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
				if (StringUtil.empty(thePath)) {
					theLarge =  ImageUtils.getAbsoluteImagePath(this, thisUri);
				} else {
					theLarge = thePath;
				}

				String fileType = FileUtil.getFileFormat(theLarge);

				String fileformat = MediaUtils.getContentType(fileType);
				// Only files whose extension maps to the photo content type go on to the edit
				// screen; any other pick just shows a toast.
				if ("photo".equals(fileformat)) {
					CameraUtil.startEditImg(this, theLarge);
				}else{
					Toast.makeText(this, "请选择图片文件！", Toast.LENGTH_SHORT).show();
				}

				break;
			case 1:
				//拍摄
				CameraUtil.startEditImg(this, theLarge);
				break;

			// The edit screen returns the final image path in the path extra. It becomes
			// theThumbnail and is previewed; isUploadImg was already set when the source was
			// chosen.
			case 2501://重新加载图片
				if (data == null) {
					break;
				}
				Log.e(TAG,"---重新加载---"+data.toString()+data.getStringExtra("path"));
				theThumbnail = data.getStringExtra("path");
				
				if (data != null && !StringUtil.empty(theThumbnail)) {		
					Bitmap bitmap = BitmapFactory.decodeFile(theThumbnail);
					picIv.setImageBitmap(bitmap);
					picIv.setVisibility(View.VISIBLE);
				}
			

				break;
			default:
				break;
			}

		}
	}
	/**
	 * Receives the upload outcome from ImageHelper.uploadImage. On success with a pic_url, it
	 * appends the image, clears temporary images and resumes reservaInfo. On failure, it closes
	 * the dialog and re-enables the right button.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE:// 图片上传STATE
				if (msg.obj != null) {
					uploadState = (ImageInfoModel) msg.obj;
					if ((uploadState != null)
							&& (uploadState.pic_url != null)) {
						pic.add(uploadState);		
						ImageUtils.cleanTmpImage();
						theThumbnail=null;
						reservaInfo();
					}
				}
				break;
			case ImageHelper.UPLOAD_IMAGE_FAILED_CODE:// 图片上传失败STATE
				postDataPgb.dismiss();
				navRightBtn.setEnabled(true);
				ToastFactory.toast(MerchantFixActivity.this, "图片上传失败","info");
				break;
			}
		}
	};
	
	
	@Override
	public void doBeforSetUI() {
		super.doBeforSetUI();
		// Created here because initListener registers on it and getAddress queries it.
		geocoderSearch=new GeocodeSearch(this);
	}
	
  
	@Override
    public void initListener() {
        super.initListener();
        geocoderSearch.setOnGeocodeSearchListener(this);
    }
	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		Log.e("-----------------------"+MerchantFixActivity.TAG , "--------------------------"+MerchantFixActivity.TAG );
		// Only rCode 0 is handled; any other code leaves street unchanged.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				try {
					RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
					
					StringBuilder sb = new StringBuilder(); 
					sb.append(regeocodeAddress.getDistrict());
					// Only the first road is appended: a district X with roads A and B gives
					// street "XA", and with no roads street is the district alone.
					if (regeocodeAddress.getRoads().size() > 0) {
						for (RegeocodeRoad r : result.getRegeocodeAddress().getRoads()) {
							sb.append(r.getName());
							break;
						}
					}
					street=sb.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	 
	public void getAddress() {
		LatLonPoint latLonPoint = new LatLonPoint(LocationUtil.getLatitude(this),LocationUtil.getLongitude(this));
		// Looks up the address within 200 metres of the current coordinates; the answer arrives in
		// onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}
}
