/*
 * Hosts the shop list screen: a title bar over a tab strip and a pager with one ShopFragment per
 * entry of the shop_content string array. The caller may pass the list API in the "shopApi" extra
 * and a title in "shopTitle"; fragments read the API back through getShopApi, so it must be
 * settled before the pager creates them. onCreate runs its steps in a fixed order: the adapter
 * must exist before initViewPage attaches it, and views must be found before the pager and title
 * are set.
 */
package com.fm1031.app.activity.shop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbefen.app.view.vi.TabPageIndicator;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.util.RedHintHelper;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShopHome extends FragmentActivity{

    public static final String TAG = "ShopHome";

    public String flag = "";
    public String productId = "";

    private TextView navLeftBtn ;

    private TextView navTitleTv ;

    private TextView navRightBtn ;
    private ViewPager viewPager;

    private View topV;
    private View bodyV;

    private TabPageIndicator indicator ;

    private ShopViewPagerAdapter adapter;
    /**
     * Default list API, replaced in initBase when the intent supplies a non-empty "shopApi".
     */
    private String shopApi = "http://api.shop-portal.example:81/v33/BusinessUser/lists";

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private String skinPkgName ;

    public String getShopApi(){
        return shopApi ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_list_v);
        initBase();
        initUi();
        initViewPage();
        initData();
        initListen();
    }

    private void initBase(){
        // Registers under TAG, the same key passed to BaseApp.exitActivity when leaving.
        BaseApp.mApp.getAppManager().putActivity(TAG, ShopHome.this);
        String api = getIntent().getStringExtra("shopApi");
        if (!StringUtil.empty(api)){
            shopApi = api ;
        }

        adapter = new ShopViewPagerAdapter(getSupportFragmentManager());
    }

    private void initUi(){

        skinPkgName = BaseApp.mApp.themePackageName ;

        navLeftBtn = (TextView)findViewById(R.id.nav_left_btn);
        navTitleTv = (TextView)findViewById(R.id.nav_title_tv);
        navRightBtn = (TextView)findViewById(R.id.nav_right_btn);
        navRightBtn.setVisibility(View.GONE);
        topV = findViewById(R.id.top_v);
        bodyV = findViewById(R.id.body_v);
        viewPager = (ViewPager) findViewById(R.id.pager);
        indicator = (TabPageIndicator)findViewById(R.id.indicator);
        // Theme colors come from the skin package only when another theme is active.
        if (BaseApp.mApp.isOtherTheme) {
            topV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_nav_bg"));
            bodyV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(),skinPkgName,"v3_main_bg_two"));
        }
    }

    private void initViewPage(){
        viewPager.setAdapter(adapter);
        // Tab titles come from getPageTitle, and the strip starts at position 0.
        indicator.setViewPager(viewPager,0);
    }

    private void initData(){
        // An empty or missing "shopTitle" falls back to a fixed default title.
        if(!StringUtil.empty(getIntent().getStringExtra("shopTitle"))){
            navTitleTv.setText(getIntent().getStringExtra("shopTitle"));
        } else {
            navTitleTv.setText("特约商户");
        }
        RedHintHelper.markBusinessRead();
    }

    private void initListen(){
        navLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApp.exitActivity(TAG);
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Exit runs on the key press itself, and the event is still passed to the default handler
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            BaseApp.exitActivity(TAG);
        }
        return super.onKeyDown(keyCode, event);
    }

    public class ShopViewPagerAdapter extends FragmentStatePagerAdapter {
        public ShopViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh fragment is built from the position each time the pager asks; the state
            // adapter restores saved fragments itself, which is why ShopFragment saves its index.
            return ShopFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // The tab count and titles both read shop_content, so adding an entry adds a tab whose
            // index also feeds the shop type.
            return getResources().getStringArray(R.array.shop_content).length ;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getStringArray(R.array.shop_content)[position] ;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }
}
