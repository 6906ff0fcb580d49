/*
 * Plain mutable holder with no @Expose marks; a caller sets only the group its payment path reads
 * and leaves the rest at null or 0.
 */
package com.fm1031.app.model;

import com.fm1031.app.util.pay.NewPayHelper;

import java.io.Serializable;

/**
 * What a payment needs. Pay (orders) reads orderid, orderCode, orderTitle, orderPrice, sum and
 * num; NewPayHelper (recharge and shop pay) reads type, notifyUrl, money, goodeName, goodeDes,
 * rechargFavor, inchargeId and outTradeNo.
 */
public class PayModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public int userId;
	public int num;

	// 订单支付
	public String orderid;
	public String orderCode;
	public String orderTitle;
	public String orderPrice;
	public String sum; // 总额
	public int originType;

	// 充值 / 商户买单
	public NewPayHelper.PTYPE type;
	public String notifyUrl;
	public String money;
	public String userMobile;
	public String goodeName;
	public String goodeDes;
	public String rechargFavor; // 赠送金额
	public int inchargeId; // 充值项或优惠券 id
	public String outTradeNo;
}
