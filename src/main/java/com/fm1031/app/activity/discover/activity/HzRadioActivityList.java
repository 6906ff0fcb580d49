/*
 * Shows a paged, pull-to-refresh list of recommended items and opens a detail screen for the
 * tapped one. loadData posts a page number to the recommendation endpoint. The listener from
 * responseListenerSug adds the results to suggestInfos and advances mPage. Item clicks read that
 * same list and route each item by its numeric type to a product, activity, shake, merchant or web
 * screen, building a share model for web items.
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
import com.fm1031.app.activity.discover.shake.ShakeCheats;
import com.fm1031.app.activity.merchant.MerchantDetailsActivity;
import com.fm1031.app.activity.merchant.ProductDetailsActivity;
import com.fm1031.app.activity.web.RecommendDetailWeb;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.model.SuggestGoodModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class HzRadioActivityList extends AListActivity {
	
	
	public static final String TAG = "RadioActivityList";
	private ArrayList<SuggestGoodModel> suggestInfos = new ArrayList<SuggestGoodModel>();
	private boolean isVisibile = true;
	/**
	 * A page with fewer items than this is treated as the last one. For example, 5 items end
	 * paging, while 8 leave the footer idle for another load.
	 */
	private int PAGE_SIZE = 8;
	 private View bodyV;
	 private View topV;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.v3_list_usual_v);
		}
	
		@Override
		public void initUi() {
			super.initUi();
			bodyV = findViewById(R.id.body_v);
			
			topV= findViewById(R.id.top_v);
			
		}
		@Override
		protected void setCurAdapter() {
			// Passes suggestInfos, the same list that the response listener fills and the click
			// handler reads.
			mAdapter = new SuggestGoodAdapter(HzRadioActivityList.this, suggestInfos);

		}

		@Override
		public void initData() {
			super.initData();

			// Sets a default title only when none was supplied.
			if (StringUtil.empty(navTitleStr)) {
				navTitleTv.setText("电台活动");
			}
			navRightBtn.setVisibility(View.GONE);
			mListView.setDivider(null);

		}

		@Override
		public void initListener() {
			super.initListener();


			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The list position is one ahead of the data index, so position 1 reads
					// suggestInfos[0].
					SuggestGoodModel sgm = suggestInfos.get(position - 1);

					int orderId = sgm.id;
					String orderType = sgm.type;

					Intent intent = new Intent();
					// The type arrives as a string and is parsed for each comparison. Values other
					// than 1 to 5 return without starting anything.
					if( 1 == StringUtil.toInt(orderType)){
						// Product and merchant screens take the id as a string extra, while
						// activity and shake screens take it as an int.
						intent.putExtra("suggestId", orderId + "");
						intent.setClass(HzRadioActivityList.this, ProductDetailsActivity.class);
					}else if (2 == StringUtil.toInt(orderType)) {
						intent.putExtra("id", orderId);
						intent.setClass(HzRadioActivityList.this, RadioActivityDetail.class);
					} else if (3 == StringUtil.toInt(orderType)) {
						intent.putExtra("id", orderId);
						intent.setClass(HzRadioActivityList.this, ShakeCheats.class);
					} else if (4 == StringUtil.toInt(orderType)) {
						intent.putExtra("businessId", orderId + "");
						intent.setClass(HzRadioActivityList.this, MerchantDetailsActivity.class);
					}else if (5 == StringUtil.toInt(orderType)) { 
						intent.setClass(HzRadioActivityList.this, RecommendDetailWeb.class);
						intent.putExtra("cur_url", sgm.url);

						if (!StringUtil.empty( sgm.title )) {

							intent.putExtra("title", sgm.title);
						}
						ShareModel shareModel = new ShareModel();
						shareModel.title = sgm.title;

						HashMap<String, String> urlParams = AHttpParams.getInstance();
						urlParams.put("id" , sgm.id+"");
						urlParams.put("uid" , MobileUser.getInstance().id+"");
						// The share link adds id and uid parameters to shareUrl, except for links
						// that contain one particular host, which are shared unchanged.
						shareModel.url = UrlProduce.getUrl(sgm.shareUrl, urlParams);
						if(sgm.shareUrl.contains("www.wemart.cn")){
							shareModel.url = sgm.shareUrl;
						}
						
						shareModel.content = shareModel.title;
						if(!StringUtil.empty( sgm.pic )){
							shareModel.imgUrl = "http://media.radioapp.example/get.php?id=" + sgm.pic;
						}
						// The share text is the title followed directly by the link; for example,
						// title T and link L give TL.
						shareModel.shareStr = shareModel.content + shareModel.url;
						shareModel.type = ShareHelper.ShareType.SHARE_URL;
						intent.putExtra("shareModel", shareModel);
					} else {
						return;
					}

					startActivity(intent);
				}
			});
		
	

		}

	

		@Override
		protected void onResume() {
			// Analytics session tracking follows the activity's visible lifetime.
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
	
		@Override
		protected void loadData(int next) {
			// A first-page load turns on the refresh spinner if a pull has not already started it.
			if (!mSwipeLayout.isRefreshing() && 1 == next) {
				mSwipeLayout.setRefreshing(true);
			}
			Log.e(TAG, "当前页码：" + next);

			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("page", next + "");

			Log.d(TAG, " 参数:" + params.toString());
			// 1 = POST
			NewGsonRequest<JsonHolder<ArrayList<SuggestGoodModel>>> request = new NewGsonRequest<JsonHolder<ArrayList<SuggestGoodModel>>>(1,
					"http://api.radioapp.example:81/v33/Index/Recommend", new TypeToken<JsonHolder<ArrayList<SuggestGoodModel>>>() {}, responseListenerSug(),
					errorListener, params);

			request.setShouldCache(false);
			request.setTag(1001);

			AHttp.getRequestQueue().add(request);

		}

		private Response.Listener<JsonHolder<ArrayList<SuggestGoodModel>>> responseListenerSug() {

			// Captured when the request is built, before the response advances mPage, so a
			// first-page response replaces the list instead of adding to it.
			final boolean isRefreshFromTop = (1 == mPage);

			return new Response.Listener<JsonHolder<ArrayList<SuggestGoodModel>>>() {

				@Override
				public void onResponse(JsonHolder<ArrayList<SuggestGoodModel>> response) {

					if (isRefreshFromTop) {
						suggestInfos.clear();
						mSwipeLayout.setRefreshing(false);
					}

					// The page counter advances on every response, including an empty one.
					mPage += 1;
					Log.i(TAG, String.valueOf(response));
					// A null or empty result ends paging and shows the server's msg, or a default
					// failure text when msg is missing.
					if (response == null || null == response.data || 0 == response.data.size()) {
						mListView.setState(LoadingFooter.State.TheEnd);
						String s = "获取数据失败";
						if (response == null || StringUtil.emptyAll(response.msg)) {
							s = "获取数据失败";
						} else {
							s = response.msg;
						}
						ToastFactory.toast(HzRadioActivityList.this, s, "failed", false);
					} else {
						suggestInfos.addAll(response.data);

						if (response.data.size() < PAGE_SIZE) {
							mListView.setState(LoadingFooter.State.TheEnd);
						} else {
							mListView.setState(LoadingFooter.State.Idle);
						}
					}
					mAdapter.notifyDataSetChanged();

				}
			};
		}

}
