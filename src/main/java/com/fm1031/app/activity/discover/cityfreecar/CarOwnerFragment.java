/*
 * Shows a paged, searchable list of car-owner ride-share posts. loadData sends the current page
 * with a page size of 15 to a list endpoint, or to a search endpoint when the search box has text.
 * The listener built for that request appends the rows to mData, clearing it first for page 1, and
 * sets the footer to idle or end. CarOwnerAdapter binds each post into a recycled row: avatar,
 * plate, name, a status button, text, an optional thumbnail, and a delete action shown only on the
 * user's own posts. A tap on a row opens the post's answer detail, and a tap on the avatar opens
 * the poster's profile.
 */
package com.fm1031.app.activity.discover.cityfreecar;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.discover.lost.SpeakThemeModel;
import com.fm1031.app.activity.faq.FaqHelper;
import com.fm1031.app.activity.faq.NewAnswerDetail;
import com.fm1031.app.activity.member.CarFriendDetail;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.IntentFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ReflectionUtil;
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

public class CarOwnerFragment extends ASearchListFragment {

	public static final String TAG = "CarOwnerFragment";
	public static final int OVER_THIS_INFO_TAG = 1;

	// 当前登录用户的MobileUser实例对象（主要用于在删除自己的信息时使用）
	private MobileUser mobileUser = MobileUser.getInstance();
	// 页面显示条目条数
	private final int PAGE_SIZE = 15;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Option sets 1 and 2 from the factory are used for avatars and for post thumbnails
	 * respectively.
	 */
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1);
	private DisplayImageOptions coverOptions = ImageDisplayOptionFactory.getInstance(2);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v3_slist_fg_usual_v, null);
		String skinPkgName = BaseApp.mApp.themePackageName;
		// The background colour is looked up by the name v3_main_bg in the active theme package,
		// before initUi wires up the views.
		view.setBackgroundColor(ReflectionUtil.color(getActivity(), skinPkgName, "v3_main_bg"));
		initUi(view);
		return view;
	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new CarOwnerAdapter();
	}

	@Override
	public void configListView() {
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
	}

	@Override
	protected void setPreLoadNum() {
		PRE_AUOT_LOAD_NUM = 4;
	}

	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run one ahead of mData, so position 1 opens mData[0]; after the
				// shift, any index outside mData, such as position 0, is ignored.
				position--;
				if (position >= 0 && position < mData.size()) {
					SpeakThemeModel carFriendModel = mData.get(position);
					if (carFriendModel != null) {
						Intent intent = new Intent(getActivity(), NewAnswerDetail.class);
						// Only the post's questionId is passed on, wrapped in a Question for the
						// answer detail screen.
						intent.putExtra("question", new Question(carFriendModel.questionId));
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	protected void loadData(int next) {
		// next only controls the spinner: for next == 1 it is switched on unless a pull already
		// started it, while the page actually requested is mPage.
		if (!mSwipeLayout.isRefreshing() && 1 == next) mSwipeLayout.setRefreshing(true);
		Log.e(TAG, "当前页码：" + next);
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("pagesize", "" + PAGE_SIZE);
		params.put("page", "" + mPage);
		params.put("type", "" + 1);
		// Any text in the search box switches to the search endpoint with that text as keyword;
		// both requests share the same paging params and listener.
		if (isSearchRequest()) {
			params.put("keyword", "" + searchEt.getText().toString());
			Log.i(TAG, " 获取找顺风车-车主-搜索 参数:" + params.toString());
			getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<SpeakThemeModel>>>(1,
					"http://api.carservice.example:81/v33/AvToStop/Search", new TypeToken<JsonHolder<ArrayList<SpeakThemeModel>>>() {
					}, responseListener(), errorListener, params);
		} else {
			Log.i(TAG, " 获取找顺风车-车主参数:" + params.toString());
			getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<SpeakThemeModel>>>(1,
					"http://api.carservice.example:81/v33/AvToStop/Lists", new TypeToken<JsonHolder<ArrayList<SpeakThemeModel>>>() {
					}, responseListener(), errorListener, params);
		}
		getDataResponse.setTag(1002);
		// Caching is off so each page and each search is fetched fresh from the server.
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private boolean isSearchRequest() {
		return !TextUtils.isEmpty(searchEt.getText());
	}

	/** 车主数据返回 */
	private Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>> responseListener() {
		// The flag is captured when the request is built, not when it returns, so the reply to a
		// page-1 request clears the list even if mPage has moved on by then.
		final boolean isRefreshFromTop = (1 == mPage);
		Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>> listener = new Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<SpeakThemeModel>> response) {
				if (isRefreshFromTop) {
					mData.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// The page counter advances on every reply, even an empty one, so the next load
				// asks for the following page.
				mPage++;
				if (response != null && response.data != null && response.data.size() != 0) {
					mData.addAll(response.data);
					// A short page ends paging: with PAGE_SIZE 15, a reply of 9 rows sets TheEnd,
					// while exactly 15 sets Idle so another load can follow; a null or empty reply
					// also sets TheEnd.
					if (response.data.size() < PAGE_SIZE) mListView.setState(LoadingFooter.State.TheEnd);
					else mListView.setState(LoadingFooter.State.Idle);
				} else {// 加载完所有数据
					mListView.setState(LoadingFooter.State.TheEnd);
				}
				mAdapter.notifyDataSetChanged();
			}
		};
		return listener;
	}

	/** 找顺风车车主的列表 */
	public class CarOwnerAdapter extends BaseAdapter {

		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
		/**
		 * The holder field is shared across getView calls and reassigned each time to the holder
		 * of the row being bound, so it only means something within one call.
		 */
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A new row is inflated once and keeps its ViewHolder as a tag, and a recycled row
			// reuses it; every field below must therefore be set again on each bind, click
			// listeners included.
			if (null == view) {
				view = getActivity().getLayoutInflater().inflate(R.layout.free_car_fg_list_item_v, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.groupV = view.findViewById(R.id.group_v);
				itemHolder.carLogoIv = (ImageView) view.findViewById(R.id.ffiv_avatar_iv);          // 头像
				itemHolder.carNo = (TextView) view.findViewById(R.id.ffiv_uname_tv);                // 车牌号
				itemHolder.uName = (TextView) view.findViewById(R.id.ffiv_time_tv);                 // 车主姓名
				itemHolder.telBtn = (Button) view.findViewById(R.id.ffiv_tel_btn);                  // 呼叫车主
				itemHolder.contentTv = (EmotionTextView) view.findViewById(R.id.ffiv_content_tv);  // 信息内容
				itemHolder.icover = (ImageView) view.findViewById(R.id.ffiv_cover_iv);              // 配图
				itemHolder.createTime = (TextView) view.findViewById(R.id.ffiv_address_tv);         // 发表时间
				itemHolder.delTv = (TextView) view.findViewById(R.id.new_del_tv);                    //发布自己信息的人才可以删除
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}
			final SpeakThemeModel data = mData.get(position);
			if (data != null) {
				itemHolder.carLogoIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), CarFriendDetail.class);
						intent.putExtra("car_friend_id", data.userId);
						intent.putExtra("address", data.street);
						startActivity(intent);
					}
				});

				//显示头像
				if (!StringUtil.empty(data.avatar)) {
					String imgUrl = FreeCarHelper.getHeadImgUrl(data.avatar);
					imageLoader.displayImage(imgUrl, itemHolder.carLogoIv, carLogoOptions, animateFirstListener);
				} else {
					// Posts without an avatar still call displayImage with null, so a recycled row
					// drops the previous poster's image and shows what carLogoOptions gives for an
					// empty URI.
					imageLoader.displayImage(null, itemHolder.carLogoIv, carLogoOptions);
				}

				itemHolder.carNo.setText(StringUtil.getRealStr(data.carNo, "未知车牌"));                  // 车牌号
				itemHolder.uName.setText(StringUtil.getRealStr(data.userName, "未知用户"));          // 车主姓名
				// 性别：1--男，其他--女
				if (1 == data.sex) {
					itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
				} else {
					itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
				}

				itemHolder.createTime.setText(data.createtime + " " + data.street);         // 信息发表时间
				// status的值如果是1：表示该车已经找到顺风车，
				// 不需要再联系车主，否则为此车主可以联系此车主
				if (data.status != 1) {
					itemHolder.telBtn.setEnabled(true);
					itemHolder.telBtn.setText("联系我");
					itemHolder.telBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {// 拨打车主电话联系车主
							Intent it = IntentFactory.getDialIntent(data.mobile);
							startActivity(it);
						}
					});
				} else {
					// The full branch disables the button instead of clearing its listener, so a
					// dial listener left from a recycled row cannot fire.
					itemHolder.telBtn.setText("已满载");
					itemHolder.telBtn.setEnabled(false);
				}
				// 重新设置padding
				itemHolder.telBtn.setPadding(ScreenUtil.dip2px(getActivity(), 8), ScreenUtil.dip2px(getActivity(), 4),
						ScreenUtil.dip2px(getActivity(), 8), ScreenUtil.dip2px(getActivity(), 4));
				itemHolder.contentTv.setText(data.content + "");                                // 信息内容
				// 显示图片
				if (FaqHelper.isSingleImageExist(data.pic)) {
					itemHolder.icover.setVisibility(View.VISIBLE);
					String curImg = "http://media.carservice.example/get.php?id="
							+ FaqHelper.getSingleImageUrl(data.pic) + "thumb";
					imageLoader.displayImage(curImg, itemHolder.icover, coverOptions, animateFirstListener);
                    //点击大图查看
					itemHolder.icover.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), UrlPicBrowser.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("ImageInfoModelList", data.pic);
							bundle.putInt("position", 0);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				} else {
					itemHolder.icover.setVisibility(View.GONE);
				}
				// 删除按钮
				final int curPosition = position;
				itemHolder.delTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {// 删除信息
						new AlertDialog.Builder(getActivity())
								.setTitle("确认")
								.setMessage("确定删除本条信息吗？")
								.setPositiveButton("是",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {

												FreeCarHelper.del(getActivity(), mData.get(curPosition).id, mobileUser.id);
												mData.remove(curPosition);
												mAdapter.notifyDataSetChanged();

											}
										}).setNegativeButton("否", null).show();
					}
				});
				// 判断是否显示删除flag，成员成功登陆且当前信息为自己发表的可以显示删除flag
				if (!UserUtil.isMyself(data.userId)) {
					itemHolder.delTv.setVisibility(View.GONE);
				} else {
					itemHolder.delTv.setVisibility(View.VISIBLE);
				}
			}
			return view;
		}
	}

	/**
	 * Holds one row's views, looked up once per inflated row and reused whenever that row is
	 * rebound.
	 */
	static class ViewHolder {
		View groupV;
		ImageView carLogoIv;            // 头像
		TextView carNo;                   // 车牌号
		TextView uName;                  // 车主姓名
		Button telBtn;                    // 呼叫车主
		EmotionTextView contentTv;      // 信息内容
		ImageView icover;               // 配图
		TextView createTime;            // 发表时间
		TextView delTv;                 // 删除flag
	}
}
