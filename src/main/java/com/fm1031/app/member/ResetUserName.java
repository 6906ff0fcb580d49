/*
 * Lets the signed-in user change their user name and saves it together with the rest of their
 * profile. A text watcher enables the save button only while the box differs from the stored name.
 * Tapping the button runs doPost, which validates through filter and then sends the profile
 * through ModifyUserInfoHelper. The result comes back as a message to mHandler, which closes the
 * screen on success or shows the error text.
 */
package com.fm1031.app.member;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ModifyUserInfoHelper;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.ToastFactory;
import com.bravalor.czfw.app.R;

import java.util.HashMap;

public class ResetUserName extends APubActivity {
	public static final String TAG = "ResetUserName";
	LinearLayout bodyV;
	View headV;
	EditText uNameEt;
	private String uName;

	/**
	 * Shared user profile: its userName is what both the watcher and filter compare against, and
	 * its other fields are resent unchanged by doPost.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_user_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		bodyV = (LinearLayout) findViewById(R.id.body_v);
		headV = findViewById(R.id.head_v);
		uNameEt = (EditText) findViewById(R.id.ruv_user_name_et);
		// Skin colours are looked up by name in the skin package only when another theme is
		// active; otherwise the layout's own colours stay.
		if (BaseApp.isOtherTheme) {
			bodyV.setBackgroundColor(ReflectionUtil.color(ResetUserName.this, skinPkgName, "v3_main_bg"));
			headV.setBackgroundColor(ReflectionUtil.color(ResetUserName.this, skinPkgName, "v3_nav_bg"));
			uNameEt.setBackgroundColor(ReflectionUtil.color(ResetUserName.this, skinPkgName, "v3_item_n"));
			ViewUtils.setTextColorWithSkin(getApplicationContext(), "v3_font_l_content", skinPkgName, uNameEt);
		}
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("用户名");
		uNameEt.setText(mobileUser.userName);
		// The save button starts disabled, and the watcher is added after setText, so filling in
		// the current name does not enable it.
		ViewUtils.setNavRightBtnUnable(navRightBtn);
		uNameEt.addTextChangedListener(watcher);
		ViewUtils.putCursorAfterLastSymbol(uNameEt);
	}

	@Override
	public void doPost() {
		if (filter()) {
			postDataPgb.show();
			ViewUtils.setKeyboardVisible(uNameEt, false);
			HashMap<String, String> params = AHttpParams.getInstance();
			// Every profile field is sent, not just the name, and each value is turned into text
			// by StringBuilder, so a null field is sent as the string null.
			params.put("userId", new StringBuilder().append(mobileUser.id).toString());
			params.put("userName", new StringBuilder().append(uName).toString());
			params.put("sex", new StringBuilder().append(mobileUser.sex).toString());
			params.put("avatar", new StringBuilder().append(mobileUser.avatar).toString());
			params.put("signature", new StringBuilder().append(mobileUser.signature).toString());
			params.put("audio", new StringBuilder().append(GsonUtil.objectToJson(mobileUser.audio)).toString());
			Log.i(TAG, params.toString());
			ModifyUserInfoHelper.changeUserInfo(this, params, mHandler);
		}
	}

	@Override
	public boolean filter() {
		boolean f = false;
		if (TextUtils.isEmpty(uNameEt.getText())) {
			ToastFactory.toast(this, "用户名不能为空", "error");
		} else {
			uName = uNameEt.getText().toString().trim();
			// Length comes from StringUtil.strLength on the trimmed name and must lie in 4..20
			// inclusive: 3 is rejected, 4 and 20 are accepted.
			int peNameLen = StringUtil.strLength(uName);
			if (peNameLen < 4 || peNameLen > 20) {
				ToastFactory.toast(this, R.string.reg_uname_length_tag, "error");
			} else {
				// Compared after trimming, so text that differs from the stored name only by
				// surrounding spaces enables the button yet is rejected here.
				if (mobileUser.userName.equals(uName)) {
					ToastFactory.toast(this, "用户名与原用户名相同无需保存", "error");
				} else {
					f = true;
				}
			}
		}
		return f;
	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Runs on every edit and compares the raw, untrimmed text with the stored name.
			if (mobileUser.userName.equals(uNameEt.getText().toString())) {
				ViewUtils.setNavRightBtnUnable(navRightBtn);
			} else {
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
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// what 1 means success: the progress dialog is dismissed and the activity is closed by
			// its name.
			case 1: {
				postDataPgb.dismiss();
				ToastFactory.toast(ResetUserName.this, "修改成功", "info");
				BaseApp.exitActivity("ResetUserName");
			}
				break;
			// what 0 carries the error text in msg.obj.
			case 0: {
				postDataPgb.dismiss();
				String errorInfo = (String) msg.obj;
				ToastFactory.toast(ResetUserName.this, errorInfo, "error");
			}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void rightBtnClick(View v) {
		doPost();
	}
}
