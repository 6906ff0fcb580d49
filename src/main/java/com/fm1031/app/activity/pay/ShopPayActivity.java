/*
 * Lets a logged-in user pay a shop: it loads the shop's name, picture and coupon amount, subtracts
 * the coupon from the typed amount, and starts an Alipay or WeChat payment. initData calls
 * getShopData, which fills payShop; showUi and every later step read it. Tapping the pay button
 * runs filter, builds a PayModel, creates a NewPayHelper and posts the order through
 * commitPreparedOrderInfo. Only a successful order post calls startPay. Alipay results come back
 * through mhandle and WeChat results through EventBus; both paths end in paySuccess.
 */
package com.fm1031.app.activity.pay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.NewImageHelper;
import com.alletor.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.activity.card.MyTradeLogList;
import com.fm1031.app.event.WxPayResultEvent;
import com.fm1031.app.model.ConsumeModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.PayShop;
import com.fm1031.app.util.AESHelper;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.pay.NewPayHelper;
import com.fm1031.app.model.PayModel;
import com.fm1031.app.util.spring.CommonSpringListener;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.google.gson.reflect.TypeToken;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.klinker.android.link_builder.TouchableMovementMethod;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Handles clicks itself for the two payment rows and the pay button, keeping the chosen method in
 * the two check boxes.
 */
public class ShopPayActivity extends MyActivity implements View.OnClickListener {

	public static final String TAG = ShopPayActivity.class.getSimpleName();
	private ScrollView mainV;
	private ProgressBar loadingPgb;
	private SimpleDraweeView shopAvatarSdv;
	private TextView shopNameTv;
	private EditText moneyNumEt;
	private TextView favorStrTv;
	private RelativeLayout zfbPayBtn;
	private RelativeLayout wxPayBtn;
	private CheckBox zfbPayCb;
	private CheckBox wxPayCb;
	private Button inchargeBtn;
	private NewPayHelper payUtil;
	private PayModel payModel;

