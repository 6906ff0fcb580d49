/*
 * Shows the host of a topic in a ViewPager. doGetBundleData reads the TopicAllModel from the
 * intent extra "t_data". initData turns it into one CompereModel and backs the pager with
 * ComperePagerAdapter, which builds a LiveCompereFragment for each list entry. initData relies on
 * topicAllModel having been read and mViewPager bound by initUi before it runs. The hidden button
 * closes the screen through BaseApp.exitActivity, and finish fades the screen out.
 */
package com.fm1031.app.activity.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.model.TopicAllModel;
import com.fm1031.app.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LiveMainActivity extends MyActivity implements View.OnClickListener {
    public static final String TAG = LiveMainActivity.class.getSimpleName();

    private TopicAllModel topicAllModel;

    /**
     * 主持人的数据
     */
    private List<CompereModel> compereList = new ArrayList<>();
    private ImageButton hiddenIb;
    private ViewPager mViewPager;
    private ComperePagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_live_main_v);
    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        topicAllModel = (TopicAllModel) getIntent().getSerializableExtra("t_data");
        if (topicAllModel == null) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initUi() {
        super.initUi();
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        hiddenIb = (ImageButton) findViewById(R.id.hidden_ib);
    }

    @Override
    public void initListener() {
        hiddenIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApp.exitActivity(TAG);
            }
        });
    }


    @Override
    public void initData() {
        super.initData();
        // The list holds a single entry, so the pager has one page. A missing extra leaves
        // topicAllModel null, and obtain then throws on its first field read.
        compereList.add(new CompereModel().obtain(topicAllModel));

        Log.e(TAG, "---setAdapter");
        mAdapter = new ComperePagerAdapter(getSupportFragmentManager());
        Log.e(TAG, "-----setCurrentItem");
        mViewPager.setAdapter(mAdapter);
        // Keeps up to two pages on each side of the current one alive; with a single entry this
        // changes nothing.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setCurrentItem(0);
    }

    class ComperePagerAdapter extends FragmentPagerAdapter {
        public ComperePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Log.e(TAG, "-----getItem");
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for the
            // position. The position is stamped into the model before the fragment receives it, so
            // the fragment can log it.
            compereList.get(position).index = position;

            LiveCompereFragment fragment = LiveCompereFragment.newInstance(compereList.get(position), position);
            return fragment;
        }

        @Override
        public int getCount() {
            return compereList.size();
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set right after finish so it replaces the default transition for
        // this close.
        overridePendingTransition(R.anim.fade, R.anim.abc_fade_out);
    }
}
