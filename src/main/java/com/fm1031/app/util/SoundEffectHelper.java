/*
 * Plays short sound effects by name through one SoundPool. Callers register name-to-asset pairs,
 * call init once to create the pool and load every registered file, then play by name; release
 * frees the pool. A sound registered after init is not loaded until init runs again. A file that
 * fails to open is logged and skipped, so playing its name does nothing.
 */
package com.fm1031.app.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 短音效: 先以名字登记 assets 里的文件(addSoundFromAsset), init() 载入 SoundPool, play(名字) 播放
 */
public class SoundEffectHelper {
	private static final String TAG = "SoundEffectHelper";

	private final Context mContext;
	private SoundPool mSoundPool;
	private final Map<String, String> mAssets = new LinkedHashMap<String, String>();
	private final Map<String, Integer> mSounds = new HashMap<String, Integer>();

	private SoundEffectHelper(Context context) {
		// Keeps the application context when there is one, so the helper does not hold on to an
		// activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static SoundEffectHelper newInstance(Context context) {
		return new SoundEffectHelper(context);
	}

	/**
	 * 登记 assets 下的音效文件 assetPath, 以 name 播放
	 */
	public SoundEffectHelper addSoundFromAsset(String name, String assetPath) {
		mAssets.put(name, assetPath);
		return this;
	}

	/**
	 * 载入登记的音效
	 */
	public SoundEffectHelper init() {
		// maxStreams equals the number of registered sounds, with a minimum of 1, so every effect
		// can sound at once; three assets allow three streams.
		mSoundPool = new SoundPool(mAssets.size() == 0 ? 1 : mAssets.size(), AudioManager.STREAM_MUSIC, 0);
		for (Map.Entry<String, String> e : mAssets.entrySet()) {
			try {
				AssetFileDescriptor afd = mContext.getAssets().openFd(e.getValue());
				// SoundPool.load is asynchronous, so a play right after init may be silent until
				// loading finishes.
				mSounds.put(e.getKey(), mSoundPool.load(afd, 1));
				afd.close();
			} catch (Exception ex) {
				Log.e(TAG, "load sound effect failed: " + e.getValue() + " " + ex);
			}
		}
		return this;
	}

	public void play(String name) {
		Integer soundId = mSounds.get(name);
		if (mSoundPool != null && soundId != null) {
			// Full volume on both channels, priority 1, no loop, normal rate.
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
