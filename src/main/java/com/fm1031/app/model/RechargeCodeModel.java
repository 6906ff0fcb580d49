/*
 * Gson record pairing a code with its money amount, both as strings.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

/**
 *  充值码对应充值金额
 */
public class RechargeCodeModel {

	@Expose
	public String code;
	@Expose
	public String money;
}
