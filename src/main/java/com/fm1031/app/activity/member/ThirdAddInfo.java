/*
 * Collects profile details after a third-party sign-in and registers the account in two network
 * steps. The third-party fields arrive as a serialized HashMap extra and prefill the name and
 * avatar. Sex is chosen in a dialog, while signature, car model and city come back from child
 * activities through onActivityResult. Submitting runs filter, which copies the trimmed name into
 * userName. It then requests an encrypted registration code, decrypts it with a key derived from
 * that name, and posts it as a token with the profile. Both outcomes of the code request are
 * relayed as Handler messages, which call thirdRegist or registFailed.
 */
package com.fm1031.app.activity.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.im.util.MD5;
import com.alletor.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.abase.APubActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.User;
import com.fm1031.app.util.AESHelper;
import com.fm1031.app.util.DeviceInfo;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MyTime;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UUIDHelper;
import com.fm1031.app.util.UserHelper;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.util.image.ImageUtils;
import com.fm1031.app.widget.ToastFactory;
import com.fm1031.app.widget.carbrand.CarBrand;
import com.fm1031.app.widget.carbrand.CarSelect;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.File;
import java.util.HashMap;

/**
 * 第三方登录后完善信息页面
 *
 */
public class ThirdAddInfo extends APubActivity implements View.OnClickListener {

	public static final String TAG = ThirdAddInfo.class.getSimpleName();

	private Button mSubmitBtn;
	private SimpleDraweeView mHeadSdv;
	private EditText mNameEt;
	private TextView mSexTv;
	private LinearLayout mSignV;
	private TextView mSignTv;
	private LinearLayout mCarTypeV;
	private TextView mCarTypeTv;
	private LinearLayout mCityV;
	private TextView mCityTv;
	
    public static final int LOGIN_QQ = 1;
    public static final int LOGIN_WX = 3;
    public static final int LOGIN_WB = 3;
    
	/**
	 * Request code for the city picker. The car picker uses 5 and the signature editor 3, and
	 * onActivityResult dispatches on these values.
	 */
	private final static int REQUEST_CODE = 0;
	
	private String sexStr = "1";
	/**
	 * Index into R.array.sex_type of the current choice. thirdRegist sends it plus one, so index 0
	 * is sent as "1" and index 1 as "2".
	 */
	private int sexIndex = 0;
	private String[] sexTypes;
	/**
	 * Set only by the city picker's result. filter refuses to submit while it is empty.
	 */
	private String cityCode;
	
	private String signature;
	
	/**
	 * initData reads the keys "type", "usid", "userName", "iconURL" and "profileURL". If the extra
	 * is absent, all of these fields stay null.
	 */
	private HashMap<String, String> thirdUserInfo;
	
	private String loginType;
	private String usid;
	/**
	 * Starts as the third-party name. filter overwrites it with the trimmed field text before any
	 * request, so both requests and the decryption key use the edited value.
	 */
	private String userName;
	
