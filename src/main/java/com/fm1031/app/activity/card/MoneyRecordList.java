/*
 * Hosts two swipeable tabs, the expense record (ExpensesFragment) and the recharge record
 * (RechargeFragment), under an underline indicator and two clickable tab labels. onCreate runs its
 * steps in a fixed order: initBase builds the pager adapter before initViewPage attaches it, and
 * initUI finds the views that initData, initViewPage and initListen use. Changing page through
 * swipe or label click recolours the labels through the indicator's page listener. The activity
 * registers itself with the app manager under TAG, and both the back key and the left nav button
 * close it through BaseApp.exitActivity(TAG). On destroy it cancels requests tagged 1002 on the
 * shared AHttp queue.
 */
package com.fm1031.app.activity.card;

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

import com.telbefen.app.view.vi.TitleProvider;
import com.telbefen.app.view.vi.UnderlinePageIndicator;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.util.RedHint;
import com.zm.telbefen.AHttp;

public class MoneyRecordList extends FragmentActivity {
    public static final String TAG = MoneyRecordList.class.getSimpleName();

    /**
     * Page positions used by the pager adapter, the page listener and the label click handler;
     * they must match the order of TITLES.
     */
    private static final int EXPENSES_INDEX = 0;
    private static final int RECHARGE_INDEX = 1;
    /**
     * Titles are the expense record and the recharge record, indexed by EXPENSES_INDEX and
     * RECHARGE_INDEX.
     */
    private static final String[] TITLES = new String[]{"消费记录", "充值记录"};

    private TextView navLeftBtn, navTitleTv, navRightBtn;
    private TextView indicatorShakeTv, indicatorActTv;

    private ViewPager mPager;
    private MyPrizesAdapter mAdapter;
    private UnderlinePageIndicator mIndicator;
    private RedHint redHint = RedHint.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_record_list_v);
        initBase();
        initUI();
        initViewPage();
        initData();
        initListen();
    }

    private void initBase() {
        // Registering under TAG lets BaseApp.exitActivity(TAG) find and close this activity later.
        BaseApp.mApp.getAppManager().putActivity(TAG, this);
        mAdapter = new MyPrizesAdapter(getSupportFragmentManager());
    }

    private void initUI() {
        navLeftBtn = (TextView) findViewById(R.id.nav_left_btn);
        navTitleTv = (TextView) findViewById(R.id.nav_title_tv);
        navRightBtn = (TextView) findViewById(R.id.nav_right_btn);
        navRightBtn.setVisibility(View.GONE);
        indicatorShakeTv = (TextView) findViewById(R.id.indicator_shake_tv);
        indicatorActTv = (TextView) findViewById(R.id.indicator_act_tv);
        
        mPager = (ViewPager) findViewById(R.id.pager);

    }

    private void initData() {
        navTitleTv.setText("交易明细");
        markPrizeRead();
    }


    private void markPrizeRead() {
    }

    private void initViewPage() {
        mPager.setAdapter(mAdapter);

        mIndicator = (UnderlinePageIndicator) findViewById(R.id.mindicator);
        mIndicator.setViewPager(mPager);
        // The selected page's label gets v3_font_light and the other gets v3_font_l_content.
        // Positions other than 0 and 1 change no colour.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == EXPENSES_INDEX) {
                    indicatorShakeTv.setTextColor(getResources().getColor(R.color.v3_font_light));
                    indicatorActTv.setTextColor(getResources().getColor(R.color.v3_font_l_content));
                } else if (position == RECHARGE_INDEX) {
                    indicatorActTv.setTextColor(getResources().getColor(R.color.v3_font_light));
                    indicatorShakeTv.setTextColor(getResources().getColor(R.color.v3_font_l_content));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mPager.setCurrentItem(0);
        // With only two pages and a limit of 1, both tab fragments stay alive once created, so
        // switching tabs does not recreate them.
        mPager.setOffscreenPageLimit(1); // 默认上下页个数为1
    }


    private void initListen() {
        navLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                BaseApp.exitActivity(TAG);
            }
        });

        // One listener serves both labels by comparing the clicked view. Paging goes through the
        // indicator, which is bound to mPager, so the underline and label colours follow.
        View.OnClickListener mListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (v == indicatorShakeTv) {
                    mIndicator.setCurrentItem(EXPENSES_INDEX);
                }else if (v ==indicatorActTv) {
                    mIndicator.setCurrentItem(RECHARGE_INDEX);
                }
            }
        };

        indicatorShakeTv.setOnClickListener(mListener);
        indicatorActTv.setOnClickListener(mListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Integer.valueOf passes the tag as an Object, and the queue cancels pending requests
        // whose tag equals it.
        AHttp.getRequestQueue().cancelAll(Integer.valueOf(1002));
    }

    /**
     * 捕获返回事件按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only ACTION_DOWN triggers the exit, and the key event is still passed to the
                // superclass afterwards.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    BaseApp.exitActivity(TAG);
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    class MyPrizesAdapter extends FragmentPagerAdapter implements TitleProvider {
        /**
         * Starts at the two titles. setCount can change it, and getCount reports it to the pager.
         */
        private int mCount = TITLES.length;

        public MyPrizesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public String getTitle(int position) {
            // The modulo wraps any non-negative position into TITLES; for example, position 3
            // gives index 1, the recharge title.
            return TITLES[position % TITLES.length];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no fragment for the position yet,
            // so a new instance on each call is expected. Unknown positions fall back to
            // ExpensesFragment.
            Fragment oneFragment = null;
            switch (position) {
                case EXPENSES_INDEX:
                    oneFragment = new ExpensesFragment();
                    break;
                case RECHARGE_INDEX:
                    oneFragment = new RechargeFragment();
                    break;
                default:
                    oneFragment = new ExpensesFragment();
                    break;
            }
            return oneFragment;
        }

        @Override
        public int getCount() {
            return mCount;
        }

        public void setCount(int count) {
            // Counts outside 1 to 10 are silently ignored, and the pager is refreshed only when
            // the value is accepted.
            if (count > 0 && count <= 10) {
                mCount = count;
                notifyDataSetChanged();
            }
        }

        /**
         * These overrides hand every call straight to FragmentPagerAdapter unchanged.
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

}
