/*
 * Paged list of a circle's members built on AListActivity. doGetBundleData reads circleId and
 * myUp, and loadData posts the page number and circle id to the member endpoint. Each reply is
 * appended to mCarFriendList, which CarFriendAdapter renders. mPage is shared state that every
 * reply advances, and a first-page reply clears the list and stops the swipe refresh. When myUp is
 * "1", each row shows a remove button that, after confirmation, posts the member's id to
 * DeleteUser. Tapping a row opens that member's CarFriendDetail screen.
 */
package com.fm1031.app.activity.faq.circle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.activity.member.CarFriendDetail;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.OrderDetail;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.image.ImageAnimateDisplayFactory;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CircleFriends extends AListActivity {

	public static final String TAG = "CircleFriends";
	/**
	 * Backing list for the adapter; a page-1 reply clears it and every reply appends to it.
	 */
	private List<CircleFriendModel> mCarFriendList = new LinkedList<CircleFriendModel>();
	MobileUser mobileUser = MobileUser.getInstance();

	protected ImageLoader imageLoader = ImageLoader.getInstance(); // 异步加载图片
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1); // 展示图片选项
	/**
	 * A reply with fewer items than this marks the end of the list.
	 */
	private static final int PAGE_SIZE = 15;
	private String circleId;
	/**
	 * "1" for the circle owner, anything else for a non-owner; getView calls equals on it, so the
	 * launching Intent must supply it.
	 */
	private String myUp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v);
	}

	@Override
	public void doGetBundleData() {

		super.doGetBundleData();
		circleId = getIntent().getStringExtra("circleId");
		myUp = getIntent().getStringExtra("myUp");

	}

	@Override
	public void initUi() {
		super.initUi();
	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new CarFriendAdapter();
	}

	@Override
	public void initData() {
		super.initData();

		navTitleTv.setText("圈子成员");
		navRightBtn.setVisibility(View.GONE);
		mListView.setDivider(null);
	}

	@Override
	public void initListener() {
		super.initListener();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The first list position is not a member row, so positions shift down by one:
				// tapping position 1 opens the first member, and positions outside the list, such
				// as the footer, are ignored.
				int ps = position - 1;
				if (ps >= 0 && ps < mCarFriendList.size()) {
					CircleFriendModel cfm = mCarFriendList.get(ps);
					if (null != cfm) {
						Intent it = new Intent(CircleFriends.this,
								CarFriendDetail.class);
						it.putExtra("car_friend_id", cfm.id);
						startActivity(it);
					}
				}

			}
		});
	}

	@Override
	protected void loadData(final int curPage) {

		// Starts the refresh spinner for a first-page load unless a pull gesture has already
		// started it.
		if (!mSwipeLayout.isRefreshing() && 1 == curPage) {
			mSwipeLayout.setRefreshing(true);
		}

		// 封装请求参数
		Log.e(TAG, "当前页码：" + curPage);
		HashMap<String, String> params = AHttpParams.getInstance();
		// The page sent is mPage; the curPage argument only decides the spinner and the log line.
		params.put("page", "" + mPage);
		// circleId is added only when non-empty, so the request then carries just the page.
		if (!StringUtil.empty(circleId)) {
			params.put("circleId", circleId);
		}

		Log.d(TAG, " 获取活跃车友参数:" + params.toString());
		// responseListener() is called here, so the listener captures whether mPage is 1 at the
		// time the request is built.
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<CircleFriendModel>>>(
				1, "http://api.carcircle.example:81/v33/Circle/User/",
				new TypeToken<JsonHolder<ArrayList<CircleFriendModel>>>() {
				}, responseListener(), errorListener, params);

		getDataResponse.setTag(1002);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * 监听器
	 * */
	private Response.Listener<JsonHolder<ArrayList<CircleFriendModel>>> responseListener() {
		// Captured before the reply increments mPage, so the reply to a page-1 request still
		// clears the list even though mPage has moved on.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<CircleFriendModel>>>() {
			@Override
			public void onResponse(
					JsonHolder<ArrayList<CircleFriendModel>> response) {
				if (isRefreshFromTop) {
					mCarFriendList.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// mPage advances on every reply, even an empty one; the reply to page 1 moves it
				// to 2 for the next load.
				mPage++;

				if (null != response && null != response.data
						&& response.data.size() != 0) {

					mCarFriendList.addAll(response.data);
					// A reply of 15 items leaves the footer Idle so another page can load; 7 items
					// sets TheEnd.
					if (response.data.size() < PAGE_SIZE) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				} else {
					// A null, data-less or empty reply ends paging.
					mListView.setState(LoadingFooter.State.TheEnd);
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Caches a row's views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView carLogoIv;
		TextView midTv;
		TextView rightTv;
		Button rightBt;
	}

	public class CarFriendAdapter extends BaseAdapter {

		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
				.getInstance(1);

		@Override
		public int getCount() {
			return mCarFriendList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCarFriendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder itemHolder;
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.circle_friend_item_v, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.carLogoIv = (ImageView) view
						.findViewById(R.id.cfli_thum_iv);
				itemHolder.midTv = (TextView) view
						.findViewById(R.id.cfli_mid_tv);
				itemHolder.rightTv = (TextView) view
						.findViewById(R.id.cfli_right_tv);
				itemHolder.rightBt = (Button) view
						.findViewById(R.id.cfli_right_bt);
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}
			// position is below getCount, which is the list size, so get stays in range.
			final CircleFriendModel carFriend = mCarFriendList.get(position);
			if (null != carFriend) {
				itemHolder.midTv.setText(StringUtil.getRealStr(
						carFriend.userName, "未知用户"));// 顶部
				// An empty signature hides the text line; otherwise the text is shown.
				if (StringUtil.empty(carFriend.signature)) {
					itemHolder.rightTv.setVisibility(View.GONE);
				} else {
					itemHolder.rightTv.setVisibility(View.VISIBLE);
					itemHolder.rightTv.setText(StringUtil.getRealStr(
							carFriend.signature, ""));// 底部
				}
				if (!StringUtil.empty(carFriend.Brand_logo_name)) {// 左侧图标
					imageLoader.displayImage(
							ImageHelper.getFrdHeadUrl(carFriend.Brand_logo_name),
							itemHolder.carLogoIv, carLogoOptions,
							animateFirstListener);
				}

				// sex 1 gets the male icon; any other value, including 0, gets the female icon.
				if (1 == carFriend.sex) {// 性别
					itemHolder.midTv.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.comment_male, 0);
				} else {
					itemHolder.midTv.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.comment_femal, 0);
				}
				// For the owner, the remove button replaces the signature line, overriding the
				// visibility set just above.
				if (myUp.equals("1")) {// 圈主可以移除人
					itemHolder.rightBt.setVisibility(View.VISIBLE);
					itemHolder.rightTv.setVisibility(View.GONE);
				} else {
					itemHolder.rightBt.setVisibility(View.GONE);
					itemHolder.rightTv.setVisibility(View.VISIBLE);
				}

				// The listener is reset on every bind, so the captured carFriend always matches
				// the row's current item when views are recycled.
				itemHolder.rightBt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						new AlertDialog.Builder(CircleFriends.this).setTitle(
								"确定将此人从圈子中移除").setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										deletPeople();
									}

									public void deletPeople() {
										HashMap<String, String> params = AHttpParams
												.getInstance();
										// uid is the acting user and userId is the member being
										// removed.
										params.put("uid", ""
												+ mobileUser.id);
										params.put("userId", ""
												+ carFriend.id);
										params.put("circleId", "" + circleId);
										Log.e(TAG,
												"-------------------------参数---------------"
														+ params);
										getDataResponse = new NewGsonRequest<JsonHolder<OrderDetail>>(
												1,
												"http://api.carcircle.example:81/v33/Circle/DeleteUser",
												new TypeToken<JsonHolder<OrderDetail>>() {
												},
												new Response.Listener<JsonHolder<OrderDetail>>() {
													@Override
													public void onResponse(
															JsonHolder<OrderDetail> response) {
														Log.i(TAG,
																"----onResponse---:"
																		+ response);

														// A success toast appears only for a reply with data
														// and state 200; other replies show nothing.
														if (null != response
																&& null != response.data
																&& 200 == response.state) {

															String res = StringUtil
																	.emptyAll(response.msg) ? CircleFriends.this
																	.getString(com.alletor.app.R.string.qdh_pub_success)
																	: response.msg;
															ToastFactory
																	.toast(CircleFriends.this,
																			res,
																			"success",
																			false);

														}
													}
												}, new Response.ErrorListener() {
													@Override
													public void onErrorResponse(
															VolleyError error) {
														ToastFactory.toast(
																CircleFriends.this,
																"移除失败",
																"error");
													}
												}, params);
										// Uses the same tag as the requests in
										// CircleDetailDataActivity.
										getDataResponse
												.setTag(1001);
										getDataResponse.setShouldCache(false);
										AHttp.getRequestQueue().add(
												getDataResponse);
									}
								}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
					}
				});

			}

			return view;
		}

	}

}
