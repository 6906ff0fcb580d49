/*
 * Lets the current user report a place where traffic violations often happen. The user picks a
 * violation type from a single-choice dialog and writes a description, and may pick a picture that
 * goes through the app's image editor, while a reverse geocode of the current location fills the
 * address. Publishing runs doPost twice when a picture is waiting. The first pass uploads the file
 * and returns; the upload handler then stores the returned image info in pic, clears thePath and
 * calls doPost again, which sends the form with pic as JSON. The publish button stays disabled and
 * the progress dialog stays up across both passes, until a server answer or a failure.
 */
package com.fm1031.app.activity.discover.illegal.often;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.alletor.app.R;
import com.fm1031.app.abase.APubActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.image.CameraUtil;
import com.fm1031.app.util.image.ImageUtils;
import com.fm1031.app.util.net.GsonUtil;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 上报违章多发地: 违章类型、说明、当前位置(逆地理编码得到的地址)和一张现场照片
 */
public class AddIllegalOffenPlace extends APubActivity implements GeocodeSearch.OnGeocodeSearchListener {
	/**
	 * Also passed to BaseApp.exitActivity after a successful post, which closes this screen.
	 */
	public static final String TAG = "AddIllegalOffenPlace";

	/**
	 * Request code for the system picker; the edited picture comes back separately under request
	 * code 2501.
	 */
	private static final int REQUEST_PICK_IMAGE = 0;

	private TextView typeTv;
	private EditText contentEt;
	private TextView addressTv;
	private ImageView uploadImgIv;

	/**
	 * Labels of the single-choice dialog, read from a resource array; curIndex indexes into it.
	 */
	private String[] types;
	/** 违章类型在列表中的位置, -1 为未选择; 上报时为 位置+1 (与地图上的类型图标一致) */
	private int curIndex = -1;

	/**
	 * Path of an edited picture not yet uploaded. While it is non-empty, doPost uploads it instead
	 * of sending the form; a successful upload sets it back to null so the next pass sends.
	 */
	private String thePath;
	/**
	 * Image info returned by the upload, serialized into the "pic" parameter. It is cleared
	 * whenever a new edited picture arrives, so it only describes the latest picture.
	 */
	private ArrayList<ImageInfoModel> pic = new ArrayList<ImageInfoModel>();
	private GeocodeSearch geocoderSearch;

