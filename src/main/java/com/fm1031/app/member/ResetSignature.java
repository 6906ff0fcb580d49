/*
 * Edits the user's signature. The current text arrives in the "signatureContent" extra, and the
 * nav right button stays disabled until the edited text differs from it, while a live counter
 * shows how many of the 48 characters remain. Tapping the right button runs doUpdateUserInfo,
 * which validates the text and then sends the new signature, with the other profile fields from
 * the MobileUser singleton, through ModifyUserInfoHelper. The result comes back to mHandler, which
 * either toasts the error text or closes the screen on success.
 */
package com.fm1031.app.member;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

/**
 * 修改签名
 */
public class ResetSignature extends APubActivity {
	LinearLayout bodyV;
	View headV;
	EditText uSignatureEt;
	TextView chars;

	private MobileUser mobileUser = MobileUser.getInstance();
	public static final String TAG = "ResetSignature";

	private String signature, uSignature;
	private boolean isVisibile = true;
	// 字符输入的长度限制
	private static final int TOTAL_CHARS = 48;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_signature_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		bodyV = (LinearLayout) findViewById(R.id.body_v);
		headV = findViewById(R.id.head_v);
		uSignatureEt = (EditText) findViewById(R.id.ruv_user_name_et);
		chars = (TextView) findViewById(R.id.input_hint_tv);
		if (BaseApp.isOtherTheme) {
			bodyV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_main_bg"));
			headV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_nav_bg"));
			uSignatureEt.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_item_n"));
			uSignatureEt.setHintTextColor(ReflectionUtil.color(this, skinPkgName, "v3_font_hint"));
			ViewUtils.setTextColorWithSkin(getApplicationContext(), "v3_font_w_content", skinPkgName, uSignatureEt);
			ViewUtils.setTextColorWithSkin(getApplicationContext(), "v3_font_l_content", skinPkgName, chars);
		}
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("个性签名");
		// The extra is expected to be present, because both the watcher and validate call
		// signature.equals on it.
		signature = getIntent().getStringExtra("signatureContent");
		uSignatureEt.setText(signature);
		ViewUtils.setNavRightBtnUnable(navRightBtn);
		uSignatureEt.addTextChangedListener(watcher);
		ViewUtils.putCursorAfterLastSymbol(uSignatureEt);
		// With an initial signature of 10 characters, the counter reads 48 - 10 = 38.
		chars.setText("最多输入" + (TOTAL_CHARS - uSignatureEt.getText().length()) + "字");
	}

	// 发请求数据后的回调
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 carries the error text as a String in obj; what 1 means success and closes
			// the screen; any other code is ignored.
			switch (msg.what) {
			case 0:
				postDataPgb.dismiss();
				String errorInfo = (String) msg.obj;
				ToastFactory.toast(ResetSignature.this, errorInfo, "error");
				break;
			case 1: // 修改成功
				postDataPgb.dismiss();
				ToastFactory.toast(ResetSignature.this, "修改成功", "info");
				// 退出该Activity
				BaseApp.exitActivity("ResetSignature");
				break;
			}
		}

	};
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The comparison uses the untrimmed text, so adding only trailing spaces enables the
			// button, while validate later trims them and reports no change.
			if (signature.equals(uSignatureEt.getText().toString())) {
				ViewUtils.setNavRightBtnUnable(navRightBtn);
			} else {
				ViewUtils.setNavRightBtnAble(navRightBtn);

			}
			chars.setText("最多输入" + (TOTAL_CHARS - s.length()) + "字");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private boolean validate() {
		uSignature = uSignatureEt.getText().toString().trim();
		// The hard limit is StringUtil.strLength above 96 (twice TOTAL_CHARS), a different measure
		// from the plain length the counter shows.
		if (StringUtil.strLength(uSignature) > (TOTAL_CHARS * 2)) {
			ToastFactory.toast(ResetSignature.this, R.string.reg_signature_length_tag, "error");
			// Dismissing here undoes the postDataPgb.show() that doUpdateUserInfo calls before
			// validating.
			postDataPgb.dismiss();
			return false;
		} else if (signature.equals(uSignature)) {
			ToastFactory.toast(ResetSignature.this, R.string.reg_signature_content_tag, "error");
			postDataPgb.dismiss();
			return false;
		}
		return true;
	}

	public void doUpdateUserInfo() {
		postDataPgb.show();
		if (!validate())
			return;

		postDataPgb.show();
		ViewUtils.setKeyboardVisible(uSignatureEt, false);
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", mobileUser.id + "");
		params.put("sex", mobileUser.sex + "");
		params.put("userName", mobileUser.userName + "");
		params.put("avatar", mobileUser.avatar + "");
		params.put("signature", uSignature + "");
		params.put("audio", GsonUtil.objectToJson(mobileUser.audio) + "");
		Log.i(TAG, params.toString());
		ModifyUserInfoHelper.changeUserInfo(this, params, mHandler);

	}

	@Override
	protected void rightBtnClick(View v) {
		doUpdateUserInfo();
	}

	/**
	 * This screen submits through rightBtnClick and doUpdateUserInfo, not through doPost or
	 * filter.
	 */
	@Override
	public void doPost() {

	}

	@Override
	public boolean filter() {
		return false;
	}

}
