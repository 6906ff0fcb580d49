/*
 * Hosts a three-tab pager of board lists under a nav bar whose title comes from the launching
 * intent. onCreate runs setup in a fixed order: first the intent extras and the adapter, then the
 * views, then the pager (which needs both mAdapter and mPager), then the title and click handlers.
 * The adapter builds one fragment per tab position, and the right nav button opens
 * PubInfoActivity. Back, by key or by the left button, goes through BaseApp.exitActivity with the
 * TAG this activity registered under at start.
 */
package com.fm1031.app.activity.discover.infomation;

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

public class InfoMain extends FragmentActivity {
	public final static String TAG = "InfoMain";
	private String navTitleStr;

	private TextView navLeftBtn;
	private TextView navTitleTv;
	private TextView navRightBtn;

	private ViewPager mPager;
	private LostFragmentAdapter mAdapter;

	/**
	 * Tab positions, which are also the values getItem switches on and the values the
	 * "pub_type_index" extra can select.
	 */
	public static final int APPLY_JOB = 0;
	public static final int EMPLOY = 1;
	public static final int OTHERS = 2;

	private final static String[] TITLES = { "及时求助", "问题咨询", "其它" };

	/**
	 * Starting tab. initBase reads it from "pub_type_index" and defaults to 1 (EMPLOY, the middle
	 * tab) when the extra is absent.
	 */
	private int curIndex = 0;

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
		// Registered under TAG so that BaseApp.exitActivity(TAG) from the back key or left button
		// can find and close this instance.
		BaseApp.mApp.getAppManager().putActivity(TAG, this);

		navTitleStr = getIntent().getStringExtra("nav_title_str");
		curIndex = getIntent().getIntExtra("pub_type_index", 1);

		mAdapter = new LostFragmentAdapter(getSupportFragmentManager());
	}

	private void initUI() {
		navLeftBtn = (TextView) findViewById(R.id.nav_left_btn);
		navTitleTv = (TextView) findViewById(R.id.nav_title_tv);
		navRightBtn = (TextView) findViewById(R.id.nav_right_btn);
		navRightBtn.setText(getString(R.string.ic_plus));
		mPager = (ViewPager) findViewById(R.id.pager);
	}

	private void initData() {
		// Falls back to the resource title when the extra is missing or empty.
		if (StringUtil.emptyAll(navTitleStr)) {
			navTitleTv.setText(R.string.dis_info_title);
		} else {
			navTitleTv.setText(navTitleStr);
		}
	}

	private void initViewPage() {
		mPager.setAdapter(mAdapter);

		TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		// Runs after setAdapter, since without an adapter the pager has no pages to move to.
		mPager.setCurrentItem(curIndex);
		// A limit of 2 keeps all three tab fragments alive. From any tab the other two are at most
		// two pages away, so from tab 0 both tab 1 and tab 2 stay loaded.
		mPager.setOffscreenPageLimit(2);
		indicator
				.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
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
				Intent it = new Intent(InfoMain.this, PubInfoActivity.class);
				startActivity(it);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 1002 is the tag OtherFragment.loadData puts on its list requests, so leaving this screen
		// cancels any page loads still queued.
		AHttp.getRequestQueue().cancelAll(1002);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity(TAG);
		}

		return super.onKeyDown(keyCode, event);
	}

	class LostFragmentAdapter extends FragmentPagerAdapter implements
			TitleProvider {

		public LostFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public String getTitle(int position) {
			// Wraps the position by modulo. For example, position 4 gives 4 % 3 = 1, the second
			// title.
			return TITLES[position % TITLES.length];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment;
			switch (position) {
			case APPLY_JOB:
				fragment = new ApplyJobFragment();
				break;

			case EMPLOY:
				fragment = new EmployFragment();
				break;

			case OTHERS:
				fragment = new OtherFragment();
				break;
			// Any position outside 0 to 2 also gets an EmployFragment.
			default:
				fragment = new EmployFragment();
				break;

			}
			return fragment;
		}

		/**
		 * Starts at 3, one page per title. setCount accepts only values from 1 to 10 and ignores
		 * all others.
		 */
		private int mCount = TITLES.length;

		@Override
		public int getCount() {
			return mCount;
		}

		public void setCount(int count) {
			if (count > 0 && count <= 10) {
				mCount = count;
				notifyDataSetChanged();
			}
		}

		/**
		 * This override and the ones below only delegate to FragmentPagerAdapter.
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
