/*
 * Plain holder for two strings with getters and setters; unlike the server models, it carries no
 * @Expose marks.
 */
package com.fm1031.app.model;

import java.io.Serializable;

/**
 * A car repair request as typed in by the user.
 */
public class CarFixModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String carFixInfo;
	private String carType;

	public String getCarFixInfo() {
		return carFixInfo;
	}

	public void setCarFixInfo(String carFixInfo) {
		this.carFixInfo = carFixInfo;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}
}
