/*
 * Holds a voice clip's key and length, both as strings and exposed to Gson, with constructors for
 * empty, copied or directly given values.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AudioInfo implements Serializable {
	@Expose
	public String voiceKey;
	@Expose
	public String voiceLen;
	public AudioInfo() {
		super();
	}
	
	/**
	 * Copies both string references from audio, so a null argument throws NullPointerException.
	 */
	public AudioInfo(AudioInfo audio) {
		super();
		this.voiceKey = audio.voiceKey;
		this.voiceLen = audio.voiceLen;
	}

	public AudioInfo(String voiceKey, String voiceLen) {
		super();
		this.voiceKey = voiceKey;
		this.voiceLen = voiceLen;
	}

	@Override
	public String toString() {
		return "AudioInfo [voiceKey=" + voiceKey + ", voiceLen=" + voiceLen
				+ "]";
	}
}
