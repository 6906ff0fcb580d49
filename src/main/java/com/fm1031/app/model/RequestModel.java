/*
 * Has no fields of its own, so a serialized instance holds nothing but its class.
 */
package com.fm1031.app.model;

import java.io.Serializable;

/**
 * Payload of the order check answer; only the envelope is read.
 */
public class RequestModel implements Serializable {
	private static final long serialVersionUID = 1L;
}
