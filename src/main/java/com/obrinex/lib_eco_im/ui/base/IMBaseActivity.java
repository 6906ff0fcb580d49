/*
 * Base activity whose obtainView returns findViewById cast to whatever View subtype the caller
 * assigns it to.
 */
package com.obrinex.lib_eco_im.ui.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class IMBaseActivity extends AppCompatActivity {

	protected <E extends View> E obtainView(int resId) {
		return (E) findViewById(resId);
	}

}
