/*
 * Shows a terms page in a web view and records the user's answer: confirming saves a flag and
 * opens CityFreeCarMain, cancelling just closes. It relies on AWebActivity to call doGetBundleData
 * and initUi, which set the page address and wire the two buttons.
 */
package com.fm1031.app.activity.discover.cityfreecar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alletor.app.R;
import com.fm1031.app.abase.AWebActivity;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.util.KV;

public class ClaimActivity extends AWebActivity implements View.OnClickListener {

	public static final String TAG = "ClaimActivity";

	private final int PROGRESS_GONE = 1;
	private final int PROGRESS_SHOW = 2;
	TextView btnSure;
	TextView btnCancle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclaimer_v);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		// Set after the superclass step, so this fixed address replaces any value assigned there.
		mUrl = "http://www.carapp.example:81/t/down/fm103/sjzsfcmzsm.html";
	}

	@Override
	public void initUi() {
		super.initUi();
		btnSure = (TextView)findViewById(R.id.btn_sure);
		btnCancle = (TextView)findViewById(R.id.btn_cancle);
		btnSure.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
		navRightBtn.setVisibility(View.GONE);
		navTitleTv.setText("条款与条件");
		navRightBtn.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// On confirm, "is_free_car_claimed" is stored as true and committed before the main
		// screen opens, so the terms show only once.
		if(v == btnSure) {
			// Both buttons first close this screen through BaseApp.exitActivity with the key
			// "ClaimActivity".
			BaseApp.exitActivity("ClaimActivity");
			KV kv = BaseApp.mApp.kv;
            kv.put("is_free_car_claimed", true);
            kv.commit();
            Intent intent = new Intent(ClaimActivity.this, CityFreeCarMain.class);
            startActivity(intent);
}
		 else if(v == btnCancle) {
			BaseApp.exitActivity("ClaimActivity");
		}
	}
}
