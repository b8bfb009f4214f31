/*
 * Plays short sounds from a SoundPool of at most four streams: initSounds must run first, then
 * addSound loads a resource under the caller's index, and playSound plays it.
 */
package com.talnelix.mojo;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/** Short sounds, loaded under an index and played by it. */
public class SoundManager {
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private Context mContext;

	public void initSounds(Context context) {
		mContext = context;
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
	}

	public void addSound(int index, int resId) {
		mSoundPoolMap.put(index, mSoundPool.load(mContext, resId, 1));
	}

	public void playSound(int index) {
		// An index never added makes get return null, and unboxing it throws NullPointerException.
		mSoundPool.play(mSoundPoolMap.get(index), 1f, 1f, 1, 0, 1f);
	}
}
