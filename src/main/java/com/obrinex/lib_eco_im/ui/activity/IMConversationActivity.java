/*
 * Shows the conversation screen by inflating im_activity_conversation on creation; its destroy
 * step only defers to the base activity and adds nothing.
 */
package com.obrinex.lib_eco_im.ui.activity;

import android.os.Bundle;

import com.obrinex.lib_eco_im.R;
import com.obrinex.lib_eco_im.ui.base.IMBaseActivity;

public class IMConversationActivity extends IMBaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_conversation);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
