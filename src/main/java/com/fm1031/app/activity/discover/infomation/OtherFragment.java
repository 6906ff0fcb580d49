/*
 * Shows a paged, searchable list of board posts and binds each post into a card with avatar, name,
 * time, text, an optional cover image, street and actions. loadData builds a request from mPage,
 * PAGE_SIZE and listType(). It uses the search endpoint when the search box has text and listUrl()
 * otherwise. responseListener() appends each page to mData, advances mPage and sets the footer to
 * Idle or TheEnd. FindLostAdapter renders mData. A row tap opens the answer detail, the contact
 * button dials the poster, and the poster's own rows show a delete action. listType(), layout(),
 * listUrl() and delete() are protected hooks that change what is listed and how.
 */
package com.fm1031.app.activity.discover.infomation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionTextView;
import com.telbefen.app.image.UrlPicBrowser;
import com.telbefen.app.view.LoadingFooter;
import com.alletor.app.R;
import com.fm1031.app.abase.ASearchListFragment;
import com.fm1031.app.activity.discover.lost.SpeakThemeModel;
import com.fm1031.app.activity.faq.FaqHelper;
import com.fm1031.app.activity.faq.NewAnswerDetail;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.IntentFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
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

public class OtherFragment extends ASearchListFragment {
	public final static String TAG = "OtherFragment";

	
	/**
	 * Supplies the current user's id that delete() sends with the post id.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();
	
	/** 覆盖该单条信息 **/
	public static final int OVER_THIS_INFO_TAG = 0x001;

	/**
	 * Rows asked for per request. It is also the end-of-list threshold: a page with fewer rows
	 * than this means there is no next page.
	 */
	private final int PAGE_SIZE = 15;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory
			.getInstance(1);

