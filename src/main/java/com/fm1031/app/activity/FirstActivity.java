/*
 * Home screen that shows a map centred on the user with live traffic, a bar for the programme now
 * on air and the one coming next, up to four news items, and a rotating advert pager. Data loads
 * in a fixed chain: requestLiveData, then requestInfoData, then requestWeiMaoData. Each step's
 * callback starts the next one whether or not its own request succeeded, and the last step stops
 * the pull-to-refresh spinner. Pull-to-refresh restarts the chain from the top. liveData and
 * infoList keep the last successful lists so that click handlers can map a tapped view back to its
 * item. Each onResume asks the app for a quick location fix, and the handler turns that into a
 * camera move.
 */
package com.fm1031.app.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.image.NewImageHelper;
import com.telbefen.app.view.vi.CirclePageIndicator;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.alletor.app.R;
import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionTextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.activity.act.topic.ProgramTopicListActivity;
import com.fm1031.app.activity.faq.InfoDetail;
import com.fm1031.app.activity.rout.RoadConditionActivity;
import com.fm1031.app.activity.rout.RoutGuide;
import com.fm1031.app.adapter.HeadAdvAdapter;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Notice;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.model.TitleLinkModel;
import com.fm1031.app.model.TopicModel;
import com.fm1031.app.model.WeiMoModel;
import com.fm1031.app.util.ExitDoubleClick;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewPagerAutoFlipper;
import com.fm1031.app.util.media.FMPlayHelper;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.ErrorHandler.ErrorHandlerFactory;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;
import com.fm1031.app.widget.MediaPlayButton;
import com.fm1031.app.widget.ToastFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页
 * **/
