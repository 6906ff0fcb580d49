/*
 * Runs a service home screen with an ad carousel, category tiles, a floating pay button and a
 * payment-code panel. Ad data goes from getTopAdsData into serviceAds, then setTopView builds the
 * pager adapter, and a tap on a page is routed by the ad's type in onViewpageItemClickListener. A
 * charge-code response fills the code and balance text, and createQrImage writes a QR file on a
 * pool thread. createQrImage then messages mHandler, which shows that file on the main thread and
 * deletes older ones. A rebound spring shrinks the code image while it is pressed; its listener
 * and the carousel's auto-scroll are attached in onResume and detached in onPause.
 */
package com.fm1031.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.view.AutoScrollViewPager;
import com.telbefen.app.view.vi.CirclePageIndicator;
import com.alletor.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.activity.branch.BranchListActivity;
import com.fm1031.app.activity.discover.activity.RadioActivityDetail;
import com.fm1031.app.activity.discover.shake.ShakeCheats;
import com.fm1031.app.activity.merchant.MerchantDetailsActivity;
import com.fm1031.app.activity.merchant.ProductDetailsActivity;
import com.fm1031.app.activity.pay.CardRechargeActivity;
import com.fm1031.app.activity.pay.MipcaActivityCapture;
import com.fm1031.app.activity.pay.ShopPayActivity;
import com.fm1031.app.activity.web.RecommendDetailWeb;
import com.fm1031.app.adapter.AutoViewPageAdapter;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.RechargeCodeModel;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.model.SuggestGoodModel;
import com.fm1031.app.util.ExitDoubleClick;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.thread.MyThreadPool;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.mining.app.zxing.Utils.QRCodeUtil;
import com.zhy.android.percent.support.PercentRelativeLayout;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnClickListener itself, so every button registered in initListener shares the single
 * onClick switch keyed on view id.
 */
public class ServiceMainActivity extends MyActivity implements View.OnClickListener{

    public static final String TAG = ServiceMainActivity.class.getSimpleName();
    private static final int CODE_MAX_EFFECTIVE_TIME = 120;
    /**
     * Message code for one countdown tick in mHandler; it only needs to differ from QR_CODE_OK,
     * which shares the same switch.
     */
    private static final int TIMER_GOING_SIGN = 0x10;
    public static final int QR_CODE_OK = 1;
    private AutoScrollViewPager adViewPager;
    private CirclePageIndicator adIndicator;
    private FrameLayout modelCv;
    private TextView floatPayShotTagTv;
    private LinearLayout vcodeContainerLl;
    private SimpleDraweeView vcodeImgSdv;
    private TextView vcodeNumTv;
    private TextView deadLineTimeTv;
    private TextView myBalanceTagTv;
    private TextView rechargeBtnTv;
    private PercentRelativeLayout serviceModelCv;
    private LinearLayout washCarBtn;
    private LinearLayout oilStationBtn;
    private LinearLayout keepUpBtn;
    private LinearLayout moreServiceBtn;
    private RelativeLayout floatVcodeShowBtn;
    private ImageView floatArrowIv;
    private AutoViewPageAdapter autoViewPageAdapter;
    private List<SuggestGoodModel> serviceAds = new ArrayList<SuggestGoodModel>();
    private boolean isFloatUp = true;

    /**
     * One spring system owns mScaleSpring and advances its value on each animation frame.
     */
    private final BaseSpringSystem mSpringSystem = SpringSystem.create();
    private  Spring mScaleSpring;
    /**
     * Kept as a single instance so the exact object added in onResume can be removed again in
     * onPause.
     */
    private final VcodeImgSpringListener mSpringListener = new VcodeImgSpringListener();
    /**
     * Guard against overlapping charge-code requests; every outcome path (success, bad state,
     * network error) resets it to false.
     */
    private boolean isGetingPayInfo = false;
    /**
     * Seconds left before the shown code lapses; the countdown branch of mHandler lowers it by one
     * per tick.
     */
    private int curSeconds;
    /**
     * Name of the newest QR file; set on the pool thread before QR_CODE_OK is sent and read by the
     * handler to find the file to show.
     */
    private String qrCodePicName;