	private String curPayTotalMoney;// 用户充值的总金额
	private String curRealPayMoney = "0";// 真实要支付的金额
	private int shopId;// 消费的商家id
	private PayShop payShop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_shop_pay);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		// Falls back to a fixed shop id when the launching intent carries no "shop_id" extra.
		shopId = getIntent().getIntExtra("shop_id", 100000325);
	}

	@Override
	public void initUi() {
		super.initUi();
		mainV = (ScrollView) findViewById(R.id.sv_main);
		loadingPgb = (ProgressBar) findViewById(R.id.pb_loading);
		shopAvatarSdv = (SimpleDraweeView) findViewById(R.id.sdv_shop_avatar);
		shopNameTv = (TextView) findViewById(R.id.tv_shop_name);
		moneyNumEt = (EditText) findViewById(R.id.et_pay_money);
		favorStrTv = (TextView) findViewById(R.id.tv_favor_des_str);
		zfbPayBtn = (RelativeLayout) findViewById(R.id.rl_pay_zfb);
		wxPayBtn = (RelativeLayout) findViewById(R.id.rl_pay_wx);
		zfbPayCb = (CheckBox) findViewById(R.id.cb_pay_zfb);
		wxPayCb = (CheckBox) findViewById(R.id.cb_pay_wx);
		inchargeBtn = (Button) findViewById(R.id.btn_shop_pay);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!UserUtil.isUserLogin()) {
			// do nothing
		}
	}

	@Override
	public void initListener() {
		super.initListener();
		inchargeBtn.setOnClickListener(this);
		zfbPayBtn.setOnClickListener(this);
		wxPayBtn.setOnClickListener(this);
		zfbPayCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// do nothing
				} else {

				}
			}
		});
		wxPayCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// do nothing
				} else {
				}
			}
		});

		moneyNumEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// Stores the raw text, so curPayTotalMoney stays null until the first edit and may
				// hold non-numeric text; filter rejects both cases.
				curPayTotalMoney = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 实际支付随输入的金额更新: 输入的金额减去代金券 (与 filter 相同)
				if (payShop != null) {
					try {
						// Same subtraction as filter, for example input "50.5" with a 10 coupon
						// gives "40.5", and input "5" with a 10 coupon gives "-5". The whole typed
						// text is parsed, so an empty field or a lone "." throws and resets the
						// amount to "0".
						curRealPayMoney = new BigDecimal(s.toString().trim()).subtract(new BigDecimal(payShop.money)).toEngineeringString();
					} catch (NumberFormatException e) {
						curRealPayMoney = "0";
					}
					// Rebuilds the whole header on every keystroke so the coupon sentence and its
					// highlighted amount stay in step with curRealPayMoney.
					showUi();
				}
			}
		});

	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("付款");
		navRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.top_nav_size));
		navRightBtn.setText("交易明细");
		getShopData();
		initSpringAnim();
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		goConsumeList();
	}

	private CommonSpringListener mSpringListener;
	private Spring mScaleSpring;

	/**
	 * Feeds touches on the shop avatar into a rebound spring whose listener is bound to that
	 * avatar view.
	 */
	private void initSpringAnim() {
		mSpringListener = new CommonSpringListener(shopAvatarSdv);
		mScaleSpring = SpringSystem.create().createSpring();
		mScaleSpring.addListener(mSpringListener);
		shopAvatarSdv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing drives the spring toward 1, and lifting or cancelling drives it back to
				// 0. Every branch returns true, so the avatar consumes all of its touch events.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mScaleSpring.setEndValue(1);
						return true;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						mScaleSpring.setEndValue(0);
						return true;
					default:
						return true;
				}
			}
		});
	}


	private void goConsumeList() {
		Intent intent = new Intent(this, MyTradeLogList.class);
		startActivity(intent);
	}

	/**
	 * Clears both boxes so that the caller can then check exactly one.
	 */
	public void setAllPayUnChecked() {
		zfbPayCb.setChecked(false);
		wxPayCb.setChecked(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_pay_zfb:
			// Tapping a row clears both boxes first, so selecting through the rows leaves only one
			// method checked.
			setAllPayUnChecked();
			zfbPayCb.setChecked(true);
			break;
		case R.id.rl_pay_wx:
			setAllPayUnChecked();
			wxPayCb.setChecked(true);
			break;
		case R.id.btn_shop_pay:
			// 参数校验通过
			if (filter()) {
				payModel = new PayModel();
				// 如果选了支付宝充值
				if (zfbPayCb.isChecked()) {
					payModel.type = NewPayHelper.PTYPE.ZFB;
					payModel.notifyUrl = "http://api.shop-pay.example:81/pay/alipay/notify.php";
				}

				// Registers for WxPayResultEvent only when WeChat is chosen. If both boxes are
				// checked, this branch runs last and WeChat overrides the Alipay type and notify
				// address.
				if (wxPayCb.isChecked()) {
					if(!EventBus.getDefault().isRegistered(this)){
						EventBus.getDefault().register(this);
					}
					payModel.type = NewPayHelper.PTYPE.WX;
					payModel.notifyUrl = "http://api.shop-pay.example:81/pay/wechat/notify/wechat_notify.php";
				}
				payModel.userId = MobileUser.getInstance().id;
				// Sends the amount after the coupon, which filter has just recomputed, rather than
				// the typed total.
				payModel.money = curRealPayMoney;
				payModel.num = 1;
				payModel.userMobile = MobileUser.getInstance().mobile;
				payModel.goodeName = payShop.name;
				payModel.goodeDes = payShop.name;
				payModel.rechargFavor = payShop.money + "";
				payModel.inchargeId = payShop.couponId;
				// The helper is created and initialised before the order is posted, and
				// commitPreparedOrderInfo reads payModel.outTradeNo afterwards. Payment itself
				// starts only in that request's success callback.
				payUtil = new NewPayHelper(this, mhandle, payModel);
				payUtil.init();
				 commitPreparedOrderInfo();

			}
			break;
		default:
			break;
		}

	}

	/**
	 * Receives messages from NewPayHelper. It opens the success screen only for what == 3 while
	 * the current payment type is Alipay, because WeChat success arrives through onEventMainThread
	 * instead.
	 */
	private Handler mhandle = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				if (NewPayHelper.PTYPE.ZFB.equals(payModel.type)) {
					paySuccess();

				}
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Passes the consume id returned by the order post, the shop name and the paid amount to
	 * PaySuccessActivity as "consume_data".
	 */
	private void paySuccess(){
		ConsumeModel cm = new ConsumeModel();
		cm.id = payShop.consumeId;
		cm.name = payShop.name;
		cm.money =  payModel.money;
		Intent it = new Intent(this,PaySuccessActivity.class);
		it.putExtra("consume_data",cm);
		startActivity(it);
	}
	/**
	 * Assumes payShop is loaded. It also makes the scroll view visible, since the view stays
	 * hidden until the first successful load.
	 */
	private void showUi() {
		mainV.setVisibility(View.VISIBLE);
		if (!StringUtil.emptyAll(payShop.pic)) {
			shopAvatarSdv.setImageURI(Uri.parse(NewImageHelper.getPicUrl(payShop.pic)));
		}
		shopNameTv.setText("向 " + payShop.name + " 付钱");
		favorStrTv.setText("可以使用" + payShop.money + "元代金券" + ",实际需支付" + curRealPayMoney + "元");
		// Colours parts of the text just set, so the links must be rebuilt each time the text
		// changes.
		LinkBuilder.on(favorStrTv).addLinks(getLinks()).build();
		favorStrTv.setMovementMethod(TouchableMovementMethod.getInstance());
	}

	private List<Link> getLinks() {
		List<Link> links = new ArrayList<Link>();

		// Matches the literal coupon phrase, so it must be built from the same payShop.money text
		// used in showUi.
		Link favorMoneyStrLink = new Link(payShop.money + "元代金券");
		favorMoneyStrLink.setUnderlined(false);
		favorMoneyStrLink.setTextColor(getResources().getColor(R.color.skyBlueColor));
		favorMoneyStrLink.setOnClickListener(new Link.OnClickListener() {
			@Override
			public void onClick(String clickedText) {
			}
		});
		links.add(favorMoneyStrLink);

		// The lookbehind colours only the amount that follows the "实际需支付" phrase. Pattern.quote
		// makes "40.5" match its dot literally and keeps a leading minus sign from being read as
		// regex syntax.
		Link realPayLink = new Link(Pattern.compile("(?<=实际需支付)" + Pattern.quote(curRealPayMoney)));
		realPayLink.setUnderlined(false);
		realPayLink.setTextColor(getResources().getColor(R.color.carrotColor));
		realPayLink.setHighlightAlpha(0.4f);
		realPayLink.setOnClickListener(new Link.OnClickListener() {

			@Override
			public void onClick(String clickedText) {
			}
		});
		links.add(realPayLink);

		return links;
	}

	private void getShopData() {
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("id", "" + shopId);
		params.put("userId", "" + MobileUser.getInstance().id);
		Log.d(TAG, " params is :" + params.toString());
		NewGsonRequest<JsonHolder<PayShop>> ugr = new NewGsonRequest<JsonHolder<PayShop>>(1, "http://api.shop-pay.example:81/v33/Charge/Coupon",
				new TypeToken<JsonHolder<PayShop>>() {
				}, new Response.Listener<JsonHolder<PayShop>>() {

			@Override
			public void onResponse(JsonHolder<PayShop> response) {
				// Hides the spinner on both success and failure. The page itself is revealed only
				// through showUi.
				loadingPgb.setVisibility(View.GONE);
				Log.d(TAG, " http response :" + response);
				// Anything other than state 200 with data shows the server message, or a generic
				// load error when the message is empty.
				if (response.state == 200 && response != null && response.data != null) {
					payShop = response.data;
					showUi();
				} else {
					String s = StringUtil.empty(response.msg) ? getString(R.string.load_error) : response.msg;
					ToastFactory.toast(ShopPayActivity.this, s, "error");
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastFactory.toast(ShopPayActivity.this, R.string.load_error, "error");
				loadingPgb.setVisibility(View.GONE);
			}

		}, params);
		// Disables response caching so that each screen open fetches the current coupon.
		ugr.setShouldCache(false);
		AHttp.getRequestQueue().add(ugr);
	}

	/**
	 * 在支付之前提交相关的信息如订单号、businessId、userId、消费金额
	 */
	private void commitPreparedOrderInfo() {
		// The dialog blocks further taps until the order request succeeds or fails, and both
		// callbacks dismiss it.
		final LoadingDialog postLoadingDialog = new LoadingDialog(this);
		postLoadingDialog.setLoadText("提交订单...");
		postLoadingDialog.show();
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", "" + payModel.userId);
		params.put("businessId", shopId + "");
		params.put("money", payModel.money);
		params.put("out_trade_no", payModel.outTradeNo);
		params.put("couponId", "" + payModel.inchargeId);
		// total_fee carries the typed amount before the coupon, while money carries the amount
		// after it.
		params.put("total_fee", curPayTotalMoney);
		try {
			// Builds the code from the stored "password" preference and the trade number. If
			// AESHelper throws, the request is still sent without a code.
			params.put("code", AESHelper.getEncryptStr(BaseApp.mApp.kv.getString("password", ""), payModel.outTradeNo));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "params is :" + params.toString());
		NewGsonRequest<JsonHolder<String>> ugr = new NewGsonRequest<JsonHolder<String>>(1, "http://api.shop-pay.example:81/v33/Charge/Add",
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {

			@Override
			public void onResponse(JsonHolder<String> response) {
				postLoadingDialog.dismiss();
				Log.d(TAG, " http response :" + response);
				// The response data is the new consume id. Integer.valueOf throws on non-numeric
				// data, and in that case startPay is never reached.
				if (response.state == 200 && response != null && !StringUtil.emptyAll(response.data)) {
					payShop.consumeId = Integer.valueOf(response.data);
					if (payUtil != null) {
						payUtil.startPay();
					}
				} else {
					String s = StringUtil.empty(response.msg) ? getString(R.string.load_error) : response.msg;
					ToastFactory.toast(ShopPayActivity.this, s, "error");
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastFactory.toast(ShopPayActivity.this, R.string.load_error, "error");
				postLoadingDialog.dismiss();
			}

		}, params);
		ugr.setShouldCache(false);
		AHttp.getRequestQueue().add(ugr);
	}

	/**
	 * 判断各种条件是否满足
	 *
	 */
	private boolean filter() {
		boolean isFilter = false;
		// Each check shows its own toast and returns false. They run in order: empty amount, no
		// payment method, then unparsable amount.
		if (curPayTotalMoney == null || curPayTotalMoney.length() == 0) {
			ToastFactory.toast(ShopPayActivity.this, "输入的金额不正确", "error");
			return isFilter;
		}

		if (!wxPayCb.isChecked() && !zfbPayCb.isChecked()) {
			ToastFactory.toast(ShopPayActivity.this, "你还没有选择充值方式", "error");
			return isFilter;
		}

		BigDecimal totalBd;
		try {
			totalBd = new BigDecimal(curPayTotalMoney.trim());
		} catch (NumberFormatException e) {
			ToastFactory.toast(ShopPayActivity.this, "输入的金额不正确", "error");
			return isFilter;
		}
		// Recomputes the payable amount from the current text, so the value sent does not depend
		// on the last afterTextChanged having run successfully.
		BigDecimal realBd = totalBd.subtract(new BigDecimal(payShop.money));
		curRealPayMoney = realBd.toEngineeringString();
		isFilter = true;
		return isFilter;
	}

	/**
	 * Called by EventBus on the main thread once this activity is registered in onClick. Any event
	 * that carries response data counts as success.
	 */
	public void onEventMainThread(WxPayResultEvent event) {
		if (event != null && event.getResponseData() != null) {
			paySuccess();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only if registered, because registration happens only on the WeChat path.
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}

	}

}
