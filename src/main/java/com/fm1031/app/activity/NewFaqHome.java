/*
 * Hosts a three-page ViewPager of list fragments (FAQ, latest info, activities) with tab labels, a
 * right-hand action area and two red-point badges. The pager's page-change listener calls checked,
 * which is the only place curPosition changes apart from restore; it restyles the tabs, and tab
 * taps only move the pager. curPosition is saved in onSaveInstanceState, read back in onCreate and
 * applied by initViewPager. The adapter keeps the FAQ fragment in faqFragment so the popup menu
 * and the ask-question result can forward calls to it. Badges follow flags in RedHint and refresh
 * when a RefreshRedPointEvent arrives.
 */
package com.fm1031.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbefen.app.view.vi.UnderlinePageIndicator;
import com.alletor.app.R;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.abase.NewAListFragment;
import com.fm1031.app.activity.faq.ActListFragment;
import com.fm1031.app.activity.faq.FaqListFragment;
import com.fm1031.app.activity.faq.InfoListFragment;
import com.fm1031.app.activity.faq.PubQuestion;
import com.fm1031.app.event.RefreshRedPointEvent;
import com.fm1031.app.util.ExitDoubleClick;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.RightNavPopupMenu;

public class NewFaqHome extends MyActivity implements View.OnClickListener {
    public final static String TAG = NewFaqHome.class.getSimpleName();
    private TextView faqTabTv, infoTabTv, actTabTv;
    private TextView newInfoTagTv, newActTagTv;
    private TextView postAddBtn, postTypeBtn;// 添加按扭
    private View topV;
    private LinearLayout rightLl;
    private ViewPager mViewPager;
    private UnderlinePageIndicator mIndicator;
    private MyFaqFragmentAdapter mPageAdapter;
    private int curPosition;
    /**
     * Request code for the ask-question screen, which onActivityResult matches to know where a
     * result came from.
     */
    private final int REQUEST_ADD_FAQ = 1;
    /**
     * Page indices shared by the adapter, checked and the tab taps. They must stay 0..2 to match
     * the adapter's count of 3.
     */
    public static final int FRAGEMENT_FAQ_INDEX = 0;
    public static final int FRAGEMENT_NOTICE_INDEX = 1;
    public static final int FRAGEMENT_ACTIVITY_INDEX = 2;
    private RightNavPopupMenu rightNavPopupMen;// 右边菜单

