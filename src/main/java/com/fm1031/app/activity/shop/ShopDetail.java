/*
 * Shows one merchant's details, identified by the integer "id" extra: a picture pager, name,
 * address, attention count, a call button and a web page with the rest of the profile. initData
 * posts the id to the detail endpoint; on a state-200 response the model is kept in sdm, the
 * header views are filled, the share model is built and the WebView loads the detail page for
 * sdm.id. The phone, address and share actions read sdm or shareModel and do nothing until the
 * response has set them. While scrolling, onScroll moves one header block between two containers
 * at a height fixed in onWindowFocusChanged, and back navigation goes through exit.
 */
package com.fm1031.app.activity.shop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.view.vi.CirclePageIndicator;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.activity.MainActivity;
import com.fm1031.app.adapter.AdvAdapter;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.model.ShopDetailModel;
import com.fm1031.app.util.IntentFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.HoverScrollView;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopDetail extends MyActivity implements HoverScrollView.OnScrollListener {

    public static final String TAG = "ShopDetail";
    private ProgressBar loadingPb;
    private ViewPager advVP;
    private CirclePageIndicator indicator;
    private HoverScrollView mHoverScrollView;
    private WebView mWebView;
    private LinearLayout hover1, hover2;
    private View hoverBodyV, scrollTopV;
    /**
     * Scroll offset at which hoverBodyV moves into hover2; it is 0 until the window first gains
     * focus.
     */
    private int searchLayoutTop;
    private TextView hitsTv;
    private TextView addressTv;
    private Button takePhoneBtn;
    private TextView shopNameTv;

    /**
     * Read from the "id" extra with 0 as default and used for the share URL; the detail request
     * reads the extra again on its own.
     */
    private int shopId;
    private ShopDetailModel sdm;
    private ShareModel shareModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_detail_v);
    }

    public void initUi() {
        super.initUi();
        // The share button stays hidden until initShareModel runs after a successful load.
        navRightBtn.setVisibility(View.GONE);
        navRightBtn.setText(getString(R.string.ic_share));
        loadingPb = (ProgressBar) findViewById(R.id.loading_pb);
        advVP = (ViewPager) findViewById(R.id.adv_vp);
        indicator = (CirclePageIndicator) findViewById(R.id.pic_indicator_v);
        mHoverScrollView = (HoverScrollView) findViewById(R.id.scroll_v);
        scrollTopV = findViewById(R.id.scroll_top_v);
        hover1 = (LinearLayout) findViewById(R.id.hover1_v);
        hover2 = (LinearLayout) findViewById(R.id.hover2_v);
        hoverBodyV = findViewById(R.id.hover_body_v);
        mWebView = (WebView) findViewById(R.id.webview);
        hitsTv = (TextView) findViewById(R.id.shop_gold_count_tv);
        addressTv = (TextView) findViewById(R.id.address_tv);
        takePhoneBtn = (Button) findViewById(R.id.take_phone_btn);
        shopNameTv = (TextView) findViewById(R.id.shop_name_tv);
        // initWebView installs the settings and client that every later load on mWebView uses.
        initWebView();
    }

    public void initListener() {
        super.initListener();
        mHoverScrollView.setOnScrollListener(this);
        takePhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialing needs a loaded model with a non-empty telephone; before the response
                // arrives the tap does nothing.
                if (sdm != null && !StringUtil.empty(sdm.telephone)) {
                    Intent intent = IntentFactory.getDialIntent(sdm.telephone);
                    startActivity(intent);
                }
            }
        });
        addressTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ShopNav opens only when all five of name, address, telephone, latitude and
                // longitude are non-empty; latitude and longitude are passed as the strings the
                // model holds.
                if (sdm != null && !StringUtil.empty(sdm.name)
                        && !StringUtil.empty(sdm.address) && !StringUtil.empty(sdm.telephone)
                        && !StringUtil.empty(sdm.latitude) && !StringUtil.empty(sdm.longitude)) {
                    Intent intent = new Intent(ShopDetail.this, ShopNav.class);
                    intent.putExtra("business_name", sdm.name);
                    intent.putExtra("business_address", sdm.address);
                    intent.putExtra("business_tel", sdm.telephone);
                    intent.putExtra("business_lat", sdm.latitude);
                    intent.putExtra("business_lon", sdm.longitude);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * 接收上个界面传递数据
     */
    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        shopId = getIntent().getIntExtra("id", 0);
    }

    /**
     * Must run only after sdm is set, since it reads sdm.name and sdm.pic. The share link is built
     * from shopId and the current user's id after UserUtil.initUser(), and shareStr is the title
     * followed directly by that URL.
     */
    private void initShareModel() {
        UserUtil.initUser();
        HashMap<String, String> urlParams = AHttpParams.getInstance();
        urlParams.put("id", shopId + "");
        urlParams.put("uid", MobileUser.getInstance().id + "");

        shareModel = new ShareModel();
        shareModel.title = getResources().getString(R.string.share_shop) + sdm.name;

        shareModel.url =
                UrlProduce.getUrl("http://api.app.example:81/v33/BusinessUser/BusinessDetailShare", urlParams);
        shareModel.content = shareModel.title;
        if (null != sdm.pic && sdm.pic.size() > 0) {
            // Without pictures imgUrl stays unset; otherwise the first picture's pic_url becomes
            // the id of the media URL.
            shareModel.imgUrl = "http://media.app.example/get.php?id=" + sdm.pic.get(0).pic_url;
        }
        shareModel.shareStr = shareModel.content + shareModel.url;
        shareModel.type = ShareHelper.ShareType.SHARE_URL;
        navRightBtn.setVisibility(View.VISIBLE);
    }


    @Override
    protected void rightBtnClick(View v) {
        super.rightBtnClick(v);
        if (shareModel != null) {
            ShareHelper.begin(this, shareModel);
        }
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("商户详情");
        // Read again from the intent; like shopId it is 0 when the extra is absent, and that 0 is
        // still sent.
        int id = getIntent().getIntExtra("id", 0);
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("id", id + "");
        Log.i(TAG, "-------------------商户详情----------------" + params);

        // 1 = POST
        getDataResponse = new NewGsonRequest<JsonHolder<ShopDetailModel>>(1, "http://api.app.example:81/v33/BusinessUser/Detail/",
                new TypeToken<JsonHolder<ShopDetailModel>>() {
                }, new Response.Listener<JsonHolder<ShopDetailModel>>() {

            @Override
            public void onResponse(JsonHolder<ShopDetailModel> response) {
                Log.i(TAG, "------onResponse------");
                // Any state other than 200 hides the spinner and shows an error, leaving the content
                // hidden.
                if (null != response && 200 == response.state) {
                    Log.i(TAG, "---sucess---shopDetalModel:" + response.data);
                    loadingPb.setVisibility(View.GONE);
                    mHoverScrollView.setVisibility(View.VISIBLE);
                    // On a 200 with null data the spinner is hidden and the empty scroll view
                    // shown, but sdm stays null, so the share, call and address actions remain
                    // inactive.
                    if (null != response.data) {
                        sdm = response.data;
                        initShareModel();

                        if (!StringUtil.empty(sdm.address)) {
                            addressTv.setText(sdm.address);
                        }
                        if (!StringUtil.empty(sdm.name)) {
                            shopNameTv.setText(sdm.name);
                        }
                        if (!StringUtil.empty(sdm.hits)) {
                            hitsTv.setText("关注" + sdm.hits + "次");
                        }
                        // A missing picture list is replaced by an empty one, so setTopView always
                        // receives a list.
                        if (null == sdm.pic) {
                            sdm.pic = new ArrayList<ImageInfoModel>();
                        }
                        if (null != sdm.pic) {
                            setTopView(response.data.pic);
                        }
                        // Scrolls back to the top once the header views are filled.
                        mHoverScrollView.smoothScrollTo(0, 0);

                        // The web section loads only when the model carries an id; its URL is
                        // built like the share link, with the model's id and the current user's id
                        // as parameters.
                        if(!StringUtil.emptyAll(sdm.id)){
                            UserUtil.initUser();
                            HashMap<String, String> urlParams = AHttpParams.getInstance();
                            urlParams.put("id",  sdm.id);
                            urlParams.put("uid", MobileUser.getInstance().id+"");
                            String url=UrlProduce.getUrl("http://api.app.example:81/v33/BusinessUser/BusinessDetail", urlParams);
                            mWebView.loadUrl(url);
                        }


                    }
                } else {
                    loadingPb.setVisibility(View.GONE);
                    ToastFactory.toast(ShopDetail.this, "加载出错", "error");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "------onErrorResponse------");
                loadingPb.setVisibility(View.GONE);
                ToastFactory.toast(ShopDetail.this, "加载出错", "error");
            }
        }, params);

        // Tag 1001 labels this request in the shared queue; caching is off, so each opening
        // fetches the details anew.
        getDataResponse.setTag(1001);
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    protected void setTopView(ArrayList<ImageInfoModel> pic) {
        // An empty list gets one blank ImageInfoModel so the pager shows a single page; the
        // indicator is hidden whenever there are fewer than two pages.
        if (pic.size() == 0) {
            pic.add(new ImageInfoModel());
        }
        advVP.setAdapter(new AdvAdapter(this, advVP, pic));
        indicator.setViewPager(advVP, 0);
        if (pic.size() < 2) {
            indicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Recomputed each time focus returns; e.g. a 1080-pixel-wide screen gives 1080 * 5 / 8
            // = 675, with integer division rounding down.
            searchLayoutTop = ScreenUtil.getScreenWidth(ShopDetail.this) * 5 / 8;
        }
    }

    @Override
    public void onScroll(int scrollY) {
        // At or beyond searchLayoutTop the block sits in hover2, below it in hover1. The parent
        // check makes scroll events that cross nothing do nothing, and each removeView comes
        // before addView because a view can have only one parent.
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

    public void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is on and may open windows; wide viewport with overview mode fits the page to
        // the WebView width, and zoom is off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setWebViewClient(new DefaultWebViewClient());
    }

    private void loadUrl(WebView view, String url) {
        view.loadUrl(url);
    }

    final class DefaultWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // tel: links open the dialer and http or https links load in this same WebView;
            // returning true means a link with any other scheme is neither handled here nor loaded
            // by the WebView.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                loadUrl(view, url);
            }
            return true;
        }

    }

    /**
     * 返回按钮
     */
    @Override
    protected void leftBtnClick(View v) {
        exit();
    }


    private void exit() {
        // When the app manager tracks no activity named MainActivity.TAG, MainActivity is started
        // before this screen is closed, so leaving the details lands on it.
        if (!BaseApp.mApp.getAppManager().containsName(MainActivity.TAG)) {
            Intent it = new Intent(ShopDetail.this, MainActivity.class);
            startActivity(it);
        }
        BaseApp.exitActivity(TAG);

    }

    /**
     * 实体手机返回键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press goes through exit, and the event is still passed to the superclass
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }
}
