/*
 * Lets a user sign in with a user name and password, then stores the returned account for the rest
 * of the app. initUi binds the views and optionally recolors them from a skin package. initData
 * disables the nav right button, attaches infoCheckWatcher and prefills saved credentials.
 * Pressing the right button runs doPost, which sends the login request only when filter passes;
 * filter also stores the trimmed input in uName and password. On success, the response listener
 * copies the user into the shared MobileUser, persists credentials, connects IM, closes this
 * screen and posts a UserUpdateEvent; on failure it shows the server message.
 */
package com.fm1031.app.activity.member;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.abase.APubActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.event.UserUpdateEvent;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.User;
import com.fm1031.app.util.DeviceInfo;
import com.fm1031.app.util.IMUtils;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RedHintHelper;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UUIDHelper;
import com.fm1031.app.util.UserHelper;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.alletor.app.R;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class Login extends APubActivity implements View.OnClickListener {
	public static final String TAG = "Login";

	RelativeLayout topV;
    LinearLayout bodyV;

	RelativeLayout nameV;
	RelativeLayout passwordV;

	TextView uNameTag;
	TextView pwdTag;

	EditText uNameEt;
	EditText pwdEt;
	TextView findPwdBtn;
	TextView quickRegBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_v);
	}

	@Override
	public void initUi() {
		super.initUi();

		topV = (RelativeLayout) findViewById(R.id.telbefen_head_container);
		bodyV = (LinearLayout) findViewById(R.id.body_rl);

		nameV = (RelativeLayout) findViewById(R.id.user_rl);
		passwordV = (RelativeLayout) findViewById(R.id.password_rl);

		uNameTag = (TextView) findViewById(R.id.reg_user_name_tag);
		pwdTag = (TextView) findViewById(R.id.reg_pwd_tag);

		uNameEt = (EditText) findViewById(R.id.lgn_user_name_tv);
		pwdEt = (EditText) findViewById(R.id.lgn_pwd_et);
		findPwdBtn = (TextView) findViewById(R.id.lgn_find_pwd_btn);
		quickRegBtn = (TextView) findViewById(R.id.lgn_quick_reg_btn);

		// Skin colors and selectors are looked up by resource name in skinPkgName, but only when
		// that package is set and is not this app's own package; otherwise the layout's colors
		// stay as they are.
		if (!StringUtil.empty(skinPkgName)
				&& !getPackageName().equals(skinPkgName)) {
			topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName,
					"v3_nav_bg"));
			bodyV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName,
					"v3_main_bg"));

			nameV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName,
					"v3_item_n"));
			passwordV.setBackgroundColor(ReflectionUtil.color(this,
					skinPkgName, "v3_item_n"));

			int textColor = ReflectionUtil.color(this, skinPkgName,
					"v3_font_w_content");
			int tagColor = ReflectionUtil.color(this, skinPkgName,
					"v3_font_l_content");
			int hintColor = ReflectionUtil.color(this, skinPkgName,
					"v3_font_hint");

			uNameTag.setTextColor(tagColor);
			uNameEt.setTextColor(textColor);
			uNameEt.setHintTextColor(hintColor);

			pwdTag.setTextColor(tagColor);
			pwdEt.setTextColor(textColor);
			pwdEt.setHintTextColor(hintColor);

			ColorStateList grayList = ReflectionUtil.colorStateList(this,
					skinPkgName, "gray_color_selector");
			findPwdBtn.setTextColor(grayList);

			ColorStateList greenList = ReflectionUtil.colorStateList(this,
					skinPkgName, "green_color_selector");
			quickRegBtn.setTextColor(greenList);
		}
	}

	@Override
	public void initListener() {
		super.initListener();
		findPwdBtn.setOnClickListener(this);
		quickRegBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Each link starts its target screen and then calls BaseApp.exitActivity with this
		// screen's TAG; FindPwdRight's back button starts Login again the same way.
		if (v == quickRegBtn) {
			Intent intent = new Intent(this, Register.class);
			startActivity(intent);
			BaseApp.exitActivity(TAG);
		} else if (v == findPwdBtn) {

			Intent it = new Intent(this, FindPwdRight.class);
			startActivity(it);
			BaseApp.exitActivity(TAG);
		}
	}

	@Override
	protected void rightBtnClick(View v) {
		doPost();
	}

	@Override
	public void initData() {
		super.initData();

		navTitleTv.setText(R.string.login_title);
		quickRegBtn.setText(R.string.reg_title);

		// The button starts disabled; only infoCheckWatcher enables it again.
		ViewUtils.setNavRightBtnUnable(navRightBtn);

		uNameEt.addTextChangedListener(infoCheckWatcher);
		pwdEt.addTextChangedListener(infoCheckWatcher);

		// This runs after the watchers are attached, so each setText fires onTextChanged, and
		// stored credentials long enough for the watcher enable the button at once.
		autoFillUserInfo();
	}

	private void autoFillUserInfo() {
		// Each key is read with a null default, so a missing key leaves its field untouched.
		if (!StringUtil.emptyAll(BaseApp.mApp.kv.getString("userName", null))) {
			uNameEt.setText(BaseApp.mApp.kv.getString("userName", null));
		}

		if (!StringUtil.emptyAll(BaseApp.mApp.kv.getString("password", null))) {
			pwdEt.setText(BaseApp.mApp.kv.getString("password", null));
		}
	}

	/**
	 * The shared instance is overwritten by convertToThis on every successful login and then
	 * passed to saveToken, saveUserSerializableStr and the posted event.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();

	@Override
	public void doPost() {
		// filter both validates and fills uName and password, which the params below read, so it
		// must run first.
		if (filter()) {

			postDataPgb.show();
			// The user cache is cleared before the request is queued, so it is cleared even if the
			// login later fails.
			UserUtil.clearUserCache();
			ViewUtils.setKeyboardVisible(uNameEt, false);

			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("userName", uName);
			params.put("password", password);
			params.put("latitude", String.valueOf(LocationUtil
					.getLatitude(this)));
			params.put("longitude", String.valueOf(LocationUtil
					.getLongitude(this)));
			params.put("deviceToken", BaseApp.mApp.udid);
			params.put("deviceNumber", UUIDHelper.create(this));
			params.put("versionName", getString(R.string.version));

			params.put("login_client", "1");
			params
					.put("device_info", DeviceInfo.getMetrics(BaseApp.mApp));

			// Only the parameter keys are logged, not their values.
			Log.d(TAG, " 登录请求参数:" + params.keySet());

			// The anonymous TypeToken subclass keeps the generic type JsonHolder<User>, so the
			// response body can be parsed into it.
			getDataResponse = new NewGsonRequest<JsonHolder<User>>(
					1, "http://api.radio-service.example:81/v33/User/login",
					new TypeToken<JsonHolder<User>>() {
					}, responseListener(), errorListener, params);

			// With caching off, every tap sends a fresh request.
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);

		}
	}

	/**
	 * These hold the trimmed values from the last filter call, and saveUser2Local persists them.
	 * uName is set even when a later password check fails.
	 */
	private String uName;
	private String password;

	/**
	 * Checks run in order and stop at the first failure, each with its own toast: empty name, name
	 * length outside 4..20 by StringUtil.strLength, empty password, trimmed password length
	 * outside 4..20. For example, a password of "  abc " trims to "abc", whose length 3 fails the
	 * length check.
	 */
	@Override
	public boolean filter() {
		boolean valid = false;

		if (TextUtils.isEmpty(uNameEt.getText())) {
			ToastFactory.toast(Login.this, R.string.user_not_null, "error");
		} else {
			uName = uNameEt.getText().toString().trim();
			int peNameLen = StringUtil.strLength(uName);

			if (peNameLen < 4 || peNameLen > 20) {
				ToastFactory.toast(Login.this, R.string.reg_uname_length_tag,
						"error");
			} else {
				if (TextUtils.isEmpty(pwdEt.getText())) {
					ToastFactory.toast(Login.this,
							R.string.login_pwd_null_tag, "error");
				} else {
					password = pwdEt.getText().toString().trim();
					final int passwordLen = password.length();

					if (passwordLen < 4 || passwordLen > 20) {
						ToastFactory.toast(Login.this,
								R.string.reg_pwd_length_tag, "error");
					} else {
						valid = true;
					}
				}
			}
		}

		return valid;
	}

	private Response.Listener<JsonHolder<User>> responseListener() {
		return new Response.Listener<JsonHolder<User>>() {
			@Override
			public void onResponse(JsonHolder<User> response) {
				// The progress dialog is dismissed first, so every outcome clears it.
				postDataPgb.dismiss();
				Log.i(TAG, "---user--response:" + response);
				// Success needs both state 200 and non-null data; a 200 with no data takes the
				// failure branch.
				if (response.state == 200 && response.data != null) {
					mobileUser.convertToThis(response.data);

					ToastFactory.toast(Login.this, R.string.login_success,
							"success", false);
					saveUser2Local();
					UserHelper.getInstance().saveToken(mobileUser);

					IMUtils.ensureConnect(BaseApp.mApp, null);

					// exitActivity is called before the red-hint refresh and the event post, and
					// those calls still run after it in this callback.
					BaseApp.exitActivity(TAG);
					RedHintHelper.getRedHintInfo(false);

					EventBus.getDefault().post(new UserUpdateEvent(mobileUser));
				} else {
					// If the server message is empty, a generic failure string is shown instead.
					String s = StringUtil.emptyAll(response.msg) ? 
							getString(R.string.qdh_pub_failed)
							: response.msg;
					ToastFactory.toast(Login.this, s, "failed", false);
				}
			}
		};
	}

	/**
	 * 保存到本地
	 */
	private void saveUser2Local() {
		Log.d(TAG, "save userinof to local " + uName);
		// The stored values are the trimmed ones captured by filter, not the current text in the
		// fields; commit at the end applies all of these puts.
		BaseApp.mApp.kv.put("userName", uName);
		BaseApp.mApp.kv.put("password", password);
		if (mobileUser != null) {
			BaseApp.mApp.kv.put("city_code", mobileUser.cityCode);
		}
		
		BaseApp.mApp.kv.commit();

		UserUtil.saveUserSerializableStr(mobileUser);
	}

	/**
	 * The watcher's thresholds are looser than filter's: more than 1 character of name and at
	 * least 4 untrimmed password characters. With the name "abc" and the password "1234", the
	 * button turns on, but filter still rejects the 3-character name when it is pressed.
	 */
	private TextWatcher infoCheckWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!TextUtils.isEmpty(uNameEt.getText())
					&& !TextUtils.isEmpty(pwdEt.getText())
					&& uNameEt.getText().length() > 1
					&& pwdEt.getText().length() >= 4) {
				ViewUtils.setNavRightBtnAble(navRightBtn);
			} else {
				ViewUtils.setNavRightBtnUnable(navRightBtn);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};

	/**
	 * 第三方登录返回: record 为 0 时 data 是已有账号
	 */
	public static class ThirdJsonHolder<T> extends JsonHolder<T> {
		public int record;
	}
}
