/*
 * Shows one merchant order and lets the user settle it in cash or online through Alipay or WeChat
 * Pay. Startup loads the order by the "id" extra, fills the header views and points the web view
 * at a consumption-detail page. The cash button confirms and posts a "have paid" request. Online
 * payment asks the server for a trade number and only then builds a PayModel and hands it to Pay.
 * Both outcomes leave this screen and reopen the order list: Alipay results come back through
 * mHandler, and WeChat results arrive as an EventBus event that also removes other screens.
 */
package com.fm1031.app.activity.merchant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.config.CityConstant;
import com.fm1031.app.event.WxPayResultEvent;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.OrderDetail;
import com.fm1031.app.model.OrderTradeNo;
import com.fm1031.app.model.PayModel;
import com.fm1031.app.util.AESHelper;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RandomUtils;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.pay.alipay.Pay;
import com.fm1031.app.util.pay.alipay.Result;
import com.telbefen.app.im.util.MD5;
import com.fm1031.app.widget.HoverScrollView;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Request;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.HashMap;

public class MerchantOrderPayActivity extends MyActivity implements View.OnClickListener{
    public static final String TAG = MerchantOrderPayActivity.class.getSimpleName();


    /**
     * RQF_PAY and ALIPAY share the value 1, so the Alipay type and the message code that Pay posts
     * to mHandler can be compared with either constant.
     */
    private static final int RQF_PAY = 1;
    private static final int ALIPAY = 1;

    /**
     * ORDERPAY and WXPAY are both 2. payType is set to 2 when WeChat is picked, which is the value
     * getData compares against WXPAY.
     */
    private static final int ORDERPAY = 2;
    private static final int WXPAY = 2;


    /**
     * Read at request time for the user id. getData calls UserUtil.initUser() before reading it.
     */
    MobileUser mobileUser =MobileUser.getInstance() ;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /** 流动商户名称简介 **/
    private ImageView merchantIv;
    private TextView titleTv;
    private TextView adressTv;
    private RelativeLayout headOrder;//订单item
    /** 星级按钮 **/
    private RatingBar mdDetailRb;

    /** 订单号 **/
    private TextView ordernoTv;

    /** 消费日期 **/
    private TextView consumeTimeTv;

    /** 消费金额 **/
    private TextView consumeMoneyTv;

    /** 详细评论页面 **/
    private HoverScrollView mHoverScrollView;


    /** 网络加载 **/
    private ProgressBar loadingPb;

    /** API接口访问（传流动商户ID） **/
    private WebView mWebView;
    private WebView server_webview;

    /** 底部菜单 **/
    private LinearLayout bottomLl;

    /** 已经用现金支付 **/
    private TextView moneyPay;

    /** 在线支付 **/
    private TextView onlinePay;
    private TextView howMuch;
    private LoadingDialog dialog;

    /**
     * Rebuilt on every getData call, so nothing from an earlier payment attempt carries over.
     */
    private PayModel paymodel;

