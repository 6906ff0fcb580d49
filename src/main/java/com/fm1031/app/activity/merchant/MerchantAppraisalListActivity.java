/*
 * Shows one merchant's reviews as a paged list. The business id and review count come from the
 * intent. loadData posts the page number and page size, and each response merges its page into
 * appraisalList, which AppraisalAdapter renders. mPage is shared state: a listener built while
 * mPage is 1 clears the list when it arrives, and every response advances mPage whether or not it
 * carries data.
 */
package com.fm1031.app.activity.merchant;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.fm1031.app.abase.AListActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.HashMap;

/**
 * 商家的全部评价
 */
public class MerchantAppraisalListActivity extends AListActivity {
	public static final String TAG = MerchantAppraisalListActivity.class.getSimpleName();
	/**
	 * A page shorter than this marks the end of the list.
	 */
	private static final int PAGE_SIZE = 15;

	private String businessId;
	private String commentCount;
	/**
	 * Backing list for AppraisalAdapter. It is cleared by a first-page response and appended to by
	 * later ones.
	 */
	private List<AppraisalModel> appraisalList = new LinkedList<AppraisalModel>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		businessId = getIntent().getStringExtra("businessId");
		commentCount = getIntent().getStringExtra("commentCount");
	}

	@Override
	public void initData() {
		super.initData();
		// A missing count shows the plain title, e.g. a count of "12" gives 全部评价(12).
		navTitleTv.setText(StringUtil.empty(commentCount) ? "全部评价" : "全部评价(" + commentCount + ")");
		navRightBtn.setVisibility(View.GONE);
	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new AppraisalAdapter();
	}

	@Override
	protected void loadData(int next) {
		// The spinner is turned on only for a first-page load that a pull has not already started.
		// Loading further pages leaves it alone.
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}
		HashMap<String, String> params = AHttpParams.getInstance();
		// Concatenation turns a missing id into the text "null" instead of throwing.
		params.put("businessId", "" + businessId);
		params.put("page", "" + mPage);
		params.put("pagesize", "" + PAGE_SIZE);
		Log.d(TAG, "商家评价列表参数:" + params.toString());

		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<AppraisalModel>>>(1,
				"http://api.merchant-service.example:81/v33/BusinessOrder/OrderLists",
				new TypeToken<JsonHolder<ArrayList<AppraisalModel>>>() {
				}, responseListener(), errorListener, params);
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private Response.Listener<JsonHolder<ArrayList<AppraisalModel>>> responseListener() {
		// Captured while the request is built, before the response advances mPage, so the listener
		// still knows it answers page 1.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<AppraisalModel>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<AppraisalModel>> response) {
				if (isRefreshFromTop) {
					appraisalList.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// Advances even on an empty page, e.g. after page 1 arrives the next loadData asks
				// for page 2.
				mPage++;
				if (response == null || response.data == null || response.data.size() == 0) {
					mListView.setState(LoadingFooter.State.TheEnd);
				} else {
					appraisalList.addAll(response.data);
					// A full page of 15 keeps the footer idle for another load, while 9 items end
					// the list.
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

	/**
	 * 一条评价(与商家详情里最新一条评价的字段相同)
	 */
	public static class AppraisalModel implements Serializable {
		private static final long serialVersionUID = 1L;
		@Expose
		public String userName;
		@Expose
		public String avatar;
		@Expose
		public String content;
		@Expose
		public String time;
		/** 评分(0~5) */
		@Expose
		public String score;
	}

	/**
	 * Reads appraisalList directly, so every change to the list must be followed by
	 * notifyDataSetChanged.
	 */
	class AppraisalAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return appraisalList.size();
		}

		@Override
		public Object getItem(int position) {
			return appraisalList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.merchant_appraisal_item_v, null);
				holder = new ViewHolder();
				holder.avatarIv = (ImageView) convertView.findViewById(R.id.mai_avatar_iv);
				holder.nameTv = (TextView) convertView.findViewById(R.id.mai_name_tv);
				holder.timeTv = (TextView) convertView.findViewById(R.id.mai_time_tv);
				holder.scoreRb = (RatingBar) convertView.findViewById(R.id.mai_score_rb);
				holder.contentTv = (TextView) convertView.findViewById(R.id.mai_content_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AppraisalModel item = appraisalList.get(position);
			holder.nameTv.setText(StringUtil.getRealStr(item.userName, "匿名用户"));
			holder.timeTv.setText(StringUtil.getRealStr(item.time, ""));
			holder.contentTv.setText(StringUtil.getRealStr(item.content, ""));
			holder.scoreRb.setNumStars(5);
			// score is text. A null or non-numeric value makes valueOf throw and the bar shows 0,
			// while "4" shows four stars.
			try {
				holder.scoreRb.setRating(Float.valueOf(item.score));
			} catch (Exception e) {
				holder.scoreRb.setRating(0);
			}
			// Both branches set the image, so a recycled row never keeps the previous row's
			// avatar.
			if (!StringUtil.empty(item.avatar)) {
				imageLoader.displayImage(ImageHelper.getCompereHeadThumb(item.avatar), holder.avatarIv);
			} else {
				holder.avatarIv.setImageResource(R.drawable.default_head);
			}
			return convertView;
		}
	}

	/**
	 * Keeps a row's child views in its tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView avatarIv;
		TextView nameTv;
		TextView timeTv;
		RatingBar scoreRb;
		TextView contentTv;
	}
}