	private String iconURL;
	private String profileURL;
	private String avatar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third_add_info_v);
	}
	
	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		// The cast is unchecked. A missing extra leaves thirdUserInfo null, which initData
		// tolerates.
		thirdUserInfo = (HashMap<String, String>) getIntent().getSerializableExtra("thirdUserInfo");
	}
	
	@Override
	public void initUi() {
		super.initUi();
		mHeadSdv = (SimpleDraweeView) findViewById(R.id.head_sdv);
		mNameEt = (EditText) findViewById(R.id.name_et);
		mSexTv = (TextView) findViewById(R.id.sex_tv);
		mSignV = (LinearLayout) findViewById(R.id.sign_v);
		mSignTv = (TextView) findViewById(R.id.sign_tv);
		mCarTypeV = (LinearLayout) findViewById(R.id.car_type_v);
		mCarTypeTv = (TextView) findViewById(R.id.car_type_tv);
		mCityV = (LinearLayout) findViewById(R.id.city_v);
		mCityTv = (TextView) findViewById(R.id.city_tv);
		mSubmitBtn = (Button) findViewById(R.id.submit_btn);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("完善资料");
		// The header button is hidden, so submission goes only through submit_btn.
		navRightBtn.setVisibility(View.GONE);
		
		// Loaded here before the sex dialog can open, because the dialog's click handler indexes
		// into this array.
		sexTypes = getResources().getStringArray(R.array.sex_type);
		
		if(thirdUserInfo != null) {
			loginType = thirdUserInfo.get("type");
			usid = thirdUserInfo.get("usid");
			userName = thirdUserInfo.get("userName");
			iconURL = thirdUserInfo.get("iconURL");
			profileURL = thirdUserInfo.get("profileURL");
			
			if (!StringUtil.empty(userName)) {
				mNameEt.setText(userName);
			}
			if (!StringUtil.empty(iconURL)) {
				mHeadSdv.setImageURI(Uri.parse(iconURL));
			}
		}
		
	}

	public void initListener() {
		super.initListener();
		mHeadSdv.setOnClickListener(this);
		mSexTv.setOnClickListener(this);
		mSignV.setOnClickListener(this);
		mCarTypeV.setOnClickListener(this);
		mCityV.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sex_tv:
			selectSexListener();
			break;
		case R.id.sign_v:
			Intent intent = new Intent(this, ResetSignature.class);
			// Passes the signature currently shown so the editor starts from it. The reply returns
			// with request code 3.
			intent.putExtra("signatureContent", mSignTv.getText());
			startActivityForResult(intent, 3);
			break;

		case R.id.car_type_v:
			selectCarType();
			break;

		case R.id.city_v:
			selectCityListener();
			break;
		case R.id.submit_btn:
			doPost();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Last car model picked. thirdRegist sends its Brand_Series_code only when this is non-null.
	 */
	private CarSelect carSelect;
	
	private void selectCarType() {
		Intent intent = new Intent(this, CarBrand.class);
		intent.putExtra("intent", 5);
		startActivityForResult(intent, 5);
	}

	private void selectSexListener() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.sex);
		// Preselects sexIndex, so reopening the dialog shows the previous choice.
		builder.setSingleChoiceItems(R.array.sex_type, sexIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						sexIndex = position;
						Log.i(TAG, position + "");
						mSexTv.setText(sexTypes[position] + "");

						if (0 == position) {
							sexStr = "1";
						} else {
							sexStr = "2";
						}
						dialog.dismiss();
					}
				});
		builder.create();
		builder.show();
	}
	
	/**
	 * 跳转到选择住址
	 */
	public void selectCityListener() {
		Intent intent = new Intent(this, CitySelect.class);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK, such as backing out of a picker, are ignored and keep the
		// earlier choice.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE) {
				if (null != data) {
					String cityName = data.getStringExtra("city_name");
					cityCode = data.getStringExtra("city_code");
					mCityTv.setText(cityName);
				}
			} else if (requestCode == 5) {
				if (null != data) {
					carSelect = (CarSelect) data
							.getSerializableExtra("CarSelect");
					if (null != carSelect) {
						mCarTypeTv.setText(carSelect.Brand_Series);
					}
				}
			} else if (requestCode == 3) {
				if (null != data) {
					signature = data.getStringExtra("signature");
					// A reply without a signature extra keeps the text shown before.
					if(null != signature) {
						mSignTv.setText(signature);
					}
				}
			}
		}
	}
	
	private final static int CAMERA = 1; // 相机
    private final static int IMAGE = 2; // 相册
    private File orignFile;
    String orignPath;
    String cropPath;
    String compressPath;
    private Uri orignUri, cropUri;
    File cropFile;
    private File afterCropCompressFile;
    
    private void selectPicDilog() {
        final CharSequence[] items = {"相机拍摄", "手机相册"};
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选取")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Item 0 opens the camera with an output file, and item 1 opens the system
                        // content chooser. Their replies use the CAMERA and IMAGE request codes.
                        switch (item) {
                            case 0:
                                startActionCamera();
                                break;
                            case 1:
                                startImagePick();
                                break;
                        }
                    }
                })
                .create();
        dialog.show();
    }

    private void startImagePick() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "选择图片"), IMAGE);

    }

    private void startActionCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its image to the temp file URI. getCameraTempFile also records
        // orignPath, which onSaveInstanceState stores.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
        startActivityForResult(intent, CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "--------onSaveI------相机重建activity---------！！！！！！----------");
        // Each image path is put into the bundle under its own key, and only when it is non-empty.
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

    /**
     * 获取File uri
     */
    private Uri getCameraTempFile() {
        // Returns null after a toast when external storage is not mounted. Otherwise it creates
        // the temp directory if needed and returns a file URI for camera_<timestamp>.jpg inside
        // it.
        String sdState = Environment.getExternalStorageState();
        if (sdState.equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(ImageUtils.getTmpImgPath());
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        } else {
            ToastFactory.toast(this, "无法保存上传的图片，请检查SD卡是否挂载", "info");
            return null;
        }
        String tempFileName = "camera_" + MyTime.getTimStamp() + ".jpg";

        // 原图路径
        orignPath = ImageUtils.getTmpImgPath() + tempFileName;
        orignFile = new File(orignPath);
        orignUri = Uri.fromFile(orignFile);

        return orignUri;
    }
    
	/************************************************************** 完善资料 *******************************************************/
    
    private String registCode;
    /**
     * Server message from a failed code request. registFailed falls back to a default text when it
     * is empty.
     */
    private String msg;

	private static final int GETCODE_SUCCESS = 101;
	private static final int GETCODE_FAILED = 102;
	
	/**
	 * Both outcomes of getRegistCode arrive here. Success continues with thirdRegist, and failure
	 * shows registFailed's toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETCODE_SUCCESS:
				thirdRegist();
				break;
			case GETCODE_FAILED:
				registFailed();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void doPost() {
		if (filter()) {
			getRegistCode();
		}
	}
	
	/**
	 * 获取注册验证码
	 * 
	 */
	private void getRegistCode() {
		// 注册时清空用户相关登录缓存
		UserUtil.clearUserCache();
		// The progress dialog stays up across both requests. It is dismissed by registFailed or by
		// thirdRegist's response listener.
		postDataPgb.show();
		ViewUtils.setKeyboardVisible(mNameEt, false);
		String url = "http://api.service.example:81/v33/User/getRegCode";
		HashMap<String, String> params = AHttpParams.getInstance();
		// userName holds the value set by filter, which is also the value the decryption below
		// relies on.
		params.put("userName", userName);
		
		// 1 = POST
		final NewGsonRequest<?> getRegistCode = new NewGsonRequest<JsonHolder<String>>(
				1, url,
				new TypeToken<JsonHolder<String>>() {},
				new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						// Only state 200 with non-empty data yields a code. The data is decrypted
						// through AESHelper using the lowercased MD5 string of userName as the
						// key, so the name sent and the name hashed here must match.
						if (null != response && 200 == response.state) {
							if (!StringUtil.empty(response.data)) {
								registCode = AESHelper.getDecryptStr(
										MD5.getMD5Str(userName).toLowerCase(),
										response.data);
								handler.sendEmptyMessage(GETCODE_SUCCESS);
							} else {
								handler.sendEmptyMessage(GETCODE_FAILED);
							}
						} else {
							// Keeps the server's message so that registFailed can show it instead
							// of the default.
							if (null != response
									&& !StringUtil.empty(response.msg)) {
								msg = response.msg;
							}
							handler.sendEmptyMessage(GETCODE_FAILED);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(GETCODE_FAILED);
					}
				}, params);
		// Caching is turned off for this one-off request.
		getRegistCode.setShouldCache(false);
		AHttp.getRequestQueue().add(getRegistCode);
	}
	
	/**
	 * 完善资料提交
	 */
	private void thirdRegist() {
		String url = "http://api.service.example:81/v33/User/ThirdLoginInfo";
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userName", userName);
		params.put("usid", usid);
		// Concatenation turns a null loginType into the text "null", for example when no
		// third-party map was passed.
		params.put("type", loginType +"");
		
		if(!TextUtils.isEmpty(mSignTv.getText())){
			params.put("signature", mSignTv.getText().toString());
		}
		
		// Worked mapping: sexIndex 0 is sent as "1" and sexIndex 1 as "2", the same values
		// selectSexListener stores in sexStr.
		params.put("sex", (sexIndex + 1) + "");
		// filter has already rejected an empty cityCode, so this is always set here.
		params.put("cityCode", cityCode);
		
		if (!StringUtil.empty(avatar)) {
			params.put("avatar", avatar);
		}
		if(carSelect != null){
			params.put("Brand_Series_code", carSelect.Brand_Series_code);
		}
		
		params.put("iconRUL", iconURL);
		params.put("profileURL", profileURL);

		params.put("deviceNumber", UUIDHelper.create(this));
		// The code decrypted in getRegistCode is sent as the token. thirdRegist runs only after a
		// non-empty response set it.
		params.put("token", registCode);
		params.put("resLatitude", String.valueOf(LocationUtil.getLatitude(this)));
		params.put("resLongitude", String.valueOf(LocationUtil.getLongitude(this)));
		params.put("origin", "1");
		params.put("deviceToken", BaseApp.mApp.udid);
		params.put("device_info", DeviceInfo.getMetrics(BaseApp.mApp));
		Log.d(TAG," 第三方注册请求参数:"+ params.keySet().toString());
		getDataResponse = new NewGsonRequest<JsonHolder<User>>(
				1, url,
				new TypeToken<JsonHolder<User>>() {},
				new Response.Listener<JsonHolder<User>>() {
					@Override
					public void onResponse(JsonHolder<User> response) {
						// Dismissed first so the dialog closes whether the server accepts or
						// rejects the request. Network errors go to the inherited errorListener
						// instead.
						postDataPgb.dismiss();
						// On success the stored login is refreshed through autoLogin, an empty
						// RESULT_OK is set, and the screen closes through BaseApp.exitActivity
						// with this class's TAG.
						if (response.state == 200 && response.data != null) {
							ToastFactory.toast(ThirdAddInfo.this, R.string.reg_success, "success", false);
							// 登陆成功后修改登录缓存
							UserHelper.getInstance().autoLogin(getApplicationContext());

							Intent i = new Intent();
							setResult(Activity.RESULT_OK, i);
							BaseApp.exitActivity(TAG);
						} else {
							// An all-empty server message is replaced by the generic failure
							// string.
							String s = StringUtil.emptyAll(response.msg) ? 
									getString(R.string.qdh_pub_failed) : response.msg;
							ToastFactory.toast(ThirdAddInfo.this, s, "failed", false);
						}
					}
				}, errorListener, params);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	/**
	 * 注册失败
	 */
	protected void registFailed() {
		postDataPgb.dismiss();
		// Falls back to the default failure text when the server gave no message.
		if (StringUtil.empty(msg)) {
			msg = "注册失败";
		}
		ToastFactory.toast(this, msg, "failed");
	}
	
	@Override
	public boolean filter() {
		boolean result = false;
		// Checks in order that the field is non-empty, that StringUtil.strLength of the trimmed
		// text is 4 to 20, and that a city was picked. Each failure toasts and returns false. As a
		// side effect it stores the trimmed text in userName, which both requests use.
		if(TextUtils.isEmpty(mNameEt.getText())){
			ToastFactory.toast(this, "昵称不能为空", "error");
		}else{
			userName = mNameEt.getText().toString().trim();
			int peNameLen = StringUtil.strLength(userName);
			if (peNameLen < 4 || peNameLen > 20) {
				ToastFactory.toast(this, "昵称长度为2-10位", "error");
			} else {
				if(StringUtil.empty(cityCode)){
					ToastFactory.toast(this, R.string.reg_city_null, "error");
				}else{
					result = true;
				}
			}
		}
		return result;
	}
}
