/*
 * Collects a new account's user name, password, sex and city, with the phone number taken from the
 * launching intent, and registers it in two chained requests. doPost runs filter, which validates
 * the input and stores uName and password. getRegistCode then fetches an encrypted token, decrypts
 * it with a key derived from the user name, and hands it to doRegist. doRegist posts every field
 * plus location and device data. On success the response fills the global MobileUser, saves
 * credentials and token, connects IM, broadcasts UserUpdateEvent and closes the screen. The city
 * arrives through onActivityResult from CitySelect, and the sex comes from a single-choice dialog.
 */
package com.fm1031.app.activity.member;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.im.util.MD5;
import com.alletor.app.R;
import com.fm1031.app.abase.APubActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.event.UserUpdateEvent;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.User;
import com.fm1031.app.util.AESHelper;
import com.fm1031.app.util.DeviceInfo;
import com.fm1031.app.util.IMUtils;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UUIDHelper;
import com.fm1031.app.util.UserHelper;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;
import com.fm1031.app.util.thread.GlobalThreadManager;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * DES:注册页面
 *
 */
public class Register extends APubActivity implements View.OnClickListener {

	public static final String TAG = "Register";

	/**
	 * The same code is used to start CitySelect and to recognise its result.
	 */
	private static final int REQUEST_CODE = 0;

	RelativeLayout uNameV;
	TextView uNameTag;

	EditText uNameEt;

	RelativeLayout sexSelectBtn;
	TextView sexTag;
	TextView sexShowTv;

	RelativeLayout citySelectBtn;
	TextView cityTag;

	TextView cityShowTv;

	RelativeLayout pwdV;

	TextView pwdTag;
	EditText pwdEt;

	/**
	 * Taken from the "phone" extra and sent as "mobile"; it stays null if the extra is missing.
	 */
	private String phone;
	private String uName, password;
	private String cityCode;
	/**
	 * Filled only after decryption in getRegistCode and sent as "token" by doRegist, so doRegist
	 * must never run before that.
	 */
	private String registCode;

	private String msg;

	/**
	 * A shared instance; a successful registration overwrites it through convertToThis, and other
	 * screens reading it see the new user.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();// 全局mobileUser

	private String[] sexTypes;
	/**
	 * Remembers the last chosen row so the dialog reopens with it preselected.
	 */
	private int curIndex = 0;

