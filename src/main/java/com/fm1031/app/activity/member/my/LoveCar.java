/*
 * Activity stub whose filter always returns false and whose post and click handlers do nothing.
 */
package com.fm1031.app.activity.member.my;

import android.view.View;

import com.fm1031.app.abase.APubActivity;

public class LoveCar extends APubActivity implements View.OnClickListener{

	@Override
	public boolean filter() {
		return false;
	}

	@Override
	public void doPost() {
		
	}

	@Override
	public void onClick(View v) {
		
	}

}
