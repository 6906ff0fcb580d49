/*
 * Shows a prize screen with two swipeable pages, shake prizes and my activities, each a fragment
 * built by the inner adapter. onCreate runs setup in a fixed order: the adapter and the intent
 * title first, then the view lookups, then the pager wiring to the adapter and underline
 * indicator, then the title and clearing the prize red hint, then the click listeners. Tapping a
 * tab label moves the pager through the indicator, and the page-change listener swaps the two
 * label colours. The back key and the left nav button both call BaseApp.exitActivity with the TAG
 * the activity registered under.
 */
package com.fm1031.app.activity.member.my;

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
import com.fm1031.app.util.RedHintHelper;
import com.fm1031.app.util.StringUtil;
import com.zm.telbefen.AHttp;

public class GoodsList extends FragmentActivity{
	
	public static final String TAG = "GoodsList";
	
	private TextView indicatorActTv;
	private TextView indicatorShakeTv;

	private final static int SHAKE_PRIZES_INDEX = 0;
	private final static int MY_ACTIVITY_INDEX = 1;

	private final static String[] TITLES = new String[]{"摇一摇", "我的活动"};		//viewpage的标题
	private ViewPager mPager;		//viewpager
	private UnderlinePageIndicator mIndicator;
	
	private TextView navLeftBtn;
	private TextView navTitleTv;
	private TextView navRightBtn;		//在页面中是不可见的
	
	private String navTitleStr;
	
	private MyPrizesAdapter mAdapter;
	private final static int FRAGMENT_PAGE_COUNT = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.good_list_v);
		
		// Order matters: initBase must create mAdapter and initUI must find mPager and the tab
		// labels before initViewPage and initListen use them.
		initBase(); //初始化参数
		initUI();	//初始化UI
		initViewPage(); //初始化Viewpage
		initData(); //加载数据
		initListen(); //事件监听
	}
	private void initBase() {
		// Registered under TAG; both exit paths pass this same TAG to BaseApp.exitActivity.
		BaseApp.mApp.getAppManager().putActivity(TAG, this);
		mAdapter = new MyPrizesAdapter(getSupportFragmentManager());
		
		// Null when the launching intent omits the extra, in which case initData falls back to the
		// default title.
		navTitleStr = getIntent().getStringExtra("nav_title_str");
	}
	private void initUI() {
		navLeftBtn = (TextView) this.findViewById(R.id.nav_left_btn);
		navTitleTv = (TextView) this.findViewById(R.id.nav_title_tv);
		navRightBtn = (TextView) this.findViewById(R.id.nav_right_btn);
		navRightBtn.setVisibility(View.GONE);
		
		indicatorShakeTv =(TextView) this.findViewById(R.id.indicator_shake_tv);
		indicatorActTv =(TextView) this.findViewById(R.id.indicator_act_tv);
		mPager = (ViewPager) this.findViewById(R.id.pager);
	}
	private void initData() {
		
		if(StringUtil.empty(navTitleStr)){
			navTitleTv.setText("我的奖品");
		}else{
			navTitleTv.setText(navTitleStr);
		}
		
		markPrizeRead();
	}
	
	private void markPrizeRead(){
		// The red hint is cleared only while it is currently showing.
		if(RedHint.getInstance().isMyGoodShow)
			RedHintHelper.markMyGoodRead();
	}
	
	private void initViewPage() {
		mPager.setAdapter(mAdapter);
		mIndicator = (UnderlinePageIndicator) this.findViewById(R.id.mindicator);
		mIndicator.setViewPager(mPager);
		// Page changes arrive through the indicator, which was attached to mPager on the line
		// above.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageSelected(int position) {
				// Highlights the selected tab label with v3_font_light and dims the other; for
				// example, swiping to page 1 lights indicatorActTv and dims indicatorShakeTv.
				if(position == 0){
					indicatorShakeTv.setTextColor(getResources().getColor(R.color.v3_font_light));
					indicatorActTv.setTextColor(getResources().getColor(R.color.v3_font_l_content));
				}else if(position == 1){
					indicatorActTv.setTextColor(getResources().getColor(R.color.v3_font_light));
					indicatorShakeTv.setTextColor(getResources().getColor(R.color.v3_font_l_content));
				}
			}
		});
		mPager.setCurrentItem(0);
		// With 2 pages the limit is 1, so the page that is not showing stays loaded instead of
		// being rebuilt on each swipe.
		mPager.setOffscreenPageLimit(FRAGMENT_PAGE_COUNT - 1);
	}
	
	private void initListen(){
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseApp.exitActivity(TAG);
			}
		});
		
		// One listener serves both tab labels by comparing the clicked view, and clicks from any
		// other view are ignored.
		View.OnClickListener mListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v == indicatorShakeTv ){
					mIndicator.setCurrentItem(SHAKE_PRIZES_INDEX);		//切换到摇一摇
					
				}else if(v == indicatorActTv ){							//切换到我的活动
					mIndicator.setCurrentItem(MY_ACTIVITY_INDEX);
				}
			}
		};
		
		indicatorShakeTv.setOnClickListener(mListener);
		indicatorActTv.setOnClickListener(mListener);
		
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests on the shared queue that are tagged 1002 once the screen is destroyed.
		AHttp.getRequestQueue().cancelAll(1002);
	}
	@Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Only the key-down of Back triggers the exit, and super still runs afterwards, so default
       // back handling also applies.
       if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
           BaseApp.exitActivity(TAG);
       }
       return super.onKeyDown(keyCode, event);
   }
	
	 class MyPrizesAdapter extends FragmentPagerAdapter implements TitleProvider {
		 /**
		  * Starts at TITLES.length, which is 2.
		  */
		 private int mCount = TITLES.length;
		 
		 public MyPrizesAdapter(FragmentManager fm) {
		 	super(fm);
		 }

		 @Override
		 public String getTitle(int position) {
		 	// The modulo keeps any non-negative position inside TITLES; for example, position 3
		 	// maps to TITLES[1].
		 	return TITLES[position % TITLES.length];
		 }
	
		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public Fragment getItem(int position) {
			// Positions other than 0 and 1 fall to the default case and also get a
			// ShakePrizeFragment.
			Fragment fragment = null;
			switch (position) {
				case SHAKE_PRIZES_INDEX:
					fragment = new ShakePrizeFragment();
					break;
				case MY_ACTIVITY_INDEX:
					fragment = new RadioActFragment();
					break;
				default:
					fragment = new ShakePrizeFragment();
		       break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return mCount;
		}
		
		public void setCount(int count) {
		    // Counts outside 1 to 10 are ignored silently, and accepted ones refresh the pager
		    // through notifyDataSetChanged.
		    if (count > 0 && count <= 10) {
		        mCount = count;
		        notifyDataSetChanged();
		    }
		}
		
		/**
		 * This and the overrides below only delegate to FragmentPagerAdapter, which keeps the
		 * fragment attach/detach and saved state.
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