    /**
     * Created while the activity is constructed on the main thread, so messages run on the main
     * looper; this lets pool threads hand UI work to it.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null){
                switch (msg.what){
                    case TIMER_GOING_SIGN:
                        // Each tick decrements and reposts itself one second later. Starting at 3,
                        // the label shows 2s, 1s, 0s, and the next tick finds 0 and takes the else
                        // branch.
                        if (curSeconds > 0){
                            curSeconds -- ;
                            deadLineTimeTv.setText(curSeconds + "s后失效");
                            mHandler.sendEmptyMessageDelayed(TIMER_GOING_SIGN , 1000);
                        }else {
                            // Only on expiry does the label become clickable and turn sky blue,
                            // with a re-fetch prompt replacing the countdown.
                            deadLineTimeTv.setClickable(true);
                            deadLineTimeTv.setTextColor(getResources().getColor(R.color.skyBlueColor));
                            deadLineTimeTv.setText("重新获取");
                        }
                        break;
                    case QR_CODE_OK:
                        Log.i(TAG , "----QR_CODE_OK-----");
                        // Rebuilds the path from qrCodePicName, so it points at the file the last
                        // createQrImage call wrote.
                        File f = new File(FileUtil.QR_CODE_LOCATION , qrCodePicName);
                        vcodeImgSdv.setImageURI(Uri.fromFile(f));
                        File qrCodeLocation = new File(FileUtil.QR_CODE_LOCATION);
                        // Deletes every other file in the QR folder except the one just shown, so
                        // repeated refreshes leave a single image on disk.
                        FileUtil.deleteOtherFile(qrCodeLocation , f);
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_service_main);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts carousel scrolling and re-attaches the spring listener removed in onPause; the
        // null checks skip whichever has not been created yet.
        if (adViewPager != null){
            adViewPager.startAutoScroll();
        }
        if (mScaleSpring != null){
            mScaleSpring.addListener(mSpringListener);
        }
    }

    @Override
    public void initUi() {
        super.initUi();
        adViewPager = (AutoScrollViewPager) findViewById(R.id.viewpager);
        adIndicator = (CirclePageIndicator) findViewById(R.id.page_indicator);
        modelCv = (FrameLayout) findViewById(R.id.fl_cv_model);
        floatVcodeShowBtn = (RelativeLayout) findViewById(R.id.rl_btn_show_vcode);
        floatArrowIv = (ImageView) findViewById(R.id.iv_pay_arrow);
        floatPayShotTagTv = (TextView) findViewById(R.id.tv_float_pay_tag);
        vcodeContainerLl = (LinearLayout) findViewById(R.id.ll_cv_vcode);
        vcodeImgSdv = (SimpleDraweeView) findViewById(R.id.sdv_vcode);
        vcodeNumTv = (TextView) findViewById(R.id.tv_vcode_num);
        deadLineTimeTv = (TextView) findViewById(R.id.tv_dead_line);
        myBalanceTagTv = (TextView) findViewById(R.id.tv_my_balance);
        rechargeBtnTv = (TextView) findViewById(R.id.tv_recharge);
        serviceModelCv = (PercentRelativeLayout) findViewById(R.id.prl_cv_service_model);
        washCarBtn = (LinearLayout) findViewById(R.id.ll_btn_wash_car);
        oilStationBtn = (LinearLayout) findViewById(R.id.ll_btn_oil_station);
        keepUpBtn = (LinearLayout) findViewById(R.id.ll_btn_keep_up);
        moreServiceBtn = (LinearLayout) findViewById(R.id.ll_btn_service_more);
    }

    @Override
    public void initListener() {
        super.initListener();
        // Each of these views is told apart in onClick by its id.
        floatVcodeShowBtn.setOnClickListener(this);
        rechargeBtnTv.setOnClickListener(this);
        washCarBtn.setOnClickListener(this);
        oilStationBtn.setOnClickListener(this);
        keepUpBtn.setOnClickListener(this);
        moreServiceBtn.setOnClickListener(this);

        // The spring must exist before the touch listener below can drive it; onResume only
        // attaches the listener when it is non-null.
        mScaleSpring = mSpringSystem.createSpring();
        vcodeImgSdv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down sets the spring target to 1 (image shrinks toward half size), up or cancel
                // sets it to 0 (full size). Returning true claims the whole gesture, so the view
                // receives the matching UP event.
                switch(event.getAction())
                {
                    //按下时缩小，抬起或取消时回弹
                    case MotionEvent.ACTION_DOWN:
                        mScaleSpring.setEndValue(1);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mScaleSpring.setEndValue(0);
                        break;
                }
                return true;
            }
        });
    }

    @Override
    protected void rightBtnClick(View v) {
        super.rightBtnClick(v);
        // The right navigation button, labelled with the QR icon in initData, opens the scan
        // capture screen.
        Intent it = new Intent(this, MipcaActivityCapture.class);
        startActivity(it);
    }

    @Override
    public void initData() {
        super.initData();
        // Sets up the navigation bar and starts the ad request; the carousel is only filled later,
        // when the response calls setTopView.
        navRightBtn.setText(R.string.ic_qcode);
        navTitleTv.setText("服务");
        navLeftBtn.setVisibility(View.GONE);
        getTopAdsData();
    }

    private void setTopView() {
        // Runs only when at least one ad is loaded, so an empty result leaves the pager as it was.
        // Auto-scroll is stopped before the adapter is swapped and restarted afterwards.
        if (adViewPager != null && serviceAds != null
                && serviceAds.size() > 0) {
            adViewPager.stopAutoScroll();
            ArrayList<ImageInfoModel> adImages = new ArrayList<ImageInfoModel>();
            for (int i = 0; i < serviceAds.size(); i++) {
                SuggestGoodModel item = serviceAds.get(i);
                adImages.add(new ImageInfoModel(item.pic));
            }
            if (adImages.size() == 0)
                adImages.add(new ImageInfoModel());
            // The adapter gets the shared click listener, which looks up the tapped position in
            // serviceAds, so pages and list entries must stay in the same order.
            autoViewPageAdapter = new AutoViewPageAdapter(this, adImages);
            autoViewPageAdapter
                    .setItemClick(onViewpageItemClickListener);
            adViewPager.setAdapter(autoViewPageAdapter);

            adIndicator.setViewPager(adViewPager, 0);
            // One page would give a single dot, so the indicator is hidden unless there are two or
            // more images.
            if (adImages.size() < 2)
                adIndicator.setVisibility(View.GONE);
            adViewPager.startAutoScroll();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_recharge:
                Intent intent = new Intent(this , CardRechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_btn_show_vcode:
                // Disables the floating button for 550 ms so a quick second tap cannot start the
                // pay screen twice; the delayed runnable re-enables it.
                floatVcodeShowBtn.setClickable(false);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        floatVcodeShowBtn.setClickable(true);
                    }
                } , 550);
                Intent intent1 = new Intent(this , ShopPayActivity.class);
                startActivity(intent1);
                break;
            case R.id.ll_btn_wash_car:
                Intent wIt = new Intent(this, BranchListActivity.class);
                // The three tiles open the same list screen and differ only in the dataType extra:
                // 3 here, 1 for the oil tile, 2 for the keep-up tile.
                wIt.putExtra("dataType" , 3);
                startActivity(wIt);
                break;

            case R.id.ll_btn_oil_station:
                Intent oIt = new Intent(this, BranchListActivity.class);
                oIt.putExtra("dataType" , 1);
                startActivity(oIt);
                break;

            case R.id.ll_btn_keep_up:
                Intent kIt = new Intent(this, BranchListActivity.class);
                kIt.putExtra("dataType" , 2);
                startActivity(kIt);
                break;

            case R.id.ll_btn_service_more:
                // The null button listener means OK simply dismisses the dialog; no screen is
                // opened.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("更多服务暂未开通，敬请期待！")
                        .setPositiveButton(R.string.dialog_ok, null)
                        .create();
                dialog.show();
                break;
        }
    }

    /**
     * Handles taps on carousel pages; the position is an index into serviceAds.
     */
    private AutoViewPageAdapter.OnViewpageItemClickListener onViewpageItemClickListener = new AutoViewPageAdapter.OnViewpageItemClickListener() {
        @Override
        public void onClick(View v, int position) {
            // Ignores taps whose position is past the list or whose ad has id 0, so such entries
            // act as plain images.
            if (serviceAds.size() > position
                    && serviceAds.get(position).id != 0) {
                SuggestGoodModel sgm = serviceAds.get(position);
                int orderId = sgm.id;
                String orderType = sgm.type;
                Intent it = new Intent();
                // The ad's type string is parsed in each branch. Extras differ per target: product
                // and merchant take the id as a string, while radio and shake take it as an int.
                if (1 == StringUtil.toInt(orderType)) // 商品
                {
                    it.putExtra("suggestId", orderId+"");
                    it.setClass(ServiceMainActivity.this, ProductDetailsActivity.class);
                } else if (2 == StringUtil.toInt(orderType)) // 广播
                {
                    it.putExtra("id", orderId);
                    it.setClass(ServiceMainActivity.this, RadioActivityDetail.class);
                }
                else if (3 == StringUtil.toInt(orderType)) //摇一摇
                {
                    it.putExtra("id", orderId);
                    it.setClass(ServiceMainActivity.this, ShakeCheats.class);
                }
                else if (4 == StringUtil.toInt(orderType)) // 商户
                {
                    it.putExtra("businessId", orderId + "");
                    it.setClass(ServiceMainActivity.this, MerchantDetailsActivity.class);
                }
                else if (5 == StringUtil.toInt(orderType)) // 网页
                {
                    // Web ads open the in-app page at the ad's url and also carry a ShareModel for
                    // that page.
                    it.setClass(ServiceMainActivity.this, RecommendDetailWeb.class);
                    it.putExtra("cur_url", sgm.url);
                    if (!StringUtil.empty(sgm.title))
                        it.putExtra("title", sgm.title);
                    ShareModel shareModel = new ShareModel();
                    shareModel.title = sgm.title;
                    // The share link is the ad's shareUrl with the ad id and the current user id
                    // added as parameters by UrlProduce.getUrl.
                    HashMap<String , String > urlParams = AHttpParams.getInstance();
                    urlParams.put("id", "" + sgm.id);
                    urlParams.put("uid", "" + MobileUser.getInstance().id);
                    shareModel.url = UrlProduce.getUrl(sgm.shareUrl ,urlParams);
                    shareModel.content = shareModel.title ;
                    if (!StringUtil.empty(sgm.pic)){
                        // The image link is set only when the ad has a pic value; otherwise imgUrl
                        // stays unset.
                        shareModel.imgUrl = "http://media.example/get.php?id=" + sgm.pic ;
                    }
                    // The share text is the title followed directly by the link, with no
                    // separator.
                    shareModel.shareStr = shareModel.content + shareModel.url;
                    shareModel.type = ShareHelper.ShareType.SHARE_URL;
                    it.putExtra("shareModel" , shareModel);
                }
                else {
                    // Any other type value returns early, so no activity is started.
                    return;
                }
                startActivity(it);
            }
        }
    };

