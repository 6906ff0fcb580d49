/*
 * Shows a full-screen, title-less guide pager whose pages come from GuideFragmentAdapter. The
 * activity then registers itself with the app's activity manager under TAG.
 */
package com.fm1031.app.activity.guide;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;

public class GuideActivity extends FragmentActivity {

	public static final String TAG = "GuideActivity";
	private ViewPager mDirectionalViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature is requested before setContentView because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.guide_fragment_v);
		mDirectionalViewPager = (ViewPager) findViewById(R.id.guide_pager_v);
		mDirectionalViewPager
				.setAdapter(new GuideFragmentAdapter(getSupportFragmentManager()));
		// Registration uses TAG as the key, so other code can look up this activity by that
		// string.
		BaseApp.mApp.getAppManager().putActivity(TAG, this);
		setListener();
	}

	private void setListener() {
	}

}
