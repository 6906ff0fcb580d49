/*
 * Shows a paged list of circles fetched from listUrl and opens circleIntent for a tapped row;
 * subclasses can override both. loadData posts page, pagesize and userId, and the listener built
 * for that request clears sMsgsList when it was a page-1 request, appends the returned rows,
 * advances the base class's mPage and sets the footer state. SMsgLvAdapter renders sMsgsList, so
 * every list change ends with notifyDataSetChanged.
 */
package com.fm1031.app.activity.faq.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionTextView;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.fm1031.app.abase.AListFragment;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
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

public class TopCircleFragment extends AListFragment {
	public final String TAG = "TopCircleFragment";

	/**
	 * Rows requested per page; a shorter page marks the end of the list.
	 */
	private final int PAGE_SIZE = 15;

	private MobileUser mobileUser = MobileUser.getInstance();
	/**
	 * Backing list for the adapter and the click handler; it is cleared only when a page-1
	 * response arrives.
	 */
	private List<CircleInfoModel> sMsgsList = new ArrayList<CircleInfoModel>();
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions option = ImageDisplayOptionFactory.getInstance(2);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e(TAG, "--------------onCreateView--------------");
		View view = inflater.inflate(R.layout.v3_list_fg_usual_v, null);

		initUi(view);
		return view;
	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new SMsgLvAdapter();
	}

	@Override
	protected void setPreLoadNum() {
		PRE_AUOT_LOAD_NUM = 4;
	}

	@Override
	public void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows shift positions, so with one header a tap at position 3 maps to row
				// 2; the bounds check ignores taps on headers and the footer.
				int i = position - mListView.getHeaderViewsCount();
				Log.i(TAG, "----positon-----" + i);
				if (i >= 0 && sMsgsList.size() > i) {
					Intent intent = circleIntent(sMsgsList.get(i));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void loadData(int page) {
		// The swipe spinner is forced on for a first-page load not already started by a pull.
		if (!mSwipeLayout.isRefreshing() && 1 == page) {//非刷新
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "当前页码：" + page);
		
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("pagesize", PAGE_SIZE + "");
		// The page sent is the field mPage, which the response listener increments, not the page
		// argument.
		params.put("page", mPage + "");
		params.put("userId", mobileUser.id + "");
		Log.d(TAG, " 获取活跃车友参数:" + params.toString());
		
		String postUrl = listUrl();
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<CircleInfoModel>>>(1, postUrl,
	               new TypeToken<JsonHolder<ArrayList<CircleInfoModel>>>() {
	               }, responseListener(), errorListener, params);
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private Response.Listener<JsonHolder<ArrayList<CircleInfoModel>>> responseListener() {
    	// Captured when the request is built, so clearing depends on the page that was asked for,
    	// not on mPage when the response arrives.
    	final boolean isRefreshFromTop = 1 ==mPage;
		return new Response.Listener<JsonHolder<ArrayList<CircleInfoModel>>>() {

			@Override
            public void onResponse(JsonHolder<ArrayList<CircleInfoModel>> response) {
				Log.i(TAG, "----------response----------:" + response);
				if (isRefreshFromTop) {
					sMsgsList.clear();
					mSwipeLayout.setRefreshing(false);
				}
				
				// mPage advances on every response, including a null or empty one.
				mPage++;
				if (response != null && response.data != null && response.data.size() != 0) {
					sMsgsList.addAll(response.data);
					// A full page of 15 leaves the footer Idle for more loading; 7 rows, zero rows
					// or a null response set TheEnd.
					if (response.data.size() < PAGE_SIZE) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				} else {
					mListView.setState(LoadingFooter.State.TheEnd);
				}
				mAdapter.notifyDataSetChanged();	//更新视图
            }
		};
	}
	
	/**热门圈子adapter.***/
	public class SMsgLvAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
                .getInstance(1);
		/**
		 * Title color, read once when the adapter is created and applied to every row.
		 */
		private int usualColor = getResources().getColor(R.color.v3_font_w_content);
		
		@Override
		public int getCount() {
			return sMsgsList.size();
		}

		@Override
		public Object getItem(int position) {
			return sMsgsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder itemHolder;
			// New rows inflate and cache their views in a holder; recycled rows reuse that holder
			// from the tag.
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.msg_circle_item_v, null);

				itemHolder = new ViewHolder();
				view.setTag(itemHolder);

				itemHolder.textOneTv = (TextView) view.findViewById(R.id.mli_text_one_tv);
				itemHolder.textTwoTv = (EmotionTextView) view.findViewById(R.id.mli_text_two_tv);
				itemHolder.textThreeTv = (TextView) view.findViewById(R.id.mli_text_three_tv);
				itemHolder.textThreeTv.setVisibility(View.VISIBLE);
				itemHolder.tagTv = (TextView) view.findViewById(R.id.mli_tag_tv);
				itemHolder.iconIv = (ImageView) view.findViewById(R.id.mli_thum_cv);
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}

			CircleInfoModel data = sMsgsList.get(position);

			if (data != null) {
				itemHolder.textOneTv.setText("" + data.getName());
				itemHolder.textTwoTv.setText("已生成" + data.getCount() + "条内容");
				itemHolder.textThreeTv.setText(data.getNumber() + "人");
				
                if (data.getTagNum() > 0) {
	                itemHolder.tagTv.setVisibility(View.VISIBLE);
					itemHolder.tagTv.setText(data.getTagNum() + "");
                } else {
	                itemHolder.tagTv.setVisibility(View.GONE);
                }
	
				// A badge with a positive count gets a wrap-content width, a 15dp height and
				// minimum width, and 5px side padding.
				if (data.getTagNum() > 0) {
					itemHolder.tagTv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
					itemHolder.tagTv.getLayoutParams().height = ScreenUtil.dip2px(getActivity(), 15);
					itemHolder.tagTv.setMinWidth(ScreenUtil.dip2px(getActivity(), 15));
					itemHolder.tagTv.setPadding(5, 0, 5, 0);// 参数从左至右排序
					itemHolder.tagTv.setVisibility(View.VISIBLE);
					itemHolder.tagTv.setText(data.getTagNum() + "");
				} else {
					itemHolder.tagTv.setVisibility(View.GONE);
				}
	
				{
					// 标题字体颜色
					itemHolder.textOneTv.setTextColor(usualColor);
				}
	
				// The pic value is appended to the media URL as its id; an empty pic shows the
				// default drawable.
				if (!StringUtil.empty(data.getPic())) {
					String tmpImgUrl = "http://media.circleapp.example/get.php?id=" + data.getPic();
					imageLoader.displayImage(tmpImgUrl, itemHolder.iconIv, option, animateFirstListener);
				} else {
					itemHolder.iconIv.setImageResource(R.drawable.default_person);
				}
			}
			return view;
		}

		private class ViewHolder {
			TextView textOneTv;
			EmotionTextView textTwoTv;
			TextView textThreeTv;
			TextView tagTv;
			ImageView iconIv;
		}
	}
	

	/** What a tap on a circle opens: its detail page; MyCircles opens the circle's posts. */
	protected Intent circleIntent(CircleInfoModel circle) {
		// The id travels as a string extra under "circleId".
		Intent intent = new Intent(getActivity(), CircleDetailDataActivity.class);
		intent.putExtra("circleId", circle.getId() + "");
		return intent;
	}

	/** Where the list comes from: the hot circles; the hosts' circles tab extends this list. */
	protected String listUrl() {
		return "http://api.circleapp.example:81/v33/Circle/HotCircle/";
	}
}
