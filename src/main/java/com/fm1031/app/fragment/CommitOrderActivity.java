/*
 * Lets a logged-in user choose a quantity for one item, shows the running total, and asks the
 * server for a trade number before opening TradeActivity. The item id, title and price arrive as
 * intent strings in doGetBundleData. The quantity lives in the num field: the text watcher writes
 * it, and getSum, the submit check and the request read it. A good answer starts TradeActivity
 * with the order values plus the returned trade number. Any failure only shows a toast and leaves
 * this screen open for another try.
 */
package com.fm1031.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.alletor.app.R;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.activity.merchant.TradeActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.OrderTradeNo;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 提交订单: 选择购买数量, 生成订单号后进入支付订单(TradeActivity)
 */
public class CommitOrderActivity extends MyActivity {
    public static final String TAG = "CommitOrderActivity";

    private TextView nameTv, priceTv, totalTv;
    private EditText numEt;
    private Button commitBtn;
    private LoadingDialog loadingDialog;

    /**
     * Kept as the raw intent strings; orderPrice is parsed only inside getSum and is otherwise
     * shown and passed on unchanged.
     */
    private String orderId, orderTitle, orderPrice;
    /**
     * Starts at 1, matching the text initData puts into numEt.
     */
    private int num = 1;
    private MobileUser mobileUser = MobileUser.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commit_order_v);
    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        orderId = getIntent().getStringExtra("orderId");
        orderTitle = getIntent().getStringExtra("orderTitle");
        orderPrice = getIntent().getStringExtra("orderPrice");
    }

    @Override
    public void initUi() {
        super.initUi();
        nameTv = (TextView) findViewById(R.id.co_name_tv);
        priceTv = (TextView) findViewById(R.id.co_price_tv);
        numEt = (EditText) findViewById(R.id.co_num_et);
        totalTv = (TextView) findViewById(R.id.co_total_tv);
        commitBtn = (Button) findViewById(R.id.co_commit_btn);
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("提交订单");
        navRightBtn.setVisibility(View.GONE);
        loadingDialog = new LoadingDialog(this);
        // Touches outside the dialog do not cancel it while the request runs.
        loadingDialog.setCanceledOnTouchOutside(false);
        nameTv.setText(orderTitle);
        priceTv.setText(orderPrice + "元");
        numEt.setText(String.valueOf(num));
        // Shows the total for quantity 1 straight away.
        refreshTotal();
    }

    @Override
    public void initListener() {
        super.initListener();
        numEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, even clearing the field, recomputes num and the total; whatever
                // StringUtil.toInt returns for empty or non-numeric text is what commitOrder then
                // checks against 1.
                num = StringUtil.toInt(s.toString());
                refreshTotal();
            }
        });
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitOrder();
            }
        });
    }

    /** 总价 = 单价 x 数量 */
    private String getSum() {
        try {
            // BigDecimal keeps the price's decimals exact instead of going through double; for
            // example, price "12.50" with num 3 gives "37.50".
            return new BigDecimal(orderPrice).multiply(new BigDecimal(num)).toPlainString();
        } catch (Exception e) {
            return "0";
        }
    }

    private void refreshTotal() {
        totalTv.setText(getSum() + "元");
    }

    private void commitOrder() {
        // Rejects a zero or negative quantity before any login or network check.
        if (num < 1) {
            ToastFactory.toast(this, "请填写购买数量", "info");
            return;
        }
        // No toast is shown here when either check fails.
        if (!UserUtil.isUserLogin(this) || !NetUtil.isConnected(this, null)) {
            return;
        }
        // Sends the user's id, the item id and the quantity; since orderId is joined to "", a null
        // id goes out as the text "null".
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("userId", "" + mobileUser.id);
        params.put("id", "" + orderId);
        params.put("number", "" + num);
        Log.d(TAG, "生成订单参数:" + params.toString());

        // The dialog stays up until one of the two listeners below dismisses it, so both paths
        // must call dismiss.
        loadingDialog.setLoadText("正在提交");
        loadingDialog.show();
        getDataResponse = new NewGsonRequest<JsonHolder<OrderTradeNo>>(1,
                "http://api.shop.example:81/v33/CarWelfare/BuyNew",
                new TypeToken<JsonHolder<OrderTradeNo>>() {
                }, new Response.Listener<JsonHolder<OrderTradeNo>>() {
                    @Override
                    public void onResponse(JsonHolder<OrderTradeNo> response) {
                        loadingDialog.dismiss();
                        // Success needs state 200, a payload and a non-empty trade number;
                        // anything else counts as a failed order.
                        if (response != null && response.state == 200 && response.data != null
                                && !StringUtil.empty(response.data.getOut_trade_no())) {
                            Intent it = new Intent(CommitOrderActivity.this, TradeActivity.class);
                            // The id goes under the key "orderid", not "orderId" as it came in,
                            // and every value, num included, is passed as a string.
                            it.putExtra("orderid", orderId);
                            it.putExtra("orderTitle", orderTitle);
                            it.putExtra("orderPrice", orderPrice);
                            it.putExtra("num", String.valueOf(num));
                            // The total is recomputed from the price and num at the moment the
                            // answer arrives.
                            it.putExtra("sum", getSum());
                            it.putExtra("outTradeNo", response.data.getOut_trade_no());
                            startActivity(it);
                            BaseApp.exitActivity(TAG);
                        } else {
                            // Shows the server's msg when there is one, otherwise the fixed
                            // failure text.
                            String s = response == null || StringUtil.empty(response.msg) ? "下单失败" : response.msg;
                            ToastFactory.toast(CommitOrderActivity.this, s, "error");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingDialog.dismiss();
                        ToastFactory.toast(CommitOrderActivity.this, R.string.net_busy, "error");
                    }
                }, params);
        // Caching is turned off for this order request, so each submit goes to the server.
        getDataResponse.setShouldCache(false);
        getDataResponse.setTag(1001);
        AHttp.getRequestQueue().add(getDataResponse);
    }
}
