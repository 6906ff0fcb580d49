/*
 * Registers a new account. The screen collects a user name, a password, a sex picked from a
 * single-choice dialog and a city returned by the CitySelect activity. filter checks these values,
 * and doPost sends them when the nav right button is tapped. The fields uName, password, cityCode
 * and sexStr hold shared state: the pickers and filter fill them, and doPost and saveUser2Local
 * read them. On a 200 response with data, the server user is copied into the MobileUser singleton,
 * saved locally, sent out in a broadcast, and the screen closes; otherwise the server message or a
 * generic failure text is toasted.
 */
package com.fm1031.app.member;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.User;
import com.fm1031.app.util.DeviceInfo;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UUIDHelper;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.bravalor.czfw.app.R;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.my.GsonRequest;

import java.util.HashMap;

public class Register extends APubActivity implements View.OnClickListener {
	RelativeLayout bodyV, topV, uNameV, sexSelectBtn, citySelectBtn, pwdV;
	TextView uNameTag, sexTag, cityTag, pwdTag, sexShowTv, cityShowTv;
	EditText uNameEt, pwdEt;
	public static final String TAG = "Register";

	/**
	 * This is the same instance that is put into the update broadcast after registration succeeds,
	 * and the response listener fills it in place with convertToThis.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();

	private String uName, password, cityCode;

	/**
	 * Request code for the city picker; onActivityResult ignores results that carry any other
	 * code.
	 */
	private static final int REQUEST_CODE = 0;
	/**
	 * curIndex is the row the sex dialog preselects, and sexStr is the value sent as "sex"; the
	 * defaults, row 0 and "1", agree with the mapping in selectSexListener.
	 */
	private int curIndex = 0;
	private String sexStr = "1";
	private String[] sexTypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		bodyV = (RelativeLayout) findViewById(R.id.body_rl);
		topV = (RelativeLayout) findViewById(R.id.rgv_head);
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
		// Skin colours apply only when a skin package name is set and differs from the app's own
		// package, so the default theme keeps the layout's colours.
		if (!StringUtil.empty(skinPkgName) && !getPackageName().equals(skinPkgName)) {
			bodyV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_main_bg"));
			topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_nav_bg"));
			uNameV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_item_n"));
			sexSelectBtn.setBackgroundDrawable(ReflectionUtil.drawable(this, skinPkgName, "row_item_one_selector"));
			citySelectBtn.setBackgroundDrawable(ReflectionUtil.drawable(this, skinPkgName, "row_item_one_selector"));
			pwdV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_item_n"));
			int textColor = ReflectionUtil.color(this, skinPkgName, "v3_font_w_content");
			int tagColor = ReflectionUtil.color(this, skinPkgName, "v3_font_l_content");
			int hintColor = ReflectionUtil.color(this, skinPkgName, "v3_font_hint");
			uNameTag.setTextColor(tagColor);
			uNameEt.setTextColor(textColor);
			uNameEt.setHintTextColor(hintColor);
			sexTag.setTextColor(tagColor);
			sexShowTv.setTextColor(textColor);
			cityTag.setTextColor(tagColor);
			cityShowTv.setTextColor(textColor);
			pwdTag.setTextColor(tagColor);
			pwdEt.setTextColor(textColor);
			pwdEt.setHintTextColor(hintColor);
		}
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
		// resultCode is not checked, so any return that carries data updates the city. A return
		// without data leaves cityCode null, as selectCityListener left it.
		if (requestCode != REQUEST_CODE) {
			return;
		}
		if (requestCode == REQUEST_CODE && data != null) {
			final String cityName = data.getStringExtra("city_name");
			cityCode = data.getStringExtra("city_code");

			cityShowTv.setText(cityName);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == citySelectBtn)
			selectCityListener();
		else if (v == sexSelectBtn)
			selectSexListener();
	}

	public void selectSexListener() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.sex);
		// Position 0 maps to "1" and every other position to "2"; curIndex keeps the choice so
		// that reopening the dialog preselects it.
		builder.setSingleChoiceItems(R.array.sex_type, curIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				curIndex = position;
				Log.i(TAG, curIndex + "");
				sexShowTv.setText("" + sexTypes[position]);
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

	public void selectCityListener() {
		// Clearing cityCode first means that if the picker comes back without data, filter rejects
		// the form until a city is chosen again, even though cityShowTv still shows the old name.
		cityCode = null;

		cityShowTv.setFocusable(true);
		cityShowTv.setFocusableInTouchMode(true);
		cityShowTv.requestFocus();

		Intent intent = new Intent(this, CitySelect.class);
		startActivityForResult(intent, REQUEST_CODE);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/* 清空以前缓存的用户信息，发送注册请求 */
	@Override
	public void doPost() {
		if (!filter())
			return;
		// The cached user is cleared only after validation passes, so a rejected form leaves the
		// current cache as it was.
		UserUtil.clearUserCache();
		postDataPgb.show();
		ViewUtils.setKeyboardVisible(uNameEt, false);
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userName", uName);
		params.put("password", password);
		params.put("sex", sexStr);
		params.put("cityCode", cityCode);
		params.put("resLatitude", String.valueOf(LocationUtil.getLatitude(this)));
		params.put("resLongitude", String.valueOf(LocationUtil.getLongitude(this)));
		params.put("origin", "1");
		params.put("deviceToken", BaseApp.udid);

		params.put("deviceNumber", UUIDHelper.create(this));
		params.put("device_info", DeviceInfo.getMetrics(BaseApp.mApp));
		// 日志中不输出密码
		HashMap<String, String> logParams = new HashMap<String, String>(params);
		logParams.remove("password");
		Log.d(TAG, " 注册请求参数:" + logParams.toString());

		getDataResponse = new GsonRequest<JsonHolder<User>>(1, "http://api.service.example:81/v31/User/register",
				new TypeToken<JsonHolder<User>>() {
				}, responseListener(), errorListener, params);

		// Caching is turned off for this request so each registration is sent fresh.
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private Response.Listener<JsonHolder<User>> responseListener() {
		return new Response.Listener<JsonHolder<User>>() {
			@Override
			public void onResponse(JsonHolder<User> response) {
				postDataPgb.dismiss();
				// Success needs both state 200 and non-null data. A 200 without data counts as
				// failure and shows msg, or the generic text when msg is empty.
				if (response.state == 200 && response.data != null) {
					// The user is converted before saveUser2Local runs, and that method reads
					// mobileUser.cityCode, so the stored city code comes from the server response,
					// not from the picker.
					mobileUser.convertToThis(response.data);
					ToastFactory.toast(Register.this, R.string.reg_success, "success", false);
					saveUser2Local();
					Intent intent = new Intent();
					intent.setAction("com.fm1031.app.broadcast.UpdateUserBroadcast");
					intent.putExtra("user", MobileUser.getInstance());
					BaseApp.mApp.sendBroadcast(intent);
					BaseApp.exitActivity("Register");
				} else {
					String s = "";
					if (StringUtil.emptyAll(response.msg)) {
						s = getString(R.string.qdh_pub_failed);
					} else {
						s = response.msg;
					}
					ToastFactory.toast(Register.this, s, "failed", false);
				}
			}
		};
	}

	private void saveUser2Local() {
		Log.d(TAG, "save userinof to local " + uName);
		// The keys written are userName, password and city_code; commit flushes them before the
		// serialized user is saved.
		BaseApp.mApp.kv.put("userName", uName);
		BaseApp.mApp.kv.put("password", password);
		if (mobileUser != null)
			BaseApp.mApp.kv.put("city_code", mobileUser.cityCode);

		BaseApp.mApp.kv.commit();
		UserUtil.saveUserSerializableStr(mobileUser);
	}

	@Override
	public boolean filter() {
		// Checks run in order and stop at the first failure, each with its own toast: name
		// present, name accepted by isEnorCh, StringUtil.strLength of the name between 4 and 20,
		// an 11-length name that isMobile accepts refused, password present, trimmed password 6 to
		// 16 chars, city chosen.
		if (TextUtils.isEmpty(uNameEt.getText())) {
			ToastFactory.toast(this, R.string.user_not_null, "error");
			return false;
		}
		uName = uNameEt.getText().toString().trim();
		if (!StringUtil.isEnorCh(uName)) {
			ToastFactory.toast(this, R.string.reg_uname_tag, "error");
			return false;
		}
		int peNameLen = StringUtil.strLength(uName);
		if (peNameLen < 4 || peNameLen > 20) {
			ToastFactory.toast(this, R.string.reg_uname_length_tag, "error");
			return false;
		}
		if (peNameLen == 11) {
			if (StringUtil.isMobile(uName)) {
				ToastFactory.toast(this, R.string.reg_uname_is_mobile_tag, "error");
				return false;
			}

		}
		if (TextUtils.isEmpty(pwdEt.getText())) {
			ToastFactory.toast(this, R.string.login_pwd_null_tag, "error");
			return false;
		}
		// Length is measured after trimming, so "  abc12  " becomes "abc12", 5 chars, and is
		// rejected even though the field held 9.
		password = pwdEt.getText().toString().trim();

		int passwordLen = password.length();
		if (!(passwordLen >= 6 && passwordLen <= 16)) {
			ToastFactory.toast(this, R.string.reg_pwd_length_tag, "error");
			return false;
		}

		if (cityCode == null) {
			ToastFactory.toast(this, R.string.reg_city_null, "error");
			return false;
		}
		return true;
	}
}