	private DisplayImageOptions coverOptions = ImageDisplayOptionFactory
			.getInstance(2);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates layout() so that an override changes the whole view. initUi from the base class
		// then binds the widgets.
		View view = inflater.inflate(layout(), null);
		initUi(view);
		return view;
	}

	@Override
	protected void setCurAdapter() {
		// 初始化适配器
		mAdapter = new FindLostAdapter();
	}

	@Override
	public void configListView() {
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
	}

	@Override
	protected void setPreLoadNum() {
		PRE_AUOT_LOAD_NUM = 4;// 这里设置提前加载数目
	}

	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts 1 because the list has one header row; a tap on the header gives -1,
				// which is skipped.
				position -= 1;
				if (position >= 0 && position < mData.size()) {
					SpeakThemeModel carFriendModel = mData.get(position);
					if (carFriendModel != null) {
						
						// The detail screen receives only the question id, wrapped in a new
						// Question.
						Intent intent = new Intent(getActivity(), NewAnswerDetail.class);
						intent.putExtra("question", new Question(carFriendModel.questionId));
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	protected void loadData(final int next) {
		// The top spinner is shown only for a first-page load (next == 1) that is not already
		// refreshing. Later pages show progress through the list footer.
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}

		Log.e(TAG, "当前页码：" + next);
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("pagesize", ""+PAGE_SIZE);
		// The page number comes from mPage, which the response listener advances. next only
		// decides the spinner.
		params.put("page", "" + mPage);
		params.put("type", listType());

		if (isSearchRequest()) {
			// Search results use the same page size, paging and type as the plain list, with the
			// box text added as the keyword.
			params.put("keyword", "" + searchEt.getText().toString());
			Log.d(TAG, " 获取找顺风车-车主-搜索 参数:" + params.toString());
			getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<SpeakThemeModel>>>(
					1, "http://api.carservice.example:81/v33/Recruit/Search",
					new TypeToken<JsonHolder<ArrayList<SpeakThemeModel>>>() {
					}, responseListener(), errorListener, params);
		} else {
			Log.d(TAG, " 获取找顺风车-车主参数:" + params.toString());
			getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<SpeakThemeModel>>>(
					1, listUrl(),
					new TypeToken<JsonHolder<ArrayList<SpeakThemeModel>>>() {
					}, responseListener(), errorListener, params);
		}
		// Matches the tag InfoMain.onDestroy cancels, so these loads stop when the host screen
		// goes away.
		getDataResponse.setTag(1002);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);

	}

	protected boolean isSearchRequest() {
		// Any text at all, even a single space, counts as a search. Only an empty box uses
		// listUrl().
		return !TextUtils.isEmpty(searchEt.getText());
	}

	private Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>> responseListener() {
		// 在发出请求时记录是否为第一页，响应返回前mPage可能已被修改
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>>() {

			@Override
			public void onResponse(
					JsonHolder<ArrayList<SpeakThemeModel>> response) {
				// Old rows are cleared only when the first page arrives, so the previous list
				// stays visible until then.
				if (isRefreshFromTop) {
					mData.clear();
					mSwipeLayout.setRefreshing(false);
				}

				// Advances on every response, even an empty one. For example, page 1 returning 15
				// rows gives mPage 2 and an Idle footer. If the next load then returns 9 rows, the
				// footer becomes TheEnd.
				mPage++;

				if (response == null || response.data == null
						|| response.data.size() == 0) {
					// A null response, null data or an empty page all end paging without adding
					// rows.
					mListView.setState(LoadingFooter.State.TheEnd);
				} else {
					mData.addAll(response.data);

					if (response.data.size() < PAGE_SIZE) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				}

				// The adapter is notified after every response, including a first-page response
				// that only cleared mData.
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	public class FindLostAdapter extends BaseAdapter {
		private ViewHolder itemHolder;

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
				.getInstance(1);

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated and its child views cached in a ViewHolder kept in the
			// view's tag, so recycled rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.free_car_passenger_list_item_v, null);
				itemHolder = new ViewHolder();
				convertView.setTag(itemHolder);

				itemHolder.carLogoIv = (ImageView) convertView
						.findViewById(R.id.ffiv_avatar_iv);
				itemHolder.uName = (TextView) convertView
						.findViewById(R.id.ffiv_uname_tv);
				itemHolder.createTime = (TextView) convertView
						.findViewById(R.id.ffiv_time_tv);
				itemHolder.telBtn = (Button) convertView
						.findViewById(R.id.ffiv_tel_btn);
				itemHolder.contentTv = (EmotionTextView) convertView
						.findViewById(R.id.ffiv_content_tv);
				itemHolder.icover = (ImageView) convertView
						.findViewById(R.id.ffiv_cover_iv);
				itemHolder.address = (TextView) convertView
						.findViewById(R.id.ffiv_address_tv);
				itemHolder.delTv = (TextView) convertView
						.findViewById(R.id.new_freecar_del_tv);
			} else {
				itemHolder = (ViewHolder) convertView.getTag();
			}

			final SpeakThemeModel data = mData.get(position);
			if (data != null) {

				// With no avatar, the image view is reset so a recycled row does not keep the
				// previous row's avatar.
				if (!StringUtil.empty(data.avatar)) {
					imageLoader
							.displayImage(
									"http://media.carservice.example/get.php?id="
											+ data.avatar,
									itemHolder.carLogoIv, carLogoOptions,
									animateFirstListener);
				} else {
					// Passing a null URI to the loader clears the view to the options'
					// placeholder.
					imageLoader.displayImage(null, itemHolder.carLogoIv,
							carLogoOptions);
				}

				itemHolder.uName.setText(StringUtil.getRealStr(data.userName,
						"未知用户"));

				// A sex of 1 gets the male icon. Any other value, including 0, gets the female
				// icon.
				if (1 == data.sex) {
					itemHolder.uName
							.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									R.drawable.comment_male, 0);
				} else {
					itemHolder.uName
							.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									R.drawable.comment_femal, 0);
				}
				itemHolder.createTime.setText(data.createtime);

				// Rows with status 1 get a disabled button showing a resolved label. Every other
				// status gets an enabled contact button. Both branches set enabled and text,
				// because a recycled row may carry the other state. The click listener is set on
				// every bind, so it dials the current row's mobile.
				if (data.status != 1) {
					itemHolder.telBtn.setEnabled(true);
					itemHolder.telBtn
							.setText("联系我");
					itemHolder.telBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 拨打电话
							Intent it = IntentFactory.getDialIntent(data.mobile);
							startActivity(it);
						}
					});

				} else {
					itemHolder.telBtn.setEnabled(false);
					itemHolder.telBtn.setText("已解决");
				}
				// Padding of 8 dp horizontally and 4 dp vertically is converted to pixels and
				// reapplied on every bind.
				itemHolder.telBtn.setPadding(
						ScreenUtil.dip2px(getActivity(), 8.0f),
						ScreenUtil.dip2px(getActivity(), 4.0f),
						ScreenUtil.dip2px(getActivity(), 8.0f),
						ScreenUtil.dip2px(getActivity(), 4.0f));

				itemHolder.contentTv.setText(data.content + "");

				// The cover shows only when the post has a single image. The thumbnail URL is that
				// image's id followed by "thumb". A tap opens the browser with the whole pic list
				// at index 0. Otherwise the view is hidden so a recycled row does not show an old
				// cover.
				if (FaqHelper.isSingleImageExist(data.pic)) {
					itemHolder.icover.setVisibility(View.VISIBLE);
					String curImg = "http://media.carservice.example/get.php?id="
							+ FaqHelper.getSingleImageUrl(data.pic) + "thumb";

					imageLoader.displayImage(curImg, itemHolder.icover,
							coverOptions, animateFirstListener);

					itemHolder.icover.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									UrlPicBrowser.class);

							Bundle bundle = new Bundle();
							bundle.putSerializable("ImageInfoModelList",
									data.pic);
							bundle.putInt("position", 0);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});

				} else {
					itemHolder.icover.setVisibility(View.GONE);
				}

				itemHolder.address.setText(data.street);

				// 筛选删除选项
				if (!UserUtil.isMyself(data.userId)) {
					itemHolder.delTv.setVisibility(View.GONE);
				} else {
					itemHolder.delTv.setVisibility(View.VISIBLE);
				}

				// The position is captured at bind time. After a removal, notifyDataSetChanged
				// rebinds the rows, so each listener gets its new position. For example, deleting
				// row 2 of 5 makes old row 3 rebind as row 2.
				final int curPositon = position;
				itemHolder.delTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 删除操作
						delete(mData.get(curPositon).id);

						// The row is removed locally right after the delete request is sent,
						// without waiting for the server's answer.
						mData.remove(curPositon);
						mAdapter.notifyDataSetChanged();
					}
				});

			}
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so that getView finds them through the row's tag.
	 */
	static class ViewHolder {
		ImageView carLogoIv;
		TextView uName;
		TextView createTime;
		Button telBtn;
		EmotionTextView contentTv;// 分享内容
		ImageView icover;// 转发封面图片
		TextView address;
		TextView delTv;
	}

	/** The board's list type on the server: 8 other; the job tabs extend this list with 6 and 7. */
	protected String listType() {
		return "8";
	}

	/** The list under its search box; the lost-and-found tabs extend this list without one. */
	protected int layout() {
		return R.layout.v3_slist_fg_usual_v;
	}

	/** The plain list endpoint; the lost-and-found tabs extend this list with theirs. */
	protected String listUrl() {
		return "http://api.carservice.example:81/v33/Recruit/Lists";
	}

	/** Asks the server to delete a row of this user's. */
	protected void delete(int id) {
		// Sends the post id together with the current MobileUser's id.
		PubInfoHelper.del(getActivity(), id, mobileUser.id);
	}
}
