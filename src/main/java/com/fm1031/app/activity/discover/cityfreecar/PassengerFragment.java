/*
 * Shows a paged list of passenger ride posts from a remote API, with a keyword-search variant, on
 * top of a search-list fragment base class. loadData builds request parameters from the shared
 * page counter and the search box, then queues a Gson request. The listener from responseListener
 * fills the shared mData list, advances mPage and sets the list footer state. PassengerAdapter
 * binds each post to a recycled row with an avatar, a gender icon, a call button, an optional
 * cover image, and a delete link that only the poster sees. Tapping a row opens the post's
 * question detail screen.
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

/**
 * mData, mPage, mListView, mSwipeLayout, searchEt, mAdapter and getDataResponse come from the base
 * class; this class fills and reads them but does not declare them.
 */
public class PassengerFragment extends ASearchListFragment {
	public final static String TAG = "PassengerFragment";
	public static final int OVER_THIS_INFO_TAG = 1;  // 标记已经处理完本条信息
	private MobileUser mobileUser = MobileUser.getInstance();

	/**
	 * Sent as pagesize and also used to spot the last page: a reply with fewer than 15 items ends
	 * paging.
	 */
	private final int PAGE_SIZE = 15;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1);  
	private DisplayImageOptions coverOptions = ImageDisplayOptionFactory.getInstance(2);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		v = inflater.inflate(R.layout.v3_slist_fg_usual_v, null);
		String skinPkgName = BaseApp.mApp.themePackageName;
		// The background colour is looked up by resource name in the current theme package, so a
		// skin package can supply its own value.
		v.setBackgroundColor(ReflectionUtil.color(getActivity(), skinPkgName, "v3_main_bg"));
		initUi(v);
		return v;
	}
	
	@Override
	protected void setCurAdapter() {
		// The base class keeps this adapter in mAdapter, and the response listener and delete
		// dialog refresh the list through it.
		mAdapter = new PassengerAdapter();
	}
	
	@Override
	public void configListView() {
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
	}
	
	@Override
	protected void setPreLoadNum() {
		// Overrides the base class's preload threshold with 4.
		PRE_AUOT_LOAD_NUM = 4;
	}
	
	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 列表带有头部，数据下标需减一
				int pos = position - 1;
				// Position 0 is the header and gives pos -1. Positions past the data, such as a
				// footer row, also fall outside, so both are ignored.
				if (pos >= 0 && pos < mData.size()) {
					SpeakThemeModel dataR = mData.get(pos);
					if (dataR != null) {
						Intent intent = new Intent(getActivity(), NewAnswerDetail.class);
						// Only the post's questionId is passed, wrapped in a Question.
						intent.putExtra("question", new Question(dataR.questionId));
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * The page argument only decides whether to show the pull-to-refresh spinner. The page
	 * actually sent is the field mPage, which the response listener advances.
	 */
	@Override
	protected void loadData(int page) {
		// 根据下拉刷新 还是上拉加载 选择更新那个进度条
		if (!mSwipeLayout.isRefreshing() && 1 == page)
			mSwipeLayout.setRefreshing(true);
		Log.e(TAG, "当前页码："+ page);
		HashMap<String,String> params = AHttpParams.getInstance();
		params.put("pagesize", ""+PAGE_SIZE);
		params.put("page", ""+mPage);
		// Every request from this screen sends type 2.
		params.put("type", "2");
		
		// The search and list requests differ only in endpoint and the extra keyword parameter.
		// Both are bound to a listener created now, so it sees the current mPage.
		if(isSearchRequest()) {
			params.put("keyword", ""+searchEt.getText().toString());
			Log.d(TAG, " 获取找顺风车-乘客-搜索 参数:" + params.toString());
			getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<SpeakThemeModel>>>(1, 
							"http://api.carpool.example:81/v33/AvToStop/Search", 
							new TypeToken<JsonHolder<ArrayList<SpeakThemeModel>>>(){},
							responseListener(),
							errorListener, 
							params);
		} else {
			Log.d(TAG, " 获取找顺风车-乘客参数:" + params.toString());
			getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<SpeakThemeModel>>>(1, 
							"http://api.carpool.example:81/v33/AvToStop/Lists", 
							new TypeToken<JsonHolder<ArrayList<SpeakThemeModel>>>(){},
							responseListener(),
							errorListener, 
							params);
		}
		// Tag 1002 marks this request in the shared queue. Caching is off, so each page is fetched
		// from the network.
		getDataResponse.setTag(1002);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	private boolean isSearchRequest() {
		// Search mode applies whenever the box holds any text, even only spaces.
		return !TextUtils.isEmpty(searchEt.getText());
	}
	
	private Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>> responseListener() {
		// 之前是刷新中获取第一页数据
		final boolean isRefreshFromTop = 1 == mPage;
		
		return new Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>>() {

			@Override
			public void onResponse(JsonHolder<ArrayList<SpeakThemeModel>> response) {

				if (isRefreshFromTop) {
					mData.clear();
					mSwipeLayout.setRefreshing(false);
					
				}
				// mPage grows on every reply, even an empty one, so the next load asks for the
				// following page.
				++mPage;
				// For example, 15 items leave the footer Idle so more can load, 7 items set
				// TheEnd, and a null or empty reply also sets TheEnd.
				if (response != null && response.data != null && response.data.size() != 0) {
					mData.addAll(response.data);
					
					if(response.data.size() < PAGE_SIZE) {  // 已经到底啦
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				} else {
					mListView.setState(LoadingFooter.State.TheEnd);
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Holds the row's child views. It is stored as the row's tag so a recycled row skips
	 * findViewById.
	 */
	static class ViewHolder {
		View groupV;
		ImageView carLogoIv;
		TextView uName;
		TextView createTime;
		Button telBtn;
		EmotionTextView contentTv;
		ImageView icover;
		TextView address;
		TextView delTv;
	}
	
	public class PassengerAdapter extends BaseAdapter {
		private ViewHolder itemHolder;
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
		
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
			View v = convertView;
			if (v == null) {
				v = getActivity().getLayoutInflater().inflate(R.layout.free_car_passenger_list_item_v, null);
				itemHolder = new ViewHolder();
				v.setTag(itemHolder);
				
				itemHolder.groupV = v.findViewById(R.id.group_v);
				itemHolder.carLogoIv = (ImageView) v.findViewById(R.id.ffiv_avatar_iv);
				itemHolder.uName = (TextView) v.findViewById(R.id.ffiv_uname_tv);
				itemHolder.createTime = (TextView) v.findViewById(R.id.ffiv_time_tv);
				itemHolder.telBtn = (Button) v.findViewById(R.id.ffiv_tel_btn);
				itemHolder.contentTv = (EmotionTextView) v.findViewById(R.id.ffiv_content_tv);
				itemHolder.icover = (ImageView) v.findViewById(R.id.ffiv_cover_iv);
				itemHolder.address = (TextView) v.findViewById(R.id.ffiv_address_tv);
				itemHolder.delTv = (TextView) v.findViewById(R.id.new_freecar_del_tv);
			} else {
				// A recycled row keeps its views and listeners from the post it showed before, so
				// every field below is set again.
				itemHolder = (ViewHolder) v.getTag();
			}
			final SpeakThemeModel data = mData.get(position);
			if (data != null) {	
				// The click listener is set on every bind so it captures this row's post rather
				// than the one the view showed before.
				itemHolder.carLogoIv.setOnClickListener(new View.OnClickListener() {  // 准备进入个人主页
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), CarFriendDetail.class);
								intent.putExtra("car_friend_id", data.userId);
								intent.putExtra("address", data.street);
								startActivity(intent);
							}
				});
				// With no avatar the recycled row is reset to the empty-uri image.
				if (!StringUtil.empty(data.avatar)) {
					String imgUrl = FreeCarHelper.getHeadImgUrl(data.avatar);
					imageLoader.displayImage(imgUrl, itemHolder.carLogoIv, carLogoOptions, animateFirstListener);
				} else {
					imageLoader.displayImage(null, itemHolder.carLogoIv, carLogoOptions);
				}
				itemHolder.uName.setText(StringUtil.getRealStr(data.userName, "未知用户"));
				// A sex of 1 gets the male icon; any other value, including 0, gets the female
				// icon.
				if (1 == data.sex) {
					itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
				} else {
					itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
				}
				itemHolder.createTime.setText(data.createtime);
				// Status 1 marks a post as taken: the button is disabled and relabelled. A
				// disabled button does not fire any listener left from a previous bind.
				if(data.status != 1) {
					itemHolder.telBtn.setEnabled(true);
					itemHolder.telBtn.setText("联系我");
					itemHolder.telBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent it = IntentFactory.getDialIntent(data.mobile);
							startActivity(it);
						}
					});
				} else {
					itemHolder.telBtn.setEnabled(false);
					itemHolder.telBtn.setText("已搭乘");
				}
				// The padding is 8dp left and right and 4dp top and bottom, converted to pixels.
				itemHolder.telBtn.setPadding(ScreenUtil.dip2px(getActivity(), 8.0F), ScreenUtil.dip2px(getActivity(), 4.0F), 
						ScreenUtil.dip2px(getActivity(), 8.0F), ScreenUtil.dip2px(getActivity(), 4.0F));
				itemHolder.contentTv.setText("" + data.content);
				
				// The cover is shown only when the post's pic holds a single image, and is hidden
				// otherwise so a recycled row does not keep an old picture.
				if(FaqHelper.isSingleImageExist(data.pic)) {
					itemHolder.icover.setVisibility(View.VISIBLE);
					// The thumbnail address is built from the image id with a thumb suffix. The
					// browser gets the whole pic value and opens at index 0.
					String curImg = "http://media.carpool.example/get.php?id=" + FaqHelper.getSingleImageUrl(data.pic) + "thumb";
					imageLoader.displayImage(curImg, itemHolder.icover, coverOptions, animateFirstListener);
					itemHolder.icover.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(), UrlPicBrowser.class);

									Bundle bundle = new Bundle();
									bundle.putSerializable("ImageInfoModelList",data.pic);
									bundle.putInt("position", 0);
									intent.putExtras(bundle);
									
									startActivity(intent);
								}
							});
				} else {
					itemHolder.icover.setVisibility(View.GONE);
				}
				itemHolder.address.setText(data.street);
				final int curPosition = position;  // 保存当前标识，以备删除使用
				// The delete link is visible only on the viewer's own posts. The listener is
				// attached either way, but a hidden view gets no taps.
				if(!UserUtil.isMyself(data.userId)) {
					itemHolder.delTv.setVisibility(View.GONE);
				} else {
					itemHolder.delTv.setVisibility(View.VISIBLE);
				}
				itemHolder.delTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deleting asks for confirmation first. Choosing No just closes the
						// dialog.
						new AlertDialog.Builder(getActivity())
						.setTitle("确认")
						.setMessage("确定删除本条信息吗？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The post id and the current user id go to FreeCarHelper.del. The
								// row at the position captured at bind time is then removed
								// locally and the list is redrawn.
								FreeCarHelper.del(getActivity(), mData.get(curPosition).id, mobileUser.id);
								mData.remove(curPosition);
								mAdapter.notifyDataSetChanged();
							}
						})
						.setNegativeButton("否", null).show();
					}
				});
			}
			return v;
		}
		
	}

}