    private FaqListFragment faqFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before setContentView so initViewPager can reopen the last page. On a fresh
        // start curPosition stays 0, the FAQ page.
        if (savedInstanceState != null) {
            curPosition = savedInstanceState.getInt("curPosition");
        }
        setContentView(R.layout.faq_home_v);
    }

    @Override
    public void doConfig() {
        super.doConfig();
        // The flag is read by the base class, and onEventMainThread depends on
        // RefreshRedPointEvent being delivered.
        isUseEventBus = true;
    }

    @Override
    public void initUi() {
        super.initUi();
        topV = findViewById(R.id.top_v);
        faqTabTv = (TextView) findViewById(R.id.faq_tab_tv);// fragment tab
        infoTabTv = (TextView) findViewById(R.id.info_tab_tv);
        actTabTv = (TextView) findViewById(R.id.act_tab_tv);
        newInfoTagTv = (TextView) findViewById(R.id.info_tag_tv);
        newActTagTv = (TextView) findViewById(R.id.act_tag_tv);
        rightLl = (LinearLayout) findViewById(R.id.faq_right_v);
        postAddBtn = (TextView) findViewById(R.id.nav_add_btn);
        postTypeBtn = (TextView) findViewById(R.id.nav_right_btn);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mIndicator = (UnderlinePageIndicator) findViewById(R.id.mindicator);
    }

    // 隐藏部分view
    protected void hiddenRightView(boolean hidden) {
        if (hidden) {
            rightLl.setVisibility(View.GONE);
        } else {
            rightLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 右上角的按钮点击事件
     */
    protected void rightBtnClick() {
        if (UserUtil.isUserLogin(this)) {
            // The popup is built on the first logged-in tap and reused afterwards, anchored to
            // topV with items from the question_nav_title array. An item tap forwards its position
            // to the FAQ fragment if one is held, then closes the menu.
            if (rightNavPopupMen == null) {
                rightNavPopupMen = new RightNavPopupMenu(NewFaqHome.this, topV, getResources().getStringArray(R.array.question_nav_title));
                rightNavPopupMen.setOnPopupItemClickListener(new RightNavPopupMenu.OnPopupItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Log.i(TAG, "onItemClick:" + position);
                        if (faqFragment != null) {
                            faqFragment.itemOnClick(position);
                        }
                        rightNavPopupMen.dismiss();
                    }
                });
            }
            rightNavPopupMen.show();
        }
    }

    // 回调处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the ask-question screen counts, and the FAQ fragment then gets
        // itemOnClick(-1). A cancelled return does nothing.
        if (resultCode == RESULT_OK && REQUEST_ADD_FAQ == requestCode) {// 添加车友问答
            if (faqFragment != null) {
                faqFragment.itemOnClick(-1);
            }
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        faqTabTv.setOnClickListener(this);
        infoTabTv.setOnClickListener(this);
        actTabTv.setOnClickListener(this);

        // 添加的侦听事件
        postAddBtn.setOnClickListener(this);
        postTypeBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        mPageAdapter = new MyFaqFragmentAdapter(getSupportFragmentManager());
        initViewPager();
        // 更新红点数据
        refreshRedPointUi();
    }

    @Override
    public void onClick(View view) {
        // A tap on the tab already showing returns at once. Otherwise setCurrentItem moves the
        // pager, and the page-change listener calls checked to update curPosition and the styles.
        if (view.equals(faqTabTv)) {// faq
            if (curPosition == 0) {
                return;
            } else {
                mViewPager.setCurrentItem(0);
            }
        } else if (view.equals(infoTabTv)) {// 最新动态
            if (curPosition == 1) {
                return;
            } else {
                mViewPager.setCurrentItem(1);
            }
        } else if (view.equals(actTabTv)) {// 活动
            if (curPosition == 2) {
                return;
            } else {
                mViewPager.setCurrentItem(2);
            }
        } else if (view.equals(postAddBtn)) {//提问
            // When the user is not logged in, nothing opens. Otherwise the screen is started for a
            // result so onActivityResult can react.
            if (UserUtil.isUserLogin(this)) {
                Intent it = new Intent(this, PubQuestion.class);
                startActivityForResult(it, REQUEST_ADD_FAQ);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        } else if (view.equals(postTypeBtn)) {//右上角的按钮
            rightBtnClick();
        }
    }

    /**
     * 设置tab选中样式
     */
    private void setChecked(TextView tabTv, boolean isChecked) {
        if (!isChecked) {
            // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being
            // scaled a second time.
            tabTv.setTextColor(getResources().getColor(R.color.v3_font_l_content));
            tabTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.faq_tab_small));
        } else {
            tabTv.setTextColor(getResources().getColor(R.color.v3_font_light));
            tabTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.faq_tab_big));
        }
    }

    /**
     * 更新当前选中的tab
     */
    private void checked(int position) {
        // Each case resets the other two tabs before highlighting the chosen one, so one tab looks
        // selected. The right-hand area shows only on the FAQ page, and an index outside 0..2
        // changes only curPosition.
        curPosition = position;
        switch (position) {
            case FRAGEMENT_FAQ_INDEX:// faq
                setChecked(infoTabTv, false);
                setChecked(actTabTv, false);
                setChecked(faqTabTv, true);
                hiddenRightView(false);
                break;
            case FRAGEMENT_NOTICE_INDEX:// 最新动态
                setChecked(actTabTv, false);
                setChecked(faqTabTv, false);
                setChecked(infoTabTv, true);
                hiddenRightView(true);
                break;
            case FRAGEMENT_ACTIVITY_INDEX:// 活动
                setChecked(faqTabTv, false);
                setChecked(infoTabTv, false);
                setChecked(actTabTv, true);
                hiddenRightView(true);
                break;
        }
    }

    private void initViewPager() {
        mViewPager.setAdapter(mPageAdapter);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                checked(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // With three pages, a limit of 2 keeps every fragment alive whichever page is shown, so
        // faqFragment stays in place while other tabs are viewed.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setCurrentItem(curPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before super so it lands in the bundle that onCreate reads back.
        outState.putInt("curPosition", curPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * 更新红点显示
     */
    public void refreshRedPointUi() {
        // isActivityShow drives the activities badge and isNoticeShow the info badge. A false flag
        // hides its badge with GONE.
        RedHint rh = RedHint.getInstance();
        if (rh.isActivityShow) {
            newActTagTv.setVisibility(View.VISIBLE);
        } else {
            newActTagTv.setVisibility(View.GONE);
        }
        if (rh.isNoticeShow) {
            newInfoTagTv.setVisibility(View.VISIBLE);
        } else {
            newInfoTagTv.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(RefreshRedPointEvent rpe) {
        // A null event, or one whose getIsRefresh is false, is ignored.
        if (rpe != null && rpe.getIsRefresh()) {
            refreshRedPointUi();
        }
    }

    /**
     * faq fragment viewpager适配器
     */
    class MyFaqFragmentAdapter extends FragmentPagerAdapter {
        /**
         * Must match the three page index constants, since any extra position would reach
         * getItem's default branch.
         */
        private int mCount = 3;

        public MyFaqFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            NewAListFragment fragment;
            switch (position) {
                case FRAGEMENT_ACTIVITY_INDEX:// 活动
                    fragment = new ActListFragment();
                    break;
                case FRAGEMENT_NOTICE_INDEX:// 最新动态
                    fragment = new InfoListFragment();
                    break;
                // Any position other than 1 or 2 creates the FAQ fragment. Its reference is kept
                // for the popup menu and for onActivityResult. After a restore,
                // FragmentPagerAdapter may reuse existing fragments without calling getItem, so
                // instantiateItem also records the reference.
                default:
                    faqFragment = new FaqListFragment();
                    fragment = faqFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either the fragment already held by the FragmentManager for this
            // position or a new one from getItem. The instanceof test lets only a FaqListFragment
            // into faqFragment.
            Object item = super.instantiateItem(container, position);
            if (position == FRAGEMENT_FAQ_INDEX && item instanceof FaqListFragment) {
                faqFragment = (FaqListFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return mCount;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key's down event is consumed and passed to ExitDoubleClick with 2500 and null,
        // so default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ExitDoubleClick.getInstance(this).doDoubleClick(2500, null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the reference stops the destroyed activity from holding on to the fragment.
        this.faqFragment = null;
    }
}
