/*
 * Shows one merchant's profile: a picture carousel, name and address, a diamond rating, counts and
 * scores, the latest review and an embedded web page. initData reads businessId and calls post.
 * The response stores the model in bdm, reveals the hidden layouts and calls
 * initMerchantDetailsInfo. That method fills the views from bdm and its string map extra, then
 * loads the detail page into the WebView. Click handlers build Intents from businessId and bdm for
 * booking, the review list, dialing and map navigation.
 */
package com.fm1031.app.activity.merchant;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.view.vi.CirclePageIndicator;
import com.alletor.app.R;
import com.obrinex.lib_eco_im.ui.view.Emotion.EmotionTextView;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.activity.shop.ShopNav;
import com.fm1031.app.adapter.AdvAdapter;
import com.fm1031.app.model.BusinessDetailModel;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.HoverScrollView;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商户详情
 */
public class MerchantDetailsActivity extends MyActivity implements View.OnClickListener {
    public static final String TAG = "MerchantDetailsActivity";
    private HoverScrollView mHoverScrollView;
    private TextView actAddressTv;
    private TextView actTitleTv;
    private ImageView commentAvatarIv;
    private EmotionTextView commentContentTv;
    private TextView commentCountTv;
    private TextView commentNameTv;
    private TextView commentTimeTv;
    private RatingBar mdDetailRb;
    private RatingBar mdDetailDiamondRb;
    private RelativeLayout bottom_Rl;
    private Button callMerchantBt;
    private ImageButton navigationMerchantDetailsBt;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private TextView proScoreTv;
    private TextView serverScoreTv;
    private TextView takeNumberTv;
    private TextView tradeNumberTv;
    private LinearLayout commentLL;

    private Button postinfoBt;

    private String businessId;
    private ProgressBar loadingPb;
    /**
     * Raw comment_count string from extra, stored before any parsing so the review-list click can
     * pass it on; it stays null until a successful load.
     */
    private String commentCount;
    private WebView mWebView;
    private View scrollTopV;

