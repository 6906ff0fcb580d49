/*
 * Shows a shake result web page: doGetBundleData reads the page URL, title and share data from the
 * launching intent's cur_url, cur_title and cur_share extras into the base web activity's fields.
 */
package com.fm1031.app.activity.discover.shake;

import android.os.Bundle;

import com.alletor.app.R;
import com.fm1031.app.abase.AWebActivity;
import com.fm1031.app.model.ShareModel;

/**
 * 摇一摇 结果网页
 *
 */
public class ShakeResultActivity extends AWebActivity {

	public static final String TAG = "ShakeResultActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_web_usual_v);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();

		mUrl = getIntent().getStringExtra("cur_url");
		titleStr = getIntent().getStringExtra("cur_title");
		shareModel = (ShareModel) getIntent().getSerializableExtra("cur_share");
	}
}