    protected void getTopAdsData(){
        HashMap<String , String> params = AHttpParams.getInstance();
        Log.d(TAG ," 获取服务页面广告参数:" + params.toString());
        // No error listener is passed. Only a response with a non-empty data list replaces the
        // ads, so a failed or empty reply keeps the current carousel.
        NewGsonRequest<JsonHolder<ArrayList<SuggestGoodModel>>> request = new NewGsonRequest<>(
                1,
                "http://api.example:81/v33/Service/LongPic",
                new TypeToken<JsonHolder<ArrayList<SuggestGoodModel>>>() {},
                new Response.Listener<JsonHolder<ArrayList<SuggestGoodModel>>>() {
                    @Override
                    public void onResponse(
                            JsonHolder<ArrayList<SuggestGoodModel>> response) {
                        Log.i(TAG, String.valueOf(response));
                        if (response != null && response.data != null
                                && response.data.size() != 0) {

                            // Clears before adding, so the list is replaced rather than appended
                            // and page positions stay in line with the click listener's lookups.
                            serviceAds.clear();
                            serviceAds.addAll(response.data);
                            setTopView();
                        }
                    }
                }, null, params);
        // Caching is turned off so each call fetches fresh ads; the tag marks this request inside
        // the shared queue.
        request.setShouldCache(false);
        request.setTag(1001);
        AHttp.getRequestQueue().add(request);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: pauses scrolling and detaches the spring listener while the screen is
        // not in front.
        if (adViewPager != null){
            adViewPager.stopAutoScroll();
        }
        if (mScaleSpring != null){
            mScaleSpring.removeListener(mSpringListener);
        }
    }

