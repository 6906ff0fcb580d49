/*
 * Hosts four child activities (Rout, FaqHome, Discover, MyCenter) in a TabHost and switches
 * between them with a bottom row of radio buttons instead of the host's own tab indicators.
 * onCreate registers the frame with the application's activity manager, adds the four tabs, finds
 * and optionally reskins the buttons, wires their click handlers and sets the initial checked
 * state. Each click handler checks its own button, unchecks the others and selects the tab by tag,
 * so button state and visible tab are kept in step by hand. On every resume three badge views are
 * refreshed from the shared RedHint singleton.
 */
package com.fm1031.app.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.fm1031.app.BaseApp;
import com.fm1031.app.faq.FaqHome;
import com.fm1031.app.rout.Rout;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.v3.discover.Discover;
import com.fm1031.app.v3.my.MyCenter;
import com.bravalor.czfw.app.R;

public class MainFrame extends TabActivity implements TabHost.OnTabChangeListener {
	public static final String TAG = "MainFrame";
	/**
	 * These tag strings name each TabSpec in initTabView and are also passed to setCurrentTabByTag
	 * by the handlers, so both uses must match.
	 */
	public static final String TAG_FAQ = "faq";
	public static final String TAB_DISCOVER = "discover";
	public static final String TAB_MYSELF = "myself";
	public static final String TAB_ROUT = "rout";
	private String skinPkgName;
	private TabHost mTabHost;
	private TextView faqTagTv;
	private TextView discoverTagTv;
	private TextView myTagTv;
	private RadioButton faqTabBtn;
	private RadioButton routTabBtn;
	private RadioButton discoverTabBtn;
	private RadioButton mySelfBtn;
	RadioGroup bottomGroup;

	public static String curNavInde = TAB_ROUT;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_frame_v);
		// initData checks buttons that initUI looks up, so it has to run after initUI.
		initBase();
		initUI();
		initData();
		initListen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Badges are recomputed on each resume, so hint state changed while another activity was
		// in front shows on return.
		initReadHint();
	}

	private void initBase() {
		BaseApp.mApp.getAppManager().putActivity(TAG, MainFrame.this);

	}

	private void initUI() {
		initTabView();
		imitateTabClick();
	}

	private void initData() {
		discoverTabBtn.setChecked(false);
		faqTabBtn.setChecked(false);
		routTabBtn.setChecked(true);
		mySelfBtn.setChecked(false);
		mTabHost.setCurrentTabByTag(TAG_FAQ);
	}

	private void initListen() {

	}

	private void initTabView() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		// Each indicator is empty because switching happens through the bottom radio buttons; the
		// content of each tab is a child activity started from its Intent.
		TabHost.TabSpec tab1 = mTabHost
				.newTabSpec(TAB_ROUT)
				.setIndicator("")
				.setContent(
						new Intent(this, Rout.class));
		mTabHost.addTab(tab1);
		TabHost.TabSpec tab2 = mTabHost
				.newTabSpec(TAG_FAQ)
				.setIndicator("")
				.setContent(
						new Intent(this, FaqHome.class));
		mTabHost.addTab(tab2);
		TabHost.TabSpec tab3 = mTabHost
				.newTabSpec(TAB_DISCOVER)
				.setIndicator("")
				.setContent(
						new Intent(this, Discover.class));
		mTabHost.addTab(tab3);
		TabHost.TabSpec tab4 = mTabHost
				.newTabSpec(TAB_MYSELF)
				.setIndicator("")
				.setContent(
						new Intent(this, MyCenter.class));
		mTabHost.addTab(tab4);

		mTabHost.setOnTabChangedListener(this);
	}

	private void imitateTabClick() {
		faqTabBtn = (RadioButton) findViewById(R.id.faq_tab_rb);
		discoverTabBtn = (RadioButton) findViewById(R.id.discover_tab_rb);
		mySelfBtn = (RadioButton) findViewById(R.id.myself_tab_rb);
		faqTagTv = (TextView) findViewById(R.id.faq_new_tv);
		discoverTagTv = (TextView) findViewById(R.id.discover_new_tv);
		myTagTv = (TextView) findViewById(R.id.myself_new_tv);
		bottomGroup = (RadioGroup) findViewById(R.id.tab_group_rg);

		skinPkgName = BaseApp.mApp.themePackageName;
		// Skinning applies only when a theme package is set and differs from this app's own
		// package; colors and selectors are then looked up by name in that package, such as
		// tab_selector_faq for the faq button.
		if (!StringUtil.empty(skinPkgName)
				&& !this.getPackageName().equals(skinPkgName)) {

			bottomGroup.setBackgroundColor(ReflectionUtil.color(this,
					skinPkgName, "v3_tab_bottom_bg"));
			
			routTabBtn.setBackgroundDrawable(ReflectionUtil.drawable(
					this, skinPkgName, "tab_selector_road"));
			
			faqTabBtn.setBackgroundDrawable(ReflectionUtil.drawable(this,
					skinPkgName, "tab_selector_faq"));
			
			discoverTabBtn
					.setBackgroundDrawable(ReflectionUtil.drawable(this,
							skinPkgName, "tab_selector_discover"));
			
			mySelfBtn.setBackgroundDrawable(ReflectionUtil.drawable(this,
					skinPkgName, "tab_selector_me"));
		}

		// The four handlers share one pattern: check self, uncheck the other three, switch tab.
		// Adding a tab means a new handler here and an extra uncheck line in every existing one.
		faqTabBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				faqTabBtn.setChecked(true);
				discoverTabBtn.setChecked(false);
				routTabBtn.setChecked(false);
				mySelfBtn.setChecked(false);
				mTabHost.setCurrentTabByTag(TAG_FAQ);
			}
		});
		discoverTabBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				discoverTabBtn.setChecked(true);
				faqTabBtn.setChecked(false);
				routTabBtn.setChecked(false);
				mySelfBtn.setChecked(false);
				mTabHost.setCurrentTabByTag(TAB_DISCOVER);
			}
		});

		routTabBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				routTabBtn.setChecked(true);
				discoverTabBtn.setChecked(false);
				faqTabBtn.setChecked(false);
				mySelfBtn.setChecked(false);
				mTabHost.setCurrentTabByTag(TAB_ROUT);
			}
		});

		mySelfBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mySelfBtn.setChecked(true);
				discoverTabBtn.setChecked(false);
				faqTabBtn.setChecked(false);
				routTabBtn.setChecked(false);
				mTabHost.setCurrentTabByTag(TAB_MYSELF);
			}
		});
	}

	public void initReadHint() {
		RedHint redHint = RedHint.getInstance();
		// The faq badge follows a positive message count, the other two follow RedHint's boolean
		// checks; GONE rather than INVISIBLE frees the badge's space in the layout.
		if (redHint.message > 0) {
			faqTagTv.setVisibility(View.VISIBLE);
		} else {
			faqTagTv.setVisibility(View.GONE);
		}
		if (redHint.isDiscoverShow()) {
			discoverTagTv.setVisibility(View.VISIBLE);
		} else {
			discoverTagTv.setVisibility(View.GONE);
		}
		if (redHint.isMyShow()) {
			myTagTv.setVisibility(View.VISIBLE);
		} else {
			myTagTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// Only logs; tab switching itself is driven entirely by the button handlers.
		Log.e(TAG, "------------onTabChange-----------");
	}
}
