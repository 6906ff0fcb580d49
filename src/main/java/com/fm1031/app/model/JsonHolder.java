/*
 * Generic Gson envelope whose payload type comes from the TypeToken a request is built with, for
 * example JsonHolder<OrderTradeNo> in CommitOrderActivity.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

/**
 * Server envelope of every app API answer: state 200 is success (300 failure, 310 session
 * expired), msg the text to show, data the payload, code a detail code and count a list total.
 */
public class JsonHolder<T> {

	@Expose
	public int state;

	@Expose
	public String msg;

	/**
	 * Can be null, so callers check it before use, as CommitOrderActivity does.
	 */
	@Expose
	public T data;

	@Expose
	public int code;

	@Expose
	public int count;

	@Override
	public String toString() {
		return "JsonHolder [state=" + state + ", msg=" + msg + ", code=" + code
				+ ", count=" + count + ", data=" + data + "]";
	}
}