    /**
     * Filled by getOrder's response. getData reads it, so it must be set before getData runs.
     */
    private OrderTradeNo orderTradeNo;
    /**
     * Set from the HavePayed response data. No code in this class reads it.
     */
    private String orderCode;
    /**
     * Starts as an empty object so onClick on the header can read businessId before the detail
     * request returns.
     */
    OrderDetail orderDetail=new OrderDetail();
    private LinearLayout appraisalLl;
     private String id;
    /**
     * Holds 1 (Alipay) or 2 (WeChat), chosen in the online-pay menu. getOrder's callback passes it
     * on to getData.
     */
    private int payType=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_order_pay);
    }

    /**
     * Looks up every view and wires the click listeners. The order fields stay empty until
     * initOrderDetail fills them.
     */
    @Override
    public void initUi() {
        super.initUi();
        navRightBtn.setVisibility(View.GONE);
        navTitleTv.setText("订单详情");

        merchantIv=(ImageView)findViewById(R.id.merchant_Iv);
        titleTv=(TextView)findViewById(R.id.title_merchant);
        adressTv=(TextView)findViewById(R.id.adress_merchant);
        headOrder=(RelativeLayout)findViewById(R.id.head_order);
        headOrder.setOnClickListener(this);

        mdDetailRb = (RatingBar) findViewById(R.id.md_detail_rb);

        ordernoTv = (TextView) findViewById(R.id.orderno_merchant);
        consumeTimeTv = (TextView) findViewById(R.id.time_merchant);
        consumeMoneyTv = (TextView) findViewById(R.id.consume_money);
        mHoverScrollView = (HoverScrollView) findViewById(R.id.md_scroll_v);

        loadingPb = (ProgressBar) findViewById(R.id.pa_loading_pb);

        bottomLl = (LinearLayout) findViewById(R.id.bottom_ll);

        // The field is named mWebView but bound to R.id.server_webview. It must be configured by
        // initWebView before initOrderDetail loads a URL into it.
        mWebView = (WebView) findViewById(R.id.server_webview);
        initWebView();
        moneyPay = (TextView) findViewById(R.id.money_pay);
        onlinePay = (TextView) findViewById(R.id.online_pay);
        moneyPay.setOnClickListener(this);
        onlinePay.setOnClickListener(this);
        // One dialog is shared by haveMoney and getOrder. Each shows it before its request and
        // dismisses it in both the success and error callbacks.
        dialog = new LoadingDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setLoadText("正在请求");

        // The appraisal layout is made focusable and asks for focus when the screen is built.
        appraisalLl = (LinearLayout) findViewById(R.id.appraisal_ll);
        appraisalLl.setFocusable(true);
        appraisalLl.setFocusableInTouchMode(true);
        appraisalLl.requestFocus();
    }

    @Override
    public void initData() {
        super.initData();
       //传入流动商户ID  调数据
        id=getIntent().getStringExtra("id");
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("id", ""+id);
        Log.e(TAG, "-------------------------参数---------------"+params);
        getDataResponse = new NewGsonRequest<JsonHolder<OrderDetail>>(
                Request.Method.POST, "http://api.service.example:81/v33/BusinessOrder/OrderDetail", new TypeToken<JsonHolder<OrderDetail>>(){},
                new Response.Listener<JsonHolder<OrderDetail>>() {
                    @Override
                    public void onResponse(JsonHolder<OrderDetail> response) {
                        Log.i(TAG, "----onResponse---:" + response);
                        // The views are only filled when state is 200 and data is present. Any
                        // other reply leaves the progress bar showing and the order views hidden,
                        // with no message.
                        if (response != null&&response.data!=null&&response.state==200) {
                            orderDetail=response.data;
                            initOrderDetail();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastFactory.toast(MerchantOrderPayActivity.this, "加载出错", "error");
            }
        }, params);
        // Tag 1001 and no caching are applied the same way to every request in this class, so a
        // repeated request always goes to the network.
        getDataResponse.setTag(1001);
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    /**
     * Records a cash payment: posts the user id, order id, a random key and an encrypted code to
     * HavePayed, then on success leaves this screen for a fresh order list.
     */
    private void haveMoney() {
        dialog.show();
      // A new 12-character key is made on each call and sent as "key" alongside the code derived
      // from it.
      String codeNo = RandomUtils.getOutTradeNo(12);
      HashMap<String, String> params = AHttpParams.getInstance();
        params.put("userId", "" + mobileUser.id);
        params.put("id", ""+id);
        params.put("key", "" + codeNo);
        String code;
        // AESHelper.getEncryptStr gets the saved "password" preference (empty if none) and the
        // key. If it throws, the trace is printed and the request is still sent without a "code"
        // field.
        try {
            code = AESHelper.getEncryptStr(
                    BaseApp.mApp.kv.getString("password", ""), codeNo);
            params.put("code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
      Log.e(TAG, "-------------------------产品详情参数---------------");
      getDataResponse = new NewGsonRequest<JsonHolder<String>>(
                      Request.Method.POST, "http://api.service.example:81/v33/BusinessOrder/HavePayed", new TypeToken<JsonHolder<String>>(){},
                      new Response.Listener<JsonHolder<String>>() {
                          @Override
                          public void onResponse(JsonHolder<String> response) {
                              Log.i(TAG, "----onResponse---:" + response);
                              dialog.dismiss();
                              // Nothing happens on a non-200 reply except closing the dialog, so
                              // the user stays on this screen.
                              if (response != null && response.state == 200) {
                                  orderCode = response.data;

                              // 退出前一个页面
                              try {
                                  // The existing order list is closed first and a new one started,
                                  // so the list is rebuilt with the updated state rather than a
                                  // second copy being stacked.
                                  BaseApp.exitActivity(MerchantOrderActivity.TAG);
                              } catch (Exception e) {
                                  e.printStackTrace();
                              }

                              Intent  intent = new Intent();
                              intent.setClass(MerchantOrderPayActivity.this, MerchantOrderActivity.class);
                              startActivity(intent);

                              // 退出本页面
                              BaseApp.exitActivity(MerchantOrderPayActivity.TAG);
                          }
                      }
                      }, new Response.ErrorListener() {
                  @Override
                  public void onErrorResponse(VolleyError error) {
                      dialog.dismiss();
                      ToastFactory.toast(MerchantOrderPayActivity.this, "加载出错", "error");
                  }
              }, params);
              getDataResponse.setTag(1001);
              getDataResponse.setShouldCache(false);
              AHttp.getRequestQueue().add(getDataResponse);
    }

    /**
     * Runs only after a successful detail response. It swaps the progress bar for the content
     * views and then loads the consumption-detail page with id and uid as URL parameters.
     */
    private void initOrderDetail() {
        loadingPb.setVisibility(View.GONE);
        mHoverScrollView.setVisibility(View.VISIBLE);
        bottomLl.setVisibility(View.VISIBLE);
        // The head thumbnail is only requested when head is non-empty. Otherwise merchantIv keeps
        // its layout image.
        if (!StringUtil.empty(orderDetail.head)) {
                    imageLoader.displayImage(ImageHelper.getCompereHeadThumb(orderDetail.head) , merchantIv);
        }
        titleTv.setText(orderDetail.businessName);
        adressTv.setText(orderDetail.businessAddress);

        // drill must be an integer string; Integer.valueOf throws on anything else. The value is
        // halved onto five stars in half steps, so drill 7 gives 3.5 stars and 0 gives an empty
        // bar.
        if(Integer.valueOf(orderDetail.drill)==0){
            mdDetailRb.setNumStars(5);
            mdDetailRb.setRating(0);
        }else {
            mdDetailRb.setStepSize((float) 0.5);
            mdDetailRb.setNumStars(5);
            mdDetailRb.setRating((Float.valueOf(orderDetail.drill)) / 2);
        }
        ordernoTv.setText(orderDetail.cardNo);
        consumeTimeTv.setText(orderDetail.consumeTime);
        consumeMoneyTv.setText(orderDetail.consumeMoney);
        HashMap<String, String> urlParams = AHttpParams.getInstance();
        urlParams.put("id", id);
        urlParams.put("uid", ""+mobileUser.id);
        mWebView.loadUrl(UrlProduce.getUrl("http://api.service.example:81/v33/BusinessOrder/ConsumeDetail", urlParams));   //  加载api接口

    }

    /**
     * Turns on JavaScript and lets scripts open windows, fits wide pages to the screen with zoom
     * off, and routes link handling through DefaultWebViewClient.
     */
    public void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);    //支持js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //屏蔽webview的系统缩放控件
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //不显示垂直滚动条
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setWebViewClient(new MerchantOrderPayActivity.DefaultWebViewClient());
    }

    /**
     * Always returns true, so the web view never follows a link by itself. tel: links open the
     * dialer, http and https links are reloaded into the same view, and any other scheme is
     * ignored.
     */
    final class DefaultWebViewClient extends WebViewClient {

        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                loadUrl(view, url);
            }

            return true;
        }
    }

    private void loadUrl(WebView view, String url) {
        view.loadUrl(url);
    }

    /**
     * First step of online payment: asks OutTrade for a trade number for this order and user,
     * stores it in orderTradeNo, then calls getData with the chosen payType.
     */
    private void getOrder() {
        dialog.show();
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("userId", "" + mobileUser.id);
        params.put("id", ""+id);
        Log.e(TAG, "-------------------------参数---------------"+params);
        getDataResponse = new NewGsonRequest<JsonHolder<OrderTradeNo>>(
                Request.Method.POST, "http://api.service.example:81/v33/BusinessOrder/OutTrade", new TypeToken<JsonHolder<OrderTradeNo>>(){},
                new Response.Listener<JsonHolder<OrderTradeNo>>() {
                    @Override
                    public void onResponse(JsonHolder<OrderTradeNo> response) {
                        Log.i(TAG, "----onResponse---:" + response);
                        dialog.dismiss();
                        // On a non-200 reply getData is never reached, so no payment starts and no
                        // message is shown.
                        if (response != null && response.state == 200) {
                            orderTradeNo=response.data;
                            getData(payType);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                ToastFactory.toast(MerchantOrderPayActivity.this, "加载出错", "error");
            }
        }, params);
        getDataResponse.setTag(1001);
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    private String alipayStr;
    /** 按支付方式（支付宝或微信）发起支付 **/
    public void getData(int type) {
        // Builds a PayModel from the loaded order (title, price, quantity 1, order id, originType
        // 2). Its sum and orderCode depend on the payment method, and it is passed to Pay along
        // with mHandler. alipayStr is never assigned here, so it is passed as null.
        paymodel=new PayModel();
        UserUtil.initUser();
        paymodel.userId=mobileUser.id;
        paymodel.orderTitle=orderDetail.businessName;
        paymodel.orderPrice=orderDetail.consumeMoney;
        paymodel.num=1;
        paymodel.orderid=orderDetail.cardNo;
        paymodel.originType=2;
        // Alipay uses the amount text as given, for example "12.34", and the raw trade number as
        // the order code.
        if(type==ALIPAY) {
            paymodel.sum = orderDetail.consumeMoney + "";
            paymodel.orderCode = orderTradeNo.getOut_trade_no();
            Pay.getPay(this, payType ,paymodel,alipayStr,mHandler);
        }else if(type==WXPAY) {
            // The event subscription is only made for WeChat. The check stops a second tap from
            // registering this activity twice, and onDestroy removes it.
            if(!EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().register(this);
            }
            // The amount is sent as a whole number of hundredths: "12.34" times 100 gives 1234.00,
            // which becomes "1234". It goes through a float and then an int cast, so any digits
            // after the hundredths are dropped.
            BigDecimal orderPriceAdd = new BigDecimal(orderDetail.consumeMoney);
            BigDecimal orderNumAdd = new BigDecimal(100);
            paymodel.sum =((int) orderPriceAdd.multiply(orderNumAdd).floatValue())+ "";
            // For WeChat the order code is the MD5 digest of the trade number text instead of the
            // raw number.
            String orderCode = MD5.getMessageDigest(String.valueOf(orderTradeNo.getOut_trade_no()).getBytes());
            paymodel.orderCode =orderCode;
            // When CityConstant.PARTNER_ID is empty, Pay.getWXchatKey is called instead of
            // Pay.getPay.
            if(StringUtil.emptyAll(CityConstant.PARTNER_ID)){
                Pay.getWXchatKey(this, payType ,paymodel,alipayStr,mHandler);
            }else {
                Pay.getPay(this, payType ,paymodel,alipayStr,mHandler);
            }

        }
    }


    /**
     * Receives the Alipay result from Pay on the main thread. msg.obj must be the result string,
     * because it is parsed before msg.what is checked.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            Result result = new Result((String) msg.obj);
            String resultCode=result.resultStatus;

            switch (msg.what) {
                case RQF_PAY: {

                    // Only the status "9000" counts as success. Every other status, including
                    // null, shows the memo or the default failure text and keeps the user here so
                    // they can try again.
                    if (resultCode != null && resultCode.equals("9000")) {
                        ToastFactory.toast(MerchantOrderPayActivity.this, StringUtil.getRealStr(result.memo, "支付成功"), "success");
                        try {
                            BaseApp.exitActivity(MerchantOrderActivity.TAG);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Same exit as a cash payment: the old order list is closed, a new one is
                        // started and this screen is closed.
                        Intent intent = new Intent();
                        intent.setClass(MerchantOrderPayActivity.this, MerchantOrderActivity.class);
                        startActivity(intent);
                        BaseApp.exitActivity(MerchantOrderPayActivity.TAG);
                    } else {
                        ToastFactory.toast(MerchantOrderPayActivity.this, StringUtil.getRealStr(result.memo, "支付失败"), "error");

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_order:
                Intent intent = new Intent();
                // businessId is null if the detail request has not succeeded yet, because
                // orderDetail starts as an empty object.
                intent.putExtra("businessId",orderDetail.businessId);
                intent.setClass(MerchantOrderPayActivity.this, MerchantDetailsActivity.class);
                startActivity(intent);
                break;
            case R.id.money_pay:
                // The cash button is disabled for 10 seconds (1000*10 ms) to block repeat taps. It
                // turns back on by timer, whether or not the dialog was confirmed.
                moneyPay.setClickable(false); //设置点击事件不可用
                 Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        moneyPay.setClickable(true);
                    }
                };
                handler.postDelayed(r, 1000*10);//延迟10秒

                // haveMoney only runs when "确定" is pressed. Cancel just closes the dialog.
                new AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage("确定已用现金支付？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                haveMoney();

                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        })
                        .show();
                        break;
            case  R.id.online_pay:
                // The item index picks the method: 0 is Alipay (payType 1) and 1 is WeChat
                // (payType 2). payType is set before getOrder runs because getOrder's callback
                // reads it.
                final String[] strMenus = {"支付宝","微信"};

                Dialog dialog = new AlertDialog.Builder(this) .setCancelable(true)
                        .setItems(strMenus, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        dialog.dismiss();
                                        payType=1;
                                        getOrder();
                                        break;
                                    case 1:
                                        dialog.dismiss();
                                        payType=2;
                                        getOrder();
                                        break;
                                }
                                // Runs after either case. It is a second close on a dialog that
                                // was already dismissed.
                                dialog.cancel();
                            }
                        }).create();
                dialog.show();
                break;
            default:
                break;
        }

    }

    //微信支付返回
    public void onEventMainThread(WxPayResultEvent event) {
        // A WeChat result only leads anywhere when it carries response data. In that case it opens
        // the consumption list and closes screens by the names "TradeActivity" and
        // "ProductDetailsActivity". This activity is not closed here.
        if(event==null){
            return;
        }
        if(event.getResponseData()!=null){
            Intent intent=new Intent(MerchantOrderPayActivity.this,ConsumListActivity.class);
            startActivity(intent);
            BaseApp.exitActivity("TradeActivity");
            BaseApp.exitActivity("ProductDetailsActivity");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if getData's WeChat branch registered it, which keeps the bus from
        // holding this activity after it is destroyed.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }

    }
}
