/*
 * Shows one circle's details. initData posts the circleId from the launching Intent and the
 * current user's id to the CircleInfo endpoint. On a state-200 reply it stores the model in cdm
 * and fills the header views and member-avatar grid through initCircleInfo. cdm is the shared
 * state: the grid adapter reads cdm.userLists, and myUp comes from whether the owner's name
 * matches the logged-in user, then goes to CircleFriends when the member row is tapped. Tapping
 * the bottom bar sends a Join request; on success it calls BaseApp.exitActivity with TAG and opens
 * MyCircles.
 */
package com.fm1031.app.activity.faq.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.model.Avatar;
import com.fm1031.app.model.CircleDetailsModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.image.ImageAnimateDisplayFactory;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.fm1031.app.widget.HoverScrollView;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/***
 * 圈子详情页面
 * **/
public class CircleDetailDataActivity extends MyActivity implements View.OnClickListener {

	/**
	 * Log tag, and also the key passed to BaseApp.exitActivity after a successful join.
	 */
	public static final String TAG = CircleDetailDataActivity.class
			.getSimpleName();

	private TextView circleNameTv;
	private TextView circlePostCountTv;
	private TextView circleUserNameTv;
	private TextView circleUserCountTv;

	private GridView gridView;
	private RelativeLayout gridviewRl;
	private LinearLayout headListLl;

	private ImageView circlePicIv;

	private LinearLayout bottomLl;
	/**
	 * Current user singleton; its id goes into both requests and its userName decides owner
	 * status.
	 */
	MobileUser mobileUser = MobileUser.getInstance();
	/**
	 * Starts as an empty model and is replaced wholesale by response.data on a good CircleInfo
	 * reply; the grid adapter reads userLists from whichever instance is current.
	 */
	CircleDetailsModel cdm = new CircleDetailsModel();
	protected ImageLoader imageLoader = ImageLoader.getInstance(); // 异步加载图片
	List<CircleDetailsModel> list = new LinkedList<CircleDetailsModel>();
	List<Avatar> listAvatar = new LinkedList<Avatar>();

