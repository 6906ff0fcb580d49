/*
 * One queued voice clip; getRealPath finds its file by the MD5 of the name in the voice directory,
 * and isLasting keeps that file after playback.
 */
package com.telbefen.app.audio;

import com.telbefen.app.im.util.MD5;
import com.telbefen.app.im.view.FileUtil;

public class AudioModel {
	
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_VOICEKEY = 1;
	
	public String name;
	public int type;
	public boolean isLasting;
	
	public String getRealPath(){
		return FileUtil.IM_VOICE_DIR+"/"+MD5.getMD5Str(name);
	}

}
