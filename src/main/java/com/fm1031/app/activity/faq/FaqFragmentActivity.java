/*
 * Hosts a FaqListFragment and adds two entry points around it. The plus button opens PubQuestion.
 * The right nav button opens a popup menu whose choice is forwarded to the fragment. The
 * constructor captures the support fragment manager, which initData uses to place the fragment in
 * R.id.fragment_v. initUi must run before initListener, because the listener is attached to
 * plusBtn, which initUi looks up.
 */
package com.fm1031.app.activity.faq;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.alletor.app.R;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.RightNavPopupMenu;

public class FaqFragmentActivity extends MyActivity{
	
	private View topV;
	private  View plusBtn;
	private RightNavPopupMenu rightNavPopupMen;
	
	private FragmentManager mFragmentManager;
	
	private FaqListFragment mFragment;
	
	public static final String TAG = FaqFragmentActivity.class.getSimpleName();
	
	/**
	 * The fragment manager is taken once here and reused for the replace transaction in initData.
	 */
	public FaqFragmentActivity() {
        super();
        mFragmentManager = getSupportFragmentManager();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_parent_layout);
	}

	@Override
	public void initUi() {
		super.initUi();
		topV = findViewById(R.id.top_v);
		plusBtn = findViewById(R.id.nav_plus_btn);
	}

	@Override
	public void initListener() {
		super.initListener();
		plusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// PubQuestion is started only when isUserLogin returns true; otherwise this click
				// does nothing further here.
				if(UserUtil.isUserLogin(FaqFragmentActivity.this)) {
					Intent it = new Intent(FaqFragmentActivity.this,PubQuestion.class);
					startActivity(it);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		this.navTitleTv.setText("互动");
		
		mFragment = new FaqListFragment();
		// replace swaps out any fragment already in the container, so only this instance is shown.
		mFragmentManager.beginTransaction().replace(R.id.fragment_v, mFragment).commit();
	}
	
	@Override
	protected void rightBtnClick(View view) {
		Log.e(TAG, "------rightBtnClick-----");
		if(UserUtil.isUserLogin(this)) {
			// The popup is built once, on the first click by a logged-in user, and is reused on
			// every later click.
			if(rightNavPopupMen == null) {
				final String[] menuData = getResources().getStringArray(R.array.question_nav_title);
				rightNavPopupMen = new RightNavPopupMenu(this, topV, menuData);
				rightNavPopupMen.setOnPopupItemClickListener(new RightNavPopupMenu.OnPopupItemClickListener() {
					@Override
					public void onItemClick(int position) {
						Log.i(TAG, "onItemClick:"+position);
						// The guard skips forwarding while no fragment has been created yet.
						if(mFragment != null) {
							mFragment.itemOnClick(position);
							// The title becomes the menu label at the same index, so it always
							// matches the item passed to the fragment.
							navTitleTv.setText(menuData[position]);
						}
						rightNavPopupMen.dismiss();
					}
				});
			}
			rightNavPopupMen.show();
		}
	}
	
}