    MobileUser mobileUser = MobileUser.getInstance();
    /**
     * An empty model until a valid response replaces it, so the call and navigation buttons
     * pressed before loading read its default field values.
     */
    BusinessDetailModel bdm=new BusinessDetailModel();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_details);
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

        postinfoBt = (Button) findViewById(R.id.postinfo_bt);
        commentLL= (LinearLayout) findViewById(R.id.comment_v);
        callMerchantBt= (Button) findViewById(R.id.call_merchant_bt);
        navigationMerchantDetailsBt= (ImageButton) findViewById(R.id.navigation_merchant_details_bt);

        mdDetailDiamondRb= (RatingBar) findViewById(R.id.md_detail_diamond_rb);
        // adv
        advVP = (ViewPager) findViewById(R.id.pa_adv_vp);
        indicator = (CirclePageIndicator) findViewById(R.id.pa_pic_indicator_v);
        actTitleTv= (TextView) findViewById(R.id.act_title_tv);
        actAddressTv= (TextView) findViewById(R.id.act_address_tv);
        tradeNumberTv= (TextView) findViewById(R.id.trade_number_tv);
        takeNumberTv= (TextView) findViewById(R.id.take_number_tv);
        serverScoreTv= (TextView) findViewById(R.id.server_score_tv);
        proScoreTv= (TextView) findViewById(R.id.pro_score_tv);
        // comment
        commentCountTv= (TextView) findViewById(R.id.comment_count_tv);
        commentContentTv= (EmotionTextView) findViewById(R.id.comment_content_tv);
        commentNameTv= (TextView) findViewById(R.id.comment_name_tv);
        commentTimeTv= (TextView) findViewById(R.id.comment_time_tv);
        mdDetailRb= (RatingBar) findViewById(R.id.md_detail_rb);
        commentAvatarIv= (ImageView) findViewById(R.id.comment_avatar_iv);

        mWebView = (WebView) findViewById(R.id.server_webview);
        initWebView();
    }

    /**
     * Turns on JavaScript and lets scripts open windows, and disables zoom. Wide viewport plus
     * overview mode fits the page to the screen width, scrollbars are hidden, and every link goes
     * through DefaultWebViewClient.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void initWebView() {

        WebSettings webSettings = mWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        // 设置Javascript可以打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setSupportZoom(false);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setWebViewClient(new DefaultWebViewClient());
    }

    /**
     * Used by DefaultWebViewClient to keep http and https links inside the same WebView.
     */
    private void loadUrl(WebView mWebView, String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public void initListener() {
        super.initListener();
        commentLL.setOnClickListener(this);
        postinfoBt.setOnClickListener(this);
        navigationMerchantDetailsBt.setOnClickListener(this);
        callMerchantBt.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();

        // businessId is read here rather than in doGetBundleData, right before post sends it as
        // "id".
        businessId=getIntent().getStringExtra("businessId");
        post();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.postinfo_bt:
                Intent intent = new Intent();
                intent.putExtra("businessId",businessId);
                intent.setClass(MerchantDetailsActivity.this, MerchantReservaActivity.class);
                startActivity(intent);
                break;
            case R.id.comment_v:
                Intent intent1 = new Intent();
                intent1.putExtra("businessId",businessId);
                // Before a successful load commentCount is null and the list screen gets "0个";
                // after a load it gets the raw count, e.g. "3".
                commentCount = commentCount == null ? "0个" : commentCount;
                intent1.putExtra("commentCount",commentCount);
                intent1.setClass(MerchantDetailsActivity.this, MerchantAppraisalListActivity.class);
                startActivity(intent1);
                break;
            case R.id.call_merchant_bt:
                // ACTION_DIAL only opens the dialer with the merchant's number filled in; the user
                // still has to place the call.
                Intent i=new Intent("android.intent.action.DIAL",Uri.parse("tel:"+ bdm.telephone));
                startActivity(i);
                break;
            case R.id.navigation_merchant_details_bt:
                // Passes the merchant's address, phone, coordinates and name to ShopNav; address
                // and phone are concatenated with "" so they are always sent as strings.
                Intent mIntent = new Intent();
                mIntent.putExtra("business_address", "" + bdm.address);
                mIntent.putExtra("Business_tel", "" + bdm.telephone);
                mIntent.putExtra("business_lat", bdm.latitude);
                mIntent.putExtra("business_lon", bdm.longitude);
                mIntent.putExtra("business_name", bdm.name);
                mIntent.setClass(MerchantDetailsActivity.this, ShopNav.class);
                startActivity(mIntent);
                break;
        }
    }

    //----------------- 【商户详情】----------------
    public void post() {

        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("id", businessId);
        Log.d(TAG, "请求参数:" + params.toString());
        // 1 = POST
        getDataResponse = new NewGsonRequest<JsonHolder<BusinessDetailModel>>(1,
                "http://api.merchant-service.example:81/v33/BusinessUser/Detail", new TypeToken<JsonHolder<BusinessDetailModel>>() {
        }, responseListenerOrder(), errorListener, params);
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    private Response.Listener<JsonHolder<BusinessDetailModel>> responseListenerOrder() {
        return new Response.Listener<JsonHolder<BusinessDetailModel>>() {
            @Override
            public void onResponse(JsonHolder<BusinessDetailModel> response) {

                // The spinner is hidden for every response, including failures, so a failed load
                // leaves an empty screen with a toast.
                loadingPb.setVisibility(View.GONE);
                // A null response or null data counts as failure, so bdm is only replaced with
                // usable data and the detail layouts stay hidden otherwise.
                if (response == null || response.data == null || response.state != 200) {
                    String message = response == null || StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_failed) : response.msg;
                    ToastFactory.toast(MerchantDetailsActivity.this, message, "failed", false);
                } else {
                    bdm = response.data;
                    mHoverScrollView.setVisibility(View.VISIBLE);
                    bottom_Rl.setVisibility(View.VISIBLE);
                    initMerchantDetailsInfo();
                }
            }
        };
    }

    private ViewPager advVP;
    private CirclePageIndicator indicator;

    /**
     * Runs only after bdm holds server data; the carousel, title and address come first, outside
     * the try.
     */
    private void initMerchantDetailsInfo(){

        if (bdm.pic != null) {
            setTopView(bdm.pic);
        }
        actTitleTv.setText(bdm.name);
        actAddressTv.setText("地址："+bdm.address);

        // Every extra field sits in one try block, so the first non-numeric value it parses stops
        // all the fields after it; the WebView load below still runs.
        try {
            commentCount = bdm.extra.get("comment_count");
            // Same halving as the drill value: "9" gives 4.5 diamonds in half steps, "0" gives an
            // empty bar.
            int dringInt = Integer.valueOf(bdm.extra.get("drill"));
            if (Integer.valueOf(dringInt) == 0) {
                mdDetailDiamondRb.setNumStars(5);
                mdDetailDiamondRb.setRating(0);
            } else {
                mdDetailDiamondRb.setStepSize(0.5f);
                mdDetailDiamondRb.setNumStars(5);
                mdDetailDiamondRb.setRating(Float.valueOf(bdm.extra.get("drill")) / 2);
            }
            tradeNumberTv.setText(""+bdm.extra.get("volume"));
            takeNumberTv.setText(""+bdm.extra.get("accept_count"));
            serverScoreTv.setText(""+bdm.extra.get("service_score"));
            proScoreTv.setText(""+bdm.extra.get("pro_score"));

            // 评论
            if(Integer.valueOf(bdm.extra.get("comment_count"))>0) {
                commentLL.setVisibility(View.VISIBLE);
                commentCountTv.setText("评价(" + Integer.valueOf(commentCount) + "个)");
                commentContentTv.setText("" + bdm.extra.get("comment_content"));
                commentNameTv.setText("" + bdm.extra.get("comment_userName"));
                commentTimeTv.setText("" + bdm.extra.get("comment_time"));
                mdDetailRb.setNumStars(5);
                // The latest review's score is set as whole stars and is not halved like the
                // merchant drill value.
                mdDetailRb.setRating(Integer.valueOf(bdm.extra.get("comment_score")));
                // Concatenating with "" turns a missing avatar into the text "null", which is not
                // empty, so displayImage is called in that case too.
                if (!StringUtil.empty("" + bdm.extra.get("comment_avatar"))) {
                    imageLoader.displayImage(ImageHelper.getCompereHeadThumb("" + bdm.extra.get("comment_avatar")), commentAvatarIv);
                }
            }else{
                commentContentTv.setText("暂无评价");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The page is requested with the merchant id and the current user id; UrlProduce builds
        // the final URL from the base address and this map.
        HashMap<String, String> urlParams= AHttpParams.getInstance();
        urlParams.put("id",bdm.id);
        urlParams.put("uid",mobileUser.id+"");

        mWebView.loadUrl(UrlProduce.getUrl("http://api.merchant-service.example:81/v33/BusinessUser/BusinessDetail",urlParams));
    }

    /**
     * Fills the top ViewPager from bdm.pic; an empty list is given one blank ImageInfoModel so the
     * adapter always has a page. This changes bdm.pic itself.
     */
    protected void setTopView(ArrayList<ImageInfoModel> pic) {
        if (pic.size() == 0) {
            pic.add(new ImageInfoModel());
        }
        AdvAdapter advAdapter = new AdvAdapter(MerchantDetailsActivity.this, advVP, pic);
        advVP.setAdapter(advAdapter);
        indicator.setViewPager(advVP, 0);
        // With zero or one picture the page indicator is hidden, since there is nothing to swipe
        // to.
        if (pic.size() < 2) {
            indicator.setVisibility(View.GONE);
        }
    }

    /**
     * Handles every navigation inside the detail WebView itself and returns true in all cases.
     */
    final class DefaultWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A tel: link opens the system dialer instead of loading in the WebView.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("http:")||url.startsWith("https:")) {

                loadUrl(view, url);
            }
            // Returning true for every URL means any scheme other than tel, http and https is
            // dropped and nothing loads.
            return true;

        }

    }

}
