/*
 * Shows a paged list of activity records for the current user and opens a detail screen when a row
 * is tapped. loadData sends a POST with the page number, page size and user id, and queues it on
 * the shared request queue. The listener from responseListener clears the list on the first page,
 * appends later pages, drops entries whose id is 0, sets the footer state and refreshes the
 * adapter. activityList is shared by the adapter, the click handler and the response listener. The
 * click handler reads the tapped record and picks the target screen from its status.
 */
package com.fm1031.app.activity.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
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
import com.fm1031.app.util.image.ImageAnimateDisplayFactory;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RechargeFragment extends AListFragment {

	public static final String TAG = "RechargeFragment";

	/**
	 * Read once when the fragment is created; its id is sent as userId with every page request.
	 */
	private MobileUser user = MobileUser.getInstance();

	/**
	 * Sent as pagesize, and also compared with the number of records received to decide whether
	 * more pages remain.
	 */
	private final int PAGE_SIZE = 15;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.e(TAG, "--------------onCreateView--------------");
		View view = inflater.inflate(R.layout.v3_list_fg_usual_v, null);
		initUi(view);
		return view;
	}

	// 活动可点击状态
	private static final int ACTIVITY_IS_OVER = 0; // 已结束
	private static final int ACTIVITY_IS_WORKING = 1; // 进行中
	private static final int ACTIVITY_IS_STOP = 2; // 停止

	/**
	 * Starts empty; a first-page response replaces its contents and any later page appends to it.
	 */
	private List<ActivityModel> activityList = new ArrayList<ActivityModel>();

	@Override
	protected void setCurAdapter() {
		// The response listener calls notifyDataSetChanged on the adapter assigned here.
		mAdapter = new RechargeLvAdapter();
	}

	public class RechargeLvAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
				.getInstance(1);

		class ViewHolder {
			TextView timeTv, amountTv, giftTv, balanceTv;

		}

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder itemHolder;
			// A row is inflated and its holder made only when there is no view to recycle; a
			// recycled row gets its holder back from the tag.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.card_recharge_item_v, null);
				itemHolder = new ViewHolder();
				convertView.setTag(itemHolder);
				itemHolder.amountTv = (TextView) convertView
						.findViewById(R.id.amount_tv);
				itemHolder.giftTv = (TextView) convertView
						.findViewById(R.id.gift_tv);
				itemHolder.timeTv = (TextView) convertView
						.findViewById(R.id.time_tv);
				itemHolder.amountTv = (TextView) convertView
						.findViewById(R.id.amount_tv);
			} else {
				itemHolder = (ViewHolder) convertView.getTag();
			}
			ActivityModel model = activityList.get(position);

			return convertView;
		}

	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory
			.getInstance(2);

	// 预加载多少
	@Override
	protected void setPreLoadNum() {
		PRE_AUOT_LOAD_NUM = 4;
	}

	@Override
	public void initListener() {
		// The handler stops without opening anything when the user is not logged in, or when the
		// record is missing or has id 0.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Log.i(TAG, "onItemClick");
				UserUtil.initUser();
				final MobileUser mobileUser = MobileUser.getInstance();
				if (!UserUtil.isUserLogin(getActivity())) {// 判断是否登录
					return;
				}

				if (activityList.size() < pos) {
					return;
				}
				// Row positions are one ahead of list indexes: position 1 reads element 0.
				ActivityModel activity = activityList.get(pos - 1);
				if (activity == null || activity.id == 0) {
					return;
				}
				Intent it = new Intent();
				Log.i(TAG, "----id:" + activity.id);
				// Running and stopped activities open the native detail screen, which gets the id
				// and status as extras.
				if (activity.status == ACTIVITY_IS_WORKING
						|| activity.status == ACTIVITY_IS_STOP) {
					it.setClass(getActivity(), RadioActivityDetail.class);
					it.putExtra("id", activity.id);
					it.putExtra("actStatus", activity.status);

				} else if (activity.status == ACTIVITY_IS_OVER) {// 已结束活动，跳详情
					it.setClass(getActivity(), ActivityWeb.class);
					ShareModel shareModel = new ShareModel();
					// 描述
					shareModel.content = activity.title;
					// url
					final HashMap<String, String> shareParams = AHttpParams
							.getInstance();
					shareParams.put("id", activity.id + "");
					shareParams.put("uid", mobileUser.id + "");
					shareModel.dialogTitle = getResources().getString(
							R.string.dialogTitle);
					// 标题
					shareModel.title = activity.title;
					// 图片
					if (activity.pic_cover != null
							&& activity.pic_cover.size() > 0
							&& !StringUtil
									.empty(activity.pic_cover.get(0).pic_url)) {
						shareModel.imgUrl = "http://media.app.example/get.php?id="
								+ activity.pic_cover.get(0).pic_url;
					}
					shareModel.type = ShareHelper.ShareType.SHARE_URL;
					Log.i(TAG, shareModel.toString());
					String url_original = "http://api.app.example:81/v33/Activity/DetailShare/";
					url_original = UrlProduce.getUrl(url_original, shareParams);
					shareModel.url = url_original;
					HashMap<String, String> params = AHttpParams.getInstance();
					params.put("id", "" + activity.id);
					String tmpUrl = "http://api.app.example:81/v33/Activity/Album/";
					tmpUrl = UrlProduce.getUrl(tmpUrl, params);

					// The share text is the title followed directly by the share URL, with no
					// separator.
					shareModel.shareStr = shareModel.content + shareModel.url;
					it.putExtra("title", "活动剪影");
					it.putExtra("shareInfo", shareModel);
					it.putExtra("todo", 5);
					Log.e(TAG, "url is :" + tmpUrl);
					it.putExtra("cur_url", tmpUrl);
				}

				startActivity(it);
			}
		});

	}

	@Override
	protected void loadData(int todo) {
		if (!mSwipeLayout.isRefreshing() && 1 == todo) {
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "当前页码：" + todo);

		final HashMap<String, String> params = AHttpParams.getInstance();
		params.put("pagesize", PAGE_SIZE + "");
		// mPage is read here and advanced by the response listener, so each response moves to the
		// next page.
		params.put("page", mPage + "");
		params.put("userId", user.id + "");
		Log.d(TAG, " 获取我报名成功的活动参数:" + params.toString());
		String url = "http://api.app.example:81/v33/Activity/Select";
		// 1 为 POST 请求
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<ActivityModel>>>(
				1, url,
				new TypeToken<JsonHolder<ArrayList<ActivityModel>>>() {
				}, responseListener(), errorListener, params);
		getDataResponse.setTag(1002);
		// Tagged 1002 and never served from cache, so each load fetches fresh data.
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add((getDataResponse));

	}

	private Response.Listener<JsonHolder<ArrayList<ActivityModel>>> responseListener() {
		// Captured when the listener is built, before the response arrives, so the mPage++ in
		// onResponse cannot change which page counts as the first.
		final boolean isRefreshFromTop = (1 == mPage);
		return new Response.Listener<JsonHolder<ArrayList<ActivityModel>>>() {

			@Override
			public void onResponse(
					JsonHolder<ArrayList<ActivityModel>> response) {

				if (isRefreshFromTop) {
					activityList.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// The page advances on every response, including an empty one that ends the list.
				mPage++;

				if (response == null || response.data == null
						|| response.data.size() == 0) {
					mListView.setState(LoadingFooter.State.TheEnd);
				} else {
					// 去掉 id 为 0 的无效条目
					final int receivedCount = response.data.size();
					// Walking backward keeps remove(i) from shifting entries not yet checked: with
					// ids [5, 0, 0], index 2 and then index 1 are removed, leaving [5].
					for (int i = receivedCount - 1; i >= 0; i--) {
						if (response.data.get(i).id == 0) {
							response.data.remove(i);
						}
					}
					activityList.addAll(response.data);
					// Counted before zero-id entries are removed, so a full page with some of
					// them still leaves the footer Idle.
					if (receivedCount < PAGE_SIZE) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				}

				// Runs for both empty and non-empty responses, so clearing the list on the first
				// page also shows up when the response is empty.
				mAdapter.notifyDataSetChanged();

			}
		};

	}

}
