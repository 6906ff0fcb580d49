/*
 * Gson-mapped voucher with every field as a string, so status is compared as text, for example
 * "1".
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A consumer voucher; status "1" is used (已消费).
 */
public class ConsumerVoucherModel implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String id;
	@Expose
	public String goodsId;
	@Expose
	public String title;
	@Expose
	public String cardNo;
	@Expose
	public String status;
	@Expose
	public String endTime;
	@Expose
	public String pic;

	/**
	 * Prints only the display fields and leaves out id and goodsId.
	 */
	@Override
	public String toString() {
		return "ConsumerVoucherModel [title=" + title + ", cardNo=" + cardNo + ", status=" + status
				+ ", endTime=" + endTime + ", pic=" + pic + "]";
	}
}
