/*
 * Turns a PayModel into a payment: init fills a fresh order number and copies the fields into
 * mOrder, then startPay sends the order to Alipay directly, or to WeChat Pay after the server
 * returns the WeChat settings. Both answers come back through mPayHandler; only an Alipay 9000
 * reaches the caller's handler, as PAY_SUCCESS.
 */
package com.fm1031.app.util.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.fm1031.app.model.PayModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RandomUtils;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.pay.alipay.Pay;
import com.fm1031.app.util.pay.alipay.Result;
import com.fm1031.app.util.pay.wxpay.WXPayHelper;
import com.fm1031.app.widget.ToastFactory;

import java.math.BigDecimal;

/**
 * 充值与商户买单的支付: init() 生成商户订单号(payModel.outTradeNo), 订单提交到服务器后 startPay()
 * 按 payModel.type 用支付宝或微信支付. 支付宝付款成功时向 handler 发送 {@link #PAY_SUCCESS};
 * 微信的结果经微信回调页以 WxPayResultEvent 送达.
 */
public class NewPayHelper {
	private static final String TAG = "NewPayHelper";

	/** 支付方式 */
	public enum PTYPE {
		/** 微信 */
		WX,
		/** 支付宝 */
		ZFB
	}

	/** 付款成功, 发给调用者的 handler */
	public static final int PAY_SUCCESS = 3;

	private final Activity mActivity;
	private final Handler mResultHandler;
	private final PayModel mPayModel;
	/** 交给 Pay 的订单参数 */
	private final PayModel mOrder = new PayModel();

	public NewPayHelper(Activity activity, Handler handler, PayModel payModel) {
		mActivity = activity;
		mResultHandler = handler;
		mPayModel = payModel;
	}

	/**
	 * 生成商户订单号
	 */
	public void init() {
		// init must run before startPay, since mOrder stays empty until these copies are made.
		mPayModel.outTradeNo = RandomUtils.getOutTradeNo(16);
		mOrder.userId = mPayModel.userId;
		mOrder.num = mPayModel.num;
		mOrder.orderCode = mPayModel.outTradeNo;
		mOrder.orderTitle = mPayModel.goodeName;
		mOrder.orderPrice = mPayModel.money;
	}

	public void startPay() {
		// Any type other than WX, null included, pays with Alipay.
		if (PTYPE.WX.equals(mPayModel.type)) {
			if (!WXPayHelper.getInstance(mActivity).isWxInstall()) {
				ToastFactory.toast(mActivity, "你还没有安装微信客户端", "info");
				return;
			}
			// 微信的金额单位是分
			mOrder.sum = yuanToFen(mPayModel.money);
			// This only fetches the settings; the payment starts when mPayHandler gets
			// MSG_WX_KEY_READY.
			Pay.getWXchatKey(mActivity, Pay.TYPE_WXPAY, mOrder, null, mPayHandler);
		} else {
			mOrder.sum = mPayModel.money;
			// The non-empty text built here takes the place of the order text Pay would build
			// itself, and it carries the notify address.
			Pay.getPay(mActivity, Pay.TYPE_ALIPAY, mOrder, buildAlipayOrder(), mPayHandler);
		}
	}

	/**
	 * 支付宝订单信息, 含异步通知地址
	 */
	private String buildAlipayOrder() {
		return "out_trade_no=\"" + mPayModel.outTradeNo + "\""
				+ "&subject=\"" + mPayModel.goodeName + "\""
				+ "&body=\"" + mPayModel.goodeDes + "\""
				+ "&total_fee=\"" + mPayModel.money + "\""
				+ "&notify_url=\"" + mPayModel.notifyUrl + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"";
	}

	static String yuanToFen(String yuan) {
		try {
			// Example: "12.345" becomes 1234.500, rounded half up to "1235"; text that is not a
			// number, or null, gives "0".
			return new BigDecimal(yuan).multiply(new BigDecimal(100)).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * Created while the helper is constructed, so its messages are handled on the Looper of the
	 * constructing thread.
	 */
	private final Handler mPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Pay.RQF_PAY:
				// Parsing fills Result's static fields, which are read just below.
				new Result((String) msg.obj);
				Log.d(TAG, "alipay result: " + Result.resultStatus);
				if ("9000".equals(Result.resultStatus)) {
					mResultHandler.sendEmptyMessage(PAY_SUCCESS);
				} else {
					ToastFactory.toast(mActivity, StringUtil.getRealStr(Result.memo, "支付失败"), "error");
				}
				break;
			case Pay.MSG_WX_KEY_READY:
				Pay.getPay(mActivity, Pay.TYPE_WXPAY, mOrder, mPayHandler);
				break;
			default:
				break;
			}
		}
	};
}
