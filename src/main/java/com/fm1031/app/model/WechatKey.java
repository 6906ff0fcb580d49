/*
 * Has no fields, so a serialized instance carries only its class.
 */
package com.fm1031.app.model;

import java.io.Serializable;

/**
 * WeChat pay key of an order; only held by CommitOrderFragment.
 */
public class WechatKey implements Serializable {
	private static final long serialVersionUID = 1L;
}