	/**
	 * Built while the activity is constructed on the main thread, so upload results are handled
	 * there and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE) {
				if (msg.obj != null) {
					// The upload result goes into pic before thePath is cleared, so the following
					// doPost skips the upload and sends this image info.
					pic.add((ImageInfoModel) msg.obj);
					ImageUtils.cleanTmpImage();
					thePath = null;
					doPost();
				}
			} else if (msg.what == ImageHelper.UPLOAD_IMAGE_FAILED_CODE) {
				// thePath is kept here, so pressing publish again retries the upload of the same
				// file.
				postDataPgb.dismiss();
				navRightBtn.setEnabled(true);
				ToastFactory.toast(AddIllegalOffenPlace.this, "图片上传失败", "info");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_illegal_often_place_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		typeTv = (TextView) findViewById(R.id.aiop_type_tv);
		contentEt = (EditText) findViewById(R.id.aiop_content_et);
		addressTv = (TextView) findViewById(R.id.aiop_address_tv);
		uploadImgIv = (ImageView) findViewById(R.id.aiop_upload_img_iv);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("上报违章多发地");
		navRightBtn.setText("发布");
		types = getResources().getStringArray(R.array.screens_often_illegal_type);

		// The reverse geocode is asynchronous and answers in onRegeocodeSearched. Until then
		// addressTv is empty and filter refuses to post.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		LatLonPoint point = new LatLonPoint(LocationUtil.getLatitude(this), LocationUtil.getLongitude(this));
		// Searches within 200 of the current position as given by LocationUtil.
		geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(point, 200, "autonavi"));
	}

	@Override
	public void initListener() {
		super.initListener();
		typeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTypeSelectDialog();
			}
		});
		uploadImgIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for any image that can be opened
				// as a stream, offered through a chooser.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_PICK_IMAGE);
			}
		});
	}

	private void showTypeSelectDialog() {
		// Passing curIndex marks the earlier choice; at -1 no item is checked.
		new AlertDialog.Builder(this).setSingleChoiceItems(types, curIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				curIndex = position;
				typeTv.setText(types[position]);
				dialog.dismiss();
			}
		}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or editor, or one with no data, is ignored for both request codes.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_PICK_IMAGE) {
			Uri uri = data.getData();
			// Resolves the path in two ways, first from non-standard URIs and then through the
			// content resolver; if both fail the picture is refused with a toast.
			String path = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
			if (StringUtil.empty(path)) {
				path = ImageUtils.getAbsoluteImagePath(this, uri);
			}
			if (StringUtil.empty(path)) {
				ToastFactory.toast(this, "图片异常", "info");
				return;
			}
			// Hands the file to the app's editor, whose result arrives below as request 2501 with
			// a "path" extra.
			CameraUtil.startEditImg(this, path);
		} else if (requestCode == 2501) {
			// 编辑后的图片, 替换之前已上传的
			thePath = data.getStringExtra("path");
			if (!StringUtil.empty(thePath)) {
				// Drops the earlier image info, so the next post uploads this file rather than
				// resending the old picture.
				pic.clear();
				Bitmap bitmap = BitmapFactory.decodeFile(thePath);
				uploadImgIv.setImageBitmap(bitmap);
			}
		}
	}

	@Override
	protected void rightBtnClick(View v) {
		doPost();
	}

	@Override
	public boolean filter() {
		// Checks run in form order, and only the first failing field is reported.
		if (curIndex < 0) {
			ToastFactory.toast(this, "请选择违章类型", "info");
			return false;
		}
		if (TextUtils.isEmpty(contentEt.getText())) {
			ToastFactory.toast(this, "请填写说明", "info");
			return false;
		}
		// If the reverse geocode fails, the address stays empty and posting stays blocked.
		if (TextUtils.isEmpty(addressTv.getText())) {
			ToastFactory.toast(this, "正在获取位置，请稍候", "info");
			return false;
		}
		return true;
	}

	@Override
	public void doPost() {
		// Both checks run on each pass, including the second pass that the upload handler starts.
		if (!filter() || !NetUtil.isConnected(this, navRightBtn)) {
			return;
		}
		postDataPgb.show();
		navRightBtn.setEnabled(false);
		// 有图片时先上传, 上传成功后 mHandler 再次调用 doPost 提交
		if (!StringUtil.empty(thePath)) {
			File file = new File(thePath);
			// If the file has gone, the upload is skipped and the form is sent with whatever pic
			// already holds.
			if (file.exists()) {
				ImageHelper.uploadImage(this, file, mHandler, 0, 1);
				return;
			}
		}

		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", "" + MobileUser.getInstance().id);
		// Server types are 1-based: the first dialog item, position 0, is sent as "1".
		params.put("type", String.valueOf(curIndex + 1));
		params.put("content", contentEt.getText().toString());
		params.put("address", addressTv.getText().toString());
		// The coordinates are read again at posting time, so they can differ from the point that
		// was geocoded for the address.
		params.put("latitude", "" + LocationUtil.getLatitude(this));
		params.put("longitude", "" + LocationUtil.getLongitude(this));
		// Becomes an empty JSON array when no picture was uploaded.
		params.put("pic", GsonUtil.objectToJson(pic));
		Log.d(TAG, "上报违章多发地参数:" + params.toString());

		getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
				"http://api.service.example:81/v33/Weizhang/addPeccancyAddressPic",
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						postDataPgb.dismiss();
						navRightBtn.setEnabled(true);
						// Only state 200 counts as success; any other state, or no response,
						// leaves the screen open with the button enabled.
						if (response != null && response.state == 200) {
							ToastFactory.toast(AddIllegalOffenPlace.this, "发布成功", "success");
							BaseApp.exitActivity(TAG);
						} else {
							// 已上传的图片留给重新发布
							String s = response != null && !StringUtil.empty(response.msg) ? response.msg : "发布失败";
							ToastFactory.toast(AddIllegalOffenPlace.this, s, "error");
						}
					}
				}, errorListener, params);
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// rCode 0 is treated as success; any other code leaves the address empty.
		if (rCode == 0 && result != null && result.getRegeocodeAddress() != null
				&& result.getRegeocodeAddress().getFormatAddress() != null) {
			RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
			StringBuilder address = new StringBuilder();
			// The address is the district followed by the first road. For example, district "长安区"
			// with first road "中山东路" gives "长安区中山东路"; with no roads, only the district is shown.
			address.append(regeocodeAddress.getDistrict());
			if (regeocodeAddress.getRoads().size() > 0) {
				address.append(((RegeocodeRoad) regeocodeAddress.getRoads().get(0)).getName());
			}
			addressTv.setText(address.toString());
		}
	}
}
