/*
 * Shows a paged, pull-to-refresh list of activities for the current user and opens a detail or
 * album screen when a card is tapped. loadData asks the server for page mPage with the user's id,
 * and responseListener, built at the same moment, records whether that request was for page 1.
 * When the reply arrives, the list is cleared (page 1 only), mPage advances, rows with id 0 are
 * dropped, the rest are appended and the footer is set to Idle or TheEnd. activityList is the
 * state shared by the response handler, ActivityLvAdapter and the onCardViewClick handler.
 */
package com.fm1031.app.activity.member.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.abase.AListFragment;
import com.fm1031.app.activity.discover.activity.ActivityWeb;
import com.fm1031.app.activity.discover.activity.RadioActivityDetail;
import com.fm1031.app.model.ActivityModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.recycleview.OnCardViewClick;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我报名成功的活动列表
 */
public class RadioActFragment extends AListFragment {
	
	public static final String TAG = "RadioActFragment";
	/**
	 * The three status codes are matched against ActivityModel.status in getView; the click
	 * handler compares the same values as literals 0, 1 and 2.
	 */
	private static final int ACTIVITY_IS_OVER = 0;//	0 活动结束
	private static final int ACTIVITY_IS_WORKING = 1;//	1 活动进行中
	private static final int ACTIVITY_IS_STOP = 2;//	2 活动暂停
	private MobileUser user = MobileUser.getInstance();
	/**
	 * Sent as pagesize; a reply holding fewer rows than this marks the end of the list.
	 */
	private final int PAGE_SIZE = 15;
	/**
	 * Cleared only when a reply to a page-1 request arrives, so later pages accumulate here in
	 * order.
	 */
	private List<ActivityModel> activityList = new ArrayList<ActivityModel>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.e(TAG, "--------------onCreateView--------------");
		View view = inflater.inflate(R.layout.v3_list_fg_usual_v, null);
		initUi(view);
		return view;
	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new ActivityLvAdapter();
		
	}

	@Override
	protected void setPreLoadNum() {
		PRE_AUOT_LOAD_NUM = 4;
	}
	
	@Override
	protected void loadData(int next) {
		// The spinner is forced on only for a first-page load, and only if a pull gesture has not
		// already started it.
		if (! mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "当前页码：" + next);
		HashMap<String, String> params = AHttpParams.getInstance();	
		params.put("pagesize", "" + PAGE_SIZE);
		// The page sent is mPage, not next; mPage changes only in the response listener.
		params.put("page", "" + mPage);
		params.put("userId", "" + user.id);
		Log.d(TAG, " 获取我报名成功的活动参数:" + params.toString());
		
		// responseListener() runs now, so its page-1 flag reflects mPage at the moment the request
		// is built, not when it returns.
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<ActivityModel>>>(1,
				"http://api.app-host.example:81/v33/Activity/Select", new TypeToken<JsonHolder<ArrayList<ActivityModel>>>() {
				}, responseListener(), errorListener, params);
		getDataResponse.setTag(1002);	
		// Caching is off, so a refresh always fetches current rows from the server.
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	private Response.Listener<JsonHolder<ArrayList<ActivityModel>>> responseListener() {
		// Captured here because onResponse increments mPage before using it. For example, a
		// request built with mPage 1 yields true, so its reply replaces the old rows instead of
		// being appended after them.
		final boolean isRefreshFromTop = 1 == mPage;
		
		return new Response.Listener<JsonHolder<ArrayList<ActivityModel>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<ActivityModel>> response) {
				if (isRefreshFromTop) {
					activityList.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// Advances even on a null or empty reply, so a further load would ask for the
				// following page.
				++mPage; 
				
				if (response == null || response.data == null) {
					mListView.setState(LoadingFooter.State.TheEnd);
					
				}else if (response.data.size() == 0) {
					mListView.setState(LoadingFooter.State.TheEnd);
				} else {
					// For example, 15 received with three id-0 rows adds 12 rows and leaves the
					// footer Idle; 10 received gives TheEnd.
					final int receivedCount = response.data.size();
					// Walking backwards keeps remove(i) from shifting entries not yet checked;
					// rows with id 0 are never shown.
					for (int i = receivedCount - 1; i >= 0; i--){
						if (response.data.get(i).id == 0) {
							response.data.remove(i);
						}
					}
					activityList.addAll(response.data);
					// Counts before filtering, so a full page with some id 0 entries still
					// leaves the footer Idle.
					if (receivedCount < PAGE_SIZE) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				}
				// Runs on every reply so the adapter sees the clear and the appended rows.
				mAdapter.notifyDataSetChanged();
			}
		};
	}
	
	/**
	 * Reads activityList directly; the item id is simply the row position.
	 */
	public class ActivityLvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return activityList.size();
		}

		@Override
		public Object getItem(int position) {
			return activityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Filled once for each newly inflated row and kept in the view's tag so that recycled rows
		 * skip the findViewById lookups.
		 */
		private class ViewHolder {
			CardView cv;	
			TextView title; 
			TextView timeCount;
			SimpleDraweeView coverIv; 	// 封面
			ImageView statusIv;//标题右下角图标
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder itemHolder = null;
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.activity_apply_item, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.cv = (CardView) view.findViewById(R.id.cv_cv);
				itemHolder.title = (TextView) view.findViewById(R.id.txt_title);
				itemHolder.timeCount = (TextView) view.findViewById(R.id.txt_timeCount);
				itemHolder.coverIv = (SimpleDraweeView) view.findViewById(R.id.img_activity);
				itemHolder.statusIv = (ImageView)view.findViewById(R.id.img_begin);
				
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}
			
			ActivityModel data = activityList.get(position);
			if (data != null) {
				itemHolder.title.setText(""+data.title);
				itemHolder.timeCount.setText(data.date+" | "+data.number+"名额");
				
				// A status outside 0, 1 and 2 sets no image on statusIv.
				if (data.status == ACTIVITY_IS_WORKING) {
					itemHolder.statusIv.setImageResource(R.drawable.discover_activity_status_doing);
				} else if (data.status == ACTIVITY_IS_OVER) {
					itemHolder.statusIv.setImageResource(R.drawable.discover_activity_status_over);
				} else if (data.status == ACTIVITY_IS_STOP) {
					itemHolder.statusIv.setImageResource(R.drawable.discover_activity_status_stop);
				}
				// The cover URL takes the first picture's pic_url as its id parameter; with no
				// pictures, a bundled resource is shown instead.
				if (data.pic_cover != null && data.pic_cover.size() > 0) {
					String tmpImgUrl = "http://media.app-host.example/get.php?id=" + data.pic_cover.get(0).pic_url;
					Log.i(TAG, "tmpImgUrl:"+tmpImgUrl);
					itemHolder.coverIv.setImageURI(Uri.parse(tmpImgUrl));
				} else {
					// 默认封面图资源
					itemHolder.coverIv.setImageURI(Uri.parse("res:///2130837671"));
				}
				
				// A new listener is set on each bind so that the captured position matches the row
				// currently shown in this recycled view.
				if (onCardViewClick != null) {
					itemHolder.cv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onCardViewClick.onClick(v, position);
						}
					});
				}
			}
			return view;
		}
		
	}
	
	
	/**
	 * Card-tap handler: status 1 or 2 opens RadioActivityDetail with the id and status, while
	 * status 0 opens ActivityWeb on the album page with share data attached.
	 */
	private OnCardViewClick onCardViewClick = new OnCardViewClick() {
		
		@Override
		public void onClick(View v, int position) {
			// Tapping does nothing unless isUserLogin reports a logged-in user.
			if (! UserUtil.isUserLogin(getActivity())) {
				return;
			}
			if (activityList.size() >= position) {
				ActivityModel activity = activityList.get(position);
				// Rows with id 0 do not navigate.
				if (activity != null && 0 != activity.id) {
					Intent it = new Intent();
					Log.i(TAG, "----id:"+activity.id);
					if (activity.status == 1 || activity.status == 2) {//进行中跳到原生活动界面
						it.setClass(getActivity(), RadioActivityDetail.class);
						it.putExtra("id", activity.id);
						it.putExtra("actStatus", activity.status);
					} else if(activity.status == 0){//已结束，跳到活动剪影页面
						it.setClass(getActivity(), ActivityWeb.class);
						
						//------------微信朋友圈等功能--------------
						ShareModel shareModel = new ShareModel();
						shareModel.content = activity.title;
						HashMap<String, String> shareParams = AHttpParams.getInstance();
						// The share link carries the activity id and the current user's id as uid.
						shareParams.put("id", "" + activity.id);
						shareParams.put("uid", "" + MobileUser.getInstance().id);
						shareModel.dialogTitle = getResources().getString(R.string.dialogTitle);
						shareModel.title = activity.title;
						// imgUrl stays unset when there is no first picture or its pic_url is
						// empty.
						if (activity.pic_cover != null) {
							if (activity.pic_cover.size() >0 && !StringUtil.empty(activity.pic_cover.get(0).pic_url)) {
								shareModel.imgUrl = "http://media.app-host.example/get.php?id=" + activity.pic_cover.get(0).pic_url;
							}
						}
						shareModel.type = ShareHelper.ShareType.SHARE_URL;
						Log.i(TAG, shareModel.toString());
						shareModel.url = UrlProduce.getUrl("http://api.app-host.example:81/v33/Activity/AlbumShare/", shareParams);
						
						HashMap<String, String> params =  AHttpParams.getInstance();
						params.put("id", "" + activity.id);
						String tmpUrl = UrlProduce.getUrl("http://api.app-host.example:81/v33/Activity/Album/", params);
						//------------微信朋友圈等功能--------------
						shareModel.shareStr = shareModel.content + shareModel.url;
						it.putExtra("title", "活动剪影");
						it.putExtra("shareInfo", shareModel);
						it.putExtra("todo", 5);
						Log.e(TAG, "url is :"+tmpUrl);
						it.putExtra("cur_url", tmpUrl);
					}
					startActivity(it);
				}
			}
		}
	};
}
