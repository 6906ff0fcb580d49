/*
 * Shows one product's detail screen and lets the user buy it or, when opened from the consumption
 * list, request a refund. initUi binds the views, sets up the WebView and asks the app for a
 * location fix, reporting to handler with code 201. When handler receives 201 or 203, initGetDate
 * posts the product id, user id and coordinates. A good response stores gpd, queues INIT_SHARE to
 * build the share model, and runs initPrizeInfo to fill the views and set up the buy button.
 * onScroll moves a header block between two containers, and onClick routes the buy button to the
 * order screen or to refundNow.
 */
package com.fm1031.app.activity.merchant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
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
import com.fm1031.app.activity.faq.NewAnswerDetail;
import com.fm1031.app.activity.member.Login;
import com.fm1031.app.activity.shop.HomologousShop;
import com.fm1031.app.adapter.AdvAdapter;
import com.fm1031.app.fragment.CommitOrderActivity;
import com.fm1031.app.model.GuessProductDetails;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.HoverScrollView;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Request.Method;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * gpd is assigned only in the success branch of the detail request, and initShareModel,
 * initPrizeInfo, onClick and the comment click handlers all read it from there.
 */
public class ProductDetailsActivity extends MyActivity implements
		View.OnClickListener, HoverScrollView.OnScrollListener {
	public static final String TAG = "ProductDetailsActivity";

	/**
	 * Message code that makes handler call initShareModel; it is kept apart from the 201 and 203
	 * codes that the location request reports.
	 */
	private static final int INIT_SHARE = 101;
	private View scrollTopV, hoverBodyV, businessV, commentV;
	private LinearLayout hover1, hover2;
	private HoverScrollView mHoverScrollView;
	private WebView mWebView;// 图文详情
	private ProgressBar loadingPb;
	private ViewPager advVP;
	private CirclePageIndicator indicator;
	private TextView prizeNameTv, surplusCountTv, totalCountTv, goldCountTv,
			priceTV, oldpriceTV;
	private TextView businessNameTv, businessAddressTv, businessDistanceTv,
			commentBusinessNumTv;
	private EmotionTextView commentContentTv;
	private ImageView businessPicIv;

	private TextView commentTotalTv;
	private ImageView commentAvatarIv;
	private TextView commentNameTv;
	private TextView commentTimeTv;

	private Button nowbuy;
	private MobileUser mobileUser = MobileUser.getInstance();
	private GuessProductDetails gpd;
	private String bussnissInfo;
	// 购买状态
	private static final int NOBUY = 0;// 未购买
	/**
	 * These state codes are matched against gpd.state only while flagWhere is true; when opened
	 * from the consumption list, initPrizeInfo uses the raw values 0 and 1 instead.
	 */
	private static final int PURCHASED = 1;// 已购买
	private static final int BUYNOW = 2;// 立即购买
	private static final int CONSUMPTION = 3;// 已消费
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Scroll offset in pixels at which the hover block moves to hover2; it stays 0 until
	 * onWindowFocusChanged sets it, so until then any scroll position of zero or more counts as
	 * past it.
	 */
	private int searchLayoutTop;

	public ShareModel shareModel;
	private boolean flagWhere = true;// 判断是否从消费列表进入，如果是则改变页面样式 true是从产品详情 false是从消费列表
	String fromWhere = "";
	/**
	 * Raw string from the "buyStatus" extra; it is parsed into gpd.state only when fromWhere is
	 * "ConsumFragment".
	 */
	private String buyStatus;
	/**
	 * Taken from the "suggestId" extra in initGetDate and reused as "pdt_id" when the business row
	 * opens HomologousShop.
	 */
	private String productId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productdetail_activity);

	}

	@Override
	public void initUi() {
		super.initUi();
		// The right nav button becomes the share action, handled in rightBtnClick.
		navRightBtn.setText(getString(R.string.ic_share));

		loadingPb = (ProgressBar) findViewById(R.id.pa_loading_pb);
		mHoverScrollView = (HoverScrollView) findViewById(R.id.pa_scroll_v);
		scrollTopV = findViewById(R.id.pa_scroll_top_v);
		hover1 = (LinearLayout) findViewById(R.id.pa_hover1_v);
		hover2 = (LinearLayout) findViewById(R.id.pa_hover2_v);
		hoverBodyV = findViewById(R.id.pa_hover_body_v);
		advVP = (ViewPager) findViewById(R.id.pa_adv_vp);
		indicator = (CirclePageIndicator) findViewById(R.id.pa_pic_indicator_v);
		priceTV = (TextView) findViewById(R.id.pa_price_lab_tv);
		oldpriceTV = (TextView) findViewById(R.id.pa_oldprice_tv);
		// Draws the original price struck through so it reads as the pre-discount price next to
		// priceTV.
		oldpriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		nowbuy = (Button) findViewById(R.id.pa_buy_btn);
		nowbuy.setOnClickListener(this);
		prizeNameTv = (TextView) findViewById(R.id.pa_prize_name);
		surplusCountTv = (TextView) findViewById(R.id.pa_surplus_count_tv);
		totalCountTv = (TextView) findViewById(R.id.pa_total_count_tv);
		goldCountTv = (TextView) findViewById(R.id.pa_gold_count_tv);
		commentV = findViewById(R.id.pa_comment_v);
		businessV = findViewById(R.id.pa_comment_RL);
		businessV.setOnClickListener(this);
		commentTotalTv = (TextView) findViewById(R.id.pa_comment_count_tv);
		commentContentTv = (EmotionTextView) findViewById(R.id.pa_comment_content_tv);
		commentAvatarIv = (ImageView) findViewById(R.id.pa_comment_avatar_iv);
		commentNameTv = (TextView) findViewById(R.id.pa_comment_name_tv);
		commentTimeTv = (TextView) findViewById(R.id.pa_comment_time_tv);
		commentBusinessNumTv = (TextView) findViewById(R.id.pa_comment_business_num_tv);
		businessPicIv = (ImageView) findViewById(R.id.sponsor_log_iv);
		businessNameTv = (TextView) findViewById(R.id.sponsor_name_tv);
		businessAddressTv = (TextView) findViewById(R.id.sponsor_address_tv);
		businessDistanceTv = (TextView) findViewById(R.id.sponsor_distance_tv);

		mWebView = (WebView) findViewById(R.id.pa_webview);
		initWebView();
		// No product data is requested here; loading starts only when the location result reaches
		// handler as message 201 or 203.
		BaseApp.mApp.quickRequestLocation(handler, 201);// 获取经纬度

	}

	/**
	 * Created in a field initializer while the activity is built on the main thread, so
	 * handleMessage runs on the UI thread and may touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == INIT_SHARE) {
				initShareModel();
			}

			// 定位完成（成功或失败）后请求数据
			if (msg.what == 201 || msg.what == 203) {
				// parseLocation runs before initGetDate, so the request reads the coordinates
				// after they have been parsed.
				BaseApp.mApp.parseLocation();
				initGetDate();// 请求数据
			}

		}

	};

	/**
	 * Needs gpd to be non-null, which holds because INIT_SHARE is only sent after gpd is assigned.
	 * The image URL is set only when the first picture has a non-empty pic_url, otherwise imgUrl
	 * stays unset.
	 */
	private void initShareModel() {
		shareModel = new ShareModel();

		HashMap<String, String> shareParams = AHttpParams.getInstance();
		shareParams.put("id", "" + gpd.id);
		shareParams.put("uid", "" + mobileUser.id);

		shareModel.dialogTitle = getResources().getString(R.string.dialogTitle);
		shareModel.title = gpd.name;
		shareModel.content = gpd.name;
		if (gpd.pic != null && gpd.pic.size() > 0) {
			if (!StringUtil.empty(gpd.pic.get(0).pic_url)) {
				shareModel.imgUrl = "http://media.sample.example/get.php?id="
						+ gpd.pic.get(0).pic_url;
			}
		}
		shareModel.type = ShareHelper.ShareType.SHARE_URL;
		shareModel.url = UrlProduce.getUrl(
				"http://api.sample.example:81/v33/CarWelfare/DetailShare/",
				shareParams);
		// The share text is the content followed directly by the URL with no separator; for a name
		// "A" it reads "A" plus the full URL.
		shareModel.shareStr = shareModel.content + shareModel.url;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setWebViewClient(new DefaultWebViewClient());
		mHoverScrollView.setOnScrollListener(this);
	}

	@Override
	public void initListener() {
		super.initListener();
		navTitleTv.setText("详情");

		mHoverScrollView.setOnScrollListener(this);
		// 判断用户是否登录，如未登录，跳转登录页
		if (!UserUtil.isUserLogin()) {
			Intent it = new Intent(ProductDetailsActivity.this, Login.class);
			startActivity(it);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// The threshold is integer screen width times 5/8; for a width of 1080 it is 5400 / 8
			// = 675 pixels.
			searchLayoutTop = ScreenUtil.getScreenWidth(this) * 5 / 8;
		}
	}

	@Override
	protected void rightBtnClick(View v) {
		// shareModel stays null until the detail response builds it, so tapping share before then
		// does nothing.
		if (shareModel != null) {
			ShareHelper.begin(this, shareModel);
		}
	}

	@Override
	public void onScroll(int scrollY) {
		// The parent checks make each move happen once per crossing instead of on every scroll
		// event. They also stop addView from being given a view that already has a parent, which
		// Android rejects with an exception.
		if (scrollY >= searchLayoutTop) {
			if (hoverBodyV.getParent() != hover2) {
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

	/**
	 * 请求数据
	 */
	public void initGetDate() {
		// Reads the product id from the "suggestId" extra.
		productId = getIntent().getStringExtra("suggestId");
		getIntent().getIntExtra("id", 0);
		HashMap<String, String> params = AHttpParams.getInstance();
		// String concatenation sends a missing extra as the text "null".
		params.put("id", "" + productId);
		params.put("userId", "" + mobileUser.id);
		params.put("longitude", "" + LocationUtil.getLongitude(this));
		params.put("latitude", "" + LocationUtil.getLatitude(this));
		Log.e(TAG, "-------------------------产品详情参数---------------" + params);

		// The TypeToken carries the generic type, so the body is parsed into
		// JsonHolder<GuessProductDetails>.
		getDataResponse = new NewGsonRequest<JsonHolder<GuessProductDetails>>(
				Method.POST, "http://api.sample.example:81/v33/CarWelfare/Detail",
				new TypeToken<JsonHolder<GuessProductDetails>>() {
				}, new Response.Listener<JsonHolder<GuessProductDetails>>() {
					@Override
					public void onResponse(
							JsonHolder<GuessProductDetails> response) {
						Log.i(TAG, "----onResponse---:" + response);
						loadingPb.setVisibility(View.GONE);
						// Success needs a non-null response, non-null data and state 200; any
						// other reply only hides the progress bar and shows no message.
						if (response != null && response.data != null
								&& response.state == 200) {
							gpd = response.data;
							loadingPb.setVisibility(View.GONE);
							mHoverScrollView.setVisibility(View.VISIBLE);
							// Share setup is queued on handler rather than called directly, so it
							// runs after this callback finishes.
							handler.sendEmptyMessage(INIT_SHARE);
							initPrizeInfo();// 团购详情基本信息

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingPb.setVisibility(View.GONE);
						ToastFactory.toast(ProductDetailsActivity.this, "加载出错",
								"error");
					}
				}, params);

		// Uses the same tag 1001 as the refund request, and caching is off so each load fetches
		// fresh data.
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * 已消费产品跳转 点击申请退款
	 */
	public void refundNow() {
		// The refund is keyed by the "idCord" extra, not by productId.
		String idCord = getIntent().getStringExtra("idCord");
		navTitleTv.setText("详情");
		getIntent().getIntExtra("id", 0);
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("id", "" + idCord);
		params.put("userId", "" + mobileUser.id);
		Log.e(TAG, "-------------------------退款参数---------------" + params);

		getDataResponse = new NewGsonRequest<JsonHolder<String>>(Method.POST,
				"http://api.sample.example:81/v33/CarWelfare/DrawBack",
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						Log.i(TAG, "----onResponse---:" + response);
						loadingPb.setVisibility(View.GONE);
						// Only state 200 gives feedback: a dialog shows the server message. Its
						// button closes the open consumption list, starts a new one and finishes
						// this screen. Other states produce nothing.
						if (response.state == 200) {
							String data = response.data;
							new AlertDialog.Builder(ProductDetailsActivity.this)
									.setMessage(response.msg + "")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													BaseApp.exitActivity(ConsumListActivity.TAG);
													Intent intent = new Intent();

													intent.setClass(
															ProductDetailsActivity.this,
															ConsumListActivity.class);
													startActivity(intent);
													finish();
												}
											}).show();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingPb.setVisibility(View.GONE);
						ToastFactory.toast(ProductDetailsActivity.this, "加载出错",
								"error");
					}
				}, params);

		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/* 商品基本信息 */
	protected void initPrizeInfo() {
		Log.e(TAG, "----------------------initPrizeInfo-------"
				+ gpd.comment_content + gpd.comment_userName);
		Intent intent = getIntent();
		// ConsumFragment传过来的消费状态
		buyStatus = intent.getStringExtra("buyStatus");
		fromWhere = intent.getStringExtra("fromWhere");
		// Coming from ConsumFragment flips the button into refund mode and replaces the server's
		// state with the passed buyStatus. If parsing fails, the server state is kept.
		if (!StringUtil.emptyAll(fromWhere)) {
			if (fromWhere.equals("ConsumFragment")) {
				flagWhere = false;
				try {
					gpd.state = Integer.parseInt(buyStatus);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
		// The picture pager is set up only when the pic list exists.
		if (gpd.pic != null) {
			setTopView(gpd.pic);
		}
		mHoverScrollView.smoothScrollTo(0, 0);// 滚动页面顶部
		commentBusinessNumTv.setText(gpd.business_count + "家");
		priceTV.setText(gpd.current_price);
		oldpriceTV.setText(gpd.original_price + "元");
		prizeNameTv.setText(gpd.name);
		surplusCountTv.setText("已售" + gpd.surplus + "份");
		// INVISIBLE hides the label but keeps its layout space.
		if (gpd.total == 0) {
			totalCountTv.setVisibility(View.INVISIBLE);
		} else {
			totalCountTv.setText("共" + gpd.total + "份");
		}
		goldCountTv.setText("关注" + gpd.hits + "次");
		if (flagWhere) {
			switch (gpd.state) {
			case PURCHASED:
				nowbuy.setText("即将开始");
				nowbuy.setBackgroundColor(getResources().getColor(
						R.color.v3_font_l_content));
				nowbuy.setEnabled(false);
				break;
			case BUYNOW:
				// 立即购买
				nowbuy.setText("立即购买");
				try {
					// Sold out when sold count is at least the total; surplus 50 with total 50
					// shows "卖光了" and disables the button. A non-numeric value throws, is caught,
					// and leaves "立即购买" enabled.
					if (Integer.valueOf(gpd.surplus) >= Integer
							.valueOf(gpd.total)) {
						nowbuy.setText("卖光了");
						nowbuy.setBackgroundColor(getResources().getColor(
								R.color.v3_font_l_content));
						nowbuy.setEnabled(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CONSUMPTION:
				nowbuy.setText("卖光了");
				nowbuy.setBackgroundColor(getResources().getColor(
						R.color.v3_font_l_content));
				nowbuy.setEnabled(false);
				break;
			default:
				nowbuy.setText("暂不能买");
				nowbuy.setBackgroundColor(getResources().getColor(
						R.color.v3_font_l_content));
				nowbuy.setEnabled(false);
				// 暂不能购买
				break;
			}
		} else {
			// In consumption mode, 0 leaves the button enabled as the refund trigger, 1 marks it
			// consumed, and any other value disables it.
			switch (gpd.state) {
			case 0:
				// 显示 申请退款 按钮
				nowbuy.setText("申请退款");
				break;
			case 1:
				// 显示已消费
				nowbuy.setText("已消费");
				nowbuy.setBackgroundColor(getResources().getColor(
						R.color.v3_font_l_content));
				nowbuy.setEnabled(false);
				break;
			default:
				nowbuy.setText("联系客服");
				nowbuy.setBackgroundColor(getResources().getColor(
						R.color.v3_font_l_content));
				nowbuy.setEnabled(false);
				break;
			}
		}

		// This try block also covers the web content and business info below. If comment_total is
		// not numeric, the exception skips loadUrl and all business fields.
		try {
			if (Integer.valueOf(gpd.comment_total) > 0) {
				commentV.setVisibility(View.VISIBLE);
				commentTotalTv.setText("评价(" + gpd.comment_total + "个)");// 评论数量
				commentContentTv.setText(gpd.comment_content);// 评论内容
				if (!StringUtil.empty(gpd.comment_pic)) {
					imageLoader.displayImage(
							ImageHelper.getCompereHeadThumb(gpd.comment_pic),
							commentAvatarIv);// 评论头像
				}
				commentNameTv.setText(gpd.comment_userName);
				commentTimeTv.setText(gpd.comment_time);
				commentV.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Question curQuestion = new Question(
								gpd.questionId);
						Intent intent = new Intent(ProductDetailsActivity.this,
								NewAnswerDetail.class);
						intent.putExtra("question", curQuestion);
						startActivity(intent);

					}
				});
			} else {
				commentContentTv.setText("说说你的消费体验");
				// With no comments, the same question screen opens with a prompt in place of
				// content, so users can add the first one.
				commentV.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Question curQuestion = new Question(
								gpd.questionId);
						Intent intent = new Intent(ProductDetailsActivity.this,
								NewAnswerDetail.class);
						intent.putExtra("question", curQuestion);
						startActivity(intent);
					}
				});
			}
			// 图文详情 loadurl
			
			HashMap<String, String> urlParams = AHttpParams.getInstance();
			// The HTML detail page is fetched with the product id and user id as query parameters.
			urlParams.put("id", gpd.id);
			urlParams.put("uid", ""+mobileUser.id);
			mWebView.loadUrl(UrlProduce.getUrl(
					"http://api.sample.example:81/v33/CarWelfare/Content",
					urlParams));
			// 商家信息
			if (!StringUtil.empty(gpd.businessPic)) {
				imageLoader.displayImage(
						ImageHelper.getCompereHeadThumb(gpd.businessPic),
						businessPicIv);// 商家图片
			}
			businessNameTv.setText(gpd.businessName);
			businessAddressTv.setText(gpd.businessAddress);
			businessDistanceTv.setText(gpd.businessDistance);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 头部广告栏
	 * 
	 * @param pic
	 */
	protected void setTopView(ArrayList<ImageInfoModel> pic) {
		// An empty list gets one blank ImageInfoModel so the pager still shows a page; this
		// changes the list passed in, which is gpd.pic.
		if (pic.size() == 0) {
			pic.add(new ImageInfoModel());
		}
		advVP.setAdapter(new AdvAdapter(this, advVP, pic));
		indicator.setViewPager(advVP, 0);
		// With fewer than two pages the indicator is hidden, since there is nothing to swipe.
		if (pic.size() < 2) {
			indicator.setVisibility(View.GONE);
		}
	}

	private void loadUrl(WebView view, String url) {
		view.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pa_buy_btn:
			// Ordering needs BUYNOW, detail mode, a logged-in user, and a name, original price and
			// current price that are each non-null, non-empty and not the text "null". If any
			// check fails, the tap does nothing.
			if (gpd.state == BUYNOW && flagWhere) {
				if (gpd.name != null && !gpd.name.equals("")
						&& UserUtil.isUserLogin(ProductDetailsActivity.this)
						&& !gpd.name.equals("null") && gpd.original_price != null
						&& !gpd.original_price.equals("")
						&& !gpd.original_price.equals("null")
						&& gpd.current_price != null
						&& !gpd.current_price.equals("")
						&& !gpd.current_price.equals("null")) {
					Intent intent = new Intent();
					intent.putExtra("orderId", "" + gpd.id);
					intent.putExtra("orderTitle", gpd.name);
					intent.putExtra("orderPrice", gpd.current_price);
					intent.setClass(ProductDetailsActivity.this,
							CommitOrderActivity.class);
					startActivity(intent);
				}
			} else if (gpd.state == 0 && flagWhere != true) {
				new AlertDialog.Builder(ProductDetailsActivity.this)
						.setMessage("确定要退款？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										refundNow();
									}
								})
						.setNegativeButton("否", null).show();
			}
			break;
		case R.id.pa_comment_RL:
			// The business row opens the shop list for this product with productId as "pdt_id".
			Intent intentTo = new Intent(ProductDetailsActivity.this,
					HomologousShop.class);
			intentTo.putExtra("pdt_id", "" + productId);
			startActivity(intentTo);
			break;
		}
	}

	/**
	 * Routes links tapped inside the detail WebView.
	 */
	final class DefaultWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Phone links open the dialer with the number filled in instead of trying to load it.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse(url));

				startActivity(intent);
			}
			else if (url.startsWith("http:") || url.startsWith("https:")) {
				loadUrl(view, url);
			}
			// Returning true for every URL means schemes other than tel, http and https are
			// dropped and never loaded.
			return true;
		}
	}

}
