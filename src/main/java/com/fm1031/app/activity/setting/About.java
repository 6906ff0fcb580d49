/*
 * Shows an about screen with a header and two phone buttons. onCreate sets the layout, initUi
 * binds the views and recolors the header from a skin package, and initData sets the title and the
 * partner button's label. Each button click opens the dialer with a fixed number.
 */
package com.fm1031.app.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alletor.app.R;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;

/**
 * 关于
 *
 */
public class About extends MyActivity implements View.OnClickListener{
	public static final String TAG = "About";
	View topV;
	
	/** 服务电话 */
	Button serviceButton;
	/** 商务合作电话 */
	Button teamworkButton;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_v);
	}
	
	@Override
	public void initUi() {
		super.initUi();
		topV = findViewById(R.id.top_v);
		
		serviceButton = (Button) findViewById(R.id.about_service_tel_btn);
		teamworkButton = (Button) findViewById(R.id.about_teamwork_tel_btn);
		// Recolors only when a skin package is set and differs from this app's own package; the
		// color is looked up by name in that package through ReflectionUtil.
		if (!StringUtil.empty(skinPkgName) && !getPackageName().equals(skinPkgName)) {
			topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_nav_bg"));
		}
		serviceButton.setOnClickListener(this);
		teamworkButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == serviceButton){
			Uri uri = Uri.parse("tel:400-000-0000");
			// ACTION_DIAL only fills in the dialer and leaves placing the call to the user.
			Intent it = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(it);
		}else if(v == teamworkButton){
			Uri uri = Uri.parse("tel:0000-00000000");
			Intent it = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(it);
		}
	}
	
	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("关于");
		navRightBtn.setVisibility(View.GONE);
		teamworkButton.setText("商务合作：0000-00000000");
		
	}
}
