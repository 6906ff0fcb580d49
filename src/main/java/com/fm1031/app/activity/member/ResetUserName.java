/*
 * Lets the user edit a user name that is prefilled from the launching intent's "userName" extra,
 * and returns the trimmed new value to the caller in a RESULT_OK result under the same extra key.
 * The base class drives setup through doGetBundleData, initUi and initData. The nav-right button
 * stays disabled while the text equals the original name. Clicking it runs doPost, which finishes
 * only after filter accepts the input.
 */
package com.fm1031.app.activity.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.alletor.app.R;
import com.fm1031.app.abase.APubActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.ToastFactory;

public class ResetUserName extends APubActivity {

	public static final String TAG = ResetUserName.class.getSimpleName();
	/**
	 * Original name from the intent, or null when the extra is absent. When it is null the field
	 * starts empty, and any valid input counts as changed.
	 */
	private String uName;
	EditText uNameEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_user_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		uNameEt = (EditText) findViewById(R.id.ruv_user_name_et);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		uName = getIntent().getStringExtra("userName");
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("用户名");
		if (uName != null) {
			uNameEt.setText(uName);
		}
		// The button starts disabled because the field still holds the original name. The watcher
		// added next re-enables it on any difference.
		ViewUtils.setNavRightBtnUnable(navRightBtn);
		uNameEt.addTextChangedListener(watcher);
		ViewUtils.putCursorAfterLastSymbol(uNameEt);
	}

	@Override
	public void doPost() {
		if (filter()) {
			Intent i = new Intent();
			i.putExtra("userName", uNameEt.getText().toString().trim());
			setResult(Activity.RESULT_OK, i);
			finish();
			BaseApp.exitActivity(TAG);
		}
	}
	
	@Override
	public boolean filter() {
		boolean result = false;
		if (TextUtils.isEmpty(uNameEt.getText())) {
			ToastFactory.toast(this, "用户名不能为空", "error");
		} else {
			String userName = uNameEt.getText().toString().trim();
			int peNameLen = StringUtil.strLength(userName);
			if (peNameLen < 4 || peNameLen > 20) {
				ToastFactory.toast(this, R.string.reg_uname_length_tag,
						"error");
			} else {
				if(userName.equals(uName)){
					ToastFactory.toast(this, "用户名与原用户名相同无需保存", "error");
				} else {
					result = true;
				}
				
			}
		}
		return result;
	}

	/**
	 * 监听输入框变化
	 */
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// This compares the untrimmed text. With uName "abc", typing "abc " enables the
			// button, but filter trims the text and rejects it as unchanged.
			if (uNameEt.getText().toString().equals(uName)) {
				ViewUtils.setNavRightBtnUnable(navRightBtn);
			} else {
				ViewUtils.setNavRightBtnAble(navRightBtn);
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

	@Override
	protected void rightBtnClick(View v) {
		doPost();
	}
}
