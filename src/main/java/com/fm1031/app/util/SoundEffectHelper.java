package com.fm1031.app.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * 短音效: assets/sound_effect/ 下的文件按文件名(不含扩展名)载入 SoundPool, play("1") 播放 1.xxx
 */
public class SoundEffectHelper {
	private static final String TAG = "SoundEffectHelper";
	private static final String ASSET_DIR = "sound_effect";

	private final Context mContext;
	private SoundPool mSoundPool;
	private final Map<String, Integer> mSounds = new HashMap<String, Integer>();

	private SoundEffectHelper(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
	}

	public static SoundEffectHelper newInstance(Context context) {
		return new SoundEffectHelper(context);
	}

	/**
	 * 载入 assets 里的全部音效
	 */
	public SoundEffectHelper addSoundFromAsset() {
		try {
			String[] files = mContext.getAssets().list(ASSET_DIR);
			if (files == null) {
				return this;
			}
			for (String file : files) {
				AssetFileDescriptor afd = mContext.getAssets().openFd(ASSET_DIR + "/" + file);
				int dot = file.lastIndexOf('.');
				String name = dot > 0 ? file.substring(0, dot) : file;
				mSounds.put(name, mSoundPool.load(afd, 1));
				afd.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "load sound effects failed: " + e);
		}
		return this;
	}

	public void play(String name) {
		Integer soundId = mSounds.get(name);
		if (mSoundPool != null && soundId != null) {
			mSoundPool.play(soundId, 1f, 1f, 1, 0, 1f);
		}
	}

	public void release() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		mSounds.clear();
	}
}
