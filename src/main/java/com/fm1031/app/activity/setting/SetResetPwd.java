/*
 * Lets a signed-in user change their password. The nav bar's right button runs rightBtnClick,
 * doPost and resetPwdBtnListener, which calls validate; only a passing check sends the user id
 * with the old and new passwords to the server. responseListener handles the reply. On state 200
 * it stores the encrypted new password through KV, shows a success toast and closes the screen;
 * any other reply, or a request error, shows a failure toast. The inherited progress dialog
 * postDataPgb is shown before sending and dismissed in both listeners.
 */
package com.fm1031.app.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.APubActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

public class SetResetPwd extends APubActivity {

	public static final String TAG = "SetResetPwd";

	TextView oldPwdTag, newPwdTag, surePwdTag;

	EditText oldPwdEt;

	EditText newPwdEt;

	EditText confirmPwdEt;

	View bodyV, topV;

	private MobileUser mobileUser;

	private String pwdStr, pwdConfirmStr;

	public SetResetPwd() {

		// Taken once when the activity is constructed; doResetPwd reads its id when the request is
		// built.
		mobileUser = MobileUser.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.set_reset_pwd_v);

	}

	@Override
	public void initUi() {

		super.initUi();

		bodyV = findViewById(R.id.body_v);
		topV = findViewById(R.id.top_v);
		oldPwdTag = (TextView) findViewById(R.id.old_pwd_tag_tv);
		oldPwdEt = (EditText) findViewById(R.id.srp_old_pwd_et);
		newPwdTag = (TextView) findViewById(R.id.new_pwd_tag_tv);
		newPwdEt = (EditText) findViewById(R.id.srp_new_pwd_et);
		surePwdTag = (TextView) findViewById(R.id.sure_pwd_tag_tv);
		confirmPwdEt = (EditText) findViewById(R.id.srp_confirm_et);

		// Skin colors apply only when skinPkgName is non-empty and names a package other than this
		// app, so the layout's own colors stay otherwise; each color is looked up by resource name
		// in that package.
		if (!StringUtil.empty(skinPkgName)
				&& !this.getPackageName().equals(skinPkgName)) {
			bodyV.setBackgroundColor(ReflectionUtil.color(this,
					skinPkgName, "v3_main_bg_two"));
			topV.setBackgroundColor(ReflectionUtil.color(this,
					skinPkgName, "v3_nav_bg"));
			oldPwdTag.setBackgroundColor(ReflectionUtil.color(this,
					skinPkgName, "v3_item_n"));
			newPwdTag.setBackgroundColor(ReflectionUtil.color(this,
					skinPkgName, "v3_item_n"));
			surePwdTag.setBackgroundColor(ReflectionUtil.color(this,
					skinPkgName, "v3_item_n"));

			int tagColor = ReflectionUtil.color(this,
					skinPkgName, "v3_font_l_content");

			oldPwdTag.setTextColor(tagColor);
			newPwdTag.setTextColor(tagColor);
			surePwdTag.setTextColor(tagColor);
		}
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("修改密码");
		navRightBtn.setBackgroundResource(0);
		navRightBtn.setText("完成");
	}

	/**
	 * 验证重置密码的输入合法性
	 **/
	private boolean validate() {
		// Checks run in order: all three fields non-empty, then new equals confirm, then the new
		// password's StringUtil.strLength lies within 6 to 16 inclusive. The first failure shows
		// its toast and returns false. For example, "abc12" typed twice has length 5 and fails the
		// length check, while "abc12" against "abc123" gets the mismatch toast first.
		boolean isValid = false;

		if (TextUtils.isEmpty(oldPwdEt.getText())
				|| TextUtils.isEmpty(confirmPwdEt.getText())
				|| TextUtils.isEmpty(newPwdEt.getText())) {

			ToastFactory.toast(this, "密码不能为空", "error");
			return isValid;
		}

		pwdStr = newPwdEt.getText().toString();
		pwdConfirmStr = confirmPwdEt.getText().toString();

		int pwdLen = StringUtil.strLength(pwdStr);

		if (!pwdStr.equals(pwdConfirmStr)) {

			ToastFactory.toast(this, R.string.rsp_pwd_error, "error");

		} else if (pwdLen < 6 || pwdLen > 16) {

			ToastFactory.toast(this, R.string.reg_pwd_length_tag, "error");

		} else {
			isValid = true;
			return isValid;
		}

		return isValid;
	}

	public void resetPwdBtnListener() {

		if (validate()) {
			// Hides the keyboard before the progress dialog appears.
			ViewUtils.setKeyboardVisible(oldPwdEt, false);

			postDataPgb.show();

			doResetPwd();
		}
	}

	private void doResetPwd() {

		if (NetUtil.isConnected(this, null)) {

			HashMap<String, String> params = AHttpParams.getInstance();

			params.put("userId", mobileUser.id + "");
			params.put("password", oldPwdEt.getText() + "");
			params.put("newPassword", newPwdEt.getText() + "");

			// Logs only the parameter names, not the password values.
			Log.i(TAG, params.keySet().toString());

			getDataResponse = new NewGsonRequest<JsonHolder<String>>(
					1, "http://api.service.example:81/v33/User/modifyPassword",
					new TypeToken<JsonHolder<String>>() {
					}, responseListener(), new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					ToastFactory.toast(SetResetPwd.this, "修改失败", "error");

					postDataPgb.dismiss();
				}

			}, params);
			// Caching is off so every submission reaches the server.
			getDataResponse.setShouldCache(false);

			AHttp.getRequestQueue().add(getDataResponse);
		}
	}

	private Response.Listener<JsonHolder<String>> responseListener() {

		return new Response.Listener<JsonHolder<String>>() {

			@Override
			public void onResponse(JsonHolder<String> response) {

				postDataPgb.dismiss();

				// Only a non-null reply with state 200 counts as success; a null reply or any
				// other state takes the failure branch.
				if (response != null && response.state == 200) {

					// The new password is read from the field again when the reply arrives and is
					// encrypted by UserUtil before it is put under the "password" key.
					String pwd = UserUtil.encryptPwd(newPwdEt.getText()
							.toString());

					KV.put("password", pwd);

					ToastFactory.toast(SetResetPwd.this, "修改成功", "success");

					// Passes the same string as TAG so that this screen is closed.
					BaseApp.exitActivity("SetResetPwd");

				} else {

					ToastFactory.toast(SetResetPwd.this, "修改失败", "error");
				}
			}
		};
	}

	@Override
	public void doPost() {
		resetPwdBtnListener();
	}

	@Override
	public boolean filter() {
		return false;
	}

	@Override
	protected void rightBtnClick(View v) {

		doPost();
	}
}
