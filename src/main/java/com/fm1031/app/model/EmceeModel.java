/*
 * Minimal host reference, an id and a name, used in the emcee list of ProgramModel.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 主持人
 */
public class EmceeModel implements Serializable {
	@Expose
	public String id;
	@Expose
	public String userName;
}
