package com.fm1031.app.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.alletor.app.R;
import com.obrinex.lib_eco_im.client.IM;
import com.obrinex.lib_eco_im.client.callback.IMUnreadCountListener;
import com.obrinex.lib_eco_im.model.IMDBConversationModel;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.merchant.MerchantServerInternet;
import com.fm1031.app.activity.rout.OfflineMapHelper;
import com.fm1031.app.event.RefreshRedPointEvent;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.DiscoverHelper;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.UserUtil;

import de.greenrobot.event.EventBus;

public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener, View.OnClickListener {
	public static final String TAG = MainActivity.class.getSimpleName();
	public static final String TAB_ROAD = "road";
	public static final String TAG_FAQ = "faq";
	public static final String TAB_SERVICE = "service";
	public static final String TAB_MESSAGE = "my";
	/** 底部标签 */
	private LinearLayout tabContainerLl;
	private RadioGroup bottomGroup;
	private RadioButton roadTabBtn;
	private RadioButton faqTabBtn;
	private RadioButton serviceTabBtn;
	private RadioButton messageBtn;
	private TextView serviceTv;
	private TextView faqTagTv;
	private TextView myTagTv;

	/**
	 * 显示当前Activity内容
	 */
	private TabHost mTabHost;
	private MobileUser user = MobileUser.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_frame_v);
		initBase();
		initUI();
		initData();
	}

	private void initBase() {
		BaseApp.mApp.getAppManager().putActivity(TAG, this);
	}

	private void initUI() {
		initTabView();
		imitateTabClick();
	}

	private void initData() {
		roadTabBtn.setChecked(true);
		faqTabBtn.setChecked(false);
		serviceTabBtn.setChecked(false);
		messageBtn.setChecked(false);
		mTabHost.setCurrentTabByTag(TAB_ROAD);
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initReadHint();
		IM.registerUnreadCountListener(imUnreadCountListener);
		refreshMyRedInfo();
	}

	@Override
	public void onClick(View v) {
	}

	private void initTabView() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		String[] tabIndicator = new String[]{TAB_ROAD, TAG_FAQ, TAB_SERVICE, TAB_MESSAGE};
		Class<?>[] tabClass = {FirstActivity.class, NewFaqHome.class, MerchantServerInternet.class, MyMainActivity.class};
		for (int i = 0; i < 4; i++) {
			TabHost.TabSpec tab = mTabHost.newTabSpec(tabIndicator[i]).setIndicator("")
					.setContent(new Intent(MainActivity.this, tabClass[i]));
			mTabHost.addTab(tab);
		}
		mTabHost.setOnTabChangedListener(this);
	}

	/** 模拟tabhost的切换类 **/
	private void imitateTabClick() {
		tabContainerLl = (LinearLayout) findViewById(R.id.ll_cv_tab);
		faqTabBtn = (RadioButton) findViewById(R.id.faq_tab_rb);
		roadTabBtn = (RadioButton) findViewById(R.id.discover_tab_rb);
		serviceTabBtn = (RadioButton) findViewById(R.id.service_tab_rb);
		messageBtn = (RadioButton) findViewById(R.id.myself_tab_rb);
		faqTagTv = (TextView) findViewById(R.id.faq_new_tv);
		myTagTv = (TextView) findViewById(R.id.myself_new_tv);
		serviceTv = (TextView) findViewById(R.id.service_new_tv);
		bottomGroup = (RadioGroup) findViewById(R.id.tab_group_rg);
		faqTabBtn.setOnClickListener(new View.OnClickListener() {
			/**
			 * 先设置选择状态，然后才是页面的跳转
			 */
			@Override
			public void onClick(View v) {
				faqTabBtn.setChecked(true);
				roadTabBtn.setChecked(false);
				serviceTabBtn.setChecked(false);
				messageBtn.setChecked(false);

				mTabHost.setCurrentTabByTag(TAG_FAQ);
			}
		});
		roadTabBtn.setOnClickListener(new View.OnClickListener() {
			/**
			 * 先设置选择状态，然后才是页面的跳转
			 */
			@Override
			public void onClick(View v) {
				roadTabBtn.setChecked(true);
				faqTabBtn.setChecked(false);
				serviceTabBtn.setChecked(false);
				messageBtn.setChecked(false);

				mTabHost.setCurrentTabByTag(TAB_ROAD);
			}
		});
		serviceTabBtn.setOnClickListener(new View.OnClickListener() {
			/**
			 * 先设置选择状态，然后才是页面的跳转
			 */
			@Override
			public void onClick(View v) {
				serviceTabBtn.setChecked(true);
				roadTabBtn.setChecked(false);
				faqTabBtn.setChecked(false);
				messageBtn.setChecked(false);

				mTabHost.setCurrentTabByTag(TAB_SERVICE);
			}
		});
		messageBtn.setOnClickListener(new View.OnClickListener() {
			/**
			 * 先设置选择状态，然后才是页面的跳转
			 */
			@Override
			public void onClick(View v) {

				if (UserUtil.isUserLogin(MainActivity.this)) {
					messageBtn.setChecked(true);
					roadTabBtn.setChecked(false);
					faqTabBtn.setChecked(false);
					serviceTabBtn.setChecked(false);
					mTabHost.setCurrentTabByTag(TAB_MESSAGE);
				} else {

					messageBtn.setChecked(false);
				}

			}
		});

	}

	public void initReadHint() {
		refreshRedPoint();
	}

	private IMUnreadCountListener imUnreadCountListener = new IMUnreadCountListener() {

		@Override
		public void onUnreadChanged(IMDBConversationModel conversation, int oldNum, int newNum) {
			refreshMyRedInfo();
		}
	};

	private void refreshMyRedInfo() {
		if (RedHint.getInstance().isMyTagShow()) {
			myTagTv.setVisibility(View.VISIBLE);
		} else {
			myTagTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTabChanged(String tabId) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (imUnreadCountListener != null) {
			IM.unregisterUnreadCountListener(imUnreadCountListener);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OfflineMapHelper.getInstance().destory();
		BaseApp.mApp.getAppManager().removeActivity(TAG);
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	private void refreshRedPoint() {
		if(RedHint.getInstance().isFaqTabShow()){
			faqTagTv.setVisibility(View.VISIBLE);
		}else {
			faqTagTv.setVisibility(View.GONE);
		}
		updateServiceRedHint();
	}

	public void updateServiceRedHint() {
		if (DiscoverHelper.getInstace().hasNews()) {
			serviceTv.setVisibility(View.VISIBLE);
		} else {
			serviceTv.setVisibility(View.GONE);
		}
	}

	public void onEventMainThread(RefreshRedPointEvent event) {
		if (event != null && event.getIsRefresh()) {
			refreshRedPoint();
		}

	}
}
