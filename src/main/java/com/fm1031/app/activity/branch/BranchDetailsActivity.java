/*
 * Shows one business's details. The id from the launching intent goes into a detail request, and
 * on success the returned model replaces bdm and the views are filled on the UI thread. That model
 * feeds the header image pager, the name, address, diamond rating, counts and scores, and an
 * id-keyed content page in the embedded WebView. The call button and address text read bdm only
 * when clicked, so before a successful response they see the empty initial model. The image pager
 * auto-scrolls only between onResume and onPause.
 */
package com.fm1031.app.activity.branch;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.view.AutoScrollViewPager;
import com.telbefen.app.view.vi.CirclePageIndicator;
import com.alletor.app.R;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.activity.shop.ShopNav;
import com.fm1031.app.activity.web.AdWebDetail;
import com.fm1031.app.adapter.AutoViewPageAdapter;
import com.fm1031.app.model.BusinessDetailModel;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;
import com.fm1031.app.util.thread.GlobalThreadManager;
import com.fm1031.app.widget.HoverScrollView;
import com.fm1031.app.widget.ToastFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class BranchDetailsActivity extends MyActivity implements View.OnClickListener {

	public static final String TAG = "MerchantDetailsActivity";

	private ProgressBar loadingPb;
	private HoverScrollView mHoverScrollView;
	private RelativeLayout bottom_Rl;
	private RatingBar mdDetailDiamondRb, mdDetailRb;
	private Button callMerchantBt;
	private TextView navLocationTv, actTitleTv, tradeNumberTv, takeNumberTv;
	private CirclePageIndicator indicator;

	private String businessId;

	private TextView serverScoreTv, proScoreTv, commentCountTv, commentContentTv, commentNameTv, commentTimeTv;

	private ImageView commentAvatarIv;

	private AutoScrollViewPager advVP;
	private AutoViewPageAdapter autoViewPageAdapter;
	private View scrollTopV;

	MobileUser mobileUser = MobileUser.getInstance();

	/**
	 * Starts as an empty model and is replaced only by a non-null response body; the click
	 * handlers, the pager item listener and initMerchantDetailsInfo all read it.
	 */
	BusinessDetailModel bdm = new BusinessDetailModel();

	private String commentCount;

	private WebView mWebView;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.branch_details_v);
	}

	@Override
	public void initUi() {
		super.initUi();

		loadingPb = (ProgressBar) findViewById(R.id.md_loading_pb);

		mHoverScrollView = (HoverScrollView) findViewById(R.id.md_scroll_v);

		bottom_Rl = (RelativeLayout) findViewById(R.id.bottom_Rl);

		navRightBtn.setVisibility(View.GONE);
		navRightBtn.setText(getString(R.string.ic_share));
		navTitleTv.setText("详情");

		callMerchantBt = (Button) findViewById(R.id.call_merchant_bt);

		navLocationTv = (TextView) findViewById(R.id.navigation_details_tv);

		mdDetailDiamondRb = (RatingBar) findViewById(R.id.md_detail_diamond_rb);

		advVP = (AutoScrollViewPager) findViewById(R.id.pa_adv_vp);

		indicator = (CirclePageIndicator) findViewById(R.id.pa_pic_indicator_v);

		actTitleTv = (TextView) findViewById(R.id.act_title_tv);
		tradeNumberTv = (TextView) findViewById(R.id.trade_number_tv);
		takeNumberTv = (TextView) findViewById(R.id.take_number_tv);
		serverScoreTv = (TextView) findViewById(R.id.server_score_tv);
		proScoreTv = (TextView) findViewById(R.id.pro_score_tv);
		commentCountTv = (TextView) findViewById(R.id.comment_count_tv);
		commentContentTv = (TextView) findViewById(R.id.comment_content_tv);
		commentNameTv = (TextView) findViewById(R.id.comment_name_tv);
		commentTimeTv = (TextView) findViewById(R.id.comment_time_tv);
		mdDetailRb = (RatingBar) findViewById(R.id.md_detail_rb);

		commentAvatarIv = (ImageView) findViewById(R.id.comment_avatar_iv);

		mWebView = (WebView) findViewById(R.id.server_webview);
		// Runs after mWebView is assigned, because initWebView dereferences it straight away.
		initWebView();

	}

	/**
	 * Turns JavaScript on and zoom off, and fits pages to the screen width through wide viewport
	 * plus overview mode. All navigation is routed through DefaultWebViewClient.
	 */
	public void initWebView() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setWebViewClient(new DefaultWebViewClient());
	}

	private void loadUrl(WebView view ,String url){
		view.loadUrl(url);
	}

	/**
	 * 默认webviewclient
	 */
	final class DefaultWebViewClient extends WebViewClient {

		/**
		 * Always returns true, so the WebView never navigates by itself. tel: links open the
		 * dialer, http and https links are loaded again into the same view, and any other scheme
		 * is dropped.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
			}
			else if(url.startsWith("http:") || url.startsWith("https:") ) {
				loadUrl(view,url);
			}
			return true;
		}

	}

	@Override
	public void initListener() {
		super.initListener();
		navLocationTv.setOnClickListener(this);
		callMerchantBt.setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();
		// getStringExtra yields null when the extra is absent, and that value goes into the
		// request unchanged.
		businessId = getIntent().getStringExtra("businessId");
		post();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 拨打电话
			case R.id.call_merchant_bt: {
				// Builds a dial intent from the telephone held at click time; the dialer opens
				// with the number but does not place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bdm.telephone));
				startActivity(intent);
				break;
			}
			// 导航到商家
			case R.id.navigation_details_tv: {
				Intent intent = new Intent();
				// Prefixing with "" makes a null address or telephone arrive as the text "null";
				// latitude, longitude and name are passed as stored.
				intent.putExtra("business_address", "" + bdm.address);
				intent.putExtra("Business_tel", "" + bdm.telephone);
				intent.putExtra("business_lat", bdm.latitude);
				intent.putExtra("business_lon", bdm.longitude);
				intent.putExtra("business_name", bdm.name);
				intent.setClass(BranchDetailsActivity.this, ShopNav.class);
				startActivity(intent);
				break;
			}
			default:
				break;
		}

	}

	public void post() {
		RequestFactory.BusinessUser.getDetail(businessId).requestAsync(new RequestCallback() {
			@Override
			public void onRequestComplete(DataHull datahull) {
				// The progress bar is hidden on both success and failure, before the outcome is
				// checked.
				loadingPb.setVisibility(View.GONE);
				if (datahull.isRequestSuccess()) {
					JsonHolder<BusinessDetailModel> json = (JsonHolder<BusinessDetailModel>) datahull.getParsedData();
					// json.data may be null. The current model is kept then, so initMerchantDetailsInfo
					// never reads from a null bdm.
					if (json.data != null) bdm = json.data;
					// View changes are posted to the UI thread. The scroll area and bottom bar
					// stay hidden until data has arrived.
					GlobalThreadManager.runInUiThread(new Runnable() {
						@Override
						public void run() {
							mHoverScrollView.setVisibility(View.VISIBLE);
							bottom_Rl.setVisibility(View.VISIBLE);
							initMerchantDetailsInfo();
						}
					});
				}
				else {
					ToastFactory.toast(BranchDetailsActivity.this, "获取数据失败", "failed");
				}
			}
		});
	}

	/**
	 * Fills the views from bdm. The pager is set only when pictures exist, and name and address
	 * are set before the try block, so they show even if the extra map fails.
	 */
	private void initMerchantDetailsInfo() {
		if (bdm.pic != null) {
			setTopView(bdm.pic);

		}
		actTitleTv.setText(bdm.name);
		navLocationTv.setText(bdm.address);
		try {
			// Everything from here reads bdm.extra. A null map or a non-numeric drill value
			// throws, and the catch then skips the remaining fields and the web content.
			commentCount = bdm.extra.get("comment_count");
			// drill is on a 0–10 scale and is halved onto five stars with half-star steps. For
			// example, "7" gives 3.5 stars and "0" gives an empty bar.
			if ((Integer.valueOf(bdm.extra.get("drill"))) == 0) {
				mdDetailDiamondRb.setNumStars(5);
				mdDetailDiamondRb.setRating(0.0f);
			}
			else {
				mdDetailDiamondRb.setStepSize(0.5f);
				mdDetailDiamondRb.setNumStars(5);
				mdDetailDiamondRb.setRating(Float.valueOf(bdm.extra.get("drill")) / 2);
			}
			tradeNumberTv.setText("" + bdm.extra.get("volume"));
			takeNumberTv.setText("" + bdm.extra.get("accept_count"));
			serverScoreTv.setText("" + bdm.extra.get("service_score"));
			proScoreTv.setText("" + bdm.extra.get("pro_score"));
			// The content page is requested with the no-user parameter set plus this business's
			// id.
			HashMap<String, String> urlParams = AHttpParams.getNoUserParams();
			urlParams.put("id", bdm.id);
			mWebView.loadUrl(UrlProduce.getUrl("http://api.shop-service.example:81/v33/BusinessUser/Content", urlParams));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when the pager view is missing or the list is null or empty. With a single
	 * image the indicator is hidden, since there is nothing to page through.
	 */
	protected void setTopView(ArrayList<ImageInfoModel> pic) {
		if (advVP != null) {
			if (pic != null && pic.size() > 0) {
				autoViewPageAdapter = new AutoViewPageAdapter(this, pic);
				autoViewPageAdapter.setItemClick(onViewpageItemClickListener);
				autoViewPageAdapter.setItemClick(onViewpageItemClickListener);
				advVP.setAdapter(autoViewPageAdapter);
				indicator.setViewPager(advVP,0);
				if (pic.size() < 2) indicator.setVisibility(View.GONE);
				advVP.startAutoScroll();
			}
		}
	}

	private AutoViewPageAdapter.OnViewpageItemClickListener onViewpageItemClickListener = new AutoViewPageAdapter.OnViewpageItemClickListener() {

		@Override
		public void onClick(View v, int position) {
			// Positions past the picture list are ignored. Every valid position opens the same
			// bdm.url, and only when that url is not empty.
			if (bdm.pic.size() > position) {
				if (!StringUtil.emptyAll(bdm.url)) {
					Intent intent = new Intent(BranchDetailsActivity.this, AdWebDetail.class);
					intent.putExtra("cur_url", bdm.url);
					startActivity(intent);
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the pager's auto-scroll that onPause stopped.
		if (advVP != null) advVP.startAutoScroll();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops auto-scrolling while the activity is not in the foreground.
		if (advVP != null) advVP.stopAutoScroll();
	}

}
