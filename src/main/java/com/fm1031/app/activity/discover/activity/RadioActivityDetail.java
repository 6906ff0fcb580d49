/*
 * Shows one activity's details fetched by id and lets a logged-in user enroll, cancel or confirm
 * attendance, with a sign button that follows the server's status string. The intent supplies the
 * id and an optional share model, and initUi binds the views that initData needs. initData
 * configures the WebView and sends the detail request. On success the model is stored in adm, a
 * handler message builds the share model, and initActivityInfo fills the views and loads the web
 * page. Each successful sign action rewrites adm.status locally, so the next tap on the button
 * picks the next action.
 */
package com.fm1031.app.activity.discover.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionTextView;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.view.vi.CirclePageIndicator;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.activity.MainActivity;
import com.fm1031.app.activity.faq.NewAnswerDetail;
import com.fm1031.app.adapter.AdvAdapter;
import com.fm1031.app.model.ActivityDetailModel;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.image.ImageUtils;
import com.fm1031.app.widget.HoverScrollView;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RadioActivityDetail extends MyActivity implements
		HoverScrollView.OnScrollListener, View.OnClickListener {
	public static final String TAG = "RadioActivityDetail";

	/**
	 * Shared user singleton; it is fetched again on each sign tap and after UserUtil.initUser, so
	 * requests carry the current user id.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	public static final String STATUS_CODE_ONE = "1";//报名中
	public static final String STATUS_CODE_TWO = "2";//已报名
	public static final String STATUS_CODE_THREE = "3";//确定
	public static final String STATUS_CODE_FORE = "4";//自动放弃
	public static final String STATUS_CODE_FIVE = "5";//已确定
	public static final String STATUS_CODE_SIX = "6";//已签到
	public static final String STATUS_CODE_SEVEN = "7";//报名截止
		
	/**
	 * Activity id from the intent, 0 when the extra is absent; sent as "id" by the detail, cancel
	 * and confirm requests.
	 */
	private int id;
	/**
	 * Stays null until the detail request succeeds; onClick checks it before handling the sign
	 * button, and its status field is changed locally after each successful action.
	 */
	private ActivityDetailModel adm;
	/**
	 * Scroll offset that triggers the hover move; it stays 0 until the window first gains focus,
	 * so until then every scrollY counts as past it.
	 */
	private int searchLayoutTop;
	private String actMsg ;
	
	private int actStatus;
	
	private static final int INIT_SHARE = 101;
	/**
	 * May arrive through the intent; initShareModel replaces it once details load, and the share
	 * button acts only when it is non-null.
	 */
	public ShareModel shareModel;
	
	private ViewPager advVP;
	private CirclePageIndicator indicator;
	private ProgressBar loadingPb;
	private HoverScrollView mHoverScrollView;
	private View scrollTopV;
	private LinearLayout hover1,hover2;
	private View hoverBodyV;
	private TextView signedCountTv;
	private Button signBtn;
	private TextView actTitleTv, actAddressTv, actNumberTv, actDateTv,actseecountTv,commentTotalTv,commentNameTv,commentTimeTv;
	private EmotionTextView commentContentTv;
	private View commentV;
	private ImageView commentAvatarIv;
	private WebView mWebView;
	/**
	 * Last number accepted by the phone dialog, sent as "mobile" by toApply.
	 */
	private String phoneNO;
	private AdvAdapter mAdvAdapter;
	public LoadingDialog postDataPgb;
	/**
	 * Enroll endpoint, assigned only when the loaded status is "1" or after a successful cancel;
	 * toApply posts to whatever it holds.
	 */
	private String postUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radio_act_lv);

	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		// getIntExtra returns the given default 0 when the key is missing.
		id = getIntent().getIntExtra("id", 0);
		actStatus = getIntent().getIntExtra("actStatus", 0);
		shareModel = (ShareModel) getIntent().getSerializableExtra("shareInfo");
	}

	@Override
	public void initUi() {
		super.initUi();
		// The share button stays hidden until initShareModel has a complete model and makes it
		// visible.
		navRightBtn.setVisibility(View.GONE);
		navRightBtn.setText(getString(R.string.ic_share));
		loadingPb = (ProgressBar) findViewById(R.id.loading_pb);
		postDataPgb = new LoadingDialog(this);
		// One dialog instance is reused by the enroll, cancel and confirm requests.
		postDataPgb.setLoadText("正在申请");
		advVP = (ViewPager) findViewById(R.id.adv_vp);
		indicator = (CirclePageIndicator) findViewById(R.id.pic_indicator_v);
		mHoverScrollView = (HoverScrollView) findViewById(R.id.scroll_v);
		scrollTopV = findViewById(R.id.scroll_top_v);
		hover1 = (LinearLayout) findViewById(R.id.hover1_v);
		hover2 = (LinearLayout) findViewById(R.id.hover2_v);
		hoverBodyV = findViewById(R.id.hover_body_v);
		signedCountTv = (TextView) findViewById(R.id.count_tv);
		signBtn = (Button) findViewById(R.id.sign_btn);
		actTitleTv = (TextView) findViewById(R.id.act_title_tv);
		actAddressTv = (TextView) findViewById(R.id.act_address_tv);
		actNumberTv = (TextView) findViewById(R.id.act_number_tv);
		actDateTv = (TextView) findViewById(R.id.act_date_tv);
		actseecountTv = (TextView) findViewById(R.id.act_seecount_tv);
		commentV = findViewById(R.id.comment_v);
		commentTotalTv = (TextView) findViewById(R.id.comment_count_tv);
		commentContentTv = (EmotionTextView) findViewById(R.id.comment_content_tv);
		commentAvatarIv = (ImageView) findViewById(R.id.comment_avatar_iv);
		commentNameTv = (TextView) findViewById(R.id.comment_name_tv);
		commentTimeTv = (TextView) findViewById(R.id.comment_time_tv);
		mWebView = (WebView) findViewById(R.id.webview);
	}

	/**
	 * Created on the activity's thread; it runs INIT_SHARE messages, the delayed re-enable of the
	 * sign button and the re-shown phone dialog.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == INIT_SHARE){
				initShareModel();
				
			}
			
		}
	};
	
	/**
	 * Needs adm to be set. The share link is built from id and uid, and shareStr joins content and
	 * url, so a name "Run" gives "Run" followed directly by the url.
	 */
	private void initShareModel(){
		shareModel = new ShareModel();
		Map<String, String> shareParams = AHttpParams.getInstance();
		shareParams.put("id", adm.id+"");
		shareParams.put("uid", mobileUser.id + "");
		shareModel.dialogTitle = getResources().getString(R.string.dialogTitle);
		shareModel.title = adm.name;
		shareModel.content = adm.name;
		// The image url is set only when the first picture exists and has a non-empty pic_url,
		// which becomes the query id.
		if(adm.pic != null && adm.pic.size() > 0 && !StringUtil.empty(adm.pic.get(0).pic_url)){
			shareModel.imgUrl = "http://media.cityradio.example/get.php?id="+adm.pic.get(0).pic_url;
		}
		shareModel.type = ShareHelper.ShareType.SHARE_URL;
		Log.i(TAG, shareModel.toString());
		shareModel.url = UrlProduce.getUrl("http://api.cityradio.example:81/v33/Activity/DetailShare/", shareParams);
		shareModel.shareStr = shareModel.content + shareModel.url;
		navRightBtn.setVisibility(View.VISIBLE);
	}
	@Override
	public void initListener() {
		super.initListener();
		// Scroll drives the hover move; taps on the sign button and the comment block both go to
		// onClick.
		mHoverScrollView.setOnScrollListener(this);
		signBtn.setOnClickListener(this);
		commentV.setOnClickListener(this);
	}

	@Override
	protected void rightBtnClick(View v) {
		if (null!=shareModel) {
			ShareHelper.begin(this, shareModel);
		}
	}

	@Override
	public void onClick(View v) {
		
		Log.i(TAG, "-----onClick-----");
		// Only acts once details have loaded, because adm is null before that.
		if (v == signBtn && adm != null) {
			// Click is blocked for 100 ms so a double tap cannot open two dialogs or send two
			// requests.
			signBtn.setClickable(false);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					signBtn.setClickable(true);
				}
			}, 100);	
			// If isUserLogin returns false, this branch does nothing more.
			if(UserUtil.isUserLogin(this)){
				mobileUser = MobileUser.getInstance();
				// Status "1" (open for enrollment) asks for a phone number first; toApply runs
				// only after a valid one is entered.
				if("1".equals(adm.status) ){
					makeSureMobile();
				}
				else if("2".equals(adm.status)){
					new AlertDialog.Builder(RadioActivityDetail.this)
					.setMessage("要取消报名吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override 
						public void onClick(DialogInterface dialog, int which) {
							postRequest();
						}
					}).setNegativeButton("取消", null)
					.show();
				}
				else if("3".equals(adm.status)){
					new AlertDialog.Builder(RadioActivityDetail.this)
					.setMessage("确定参加报名吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							postRequest();
						}
					}).setNegativeButton("取消", null)
					.show();
				}
				
			}
		} else if (v == commentV) {
			// Opens the answer page for the activity's questionId.
			Question curQuestion = new Question(adm.questionId);
			Intent intent = new Intent(this, NewAnswerDetail.class);
			intent.putExtra("question", curQuestion);
			startActivity(intent);
		}

	}
	
	/**
	 * Chooses the endpoint from the current adm.status ("2" cancel, "3" confirm) and sends the
	 * intent id with the user id.
	 */
	private void postRequest(){
		postDataPgb.show();
		String urlPost = null;
		// 已报名 取消
		if("2".equals(adm.status)){
			urlPost = "http://api.cityradio.example:81/v33/Activity/Cancel";
		}
		// 已通过
		else if("3".equals(adm.status)){
			urlPost = "http://api.cityradio.example:81/v33/Activity/Ensure";
		}
		Map<String, String> params = AHttpParams.getInstance();
		params.put("id", id+"");
		params.put("userId", mobileUser.id+"");
		
		Log.i(TAG, "-----活动详情接口---："+params);
		NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(1, urlPost,
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						Log.i(TAG, "----onResponse---:" + response);

						postDataPgb.dismiss();
						// Success needs a non-null response with state 200. A cancel resets the
						// button to enroll, sets status "1" and restores postUrl so the next tap
						// can enroll again. A confirm moves to "5", which onClick no longer
						// handles.
						if (response != null &&  response.state == 200) {
							if("2".equals(adm.status)){
								signBtn.setText("立即报名");
								signBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_red_btn_selector));
								adm.status = "1";
								postUrl = "http://api.cityradio.example:81/v33/Activity/Enroll";
							}
							else if("3".equals(adm.status)){
								signBtn.setText("已确定");
								signBtn.setBackgroundColor(getResources().getColor(R.color.v3_font_l_content));
								adm.status = "5";
							}
						} else {
							ToastFactory.toast(RadioActivityDetail.this,
									"请求失败", "error");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						postDataPgb.dismiss();
						ToastFactory.toast(RadioActivityDetail.this, "请求失败",
								"error");
					}
				}, params);
		// Uses tag 1001 like the detail request, and caching is off so each tap reaches the
		// server.
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("活动详情");
		
		// The WebView is configured before the request is sent; initActivityInfo loads its page
		// later.
		initWebView();
		
		Map<String, String> params = AHttpParams.getInstance();
		params.put("id", id + "");
		params.put("userId", mobileUser.id + "");

		Log.i(TAG, "-----活动详情接口---："+params);
		// Success needs a non-null response, non-null data and state 200. Otherwise the spinner
		// hides and the empty scroll view shows, and adm stays null, so the sign button does
		// nothing.
		getDataResponse = new NewGsonRequest<JsonHolder<ActivityDetailModel>>(1, "http://api.cityradio.example:81/v33/Activity/Detail/",
																	new TypeToken<JsonHolder<ActivityDetailModel>>() {}, new Response.Listener<JsonHolder<ActivityDetailModel>>() {
																		@Override
																		public void onResponse(JsonHolder<ActivityDetailModel> response) {
																			Log.i(TAG, "----onResponse---:" + response);
							
																			loadingPb.setVisibility(View.GONE);
																			mHoverScrollView.setVisibility(View.VISIBLE);
											
																			if (response != null && response.data!=null && response.state == 200) {
																				
																				adm = response.data;
																				// The share model is built through the handler, so
																				// it runs after this callback returns, once adm is
																				// already assigned.
																				handler.sendEmptyMessage(INIT_SHARE);
																				initActivityInfo();
																			} 
																		}
																	}, new Response.ErrorListener() {
																		@Override
																		public void onErrorResponse(VolleyError error) {
																			loadingPb.setVisibility(View.GONE);
																			ToastFactory.toast(RadioActivityDetail.this, "加载出错", "error");
																		}
																	}, params);
		
			getDataResponse.setTag(1001);
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
	}
	/**
	 * Requires adm. It fills the banner, button, text fields and comment preview, then loads the
	 * detail page into the WebView.
	 */
	protected void initActivityInfo() {
		// The banner is set only when the picture list is non-null; an empty list is handled
		// inside setTopView.
		if (adm.pic != null) {
			setTopView(adm.pic);
		}
		
		loadingPb.setVisibility(View.GONE);
		mHoverScrollView.setVisibility(View.VISIBLE);
		mHoverScrollView.smoothScrollTo(0, 0);
		
		signedCountTv.setText(adm.total);
		
		// Statuses 1–3 keep the button enabled, with 1 also setting the enroll url, and 4–7
		// disable it. An unknown status leaves the button as the layout defines it.
		if("1".equals(adm.status)){
			postUrl = "http://api.cityradio.example:81/v33/Activity/Enroll";
		}
		// 已报名
		else if("2".equals(adm.status)){
			signBtn.setText("取消报名");
			signBtn.setBackgroundColor(getResources().getColor(R.color.v3_font_l_content));
		}
		// 报名通过
		else if("3".equals(adm.status)){
			signBtn.setText("确定参加");
		}
		// 自动放弃
		else if("4".equals(adm.status)){
			signBtn.setText("已自动放弃");
			signBtn.setBackgroundColor(getResources().getColor(R.color.v3_font_l_content));
			signBtn.setEnabled(false);
		}
		// 已确定
		else if("5".equals(adm.status)){
			signBtn.setText("已确定");
			signBtn.setBackgroundColor(getResources().getColor(R.color.v3_font_l_content));
			signBtn.setEnabled(false);
		}
		// 已签到
		else if("6".equals(adm.status)){
			signBtn.setText("已签到");
			signBtn.setBackgroundColor(getResources().getColor(R.color.v3_font_l_content));
			signBtn.setEnabled(false);
		}
		// 报名结束
		else if("7".equals(adm.status)){
			signBtn.setText("报名截止");
			signBtn.setEnabled(false);
			signBtn.setBackgroundColor(getResources().getColor(R.color.v3_font_l_content));
		}
		
		actTitleTv.setText(adm.name);
		actAddressTv.setText("活动地点：" + adm.address);
		actNumberTv.setText("名额" + adm.number);
		actDateTv.setText("时间" + adm.date);
		actseecountTv.setText("关注" + adm.hits);
		// comment_total is parsed as an integer. Above zero, the latest comment is shown, with an
		// avatar only when comment_pic is non-empty. Otherwise the block still shows a prompt, so
		// tapping it still opens the question page.
		if (Integer.parseInt(adm.comment_total) > 0) {
			commentV.setVisibility(View.VISIBLE);
			commentTotalTv.setText("评价(" + adm.comment_total + "个)");
			commentContentTv.setText(adm.comment_content);
			if (!StringUtil.empty(adm.comment_pic)) {
				imageLoader.displayImage(ImageHelper.getCompereHeadThumb(adm.comment_pic), commentAvatarIv);
			}
			commentNameTv.setText(adm.comment_userName);
			commentTimeTv.setText(adm.comment_time);
		} else {
			commentV.setVisibility(View.VISIBLE);
			commentContentTv.setText("请在此评价");
		}
		
		// Reloads the user so the page gets the current id as both userId and uid.
		UserUtil.initUser();
		mobileUser = MobileUser.getInstance();
		Map<String, String> urlParams = AHttpParams.getInstance();
		urlParams.put("id",adm.id);
		urlParams.put("userId", mobileUser.id + "");
		urlParams.put("uid",mobileUser.id + "");
		
		mWebView.loadUrl(UrlProduce.getUrl("http://api.cityradio.example:81/v33/Activity/DetailNew/", urlParams));
	}
	
	/**
	 * Pre-fills the stored mobile number. An invalid entry shows a toast and posts a new dialog
	 * through the handler, so it reopens after this one closes. This repeats until the number is
	 * valid or the user cancels.
	 */
	private void makeSureMobile() {
		final View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.accident_phone_dialog_v, null);
		final EditText phoneEt = (EditText) textEntryView.findViewById(R.id.apdv_phone_et);
		phoneEt.setText(mobileUser.mobile);
		phoneEt.setHint("你的手机号");
		new AlertDialog.Builder(this).setTitle("你的联系方式")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(textEntryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						phoneNO = phoneEt.getText().toString();
						if (StringUtil.isMobile(phoneNO)) {
							toApply();
						} else {
							ToastFactory.toast(RadioActivityDetail.this, "手机号有误，请重新填写", "error");
							handler.post(new Runnable() {
								@Override
								public void run() {
									makeSureMobile();//手机号码输入有误，再一次弹出窗口填写
								}
							});
						}
						
					}
					
				}).setNegativeButton("取消", null).show();
	}
	
	/**
	 * Does nothing when NetUtil reports no connection. Params use adm.id, the refreshed user id
	 * and phoneNO.
	 */
	private void toApply() {
		if (NetUtil.isConnected(this,null)) {
			UserUtil.initUser();
			mobileUser = MobileUser.getInstance();
			Map<String, String> params = AHttpParams.getInstance();
			params.put("id",adm.id);
			params.put("userId", mobileUser.id + "");
			params.put("mobile", phoneNO + "");
			Log.d(TAG, " params is :" + params.toString());
			Log.d(TAG, "---活动报名 is :" + postUrl);
			postDataPgb.show();
			// 发起请求
			getDataResponse = new NewGsonRequest<JsonHolder<String>>(
					1, postUrl,
					new TypeToken<JsonHolder<String>>() {
					}, new Response.Listener<JsonHolder<String>>() {

						@Override
						public void onResponse(JsonHolder<String> response) {
							postDataPgb.dismiss();
							// Success needs non-null data and state 200. The toast uses the server
							// text or a default, and the button switches to cancel with status
							// "2". State 300 shows the server's message as an error.
							if (response != null) {
								if (response.data != null) {
									if (response.state == 200) {
										if(!StringUtil.empty(response.data)){
											actMsg = response.data;
										}
										else{
											actMsg = "报名成功";
										}

										ToastFactory.toast(RadioActivityDetail.this, actMsg, "success");
										signBtn.setText("取消报名");
										signBtn.setBackgroundColor(getResources().getColor(R.color.v3_font_l_content));
										adm.status = "2";
									} else if (response.state == 300) {
										ToastFactory.toast(RadioActivityDetail.this, response.data, "error");
									}
								}
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							postDataPgb.dismiss();
							ToastFactory.toast(RadioActivityDetail.this, "请求失败", "error");
						}
					}, params);
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}

	/**
	 * An empty list gets one blank ImageInfoModel so the pager has a page; this adds to the list
	 * passed in, which is adm.pic. The indicator is hidden for fewer than two pages.
	 */
	protected void setTopView(ArrayList<ImageInfoModel> pic) {
		ViewGroup.LayoutParams lParams = advVP.getLayoutParams();
		Log.i(TAG, "-----lParams----(lParams.width:" + lParams.width
				+ ",lParams.height:" + lParams.height);

		if (pic.size() == 0) {
			ImageInfoModel emptyPic = new ImageInfoModel();
			pic.add(emptyPic);
		}

		mAdvAdapter = new AdvAdapter(RadioActivityDetail.this, advVP, pic);
		advVP.setAdapter(mAdvAdapter);
		indicator.setViewPager(advVP, 0);
		if (pic.size() < 2) {
			indicator.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void finish() {
		super.finish();
		if (mAdvAdapter != null) {
			for (ImageView iv : mAdvAdapter.getImageViews()) {
				ImageUtils.releaseImageViewResouce(iv);
			}
		}
	}
	
	public void initWebView() {
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript is on for the detail page; wide viewport with overview mode fits the page to
		// the screen width, and zoom is off.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setWebViewClient(new DefaultWebViewClient());
	}

	/**
	 * tel: links open the dialer, and http and https links load in the same view. It always
	 * returns true, so other schemes are not loaded.
	 */
	final class DefaultWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
			} else if (url.startsWith("http:") || url.startsWith("https:")) {
				view.loadUrl(url);
			}
			return true;
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Threshold is five eighths of the screen width, for example 1080 px gives 675; it is
			// recomputed each time focus returns.
			searchLayoutTop = ScreenUtil.getScreenWidth(RadioActivityDetail.this)*5/8;
		}
	}

	@Override
	public void onScroll(int scrollY) {
		// Past the threshold, hoverBodyV moves into hover2 only while the sign button is enabled;
		// below it, it returns to hover1. The parent checks stop a view from being added twice.
		if (scrollY >= searchLayoutTop) {
			if (hoverBodyV.getParent() != hover2&&signBtn.isEnabled()) {
				hover1.removeView(hoverBodyV);
				hover2.addView(hoverBodyV);
			}
		} else {
			if (hoverBodyV.getParent() != hover1) {
				hover2.removeView(hoverBodyV);
				hover1.addView(hoverBodyV);
			}
		}
	}
	
	@Override
	protected void leftBtnClick(View v) {
		exit();
	}
	
	private void exit() {
		// Starts MainActivity when the app manager has no entry under its TAG, then closes this
		// activity by name.
		if (!BaseApp.mApp.getAppManager().containsName(MainActivity.TAG)) {
			Intent it = new Intent(RadioActivityDetail.this, MainActivity.class);
			startActivity(it);
		}
		BaseApp.exitActivity("RadioActivityDetail");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back key down, exit runs first and the event is still passed to the base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}
}