	private String circleId;// 圈子ID
	private HoverScrollView mHoverScrollView;
	private ProgressBar loadingPb;
	private CircleListAdapter myAdapter;
	private LoadingDialog dialog;
	/**
	 * 1 means the current user owns the circle, 2 means not; it stays 2 until initCircleInfo
	 * decides, and is forwarded to CircleFriends as a string.
	 */
	private int myUp = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_details_activity);
	}

	@Override
	public void initUi() {
		super.initUi();
		navRightBtn.setVisibility(View.GONE);
		navTitleTv.setText("圈子资料");

		circleNameTv = (TextView) findViewById(R.id.circle_name_tv);
		circlePostCountTv = (TextView) findViewById(R.id.circle_post_count_tv);
		circleUserCountTv = (TextView) findViewById(R.id.circle_user_count_tv);
		circleUserNameTv = (TextView) findViewById(R.id.circle_userName_tv);

		circlePicIv = (ImageView) findViewById(R.id.circle_pic_iv);

		gridView = (GridView) findViewById(R.id.grid);
		bottomLl = (LinearLayout) findViewById(R.id.bottom_ll);

		mHoverScrollView = (HoverScrollView) findViewById(R.id.md_scroll_v);
		loadingPb = (ProgressBar) findViewById(R.id.pa_loading_pb);

		// Modal dialog shown only while the join request runs; touching outside does not cancel
		// it.
		this.dialog = new LoadingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setLoadText("正在请求");

		gridviewRl = (RelativeLayout) findViewById(R.id.gridview_rl);
		headListLl = (LinearLayout) findViewById(R.id.head_list_ll);

	}

	@Override
	public void initListener() {
		super.initListener();

		// All three views route to onClick, which switches on the view id.
		bottomLl.setOnClickListener(this);
		gridviewRl.setOnClickListener(this);
		headListLl.setOnClickListener(this);

	}

	@Override
	public void initData() {
		super.initData();

		// If the extra is absent, circleId is null and the concatenation below sends the text
		// "null".
		circleId = getIntent().getStringExtra("circleId");

		HashMap<String, String> params = AHttpParams.getInstance();
		// Prefixing with "" turns the numeric id into a String for the parameter map.
		params.put("userId", "" + mobileUser.id);
		params.put("circleId", "" + circleId);

		Log.e(TAG, "-------------------------产品详情参数---------------" + params);
		getDataResponse = new NewGsonRequest<JsonHolder<CircleDetailsModel>>(
				1, "http://api.carcircle.example:81/v33/Circle/CircleInfo",
				new TypeToken<JsonHolder<CircleDetailsModel>>() {
				},
				new Response.Listener<JsonHolder<CircleDetailsModel>>() {
					@Override
					public void onResponse(
							JsonHolder<CircleDetailsModel> response) {
						Log.i(TAG, "----onResponse---:" + response);
						loadingPb.setVisibility(View.GONE);
						// Only a non-null body with data and state 200 counts as success; any
						// other reply leaves the content hidden with no message, while the
						// progress bar is hidden either way.
						if (null != response && null != response.data
								&& 200 == response.state) {
							cdm = response.data;
							mHoverScrollView.setVisibility(View.VISIBLE);
							bottomLl.setVisibility(View.VISIBLE);
							initCircleInfo();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingPb.setVisibility(View.GONE);
						ToastFactory.toast(CircleDetailDataActivity.this,
								"加载出错", "error");
					}
				}, params);
		// Tag 1001 is shared with the join request and with member removal in CircleFriends;
		// caching is off so every open fetches fresh data.
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * 初始化圈子详情
	 * */
	private void initCircleInfo() {
		// Concatenating with "" shows a null field as the text "null" instead of throwing.
		circleNameTv.setText("" + cdm.circleName);
		// For example, circlePostCount 12 is shown as 已生成12条内容.
		circlePostCountTv.setText("已生成" + cdm.circlePostCount + "条内容");
		circleUserCountTv.setText("" + cdm.circleUserCount);
		circleUserNameTv.setText("" + cdm.circleUserName);
		// Owner check is a plain name comparison: an empty owner name, or one that differs from
		// the logged-in user's name, gives 2; owner "abc" with user "abc" gives 1.
		if (StringUtil.emptyAll(cdm.circleUserName)
				|| !cdm.circleUserName.equals(mobileUser.userName)) {
			myUp = 2;// 非圈主
		} else {
			myUp = 1;// 圈主
		}
		// The picture is requested only when a URL exists, so otherwise the view keeps its layout
		// image.
		if (!StringUtil.empty(cdm.circlePic)) {
			imageLoader.displayImage(
					ImageHelper.getCompereHeadThumb(cdm.circlePic), circlePicIv);
		}
		// The adapter is created only after cdm is replaced, so getCount sees the fetched user
		// list.
		myAdapter = new CircleListAdapter();
		gridView.setAdapter(myAdapter);

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.bottom_ll:
			joinCircle();
			break;
		case R.id.head_list_ll:
			intent.putExtra("circleId", circleId);
			// Sent as a string because CircleFriends compares it with "1".
			intent.putExtra("myUp", "" + myUp);
			intent.setClass(CircleDetailDataActivity.this, CircleFriends.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 
	 * 请求数据 加入圈子
	 * **/
	public void joinCircle() {
		super.initData();

		dialog.show();
		// Re-reads circleId from the Intent instead of relying on the value set in initData.
		circleId = getIntent().getStringExtra("circleId");
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", "" + mobileUser.id);
		params.put("circleId", "" + circleId);

		Log.e(TAG, "-------------------------产品详情参数---------------" + params);
		getDataResponse = new NewGsonRequest<JsonHolder<CircleDetailsModel>>(
				1, "http://api.carcircle.example:81/v33/Circle/Join",
				new TypeToken<JsonHolder<CircleDetailsModel>>() {
				},
				new Response.Listener<JsonHolder<CircleDetailsModel>>() {
					@Override
					public void onResponse(
							JsonHolder<CircleDetailsModel> response) {
						Log.i(TAG, "----onResponse---:" + response);
						dialog.dismiss();
						// Unlike the info request, success here needs only a non-null reply with
						// state 200; data may be null.
						if (null != response && 200 == response.state) {
							// The server's message wins; an empty msg falls back to the app's
							// qdh_pub_success string.
							String res = StringUtil.emptyAll(response.msg) ? CircleDetailDataActivity.this
									.getString(com.alletor.app.R.string.qdh_pub_success)
									: response.msg;
							ToastFactory.toast(CircleDetailDataActivity.this,
									res, "success", false);

							BaseApp mApp = BaseApp.mApp;
							BaseApp.exitActivity(TAG);

							Intent intent = new Intent();
							intent.setClass(CircleDetailDataActivity.this,
									MyCircles.class);
							startActivity(intent);
						} else {
							// Checking null first keeps response.msg from being read on a null
							// reply.
							String res = (null == response || StringUtil.emptyAll(response.msg)) ? CircleDetailDataActivity.this
									.getString(com.alletor.app.R.string.qdh_pub_success)
									: response.msg;
							ToastFactory.toast(CircleDetailDataActivity.this,
									res, "failed", false);

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						ToastFactory.toast(CircleDetailDataActivity.this,
								"无法加入", "error");
					}
				}, params);
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * Shows at most five member avatars from cdm.userLists; because it reads cdm at call time, it
	 * is attached only after a successful load has replaced cdm.
	 */
	class CircleListAdapter extends BaseAdapter {

		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
				.getInstance(1);

		protected ImageLoader imageLoader;
		private DisplayImageOptions options;

		public CircleListAdapter() {
			imageLoader = ImageLoader.getInstance();
			options = ImageDisplayOptionFactory.getInstance(1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder itemHolder;
			// A fresh cell is inflated and its holder stored as the tag; a recycled cell reuses
			// the holder from its tag.
			if (null == view) {
				view = getLayoutInflater().inflate(
						R.layout.circle_details_gritview_item, parent, false);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.imageCover = (ImageView) view
						.findViewById(R.id.circle_user_iv);
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}
			// position is always below getCount, which never exceeds userLists.size(), so the
			// lookup stays in range.
			Avatar avatar = cdm.userLists.get(position);

			if (null != avatar) {
				if (!StringUtil.empty(avatar.avatar)) {
					imageLoader
							.displayImage(ImageHelper
									.getThumbImageUrl(avatar.avatar),
									itemHolder.imageCover, options,
									animateFirstListener);
				} else {
					// Displaying a null URI replaces any avatar left in a recycled cell, so the
					// wrong face is not shown.
					imageLoader.displayImage(null, itemHolder.imageCover,
							options);
				}
			}

			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			// Caps the grid at five cells: 8 users gives 5, and 3 users gives 3.
			return cdm.userLists.size() <= 5 ? cdm.userLists.size() : 5;
		}

		class ViewHolder {
			ImageView imageCover;

		}
	}

}