    /**
     * Turns spring motion into scale changes on the code image.
     */
    private class VcodeImgSpringListener extends SimpleSpringListener {
        @Override
        public void onSpringUpdate(Spring spring) {
            //将值0-1映射到缩放比1-0.5，生成回弹动画
            float mappedValue = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 1, 0.5);
            // For example, a value of 0.5 maps to 0.75 scale. An overshoot past 1 during the
            // bounce gives a scale a little under 0.5, which produces the rebound effect.
            vcodeImgSdv.setScaleX(mappedValue);
            vcodeImgSdv.setScaleY(mappedValue);
        }
    }

    private void createQrImage(String code)
    {
        // A timestamp-based name gives each image a new file, so the handler can keep this one and
        // delete the rest.
        qrCodePicName = "qr_code_" + System.currentTimeMillis() + ".jpg";
        File qrCodeLocation = new File(FileUtil.QR_CODE_LOCATION);
        if (!qrCodeLocation.exists()) {
            qrCodeLocation.mkdirs();
        }
        File f = new File(FileUtil.QR_CODE_LOCATION , qrCodePicName);
        if (f.exists())
        {
            f.delete();
        }
        // The same 300 is used for both width and height, so the QR image is square.
        final int imgWidthHalf = 300;
        // The launcher icon is passed into the QR image and recycled right after createQRImage
        // returns, since it is not used again.
        Bitmap bmp = BitmapFactory.decodeResource(getResources() , R.drawable.ic_launcher);

        boolean isOk = QRCodeUtil.createQRImage(code, imgWidthHalf, imgWidthHalf, bmp, f.getPath());

        bmp.recycle();
        // Only a successful write triggers display. On failure the previous image stays on screen,
        // and the handler's cleanup does not run.
        if (isOk){
            mHandler.sendEmptyMessage(QR_CODE_OK);
        }
    }

    private void getPayCode()
    {
        // If a request is already in flight the call does nothing.
        if (!isGetingPayInfo)
        {
            isGetingPayInfo = true;
            HashMap<String , String> params = AHttpParams.getInstance();
            // The user id is added to the common parameters so the server returns this user's
            // code.
            params.put("userId" , MobileUser.getInstance().id + "");
            Log.d(TAG , " params is :" + params.toString());
            NewGsonRequest<JsonHolder<RechargeCodeModel>> ugr = new NewGsonRequest<>(
                    1,
                    "http://api.example:81/v33/Charge/Code",
                    new TypeToken<JsonHolder<RechargeCodeModel>>() {},
                    new Response.Listener<JsonHolder<RechargeCodeModel>>() {
                        @Override
                        public void onResponse(JsonHolder<RechargeCodeModel> response) {
                            Log.d(TAG , " http response :" + response);
                            // Success requires state 200 and a data body. Otherwise the flag is
                            // cleared and the server's msg is toasted, or a generic load error
                            // when msg is empty.
                            if (response.state == 200 && response != null && response.data != null){
                                refreshPayInfo(response.data);
                            }else {
                                isGetingPayInfo = false;
                                String s = StringUtil.empty(response.msg) ? getString(R.string.load_error)
                                        : response.msg;
                                ToastFactory.toast(ServiceMainActivity.this ,  s, "error");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isGetingPayInfo = false;
                    ToastFactory.toast(ServiceMainActivity.this , R.string.load_error , "error");
                }
            }, params);
            ugr.setShouldCache(false);
            AHttp.getRequestQueue().add(ugr);
        }
    }

    private void refreshPayInfo(  final RechargeCodeModel rcm)
    {
        // Code and balance are shown at once. The QR image is built on a pool thread from the same
        // code, and the flag is cleared as soon as that work is queued, not when the image is
        // done.
        vcodeNumTv.setText(rcm.code + "");
        myBalanceTagTv.setText(rcm.money+"");
        MyThreadPool.createThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                createQrImage(rcm.code);
            }
        });
        isGetingPayInfo = false;
    }

    private void refreshCodeInfo()
    {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flg = false;
        // Back presses go to ExitDoubleClick with a 2500 ms window and are consumed here, so the
        // activity is not closed directly; other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ExitDoubleClick.getInstance(this).doDoubleClick(2500, null);
            flg = true;
        }
        return flg ? flg : super.onKeyDown(keyCode, event);
    }
}
