/*
 * Runs a balance top-up screen. It loads recharge plans from the server, shows them in a
 * two-column grid with the first plan selected, and lets the user choose Alipay or WeChat through
 * mutually exclusive rows. On confirm, filter checks the choices, a PayModel is filled from the
 * selected plan and current user, and a NewPayHelper is built and initialised. The order is then
 * posted, and payment starts only if the server accepts it. curSelectInchargeType is the index
 * into rechargeItems, and each item's isChecked flag mirrors it. WeChat results arrive through
 * EventBus, registered on a WeChat confirm and unregistered in onDestroy.
 */
package com.fm1031.app.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.activity.card.MoneyRecordList;
import com.fm1031.app.adapter.RechargeItemAdapter;
import com.fm1031.app.event.WxPayResultEvent;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.RechargeItemModel;
import com.fm1031.app.util.AESHelper;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.pay.NewPayHelper;
import com.fm1031.app.model.PayModel;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.fm1031.app.widget.recycleview.FullyGridLayoutManager;
import com.fm1031.app.widget.recycleview.RvScrollView;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CardRechargeActivity extends MyActivity implements View.OnClickListener {

    public static final String TAG = CardRechargeActivity.class.getSimpleName(); //LOG tag

    private RvScrollView mainV; //scroll view
    private ProgressBar loadingPgb; //progress bar
    private TextView balanceTv; //my balance
    private RecyclerView rechargeItemRv;// gridview
    private RelativeLayout zfbPayBtn, wxPayBtn; //支付宝 / 微信按钮
    private CheckBox zfbPayCb, wxPayCb; // 支付宝 / 微信 checkbox
    private Button inchargeBtn; //充值按钮

    private RechargeItemAdapter rechargeItemAdapter; // 充值方案矩阵 adapter
    private List<RechargeItemModel> rechargeItems = new ArrayList<RechargeItemModel>(); //充值方案数据
    /**
     * -1 means no plan has been picked; filter rejects that, and showUi sets it to 0 once plans
     * arrive.
     */
    private int curSelectInchargeType = -1; // 当前选中了哪种充值类型

    private LoadingDialog postLoadingDialog; // 提交订单中...Dialog

    private NewPayHelper payUtil; // pay utility
    /**
     * Rebuilt on every confirm click, together with a new payUtil, so no values carry over between
     * attempts.
     */
    private PayModel payModel; // 支付参数

    /**
     * 支付结果处理
     */
    private Handler mhandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 3:
                    ToastFactory.toast(CardRechargeActivity.this, "okokokokokokokokoo", "success");
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_card_pay);
    }

    @Override
    public void initUi() {
        super.initUi();
        mainV = (RvScrollView) findViewById(R.id.sv_main); // main scrollview
        loadingPgb = (ProgressBar) findViewById(R.id.pb_loading); //加载进度条
        balanceTv = (TextView) findViewById(R.id.tv_my_balance); //我的余额
        rechargeItemRv = (RecyclerView) findViewById(R.id.rv_recharge_items);
        zfbPayBtn = (RelativeLayout) findViewById(R.id.rl_pay_zfb); // 支付宝支付按钮
        wxPayBtn = (RelativeLayout) findViewById(R.id.rl_pay_wx); // 微信支付按钮
        zfbPayCb = (CheckBox) findViewById(R.id.cb_pay_zfb); // 支付宝checkbox
        wxPayCb = (CheckBox) findViewById(R.id.cb_pay_wx); // 微信checkbox
        inchargeBtn = (Button) findViewById(R.id.btn_recharge); //充值
    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
    }

    @Override
    public void initListener() {
        super.initListener();
        inchargeBtn.setOnClickListener(this); //充值确认
        zfbPayBtn.setOnClickListener(this); // 支付宝支付按钮
        wxPayBtn.setOnClickListener(this); // 微信支付按钮
        zfbPayCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        wxPayCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // An empty navTitleStr falls back to the default title.
        if (StringUtil.empty(navTitleStr)) {
            navTitleTv.setText("余额/充值");
        } else {
            navTitleTv.setText(navTitleStr);
        }
        navRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.top_nav_size));
        navRightBtn.setText("交易明细");
        // The grid and main view appear only after this request succeeds.
        getRechargeItemData(); //获取充值方案
    }

    @Override
    protected void rightBtnClick(View v) {
        super.rightBtnClick(v);
        Intent intent = new Intent(this, MoneyRecordList.class);
        startActivity(intent);
    }

    // 显示用户界面
    private void showUi() {
        mainV.setVisibility(View.VISIBLE); // 显示mainV

        clearSelectState();
        curSelectInchargeType = 0; //默认选中第一项
        setSelectItem(curSelectInchargeType);

        rechargeItemAdapter = new RechargeItemAdapter(this, rechargeItems);
        rechargeItemAdapter.setRvItemOnClick(rvItemOnClick);

        // Two columns; the grid sits inside RvScrollView, so the layout manager is built for
        // full-height measurement.
        RecyclerView.LayoutManager lm = new FullyGridLayoutManager(this, 2);
        rechargeItemRv.setLayoutManager(lm);
        rechargeItemRv.setHasFixedSize(true);
        rechargeItemRv.setAdapter(rechargeItemAdapter);
    }

    private RechargeItemAdapter.RVItemOnClick rvItemOnClick = new RechargeItemAdapter.RVItemOnClick() {
        @Override
        public void onItemClick(View v, int position) {
            // Out-of-range taps are dropped; clearing every flag and then setting one keeps
            // exactly one plan checked.
            if (rechargeItems == null || position < 0 || position >= rechargeItems.size())
                return;
            curSelectInchargeType = position; //记录下当前选中充值类型
            clearSelectState();
            setSelectItem(position);
        }
    };

    //cancel select state....
    private void clearSelectState() {
        if (rechargeItems != null) {
            for (int i = 0; i < rechargeItems.size(); ++i) {
                rechargeItems.get(i).isChecked = false;
            }
        }
    }

    //设置position所指定item进入选中状态
    private void setSelectItem(int position) {
        // A position at or beyond the list size is ignored, so nothing is flagged.
        if (rechargeItems == null || position >= rechargeItems.size())
            return;
        rechargeItems.get(position).isChecked = true;
        if (rechargeItemAdapter != null) {
            rechargeItemAdapter.notifyDataSetChanged();
        }
    }

    //设置全部为false/unchecked
    public void setAllPayUnChecked() {
        // Clearing both boxes before checking one makes the two pay rows behave like a radio pair.
        zfbPayCb.setChecked(false);
        wxPayCb.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_pay_zfb:
                setAllPayUnChecked();
                zfbPayCb.setChecked(true);
                break;
            case R.id.rl_pay_wx:
                setAllPayUnChecked();
                wxPayCb.setChecked(true);
                break;

            case R.id.btn_recharge: //充值
                // filter guarantees a valid plan index and at least one checked pay box before
                // anything is built.
                if (filter()) {
                    payModel = new PayModel();
                    if (zfbPayCb.isChecked()) {
                        payModel.type = NewPayHelper.PTYPE.ZFB; // 支付类型 Alipay /
                        payModel.notifyUrl = "http://api.app.example:81/pay/alipay/app.php"; // 异步通知url 支付宝, 断定支付结果
                    }
                    // This check is separate from the Alipay one, so if both boxes were checked
                    // the WeChat values are written last and win.
                    if (wxPayCb.isChecked()) {
                        // EventBus refuses a second registration of the same subscriber, so the
                        // check keeps repeated WeChat confirms from failing.
                        if (!EventBus.getDefault().isRegistered(this)) {
                            EventBus.getDefault().register(this);
                        }

                        payModel.type = NewPayHelper.PTYPE.WX; // 支付类型 微信
                        payModel.notifyUrl = "http://api.app.example:81/apy/wechat/app/wechat_notify.php"; // 异步通知url 微信-
                    }

                    // 除了不一样的异步通知url,其它都一样.
                    payModel.userId = MobileUser.getInstance().id; // 当前用户id
                    // money is a String; for a plan with money "100", goodeName and goodeDes both
                    // become "充值100".
                    payModel.money = rechargeItems.get(curSelectInchargeType).money; //充值金额
                    payModel.num = 1;
                    payModel.userMobile = MobileUser.getInstance().mobile; // 当前用户手机
                    payModel.goodeName = "充值" + payModel.money; // 商品名称
                    payModel.goodeDes = "充值" + payModel.money; // 商品描述
                    payModel.rechargFavor = rechargeItems.get(curSelectInchargeType).gratis; //赠送金额
                    payModel.inchargeId = rechargeItems.get(curSelectInchargeType).id; //充值表id

                    // payModel已配置完成
                    payUtil = new NewPayHelper(this, mhandle, payModel);
                    // payUtil must exist before the order is posted, because the order's success
                    // listener calls payUtil.startPay.
                    payUtil.init();

                    // 提交订单
                    commitPreparedOrderInfo();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Posts for the plan list. Success needs state 200 and non-null data; any other reply shows
     * the server's msg, or load_error when that is missing. The progress bar is hidden in every
     * case.
     */
    private void getRechargeItemData() { //获取充值方案

        HashMap<String, String> params = AHttpParams.getInstance();
        Log.d(TAG, " params is :" + params.toString());

        NewGsonRequest<JsonHolder<ArrayList<RechargeItemModel>>> ugr = new NewGsonRequest<JsonHolder<ArrayList<RechargeItemModel>>>(
                1, // POST
                "http://api.app.example:81/v33/Charge/Lists" //request url
                , new TypeToken<JsonHolder<ArrayList<RechargeItemModel>>>() {
        }
                , new Response.Listener<JsonHolder<ArrayList<RechargeItemModel>>>() { // 成功incharge

            @Override
            public void onResponse(
                    JsonHolder<ArrayList<RechargeItemModel>> response) {

                loadingPgb.setVisibility(View.GONE);

                Log.d(TAG, " http response :" + response);

                if (response != null && response.state == 200 && response.data != null) {
                    // Items are appended, not replaced; this relies on the load running once from
                    // initData, when the list is still empty.
                    rechargeItems.addAll(response.data);//添加进去 然后显示到界面上去
                    showUi();
                } else { //incharge failed
                    String s = "";
                    s = (response == null || StringUtil.empty(response.msg)) ? getString(R.string.load_error) : response.msg;
                    ToastFactory.toast(CardRechargeActivity.this, s, "error");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastFactory.toast(CardRechargeActivity.this, R.string.load_error, "error");
                loadingPgb.setVisibility(View.GONE);
            }
        }, params);
        ugr.setShouldCache(false);
        AHttp.getRequestQueue().add(ugr);
    }

    // 提交订单
    private void commitPreparedOrderInfo() {
        // This local dialog shadows the field of the same name and is dismissed in both the
        // success and error listeners.
        final LoadingDialog postLoadingDialog = new LoadingDialog(this);
        postLoadingDialog.setLoadText("提交订单...");
        postLoadingDialog.show();

        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("userId", payModel.userId + ""); // 用户id
        params.put("money", payModel.money); // 充值金额
        params.put("gratis", payModel.rechargFavor); // 赠送金额
        params.put("out_trade_no", payModel.outTradeNo); //商户（充值）订单号
        params.put("code", payModel.outTradeNo);
        try {
            // code starts as the plain outTradeNo and is replaced by its AES form keyed on the
            // stored "password" value; if encryption throws, the plain value is what gets sent.
            params.put("code", AESHelper.getEncryptStr(BaseApp.mApp.kv.getString("password", ""), payModel.outTradeNo));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "params is :" + params.toString());

        NewGsonRequest<JsonHolder<String>> ugr = new NewGsonRequest<JsonHolder<String>>(
                1, // POST
                "http://api.app.example:81/v33/Charge/Add" //request url
                , new TypeToken<JsonHolder<String>>() {
        }
                , new Response.Listener<JsonHolder<String>>() { // 成功incharge

            @Override
            public void onResponse(JsonHolder<String> response) {

                postLoadingDialog.dismiss();
                Log.d(TAG, " http response :" + response);

                // Payment starts only after the server accepts the order, so a rejected order
                // never reaches the payment provider.
                if (response != null && response.state == 200) {
                    //订单提交成功,调用支付对应支付操作
                    if (payUtil != null)
                        payUtil.startPay();
                } else { //incharge failed
                    String s = "";
                    s = (response == null || StringUtil.empty(response.msg)) ? getString(R.string.load_error) : response.msg;
                    ToastFactory.toast(CardRechargeActivity.this, s, "error");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastFactory.toast(CardRechargeActivity.this, R.string.load_error, "error");
                postLoadingDialog.dismiss();
            }
        }, params);
        ugr.setShouldCache(false);
        AHttp.getRequestQueue().add(ugr);
    }

    //提交订单是充值类型和支付方式必须被显式选择好了才能提交订单
    private boolean filter() {

        // Example: plans loaded but curSelectInchargeType still -1 gives the plan toast; a plan
        // picked but neither box checked gives the pay-method toast.
        if (rechargeItems == null || rechargeItems.size() <= 0 || curSelectInchargeType < 0) {
            ToastFactory.toast(CardRechargeActivity.this, "你还没有选择充值类型", "error");
            return false;
        }

        if (!wxPayCb.isChecked() && !zfbPayCb.isChecked()) {
            ToastFactory.toast(CardRechargeActivity.this, "你还没有选择充值方式", "error");
            return false;
        }
        return true;
    }


    //监听微信支付结果
    public void onEventMainThread(WxPayResultEvent event) {
        if (event == null || event.getResponseData() == null) {
            return;
        }
        ToastFactory.toast(this, "微信支付成功", "success");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration happens only on a WeChat confirm, so unregistering is guarded by
        // isRegistered.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
