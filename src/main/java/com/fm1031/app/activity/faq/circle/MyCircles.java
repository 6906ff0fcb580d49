/*
 * Hosts one list fragment under its own title. initData sets the title, hides the right nav button
 * and puts a JoinedCircles fragment into the fragment_v container. JoinedCircles reuses
 * TopCircleFragment with another URL, a tap intent that opens CirclePosts, and an error listener
 * that wraps the inherited one.
 */
package com.fm1031.app.activity.faq.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.fm1031.app.abase.MyActivity;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

/**
 * 我加入的圈子; 点击进入该圈子的内容列表. The list is the hot circles' (TopCircleFragment) of the circles
 * I joined, under this screen's title, hosted as PublicFragmentActivity hosts its lists.
 */
public class MyCircles extends MyActivity {
	public static final String TAG = "MyCircles";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_v);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("我的圈子");
		navRightBtn.setVisibility(View.GONE);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_v, new JoinedCircles()).commit();
	}

	/** The circles I joined; a tap opens the circle's posts. */
	public static class JoinedCircles extends TopCircleFragment {
		{
			// A failed page ends paging here, as on the activity lists.
			final Response.ErrorListener idle = errorListener;
			// Instance initializers run after the parent's constructor, so idle holds the
			// inherited listener. The wrapper calls it first and then sets the footer, so its own
			// footer state is the one that remains.
			errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					idle.onErrorResponse(error);
					mListView.setState(LoadingFooter.State.TheEnd);
				}
			};
		}

		@Override
		protected String listUrl() {
			return "http://api.circleapp.example:81/v33/Circle/CircleLists/";
		}

		@Override
		protected Intent circleIntent(CircleInfoModel circle) {
			// The id goes out as a String (15 becomes "15"), together with the name and icon, as
			// the extras CirclePosts receives.
			Intent intent = new Intent(getActivity(), CirclePosts.class);
			intent.putExtra("name", circle.getName());
			intent.putExtra("circleId", circle.getId() + "");
			intent.putExtra("msg_icon", circle.getPic());
			return intent;
		}
	}
}
