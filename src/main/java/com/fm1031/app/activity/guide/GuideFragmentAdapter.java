/*
 * Pages a ViewPager through the guide texts in PAGE_TEXTS. getItem builds one GuidePageFragment
 * per position and passes the position, and whether this is the last page, in its arguments. Each
 * page shows its text. Only the last page shows the enter button, which stores v_1_guide as false,
 * opens MainActivity and closes the activity registered under GuideActivity.TAG.
 */
package com.fm1031.app.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.MainActivity;
import com.fm1031.app.util.KV;

/**
 * 新版本引导页: 每页一段介绍, 最后一页进入主界面并记下已看过引导(KV v_1_guide)
 */
public class GuideFragmentAdapter extends FragmentPagerAdapter {

	/**
	 * The page count comes from this array, so adding a string adds a page and moves the enter
	 * button onto it.
	 */
	private static final int[] PAGE_TEXTS = { R.string.screens_guide_page_0,
			R.string.screens_guide_page_1, R.string.screens_guide_page_2 };

	public GuideFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// With three texts, position 2 is the last page and is the one that gets the enter button.
		return GuidePageFragment.newInstance(position, position == PAGE_TEXTS.length - 1);
	}

	@Override
	public int getCount() {
		return PAGE_TEXTS.length;
	}

	/**
	 * 引导的一页
	 */
	public static class GuidePageFragment extends Fragment {

		/**
		 * The values travel in arguments rather than fields, so they survive when the system
		 * recreates the fragment.
		 */
		public static GuidePageFragment newInstance(int position, boolean isLast) {
			GuidePageFragment fragment = new GuidePageFragment();
			Bundle args = new Bundle();
			args.putInt("position", position);
			args.putBoolean("is_last", isLast);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.guide_page_item_v, container, false);
			int position = getArguments().getInt("position");
			((TextView) view.findViewById(R.id.gpi_text_tv)).setText(PAGE_TEXTS[position]);
			Button enterBtn = (Button) view.findViewById(R.id.gpi_enter_btn);
			if (getArguments().getBoolean("is_last")) {
				enterBtn.setVisibility(View.VISIBLE);
				enterBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The flag is stored and committed before MainActivity starts and the
						// guide is closed.
						KV.put("v_1_guide", false);
						KV.commit();
						startActivity(new Intent(getActivity(), MainActivity.class));
						// MainActivity is started first, and then the guide activity is removed by
						// its TAG through BaseApp.
						BaseApp.exitActivity(GuideActivity.TAG);
					}
				});
			} else {
				enterBtn.setVisibility(View.GONE);
			}
			return view;
		}
	}
}
