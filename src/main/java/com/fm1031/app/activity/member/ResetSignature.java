/*
 * Edits the user's signature and returns it to the calling screen through setResult; no request is
 * made here. The starting text comes from the "signatureContent" extra, with null read as empty. A
 * TextWatcher enables the right button only while the text differs from that start and keeps the
 * remaining-characters label current. The right button runs doUpdateUserInfo, which validates
 * through filter and, on success, returns the trimmed text as "signature" and closes.
 */
package com.fm1031.app.activity.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alletor.app.R;
import com.fm1031.app.abase.APubActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.ToastFactory;

/***
 * Des:个性签名
 */
public class ResetSignature extends APubActivity {

	public static final String TAG = ResetSignature.class.getSimpleName();

	/**
	 * The counter shows TOTAL_CHARS minus the raw text length, e.g. 10 typed characters show 38.
	 */
	private static final int TOTAL_CHARS = 48;
	public static final int REQUEST_SIGN = 3;
	private String signature;
	private String uSignature;

	LinearLayout bodyV;
	View headV;

	EditText uSignatureEt;
	TextView chars;

	private boolean isVisibile = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_signature_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		bodyV = (LinearLayout) findViewById(R.id.body_v);
		headV = (View) findViewById(R.id.head_v);

		uSignatureEt = (EditText) findViewById(R.id.ruv_user_name_et);
		chars = (TextView) findViewById(R.id.input_hint_tv);
	}

	@Override
	public void initData() {
		super.initData();

		navTitleTv.setText("个性签名");
		signature = getIntent().getStringExtra("signatureContent");
		// Normalising null to "" keeps the equals calls in filter and the watcher from throwing.
		if (signature == null) {
			signature = "";
		}
		uSignatureEt.setText(signature);
		// The button starts disabled because the text still matches the original.
		ViewUtils.setNavRightBtnUnable(navRightBtn);
		// The listener is attached after setText, so setting the starting text does not trigger
		// it.
		uSignatureEt.addTextChangedListener(watcher);
        // Places the cursor after the last character of the prefilled text.
        ViewUtils.putCursorAfterLastSymbol(uSignatureEt);
		chars.setText("最多输入" + (TOTAL_CHARS - uSignatureEt.getText().length())
				+ "字");// 最多输入48
	}

	@Override
	public void doPost() {
	}

	public void doUpdateUserInfo() {
		if (filter()) {
			Intent intent = new Intent();
			intent.putExtra("signature", uSignature);
			setResult(RESULT_OK, intent);

			// Returns the result and then also removes this screen through BaseApp, keyed by TAG.
			finish();
            BaseApp.exitActivity(TAG);
		}
	}

	@Override
	protected void rightBtnClick(View v) {
		doUpdateUserInfo();
	}

	@Override
	public boolean filter() {
		boolean filter = false;

		uSignature = uSignatureEt.getText().toString().trim();

		// Checks run on trimmed text: over 96 by StringUtil.strLength is refused, and text equal
		// to the original after trimming is refused too.
		if (StringUtil.strLength(uSignature) > 96) {
			ToastFactory.toast(ResetSignature.this,
					R.string.reg_signature_length_tag, "error");
			postDataPgb.dismiss();
		} else if (signature.equals(uSignature)) {
			ToastFactory.toast(ResetSignature.this,
					R.string.reg_signature_content_tag, "error");
			postDataPgb.dismiss();
		} else {
			filter = true;
		}

		return filter;
	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Compares the untrimmed text with the original to switch the right button on or off
			// on every edit.
			if (signature.equals(uSignatureEt.getText().toString())) {
				ViewUtils.setNavRightBtnUnable(navRightBtn);
			} else {
				ViewUtils.setNavRightBtnAble(navRightBtn);
			}
			chars.setText("最多输入" + (TOTAL_CHARS - s.length()) + "字");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

}
