/*
 * Hosts a single list fragment, chosen by the int extra "fragment_name" and titled by the "title"
 * extra. doGetBundleData reads both extras. initData sets the title, hides the right button and
 * calls startFragment, which places the chosen fragment into fragment_v. Any type other than 1 or
 * 2, including a missing extra (0), closes the activity.
 */
package com.fm1031.app.abase;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.alletor.app.R;
import com.fm1031.app.activity.faq.ActListFragment;
import com.fm1031.app.activity.faq.InfoListFragment;

public class PublicFragmentActivity extends MyActivity {

    /**
     * 标题
     */
    private String title = "标题";
    public final static int FRAGMENT_NOTICE_LIST = 1;
    public final static int FRAGMENT_ACTIVITY_LIST = 2;

    private Fragment mFragment;
    private int fragmentType;
    private FragmentManager mFragmentManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain nav_title_tv and nav_right_btn, because initData dereferences
        // both without a null check.
        setContentView(R.layout.activity_fragment_v);
    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        // Null when the extra is absent, which leaves the title blank.
        title = getIntent().getStringExtra("title");
        fragmentType = getIntent().getIntExtra("fragment_name", 0);
        if (fragmentType == 0) {
        }

    }

    @Override
    public void initUi() {
        super.initUi();
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText(title);
        navRightBtn.setVisibility(View.GONE);
        startFragment();
    }

    public void startFragment() {
        switch (fragmentType) {
            case FRAGMENT_NOTICE_LIST:
                mFragment = new ActListFragment();
                break;
            case FRAGMENT_ACTIVITY_LIST:
                mFragment = new InfoListFragment();
                break;

            default:
                break;
        }
        // With no matching type, the activity finishes before touching the FragmentManager.
        if (mFragment == null) {
            finish();
            return;
        }
        mFragmentManager = getSupportFragmentManager();
        // replace swaps out whatever fragment_v currently holds; commit is applied asynchronously.
        mFragmentManager.beginTransaction()
                .replace(R.id.fragment_v, mFragment).commit();

    }


}
