/* Stand-in for AndEngine (not served by any registry): keeps state, runs no GL and draws nothing. */
package org.andengine.audio.sound;

/** A loaded sound; playing it makes no noise here. */
public class Sound {
	Sound() {
	}

	public void play() {
	}
}
