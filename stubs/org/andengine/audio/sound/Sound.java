/* Stand-in for AndEngine (not served by any registry): keeps state, runs no GL and draws nothing. */
package org.andengine.audio.sound;

/** A loaded sound; playing it makes no noise here. */
public class Sound {
	private final String mAssetPath;
	private int mPlayCount;

	Sound(final String pAssetPath) {
		mAssetPath = pAssetPath;
	}

	public void play() {
		mPlayCount++;
	}

	public int getPlayCount() { return mPlayCount; }

	public String getAssetPath() { return mAssetPath; }
}
