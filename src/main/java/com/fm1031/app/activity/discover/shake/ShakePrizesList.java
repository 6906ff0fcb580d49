/*
 * Shows a paged list of prizes. loadData sends page and pagesize parameters to the prize list
 * endpoint. The listener built by responseListener adds each returned page to prizeList, advances
 * mPage and sets the list footer state. PrizeAdapter draws prizeList rows and applies a skin
 * package's colors when one is active. Tapping a row opens ShakeCheats with that prize's id, and
 * tapping the send row starts a dial intent.
 */
package com.fm1031.app.activity.discover.shake;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShakePrize;
import com.fm1031.app.util.IntentFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.RedHintHelper;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.image.ImageAnimateDisplayFactory;
import com.fm1031.app.util.image.ImageDisplayOptionFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.util.ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 摇一摇抽奖 奖品预览
 *
 */
public class ShakePrizesList extends AListActivity {
	public static final String TAG = "ShakePrizesList";

	/**
	 * Number of rows requested per page; a response with fewer rows than this marks the list as
	 * ended.
	 */
	public static final int PAGE_SIZE = 8;
	public static final int LOAD_OVER = 101;

	/**
	 * Backing list shared by the adapter and the response listener; only a first-page response
	 * clears it.
	 */
	private List<ShakePrize> prizeList = new LinkedList<ShakePrize>();
	/**
	 * ViewInject binds the send row and routes its clicks to btnClick.
	 */
	@ViewInject(id = R.id.send_rl, click = "btnClick")
	private View sendRl;
	private MobileUser mobileUser = MobileUser.getInstance();
	private View bodyV;
	private View topV;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory
			.getInstance(2);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_prizes_activity_v);

	}

	@Override
	public void initUi() {
		super.initUi();

		bodyV = findViewById(R.id.body_v);
		topV = findViewById(R.id.top_v);
		// 换肤
		if (!StringUtil.empty(skinPkgName)
				&& !getPackageName().equals(skinPkgName)) {
			// Colors are looked up by resource name in the skin package only when a skin other
			// than this app's own package is set; otherwise the layout's colors stay.
			topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName,
					"v3_nav_bg"));
			bodyV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName,
					"v3_main_bg"));// View背景
		}

	}

	@Override
	protected void setCurAdapter() {
		// The adapter wraps prizeList itself, so rows update when the listener adds to that list
		// and calls notifyDataSetChanged.
		mAdapter = new PrizeAdapter(this, R.layout.shake_prizes_item_v,
				prizeList);

	}

	@Override
	public void initData() {
		super.initData();

		navTitleTv.setText("奖品");

		navRightBtn.setVisibility(View.GONE);

	}

	@Override
	public void initListener() {
		super.initListener();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// position 0 是列表头部
				if (prizeList != null && prizeList.size() >= position &&
						position > 0) {
					// The list header takes position 0, so row positions are shifted by one:
					// tapping position 3 opens prizeList.get(2). The check allows a position equal
					// to the size, which maps to the last prize.
					ShakePrize prize = prizeList.get(position - 1);

					Intent it = new Intent(ShakePrizesList.this,
							ShakeCheats.class);
					// ShakeCheats receives the prize id under the extra key id.
					it.putExtra("id", prize.id);
					startActivity(it);
				}
			}
		});
	}

	@Override
	protected void loadData(int next) {
		// Only a request for page 1 turns on the pull-to-refresh spinner; later pages show
		// progress in the list footer.
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}

		Log.e(TAG, "当前页码：" + next);

		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("pagesize", PAGE_SIZE + "");
		// The page sent is the current mPage, not next; mPage is advanced in the response
		// listener.
		params.put("page", mPage + "");
		Log.d(TAG, " 获取摇一摇奖品列表参数:" + params.toString());
		// Request
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<ShakePrize>>>(
				1, "http://api.shake-app.example:81/v33/ShakeOff/Lists",
				new TypeToken<JsonHolder<ArrayList<ShakePrize>>>() {
				}, responseListener(), errorListener, params);
		// Caching is turned off for this request, and tag 1001 marks it in the shared request
		// queue.
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private Response.Listener<JsonHolder<ArrayList<com.fm1031.app.model.ShakePrize>>> responseListener() {

		// Captured when the request is built, so a response counts as a refresh from the top only
		// if mPage was 1 at that moment, even if mPage changes before the response arrives.
		final boolean isRefreshFromTop = 1 == mPage;

		return new Response.Listener<JsonHolder<ArrayList<com.fm1031.app.model.ShakePrize>>>() {
			@Override
			public void onResponse(
					JsonHolder<ArrayList<ShakePrize>> response) {

				// Opening the prize list clears the new-goods red hint when it is showing.
				if (RedHint.getInstance().isShakeGoodsShow) {
					RedHintHelper.markNewGoodRead();
				}
				// 为了下拉刷新 -----------------------
				if (isRefreshFromTop) {
					// A first-page response replaces the list instead of adding to it, and stops
					// the refresh spinner.
					prizeList.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// ---------------------------------

				if (mPage == 1) {
					if (RedHint.getInstance().isShakeGoodsShow)
						RedHintHelper.markNewGoodRead();
				}

				ALog.i(TAG, String.valueOf(response));

				// mPage advances on every response, including an empty one.
				mPage++;

				if (null != response && null != response.data
						&& response.data.size() != 0) {
					prizeList.addAll(response.data);

					// With a page size of 8, a page of 5 prizes sets the footer to TheEnd, while a
					// full page of 8 leaves it Idle for the next load.
					if (response.data.size() < PAGE_SIZE) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				} else {
					// A null response, null data or an empty page also sets the footer to TheEnd.
					mListView.setState(LoadingFooter.State.TheEnd);

				}
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	@Override
	public void btnClick(View v) {
		// Dials a fixed phone number built into the code, not a number taken from the prize data.
		if (v == sendRl) {
			// 联系客户
			String phoneNo = "010-55501234"; // 固定 电话

			Intent it = IntentFactory.getDialIntent(phoneNo);
			startActivity(it);
		}

	}

	private class PrizeAdapter extends ArrayAdapter<ShakePrize> {
		private int resourceId;
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
				.getInstance(1);

		public PrizeAdapter(Context context, int resource,
				List<ShakePrize> objects) {
			super(context, resource, objects);

			// Kept so getView can inflate the same row layout that was passed to the ArrayAdapter
			// constructor.
			resourceId = resource;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder itemHolder;

			// A new row is inflated and its child views are looked up once into a ViewHolder
			// stored as the view tag; recycled rows reuse that holder.
			if (view == null) {
				view = getLayoutInflater().inflate(resourceId, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);

				itemHolder.imageCover = (ImageView) view
						.findViewById(R.id.cover_iv);

				itemHolder.txtTitle = (TextView) view
						.findViewById(R.id.title_tv);
				itemHolder.txtOrganizer = (TextView) view
						.findViewById(R.id.orger_tv);
				itemHolder.txtCountTagLeft = (TextView) view
						.findViewById(R.id.count_tag_left_tv);
				itemHolder.txtSurplus = (TextView) view
						.findViewById(R.id.surplus_count_tv);

				itemHolder.txtCountTagCenter = (TextView) view
						.findViewById(R.id.count_tag_center_tv);
				itemHolder.txtSrcCount = (TextView) view
						.findViewById(R.id.src_count_tv); // 总数

				itemHolder.txtNeedCoin = (TextView) view
						.findViewById(R.id.src_coin_tv);

				// 换肤
				if (!StringUtil.empty(skinPkgName)
						&& !getPackageName().equals(skinPkgName)) {
					// The skin background and text colors are set only when a row is first
					// inflated; recycled rows keep what was applied then.
					view.setBackgroundDrawable(ReflectionUtil.drawable(
							ShakePrizesList.this.getApplicationContext(),
							skinPkgName, "row_item_one_selector"));

					itemHolder.txtTitle.setTextColor(ReflectionUtil.color(
							ShakePrizesList.this.getApplicationContext(),
							skinPkgName, "v3_font_w_content"));
					itemHolder.txtCountTagLeft.setTextColor(ReflectionUtil.color(
							ShakePrizesList.this.getApplicationContext(),
							skinPkgName, "v3_font_l_content"));

					itemHolder.txtCountTagCenter.setTextColor(ReflectionUtil.color(
							ShakePrizesList.this.getApplicationContext(),
							skinPkgName, "v3_font_l_content"));
					itemHolder.txtSrcCount.setTextColor(ReflectionUtil.color(
							ShakePrizesList.this.getApplicationContext(),
							skinPkgName, "v3_font_l_content"));

					itemHolder.txtNeedCoin.setTextColor(ReflectionUtil.color(
							ShakePrizesList.this.getApplicationContext(),
							skinPkgName, "v3_font_l_content"));
				}

			} else {
				itemHolder = (ViewHolder)view.getTag();
			}

			ShakePrize prize = getItem(position);
			if (null != prize) {
				itemHolder.txtTitle.setText(prize.name);
				// Row text wraps prize fields in fixed labels, for example a number of 20 is shown
				// between the total prefix and suffix.
				itemHolder.txtSrcCount.setText("共" + prize.number + "份");

				if (!StringUtil.empty(prize.sponsor)) {
					itemHolder.txtOrganizer.setText("[赞助商]" + prize.sponsor);
				} else {
					// Without a sponsor the label shows only its prefix.
					itemHolder.txtOrganizer.setText("[赞助商]");
				}

				itemHolder.txtSurplus.setText(prize.surplus);

				// The coin label is shown only when the coin value's string form is not blank by
				// StringUtil.emptyAll; otherwise it is hidden with GONE.
				if (!StringUtil.emptyAll(prize.coin + "")) {
					itemHolder.txtNeedCoin.setVisibility(View.VISIBLE);
					itemHolder.txtNeedCoin.setText("需" + prize.coin + "个金币");
				} else {
					itemHolder.txtNeedCoin.setVisibility(View.GONE);
				}

				// 设置奖品图片
				if (!StringUtil.empty(prize.pic)) {
					// The image URL is the media endpoint with pic as its id parameter; rows with
					// no pic skip image loading.
					String tmpImgUrl = "http://media.shake-app.example/get.php?id=" +
							prize.pic;
					imageLoader.displayImage(tmpImgUrl, itemHolder.imageCover,
							options, animateFirstListener);
				}

			}

			return view;
		}

		/**
		 * Holds a row's child views so getView does not search the layout again each time a
		 * recycled row is bound.
		 */
		public class ViewHolder {
			ImageView imageCover;

			TextView txtTitle;
			TextView txtOrganizer;
			TextView txtCountTagLeft;
			TextView txtSurplus;
			TextView txtCountTagCenter;
			TextView txtSrcCount;
			TextView txtNeedCoin;
		}
	}
}
