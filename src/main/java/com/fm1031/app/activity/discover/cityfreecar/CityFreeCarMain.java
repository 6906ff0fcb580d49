/*
 * Hosts the city ride-sharing screen: a ViewPager with three fragment pages (driver, passenger,
 * nearby map) under a title indicator, plus a nav bar. onCreate runs the init steps in a fixed
 * order. initBase reads the intent and builds the adapter, and initUI looks up the views;
 * initViewPage, initData and initListen then use both. The activity registers itself with the app
 * manager under its class name, and both the left nav button and the back key close it through
 * that same name.
 */
package com.fm1031.app.activity.discover.cityfreecar;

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
import com.fm1031.app.util.StringUtil;
import com.zm.telbefen.AHttp;

public class CityFreeCarMain extends FragmentActivity {

    public static final String TAG = "CityFreeCarMain";
    /**
     * Page indexes shared by the adapter's switch, the TITLES array and the "pub_type_index"
     * intent extra; TITLES is ordered to match, so changing one means changing the others.
     */
    public static final int DRIVER = 0;
    public static final int PASSENGER = 1;
    public static final int MAP = 2;
    /**
     * Page shown first; set from the intent in initBase, falling back to PASSENGER (1) when the
     * extra is absent.
     */
    private int curIndex = 0;

    private String navTitleStr;
    private TextView navLeftBtn;
    private TextView navRightBtn;
    protected String skinPkgName;

    private TextView navTitleTv;

    private ViewPager mPager;//页卡内容
    /**
     * Creates a new fragment for each page position and supplies tab titles from TITLES to the
     * indicator (getTitle) and to the pager (getPageTitle).
     */
    class LostFragmentAdapter extends FragmentPagerAdapter implements TitleProvider {
        /**
         * Starts at 3, one page per title.
         */
        private int mCount = TITLES.length;

        public LostFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public String getTitle(int position) {
            // The modulo keeps the index in range if the count is raised above the title count,
            // e.g. position 4 with three titles gives 4 % 3 = 1, the second title.
            return TITLES[position % TITLES.length];
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than the three constants, possible once setCount raises the
            // count, falls back to a passenger page.
            Fragment f;
            switch (position) {
                case DRIVER:
                    f = new CarOwnerFragment();
                    break;
                case PASSENGER:
                    f = new PassengerFragment();
                    break;
                case MAP:
                    f = new MapFragment();
                    break;
                default:
                    f = new PassengerFragment();
                    break;
            }
            return f;
        }

        @Override
        public int getCount() {
            return mCount;
        }

        /**
         * Accepts only 1 to 10 and ignores other values; a valid count triggers
         * notifyDataSetChanged so the pager rereads getCount.
         */
        public void setCount(int count) {
            if (count > 0 && count <= 10) {
                mCount = count;
                notifyDataSetChanged();
            }
        }

        /**
         * This and the overrides below only delegate to FragmentPagerAdapter.
         */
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
    private LostFragmentAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_free_car_main_v);
        initBase();
        initUI();
        initViewPage();
        initData();
        initListen();
    }

    private void initBase() {
        BaseApp.mApp.getAppManager().putActivity("CityFreeCarMain", this);
        curIndex = getIntent().getIntExtra("pub_type_index", PASSENGER);
        navTitleStr = getIntent().getStringExtra("nav_title_str");
        mAdapter = new LostFragmentAdapter(getSupportFragmentManager());
    }

    private void initUI() {
        navLeftBtn = (TextView) findViewById(R.id.nav_left_btn);
        navTitleTv = (TextView) findViewById(R.id.nav_title_tv);
        navRightBtn = (TextView) findViewById(R.id.nav_right_btn);
        // The right button shows the plus icon string; initListen makes it open the publish
        // screen.
        navRightBtn.setText(getString(R.string.ic_plus));
        mPager = (ViewPager) findViewById(R.id.pager);
    }

    private void initData() {
        // Falls back to the built-in default title when StringUtil.empty reports the
        // "nav_title_str" extra as empty or absent.
        if (StringUtil.empty(navTitleStr)) {
            navTitleTv.setText("都市顺风车");
        } else {
            navTitleTv.setText(navTitleStr);
        }
    }

    /**
     * 初始化滑动
     */
    private void initViewPage() {
        mPager.setAdapter(mAdapter);
        TitlePageIndicator indicator = (TitlePageIndicator)findViewById(R.id.indicator);//页卡标题
        indicator.setViewPager(mPager);
        // Moves to the page chosen in initBase once the adapter is attached.
        mPager.setCurrentItem(curIndex);
        // With only three pages, a limit of 2 keeps every page's fragment alive whichever page is
        // showing, so switching tabs does not rebuild them.
        mPager.setOffscreenPageLimit(2);
        indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
    }

    private void initListen() {
        navLeftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseApp.exitActivity("CityFreeCarMain");
            }
        });

        navRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(CityFreeCarMain.this, PubInfo.class);
                startActivity(it);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests in the shared queue that match 1002, so their results do not arrive
        // after the screen is gone.
        AHttp.getRequestQueue().cancelAll(1002);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of Back closes the screen through exitActivity; the event is still
        // passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            BaseApp.exitActivity("CityFreeCarMain");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Tab labels in page order: index 0 driver, 1 passenger, 2 nearby, matching DRIVER, PASSENGER
     * and MAP.
     */
    private static final String[] TITLES = new String[] {
        "车主", //开车找乘客0
        "乘客", //需乘车1
        "附近" //2
    };
}