	/**
	 * Sent as "sex"; row 0 maps to "1" and any other row to "2", so "1" is the default until the
	 * user picks.
	 */
	private String sexStr = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_v);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();

		phone = getIntent().getStringExtra("phone");
	}

	@Override
	public void initUi() {
		super.initUi();

		uNameV = (RelativeLayout) findViewById(R.id.user_rl);
		uNameTag = (TextView) findViewById(R.id.reg_user_name_tag);
		uNameEt = (EditText) findViewById(R.id.reg_user_name_tv);

		sexSelectBtn = (RelativeLayout) findViewById(R.id.reg_select_sex_btn);
		sexTag = (TextView) findViewById(R.id.rg_sex_tag_tv);
		sexShowTv = (TextView) findViewById(R.id.reg_show_sex_tv);

		citySelectBtn = (RelativeLayout) findViewById(R.id.reg_select_city_btn);
		cityTag = (TextView) findViewById(R.id.rg_city_tag_tv);
		cityShowTv = (TextView) findViewById(R.id.reg_show_city_tv);

		pwdV = (RelativeLayout) findViewById(R.id.password_rl);
		pwdTag = (TextView) findViewById(R.id.reg_pwd_tag);
		pwdEt = (EditText) findViewById(R.id.reg_pwd_et);

	}

	@Override
	public void initListener() {
		super.initListener();

		citySelectBtn.setOnClickListener(this);
		sexSelectBtn.setOnClickListener(this);
	}

	@Override
	protected void rightBtnClick(View v) {
		doPost();
	}

	@Override
	public void initData() {
		super.initData();

		sexTypes = getResources().getStringArray(R.array.sex_type);
		navTitleTv.setText(R.string.reg_title);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful CitySelect result with data counts; a cancel leaves cityCode null
		// because selectCityListener cleared it first.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK
				&& data != null) {

			String cityName = data.getStringExtra("city_name");
			cityCode = data.getStringExtra("city_code");
			cityShowTv.setText(cityName);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == citySelectBtn) {
			selectCityListener();
		} else if (v == sexSelectBtn) {
			selectSexListener();
		}
	}

	/**
	 * 性别选择
	 */

	public void selectSexListener() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.sex);
		builder.setSingleChoiceItems(R.array.sex_type, curIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						// Example: picking row 1 sets curIndex 1, shows sexTypes[1] and sets
						// sexStr to "2".
						curIndex = position;
						Log.i(TAG, "" + position);
						sexShowTv
								.setText("" + sexTypes[position]);
						if (position == 0) {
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
	 * 地区选择
	 */

	public void selectCityListener() {
		// Clearing the code first means a cancelled pick blocks filter until a city is chosen
		// again.
		cityCode = null;

		this.cityShowTv.setFocusable(true);
		this.cityShowTv.setFocusableInTouchMode(true);
		cityShowTv.requestFocus();

		Intent intent = new Intent(this, CitySelect.class);
		startActivityForResult(intent, REQUEST_CODE);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 获取注册码
	 */
	private void getRegistCode() {
		UserUtil.clearUserCache();

		// The progress dialog is closed either by the failure runnable below or by
		// responseListener, covering both outcomes.
		postDataPgb.show();
		ViewUtils.setKeyboardVisible(uNameEt, false);

		// The callback may not run on the UI thread, so every view change and the next request are
		// posted back through GlobalThreadManager.runInUiThread.
		RequestFactory.User.getRegistCode(uName).requestAsync(
				new RequestCallback() {
					@Override
					public void onRequestComplete(DataHull datahull) {
						if (datahull.isRequestSuccess()) {
							@SuppressWarnings("unchecked")
							JsonHolder<String> json = (JsonHolder<String>) datahull
									.getParsedData();
							// The key is the lowercased MD5 of uName, so the token is bound to the
							// name validated in filter; a different name would not decrypt it.
							registCode = AESHelper.getDecryptStr(
									MD5.getMD5Str(uName).toLowerCase(),
									json.data);

							GlobalThreadManager.runInUiThread(new Runnable() {

								@Override
								public void run() {
									// Registration starts only here, once registCode is set, which
									// keeps the two requests in order.
									doRegist();
								}
							});

						}

						else {
							GlobalThreadManager.runInUiThread(new Runnable() {

								@Override
								public void run() {
									postDataPgb.dismiss();
									ToastFactory.toast(Register.this, "注册失败", "failed");
								}
							});
						}
					}
				});
	}

	private void doRegist() {
		HashMap<String, String> params = AHttpParams
				.getInstance();
		params.put("userName", uName);
		params.put("password", password);
		params.put("mobile", phone);
		params.put("sex", sexStr);
		params.put("cityCode", cityCode);
		// The coordinates are turned into strings with String.valueOf before being put in the
		// parameter map.
		params.put("resLatitude",
				String.valueOf(LocationUtil.getLatitude(this)));
		params.put("resLongitude",
				String.valueOf(LocationUtil.getLongitude(this)));
		params.put("origin", "1");
		params.put("deviceToken",
				BaseApp.mApp.udid);
		params.put("deviceNumber",
				UUIDHelper.create(this));
		params.put("device_info",
				DeviceInfo.getMetrics(BaseApp.mApp));
		params.put("token", registCode);
		// Only the key set is logged, so the password value is not written to the log.
		Log.d(TAG, " 注册请求参数:" + params.keySet());

		// Uses a fresh success listener from responseListener and the errorListener field, which
		// is not declared in this class.
		getDataResponse = new NewGsonRequest<JsonHolder<User>>(1,
				"http://api.appserver.example:81/v33/User/register", new TypeToken<JsonHolder<User>>() {
				}, responseListener(), errorListener, params);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	@Override
	public void doPost() {
		// filter must run first because it is what assigns uName and password for both requests.
		if (filter()) {
			getRegistCode();
		}
	}

	private Response.Listener<JsonHolder<User>> responseListener() {
		return new Response.Listener<JsonHolder<User>>() {

			@Override
			public void onResponse(JsonHolder<User> response) {
				postDataPgb.dismiss();
				// Success needs state 200 and a user object; otherwise the server message, or a
				// generic failure string, is toasted.
				if (response.state == 200
						&& response.data != null) {
					mobileUser.convertToThis(response.data);

					ToastFactory.toast(Register.this, R.string.reg_success,
							"success", false);//注册成功

					// Credentials are stored before the token and IM connect, and the event is
					// posted last, so listeners see a fully saved user.
					saveUser2Local();
					UserHelper.getInstance().saveToken(mobileUser);
					IMUtils.ensureConnect(BaseApp.mApp, null);

					EventBus.getDefault().post(new UserUpdateEvent(mobileUser));

					BaseApp.exitActivity("Register");

				} else {
					msg = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_failed)
							: response.msg;
					ToastFactory.toast(Register.this, msg, "failed", false);
				}

			}
		};

	}

	private void saveUser2Local() {
		Log.d(TAG, "save userinof to local " + uName);
		BaseApp.mApp.kv.put("userName", uName);
		BaseApp.mApp.kv.put("password", password);

		if (mobileUser != null) {
			// The stored city code comes from the server's user object, not from the city picked
			// on this screen.
			BaseApp.mApp.kv.put("city_code", mobileUser.cityCode);
		}
		// One commit writes the user name, password and city code together.
		BaseApp.mApp.kv.commit();
		UserUtil.saveUserSerializableStr(mobileUser);
	}

	@Override
	public boolean filter() {
		// Each failed check shows its own toast and leaves the result false; uName and password
		// are assigned along the way even if a later check fails.
		boolean filter = false;

		if (TextUtils.isEmpty(uNameEt.getText())) {
			ToastFactory.toast(this, R.string.user_not_null, "error");
		} else {
			uName = uNameEt.getText().toString().trim();
			if (!StringUtil.isEnorCh(uName)) {
				ToastFactory.toast(this, R.string.reg_uname_tag, "error");
			} else {
				int peNameLen = StringUtil.strLength(uName);
				// The name length from StringUtil.strLength must be 4 to 20; at exactly 11 a name
				// that StringUtil.isMobile accepts is refused.
				if (peNameLen >= 4 && peNameLen <= 20) {
					if (peNameLen == 11 && StringUtil.isMobile(uName)) {
						ToastFactory.toast(this, R.string.reg_uname_is_mobile_tag,
								"error");
					} else {
						if (TextUtils.isEmpty(pwdEt.getText()))
							ToastFactory.toast(this, R.string.login_pwd_null_tag,
									"error");
						else {
							password = pwdEt.getText().toString().trim();
							int passwordLen = password.length();
							// The password is trimmed before measuring: "12345" (5) fails,
							// "123456" (6) through 16 characters pass, and a city must then be
							// chosen.
							if (passwordLen >= 6 && passwordLen <= 16) {
								if (cityCode == null) {
									ToastFactory.toast(this, R.string.reg_city_null,
											"error");
								} else {
									filter = true;
								}
							} else {
								ToastFactory.toast(this,
										R.string.reg_pwd_length_tag, "error");
							}
						}

					}
				} else {
					ToastFactory.toast(this, R.string.reg_uname_length_tag,
							"error");
				}

			}
		}

		return filter;
	}

}
