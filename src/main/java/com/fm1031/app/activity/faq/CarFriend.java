/*
 * Hosts three user-list tabs (active, mine, nearby) in a ViewPager under a title indicator,
 * opening on the middle tab. onCreate must run initBase before initViewPage, because the pager
 * adapter is created there. It must also run initUI before initData, because the title views have
 * to be found first. The activity registers itself with the app manager under TAG, and both the
 * left nav button and the back key leave through BaseApp.exitActivity with that same tag. On
 * destroy it cancels queued requests tagged 1002, the tag ActiveCarFriendFragment uses.
 */
package com.fm1031.app.activity.faq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbefen.app.view.vi.TitlePageIndicator;
import com.telbefen.app.view.vi.TitleProvider;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.msg.SearchFriendActivity;
import com.fm1031.app.util.StringUtil;
import com.zm.telbefen.AHttp;

public class CarFriend extends FragmentActivity {

    public static final String TAG = "CarFriend";

    private ViewPager mPager;
    private CarFriendFragmentAdapter mAdapter;

    private TextView navLeftBtn;
    private TextView navTitleTv;
    private TextView navRightBtn;

    private String navTitleStr;

    /**
     * Tab titles in page order; the index constants below must match these positions.
     */
    private final static String TITLES[] = new String[]{"活跃", "我的", "附近"};

    private static final int ACTIVE_CAR_FG_INDEX = 0;
    private static final int MY_CAR_FG_INDEX = 1;
    private static final int NEARBY_CAR_FG_INDEX = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_friend_main_v);
        initBase();
        initUI();
        initViewPage();
        initData();
        initListen();
    }

    private void initBase() {
        BaseApp.mApp.getAppManager().putActivity(TAG, CarFriend.this);
        // Optional title from the caller. When it is empty, initData shows a default title
        // instead.
        navTitleStr = getIntent().getStringExtra("nav_title_str");
        mAdapter = new CarFriendFragmentAdapter(getSupportFragmentManager());
    }

    private void initUI() {
        navLeftBtn = (TextView) findViewById(R.id.nav_left_btn);
        navTitleTv = (TextView) findViewById(R.id.nav_title_tv);
        navRightBtn = (TextView) findViewById(R.id.nav_right_btn);
        mPager = (ViewPager) findViewById(R.id.pager);
    }

    private void initData() {
        if (StringUtil.empty(navTitleStr)) {
            navTitleTv.setText("车友");
        } else {
            navTitleTv.setText(navTitleStr);
        }
        navRightBtn.setText(getString(R.string.ic_search_small));
    }

    private void initViewPage() {
        mPager.setAdapter(mAdapter);
        TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        // Starts on the "mine" tab. An offscreen limit of 2 keeps both neighbours of any page, so
        // with three pages every fragment stays attached.
        mPager.setCurrentItem(MY_CAR_FG_INDEX);
        mPager.setOffscreenPageLimit(2);
        indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
    }

    private void initListen() {
        navLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                BaseApp.exitActivity(TAG);
            }
        });

        navRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent it = new Intent(CarFriend.this, SearchFriendActivity.class);
                startActivity(it);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AHttp.getRequestQueue().cancelAll(1002);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Exits through the app manager on the down event of a back press, then still passes the
        // key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            BaseApp.exitActivity(TAG);
        }
        return super.onKeyDown(keyCode, event);
    }

    class CarFriendFragmentAdapter extends FragmentPagerAdapter implements TitleProvider {

        /**
         * Starts at the number of titles and changes only through setCount.
         */
        private int mCount = TITLES.length;

        public CarFriendFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public String getTitle(int position) {
            // Wraps the index with modulo; for example, position 4 maps to TITLES[1]. getPageTitle
            // below indexes TITLES directly.
            return TITLES[position % TITLES.length];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Creates a new fragment on each call. Positions outside 0 to 2 fall back to
            // MyCarFriendFragment.
            switch (position) {
                case ACTIVE_CAR_FG_INDEX:
                    fragment = new ActiveCarFriendFragment();
                    break;
                case MY_CAR_FG_INDEX:
                    fragment = new MyCarFriendFragment();
                    break;
                case NEARBY_CAR_FG_INDEX:
                    fragment = new NearbyCarFriendFragment();
                    break;
                default:
                    fragment = new MyCarFriendFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mCount;
        }

        public void setCount(int count) {
            // Counts outside 1 to 10 are ignored. An accepted value refreshes the pager through
            // notifyDataSetChanged.
            if (count > 0 && count <= 10) {
                mCount = count;
                notifyDataSetChanged();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            super.restoreState(state, loader);
        }

        @Override
        public Parcelable saveState() {
            return super.saveState();
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }
    }
}
