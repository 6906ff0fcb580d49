/*
 * Hosts ConsumFragment in the shared container layout, sets the title and hides the right nav
 * button.
 */
package com.fm1031.app.activity.merchant;

import android.os.Bundle;
import android.view.View;

import com.alletor.app.R;
import com.fm1031.app.abase.AAFragment;
import com.fm1031.app.fragment.ConsumFragment;

/**
 * 我的订单: 已购买的车福利消费券列表(ConsumFragment)
 */
public class ConsumListActivity extends AAFragment {
    public static final String TAG = "ConsumListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_afragemtn_container_v);
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores it and adding again would stack a second copy. The view check skips
        // layouts that have no container.
        if (savedInstanceState == null && findViewById(R.id.v3_af_container_fl) != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.v3_af_container_fl, new ConsumFragment()).commit();
        }
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("我的订单");
        navRightBtn.setVisibility(View.GONE);
    }
}