public class FirstActivity extends MyActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Tag used for every log line written by this activity.
	 */
	public static final String TAG = FirstActivity.class.getSimpleName();
	// 下拉刷新
	private SwipeRefreshLayout mSwipeLayout;
	/** map **/
	private MapView mMapView;
	/** 当前坐标 **/
	private LatLng mLoction;
	/** 地图管理类 **/
	private AMap aMap;
	/** 当前相机 **/
	public CameraPosition mPostionCamera;

	/** 节目参数 **/
	private SimpleDraweeView headBgIv;
	private View liveView;
	private TextView programnametv, programstatetv, emceestv, replycounttv;
	private EmotionTextView topicaltv;

	/** 即将开始参数 **/
	private View willLiveView;
	private SimpleDraweeView emceeHeadSdv;
	private TextView willProgramNameTv, willEmceeNameTv, willProgramTimeTv;

	/** 资讯区 参数 **/
	private View routV;
	private LinearLayout infoLv;
	private SimpleDraweeView lastInfoPicSdv;
	private TextView lastInfoTitleTv;
	private View info1V;
	private SimpleDraweeView info1PicSdv;
	private TextView info1TitleTv;
	private View info2V;
	private SimpleDraweeView info2PicSdv;
	private TextView info2TitleTv;
	private View info3V;
	private SimpleDraweeView info3PicSdv;
	private TextView info3TitleTv;

	/** 广告参数 **/
	private View advV;
	private ViewPager advVP;
	private CirclePageIndicator indicator;
	/** 微吗广告数据源 **/
	private ArrayList<ImageInfoModel> advData = new ArrayList<ImageInfoModel>();
	private HeadAdvAdapter mAdvAdapter;
	private ViewPagerAutoFlipper mPagerAutoFlipper;

	/** 当前播出的节目数据源 **/
	private ArrayList<TopicModel> liveData;
	/** 资讯列表 **/
	private ArrayList<Notice> infoList;

	/** 播放助手 **/
	private FMPlayHelper mFMHelper;

	/**
	 * Created during field initialisation, so it is bound to the thread that builds the activity.
	 * It only reacts to what == 201, which is the code onResume passes to quickRequestLocation;
	 * every other message is ignored.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 201:
				Log.i(TAG, "---定位成功");
				refreshMyLocation();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_first_v);
		// mMapView must already be assigned from R.id.mapview by this point, because the MapView
		// lifecycle calls here and in onResume, onPause, onSaveInstanceState and onDestroy all
		// dereference it.
		mMapView.onCreate(savedInstanceState);
		initAmap();
	}

	/** 初始化地图 **/
	private void initAmap() {
		aMap = mMapView.getMap();
		// 设置地图模式为普通模式
		aMap.setMapType(AMap.MAP_TYPE_NORMAL);
		// 设置定位模式
		aMap.setMyLocationType(3);
		// 禁用默认的缩放布局
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// Starting zoom of 10 gives a wide view; refreshMyLocation later zooms in to 14 once a fix
		// arrives.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(10f));
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng latLng) {
				// Taps on the map do nothing for users who are not logged in.
				if (!UserUtil.isUserLogin(FirstActivity.this)) {
					return;
				}
				Intent intent = new Intent();
				LocationManager alm = (LocationManager) FirstActivity.this
						.getSystemService(Context.LOCATION_SERVICE);
				// Route screens are opened only while the GPS provider is on; otherwise the user
				// is sent to the system location settings.
				if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					// 判断是否需要弹出提示
					if (KV.getBoolean("nodialog", false)) {
						// When the stored "nodialog" flag is true, the map opens
						// RoadConditionActivity directly; when it is false or has never been set,
						// the map opens RoutGuide instead.
						intent.setClass(FirstActivity.this,
								RoadConditionActivity.class);
						FirstActivity.this.startActivity(intent);
					} else {
						intent.setClass(FirstActivity.this, RoutGuide.class);
						FirstActivity.this.startActivity(intent);
					}
				} else {
					ToastFactory.toast(getApplicationContext(), "请开启GPS导航",
							"info");
					Intent intent2 = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					// Launched with request code 0, so the user comes back to this activity once
					// they leave the settings screen.
					startActivityForResult(intent2, 0); // 此为设置完成后返回到获取界面

				}
			}

		});
	}

	@Override
	public void initUi() {
		super.initUi();
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.telbefen_srl);

		// 节目参数
		headBgIv = (SimpleDraweeView) findViewById(R.id.head_bg_sdv);
		liveView = findViewById(R.id.head_data_v);
		programnametv = (TextView) findViewById(R.id.program_name_tv);
		programstatetv = (TextView) findViewById(R.id.program_state_tv);
		topicaltv = (EmotionTextView) findViewById(R.id.topical_tv);
		emceestv = (EmotionTextView) findViewById(R.id.emcees_tv);
		replycounttv = (TextView) findViewById(R.id.reply_count_tv);

		// 即将开始参数
		willLiveView = findViewById(R.id.will_live_v);
		emceeHeadSdv = (SimpleDraweeView) findViewById(R.id.emcee_avatar_sdv);
		willProgramNameTv = (TextView) findViewById(R.id.will_program_name_tv);
		willEmceeNameTv = (TextView) findViewById(R.id.will_emcee_name_tv);
		willProgramTimeTv = (TextView) findViewById(R.id.will_program_time_tv);

		// 资讯区参数
		routV = findViewById(R.id.rout_v);
		// The map view is looked up here together with the news widgets, and onCreate relies on
		// this assignment.
		mMapView = (MapView) findViewById(R.id.mapview);
		infoLv = (LinearLayout) findViewById(R.id.info_lv);
		lastInfoPicSdv = (SimpleDraweeView) findViewById(R.id.pic_sdv);
		lastInfoTitleTv = (TextView) findViewById(R.id.info_title_tv);
		info1V = findViewById(R.id.info_1_v);
		info1PicSdv = (SimpleDraweeView) findViewById(R.id.pic1_sdv);
		info1TitleTv = (TextView) findViewById(R.id.info1_title_tv);
		info2V = findViewById(R.id.info_2_v);
		info2PicSdv = (SimpleDraweeView) findViewById(R.id.pic2_sdv);
		info2TitleTv = (TextView) findViewById(R.id.info2_title_tv);
		info3V = findViewById(R.id.info_3_v);
		info3PicSdv = (SimpleDraweeView) findViewById(R.id.pic3_sdv);
		info3TitleTv = (TextView) findViewById(R.id.info3_title_tv);

		// 广告
		advV = findViewById(R.id.adv_v);
		advVP = (ViewPager) findViewById(R.id.adv_vp);
		indicator = (CirclePageIndicator) findViewById(R.id.pic_indicator_v);

	}

	@Override
	public void initData() {
		super.initData();
		// 添加一个FMPlayHolder，帮助播放
		MediaPlayButton playBtn = (MediaPlayButton) findViewById(R.id.player_btn);
		// The helper drives the play button, and its lifecycle is forwarded from onResume and
		// onDestroy.
		mFMHelper = new FMPlayHelper(playBtn, null, true);

		// 发起数据请求
		requestLiveData();

		// 友盟
		MobclickAgent.setDebugMode(false);
		// Allows update checks on any network type, not only Wi-Fi, and uses the parent activity
		// as the context for the update check.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(getParent());
	}

	/**
	 * 定位点
	 */
	private void refreshMyLocation() {
		// Reads the latest coordinates from LocationUtil and animates the camera to them at zoom
		// 14, facing north with no tilt.
		mLoction = new LatLng(LocationUtil.getLatitude(FirstActivity.this),
				LocationUtil.getLongitude(FirstActivity.this));
		mPostionCamera = new CameraPosition.Builder().target(mLoction)
				.zoom(14).bearing(0).tilt(0).build();
		aMap.animateCamera(
				CameraUpdateFactory.newCameraPosition(mPostionCamera),
				new AMap.CancelableCallback() {

					@Override
					public void onFinish() {
						// The traffic layer is turned on only after the camera animation finishes,
						// and only if it is still off; a cancelled animation leaves the layer
						// unchanged.
						if (!aMap.isTrafficEnabled()) {
							aMap.setTrafficEnabled(true);
						}
					}

					@Override
					public void onCancel() {
					}
				});
	}

	/** 请求节目数据 **/
	private void requestLiveData() {
		Log.i(TAG, "----requestLiveData-----");
		// First link of the load chain; it is started by initData and by onRefresh.
		RequestFactory.First.getLiveData().requestAsync(
				new RequestCallback() {

					@Override
					public void onRequestComplete(DataHull dataHull) {
						Log.i(TAG, "----onRequestComplete----dataHull:"
								+ dataHull);
						if (dataHull.isRequestSuccess()) {
							JsonHolder<ArrayList<TopicModel>> jsonHolder = (JsonHolder<ArrayList<TopicModel>>) dataHull
									.getParsedData();
							setLiveData(jsonHolder.data);
							// liveData is assigned only on success, so a failed refresh keeps the
							// previous list. The onClick handlers for the live and upcoming views
							// read from it.
							liveData = jsonHolder.data;
						} else {
							ErrorHandlerFactory.typeJsonHolder().handleError(
									dataHull);
						}
						// The route/news area is revealed and the next request is started even
						// when this request failed.
						routV.setVisibility(View.VISIBLE);
						requestInfoData();

					}
				});
	}

	/** 设置节目条数据 **/
	private void setLiveData(ArrayList<TopicModel> data) {
		if (data != null && data.size() > 0) {
			// Only the first two topics are used. Index 0 fills the on-air bar and index 1 fills
			// the coming-up bar; any later entries are ignored.
			for (int i = 0; i < data.size() && i < 2; i++) {
				TopicModel topic = data.get(i);
				switch (i) {
				case 0:
					// 正在播出
					// 背景图
					if (!StringUtil.emptyAll(topic.big_pic)) {
						headBgIv.setImageURI(Uri.parse(NewImageHelper.getPicUrl(topic.big_pic)));
					}
					programnametv.setText(topic.name);
					topicaltv.setText(topic.introduce);
					if (!StringUtil.emptyAll(topic.emceeName)) {
						emceestv.setText("主播:" + topic.getEmceeStr());
					} else {
						emceestv.setText("主播:");
					}
					replycounttv.setText(topic.post_count + "");
					liveView.setVisibility(View.VISIBLE);
					break;
				case 1:
					// 即将开始
					emceeHeadSdv.setImageURI(Uri.parse(NewImageHelper.getPicUrl(topic.pic)));
					willProgramNameTv.setText(topic.name);
					willEmceeNameTv.setText("主持人：" + topic.emceeName);
					willProgramTimeTv.setText("直播时间：" + topic.starttime + " - "
							+ topic.endtime);
					willLiveView.setVisibility(View.VISIBLE);
					break;

				}
			}
			// With exactly one topic, the coming-up view is hidden, even if an earlier load had
			// made it visible.
			if (data.size() == 1) {
				willLiveView.setVisibility(View.GONE);
			}
		} else {
			liveView.setVisibility(View.GONE);
			willLiveView.setVisibility(View.GONE);
		}
	}

	/** 请求资讯数据 **/
	private void requestInfoData() {
		Log.i(TAG, "----requestInfoData-----");
		// Second link of the chain, started by the callback of requestLiveData.
		RequestFactory.First.getInfoData().requestAsync(
				new RequestCallback() {

					@Override
					public void onRequestComplete(DataHull dataHull) {
						Log.i(TAG, "----onRequestComplete----dataHull:"
								+ dataHull);
						if (dataHull.isRequestSuccess()) {
							JsonHolder<ArrayList<Notice>> jsonHolder = (JsonHolder<ArrayList<Notice>>) dataHull
									.getParsedData();
							setInfoData(jsonHolder.data);
							infoList = jsonHolder.data;
						} else {
							ErrorHandlerFactory.typeJsonHolder().handleError(
									dataHull);
						}
						// The advert request follows whether or not this request succeeded.
						requestWeiMaoData();
					}
				});
	}

	/** 设置资讯数据 **/
	private void setInfoData(ArrayList<Notice> data) {
		if (data != null && data.size() > 0) {
			// At most four notices are used. Index 0 goes to the large slot with the full image
			// URL, and indexes 1 to 3 go to the small rows with thumbnail URLs.
			for (int i = 0; i < data.size() && i < 4; i++) {
				Notice info = data.get(i);
				switch (i) {
				case 0:
					lastInfoPicSdv
							.setImageURI(Uri.parse(NewImageHelper.getPicUrl(info.pic)));
					lastInfoTitleTv.setText(info.title);
					break;
				case 1:
					info1PicSdv.setImageURI(Uri.parse(NewImageHelper
							.getPicThumUrl(info.pic)));
					info1TitleTv.setText(info.title);
					info1V.setVisibility(View.VISIBLE);
					break;
				case 2:
					info2PicSdv.setImageURI(Uri.parse(NewImageHelper
							.getPicThumUrl(info.pic)));
					info2TitleTv.setText(info.title);
					info2V.setVisibility(View.VISIBLE);
					break;
				case 3:
					info3PicSdv.setImageURI(Uri.parse(NewImageHelper
							.getPicThumUrl(info.pic)));
					info3TitleTv.setText(info.title);
					info3V.setVisibility(View.VISIBLE);
					break;
				}
			}
			// Rows without data are hidden. For example, with 2 notices, info1V stays visible
			// while info2V and info3V are set to GONE.
			if (data.size() < 2) {
				info1V.setVisibility(View.GONE);
			}
			if (data.size() < 3) {
				info2V.setVisibility(View.GONE);
			}
			if (data.size() < 4) {
				info3V.setVisibility(View.GONE);
			}
			infoLv.setVisibility(View.VISIBLE);
		} else {
			infoLv.setVisibility(View.GONE);
		}
	}

	/** 微吗广告请求 **/
	private void requestWeiMaoData() {
		Log.i(TAG, "----requestWeiMaoData-----");
		RequestFactory.First.getWeiMaoData().requestAsync(
				new RequestCallback() {

					@Override
					public void onRequestComplete(DataHull dataHull) {
						Log.i(TAG, "----onRequestComplete----dataHull:"
								+ dataHull);
						if (dataHull.isRequestSuccess()) {
							JsonHolder<ArrayList<WeiMoModel>> jsonHolder = (JsonHolder<ArrayList<WeiMoModel>>) dataHull
									.getParsedData();

							setWeiMaoData(jsonHolder.data);
						} else {
							ErrorHandlerFactory.typeJsonHolder().handleError(
									dataHull);
						}
						// Last link of the chain; it clears the spinner whether or not this
						// request succeeded.
						mSwipeLayout.setRefreshing(false);
					}
				});
	}

	/** 设置微吗广告数据 **/
	private void setWeiMaoData(ArrayList<WeiMoModel> data) {
		if (data != null && data.size() > 0) {
			// Earlier adverts are cleared first so that a refresh does not add its images on top
			// of the old ones.
			if (advData.size() > 0) {
				advData.clear();
			}
			if (advData == null) {
				advData = new ArrayList<ImageInfoModel>();
			}
			for (int i = 0; i < data.size(); i++) {
				WeiMoModel weimoInfo = data.get(i);
				if (weimoInfo.pic != null && weimoInfo.pic.size() > 0) {
					for (ImageInfoModel imgInfo : weimoInfo.pic) {
						// Each image is marked as type 1 and carries a TitleLinkModel copied from
						// its parent entry, so every image keeps that entry's title, url and
						// shareUrl.
						imgInfo.type = 1;
						TitleLinkModel tlmodel = new TitleLinkModel();
						tlmodel.title = weimoInfo.title;
						tlmodel.url = weimoInfo.url;
						tlmodel.shareUrl = weimoInfo.shareUrl;
						imgInfo.boundData = tlmodel;
					}
					advData.addAll(weimoInfo.pic);
					// Called once for every entry that has pictures, so the adapter is rebuilt
					// each time and the final state shows all collected images. If no entry has
					// pictures, the pager is not updated at all.
					setTopView(advData);
				}
			}

		}
	}

	/**
	 * Binds the given images to the advert pager and its indicator and makes the advert block
	 * visible.
	 */
	protected void setTopView(ArrayList<ImageInfoModel> pic) {
		// An empty list gets one blank ImageInfoModel so that the pager always has at least one
		// page.
		if (pic.size() == 0) {
			pic.add(new ImageInfoModel());
		}
		mAdvAdapter = new HeadAdvAdapter(this, pic);
		advVP.setAdapter(mAdvAdapter);
		indicator.setViewPager(advVP);
		// The auto flipper is created and started only the first time; later calls reset it for
		// the new adapter.
		if (mPagerAutoFlipper == null) {
			mPagerAutoFlipper = new ViewPagerAutoFlipper(advVP);
			mPagerAutoFlipper.startAutoFlip();
		} else {
			mPagerAutoFlipper.resetAutoFlip();
		}
		// The page indicator appears only with two or more pages. For example, a single image, or
		// the blank placeholder, hides it.
		if (pic.size() < 2) {
			indicator.setVisibility(View.GONE);
		} else {
			indicator.setVisibility(View.VISIBLE);

		}

		advV.setVisibility(View.VISIBLE);
	}

	@Override
	public void initListener() {
		super.initListener();
		// A pull-down calls onRefresh, which reloads the whole chain.
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(R.color.telbefen_pcolor_one,
				R.color.telbefen_pcolor_two, R.color.telbefen_pcolor_three,
				R.color.telbefen_pcolor_foure);
		liveView.setOnClickListener(this);
		willLiveView.setOnClickListener(this);
		lastInfoPicSdv.setOnClickListener(this);
		info1V.setOnClickListener(this);
		info2V.setOnClickListener(this);
		info3V.setOnClickListener(this);
	}

	@Override
	public void onRefresh() {
		requestLiveData();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Each view id maps to a position in the data lists: head_data_v maps to liveData[0],
		// will_live_v to liveData[1], and pic_sdv and info_1_v to info_3_v map to infoList[0]
		// through infoList[3].
		switch (v.getId()) {
		case R.id.will_live_v:
			// 即将开始的节目
			if (liveData.size() > 1) {
				intent.setClass(FirstActivity.this, ProgramTopicListActivity.class);
				intent.putExtra("topic", liveData.get(1));
				startActivity(intent);
			}
			break;
		case R.id.pic_sdv:
			// 公告列表第一个
			toInfoDetail(0);
			break;
		case R.id.info_1_v:
			// 公告列表第二个
			toInfoDetail(1);
			break;
		case R.id.info_2_v:
			// 公告列表第三个
			toInfoDetail(2);
			break;
		case R.id.info_3_v:
			// 公告列表第四个
			toInfoDetail(3);
			break;
		case R.id.head_data_v:
			// 正在直播的节目
			if (liveData.size() > 0) {
				intent.setClass(FirstActivity.this, ProgramTopicListActivity.class);
				intent.putExtra("topic", liveData.get(0));
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * 跳转到公告详情页
	 **/
	public void toInfoDetail(int position) {
		// Positions past the end of infoList are ignored, so tapping a row that has no notice does
		// nothing.
		if (position < infoList.size()) {
			Notice cuNotice = infoList.get(position);
			Intent it = new Intent(FirstActivity.this, InfoDetail.class);
			// 为了详情上的分享需要单独包装
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("id", "" + cuNotice.id);
			ShareModel shareInfo = new ShareModel();
			shareInfo.dialogTitle = getString(R.string.dialogTitle);
			if (cuNotice != null) {
				shareInfo.content = cuNotice.title;
				// 链接分享参数
				HashMap<String, String> shareParams = AHttpParams.getInstance();
				shareParams.put("id", "" + cuNotice.id);
				UserUtil.initUser();
				// The share link records the id of the logged-in user, or 0 for a guest.
				if (UserUtil.isUserLogin()) {
					shareParams.put("uid",
							MobileUser.getInstance().id + "");
				} else {
					shareParams.put("uid", 0 + "");
				}
				shareInfo.url = UrlProduce.getUrl("http://api.radio.example:81/v33/Announce/detailShare",
						shareParams);
				// The share text is the notice title followed directly by the share URL, with no
				// separator.
				shareInfo.shareStr = shareInfo.content + shareInfo.url;
				shareInfo.title = cuNotice.title;
				shareInfo.imgUrl = "http://media.radio.example/get.php?id=" + cuNotice.pic;
				shareInfo.type = ShareHelper.ShareType.SHARE_URL;
				it.putExtra("shareModel", shareInfo);
			}
			// The detail page URL is built from the same notice id and passed to InfoDetail as
			// cur_url, together with the id and title.
			String tmpUrl = UrlProduce.getUrl("http://api.radio.example:81/v33/Announce/detail", params);
			it.putExtra("id", cuNotice.id);
			it.putExtra("title", cuNotice.title);
			Log.e(TAG, "url is :" + tmpUrl);
			it.putExtra("cur_url", tmpUrl);
			startActivity(it);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		mFMHelper.onActivityResume();
		// The advert flipper is reset on resume if the pager has already been set up.
		if (mPagerAutoFlipper != null) {
			mPagerAutoFlipper.resetAutoFlip();
		}
		// The location result is delivered to the handler with code 201, which then calls
		// refreshMyLocation.
		BaseApp.mApp.quickRequestLocation(handler, 201);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		BaseApp.mApp.parseLocation();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		mFMHelper.onActivityDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A back key-down goes to ExitDoubleClick with a 2500 ms window and is always
			// consumed, so back never reaches the superclass here.
			ExitDoubleClick.getInstance(this).doDoubleClick(2500, null);
			handled = true;
		} else {
			// Other keys, and back key events that are not ACTION_DOWN, get the default handling.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
