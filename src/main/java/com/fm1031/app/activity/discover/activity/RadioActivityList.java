/*
 * Shows a paged list of radio-station activities fetched from a list endpoint, and opens either a
 * native detail screen or an album web page when an item is tapped. The overridden hooks share one
 * state: setCurAdapter binds the adapter to activityList, loadData sends a request for page mPage,
 * and the listener from responseListener fills activityList, advances mPage and sets the footer
 * state. Item clicks do nothing unless the user is logged in. Pausing and resuming report to the
 * analytics agent and toggle a visibility flag.
 */
package com.fm1031.app.activity.discover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.model.ActivityModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.RedHintHelper;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;

/***
 * RadioActivity
 */

public class RadioActivityList extends AListActivity {

	public static final String TAG = "RadioActivityList";
	
	/**
	 * Backing data for the adapter. A first-page response clears it and later pages are appended,
	 * so it always holds every page loaded since the last refresh.
	 */
	private ArrayList<ActivityModel> activityList = new ArrayList<ActivityModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v);		
	}
	
	@Override
	public void initUi() {
		super.initUi();
		bodyV = findViewById(R.id.body_v);
		topV = findViewById(R.id.top_v);
	}
	
	private View bodyV;
	private View topV;
	
	@Override
	protected void setCurAdapter() {
		// The adapter gets this same list instance, so changes made in the response listener show
		// up once notifyDataSetChanged is called.
		mAdapter = new ActivityLvAdapter(this, activityList);
	}
	
	
	
	@Override
	public void initData() {
		super.initData();
		
		// The default title is used only when navTitleStr is empty.
		if (StringUtil.empty(navTitleStr)) navTitleTv.setText("电台活动");

		navRightBtn.setVisibility(View.GONE);
		mListView.setDivider(null);
	}
	
	
	@Override
	public void initListener() {
		super.initListener();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i(TAG, "onItemClick");
				// initUser runs before the singleton is read, and mobileUser.id goes into the
				// share parameters below.
				UserUtil.initUser();
				MobileUser mobileUser = MobileUser.getInstance();
				
				//未登录不允许往上走
				if (!UserUtil.isUserLogin(RadioActivityList.this)) {
					return;
				}
				
				// The list view carries a header, so click position is one ahead of the list
				// index; this returns for the header at position 0 or when position exceeds size.
				if (position < 1 || activityList.size() < position) return;
				ActivityModel activity = activityList.get(position - 1);
				// A null entry or an id of 0 counts as no usable activity, so the click is
				// ignored.
				if (activity == null || activity.id == 0) return;
				
				Intent it = new Intent();
				Log.i(TAG, "----id:" + activity.id);
				// Status 1 and 2 open the native detail screen with the status passed along;
				// status 0 opens the album web page with share data; any other status opens
				// nothing.
				if (activity.status == 1 || activity.status == 2) {
					it.setClass(RadioActivityList.this, RadioActivityDetail.class);
					it.putExtra("id", activity.id);
					it.putExtra("actStatus", activity.status);
				} else if (activity.status == 0) {
					it.setClass(RadioActivityList.this, ActivityWeb.class);
					ShareModel shareModel = new ShareModel();
					shareModel.content = activity.title;
					HashMap<String, String> shareParams = AHttpParams.getInstance();
					// shareParams and params come from separate getInstance calls. The share URL
					// carries id and uid, while the page URL carries only id.
					shareParams.put("id", "" + activity.id);
					shareParams.put("uid", "" + mobileUser.id);
					shareModel.dialogTitle = getResources().getString(R.string.dialogTitle);
					shareModel.title = activity.title;
					//用第一张cover
					if (activity.pic_cover != null 
							&& activity.pic_cover.size() > 0 
							&& !StringUtil.empty(activity.pic_cover.get(0).pic_url)) {
						// Only the first cover's pic_url is used. With no usable cover, imgUrl
						// stays unset.
						shareModel.imgUrl = "http://media.app.example/get.php?id=" + activity.pic_cover.get(0).pic_url;
					}
					shareModel.type = ShareHelper.ShareType.SHARE_URL;
					Log.i(TAG, shareModel.toString());
					shareModel.url = UrlProduce.getUrl("http://api.app.example:81/v33/Activity/AlbumShare/", shareParams);
					
					HashMap<String, String> params = AHttpParams.getInstance();
					params.put("id", "" + activity.id);
					String tmpUrl = UrlProduce.getUrl("http://api.app.example:81/v33/Activity/Album/", params);
					// The share text is the title followed directly by the share URL, with no
					// separator.
					shareModel.shareStr = shareModel.content + shareModel.url;
					
					it.putExtra("title", "活动剪影");
					it.putExtra("shareInfo", shareModel);
					it.putExtra("todo", 5);
					Log.e(TAG, "url is :" + tmpUrl);
					it.putExtra("cur_url", tmpUrl);
				} else {
					return;
				}
				startActivity(it);
				
			}
		});
	}
	
	/**
	 * Set to true in onResume and false in onPause.
	 */
	private boolean isVisibile = true;
	@Override
    protected void onResume() {
        isVisibile = true;
        MobclickAgent.onResume(this);
		super.onResume();
    }

    @Override
    protected void onPause() {
        isVisibile = false;
        MobclickAgent.onPause(this);
		super.onPause();
    }

	/**
	 * Used both as the requested page size and as the end-of-list test in the response listener.
	 */
	private int PAGE_SIZE = 8;
	@Override
	protected void loadData(final int next) {
		// The spinner is turned on only for the first page and only when it is not already
		// showing, for example after a pull-to-refresh.
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "当前页码：" + next);

		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("pagesize", "" + PAGE_SIZE);
		// The page sent is mPage, not next; next only decides the spinner and the log line.
		params.put("page", "" + mPage);
		Log.d(TAG, " 获取电台活动列表参数:" + params.toString());
		
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<ActivityModel>>>(
				1,
				"http://api.app.example:81/v33/Activity/ListsWithUnit",
				new TypeToken<JsonHolder<ArrayList<ActivityModel>>>() {},
				responseListener(), errorListener, params);
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
		
	}
	
	private Response.Listener<JsonHolder<ArrayList<ActivityModel>>> responseListener() {
		// Captured when the request is built, so the clear and spinner stop follow the page that
		// was requested. In contrast, the red-hint check below reads mPage when the reply arrives.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<ActivityModel>>>() {
			@Override 
			public void onResponse(JsonHolder<ArrayList<ActivityModel>> response) {
				if (isRefreshFromTop) {
					activityList.clear();
					mSwipeLayout.setRefreshing(false);
				}
				
				Log.i(TAG, "---------mPage:"+mPage);
                if (1 == mPage && RedHint.getInstance().isActivityShow) {
                	Log.i(TAG, "---------markActivityRead");
                    RedHintHelper.markActivityRead();
                }
                // mPage advances on every successful response, including an empty one.
                mPage += 1;
                
				if (response == null
						|| response.data == null
						|| response.data.size() == 0) {
					
					mListView.setState(LoadingFooter.State.TheEnd);
					
				} else {
					activityList.addAll(response.data);
					
					// With PAGE_SIZE 8, a reply of 5 items marks the end, while exactly 8 leaves
					// the footer Idle so another page can load.
					if (response.data.size() < PAGE_SIZE) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				}
				// Runs on both paths, so a cleared list is redrawn even when the first page comes
				// back empty.
				mAdapter.notifyDataSetChanged();
			}
		};
	}
	
	
}
