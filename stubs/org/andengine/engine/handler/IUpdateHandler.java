/* Stand-in for AndEngine (not served by any registry): keeps state, runs no GL and draws nothing. */
package org.andengine.engine.handler;

public interface IUpdateHandler {
	void onUpdate(float pSecondsElapsed);

	void reset();
}
