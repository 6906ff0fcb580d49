/*
 * Hosts a three-page swipeable screen whose pages are a finding fragment, a claim fragment and a
 * gratitude fragment, with a title strip, a back button and a plus button that opens PubLostInfo.
 * onCreate runs its setup steps in a fixed order. initBase reads the intent extras and builds the
 * adapter. initUI then looks up the views and sets the title from the extra. initViewPage wires
 * the pager, the indicator and the starting page. The activity registers itself with the app
 * manager under "LostMain", and both the back button and the hardware back key leave through
 * BaseApp.exitActivity under that same key.
 */
package com.fm1031.app.activity.discover.lost;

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

/**
 * 失物招领<br>
 */
public class LostMain extends FragmentActivity {
	public static final String TAG = "LostMain";

	private static final String[] TITLES = new String[]{ "寻找", "招领", "鸣谢" };

	public static final int FIND_LOST_FG_INDEX = 0;
	public static final int CLAIM_FG_INDEX = 1;
	public static final int GRATITUDE_FG_INDEX = 2;

	/**
	 * Index of the page shown first. It defaults to the claim page (1) and can be overridden by
	 * the "pub_type_index" intent extra.
	 */
	private int curIndex = CLAIM_FG_INDEX;

	private LostFragmentAdapter mAdapter;

	private ViewPager mPager;

	private TextView navLeftBtn;
	private TextView navTitleTv;
	private TextView navRightBtn;
	private String skinPkgName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lost_main_v);
		initBase();
		initUI();
		initViewPage();
		initData();
		initListen();
	}

	private void initBase() {
		BaseApp.mApp.getAppManager().putActivity("LostMain", this);
		skinPkgName = BaseApp.mApp.themePackageName;
		// ViewPager clamps the requested page to the range 0..count-1. An extra of 5 would
		// therefore open the last page (2), and -1 would open the first page (0).
		curIndex = this.getIntent().getIntExtra("pub_type_index",
				CLAIM_FG_INDEX);
		// navTitleStr must be read here, before initUI runs, because initUI uses it to choose the
		// title text.
		navTitleStr = this.getIntent().getStringExtra("nav_title_str");
		
		
		mAdapter = new LostFragmentAdapter(getSupportFragmentManager());
	}

	View bodyV,topV;
	protected String navTitleStr;
	private void initUI() {
		bodyV = findViewById(R.id.body_v);
		topV = findViewById(R.id.top_v);

		navLeftBtn = (TextView) findViewById(R.id.nav_left_btn);
		navTitleTv = (TextView) findViewById(R.id.nav_title_tv);
		navRightBtn = (TextView) findViewById(R.id.nav_right_btn);
		navRightBtn.setText(getString(R.string.ic_plus));

		mPager = (ViewPager) findViewById(R.id.pager);
		
		// A missing or empty "nav_title_str" extra falls back to the fixed default title.
		if (!StringUtil.empty(navTitleStr)) {
			navTitleTv.setText(navTitleStr);
		}else {
			navTitleTv.setText("946找到啦");
		}
	}

	private void initData() {

	}

	private void initViewPage() {
		// The adapter is set before the indicator is bound because the indicator takes its titles
		// from this adapter's TitleProvider methods.
		mPager.setAdapter(mAdapter);
		TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		mPager.setCurrentItem(curIndex);
		// With three pages, a limit of 2 keeps every page alive from any position. From page 0,
		// pages 1 and 2 are within two steps, so switching tabs never recreates a fragment.
		mPager.setOffscreenPageLimit(2);

		indicator
				.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
	}

	private void initListen() {
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseApp.exitActivity("LostMain");
			}
		});

		navRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(LostMain.this, PubLostInfo.class);
				startActivity(it);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels all queued requests tagged 1002 so that their callbacks do not fire after the
		// activity is gone.
		AHttp.getRequestQueue().cancelAll(1002);
	}

	class LostFragmentAdapter extends FragmentPagerAdapter implements
			TitleProvider {
		private int mCount = TITLES.length;

		public LostFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public String getTitle(int position) {
			// The modulo makes any index map onto a title. For example, position 4 gives 4 % 3 =
			// 1, the second title.
			return TITLES[position % TITLES.length];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Unlike getTitle, this method indexes directly, so the position must be between 0 and
			// 2.
			return TITLES[position];
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment is created on each call; FragmentPagerAdapter calls getItem only when
			// no fragment for that position already exists in the FragmentManager.
			Fragment fgt = null;
			switch (position) {
			case FIND_LOST_FG_INDEX:
				fgt = new FindLostFragment();
				break;
			case CLAIM_FG_INDEX:
				fgt = new ClaimLostFragment();
				break;
			case GRATITUDE_FG_INDEX:
				fgt = new GratitudeFragment();
				break;

			// Positions beyond 2 get a claim fragment. This can happen only after setCount raises
			// the count, for example setCount(5) makes pages 3 and 4 claim pages.
			default:
				fgt = new ClaimLostFragment();
				break;
			}
			return fgt;
		}

		@Override
		public int getCount() {
			return mCount;
		}

		public void setCount(int count) {
			// Counts outside 1..10 are ignored, leaving the current count unchanged. A valid count
			// triggers notifyDataSetChanged so that the pager and indicator refresh.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			// The key event is still passed to super afterwards, so the default back handling also
			// runs.
			BaseApp.exitActivity("LostMain");
		}

		return super.onKeyDown(keyCode, event);
	}

}
