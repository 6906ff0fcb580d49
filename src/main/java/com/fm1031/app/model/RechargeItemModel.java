/*
 * Serializable Gson record of one recharge option with its amount and bonus as strings.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class RechargeItemModel implements Serializable {
	@Expose
	public int id;
	@Expose
	public String money;
	@Expose
	public String gratis;
	/**
	 * Not exposed and false at first; it holds local selection state rather than server data.
	 */
	public boolean isChecked;

	@Override
	public String toString() {
		return "RechargeItemModel{" +
				"id=" + id +
				", money='" + money + '\'' +
				", gratis='" + gratis + '\'' +
				", isChecked=" + isChecked +
				'}';
	}
}
