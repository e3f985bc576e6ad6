/* Stand-in for AndEngine (not served by any registry): keeps state, runs no GL and draws nothing. */
package org.andengine.engine;

import org.andengine.engine.options.EngineOptions;

/** An engine that ticks at most the given number of times a second. */
public class LimitedFPSEngine extends Engine {
	private final long mFrameMillis;

	public LimitedFPSEngine(final EngineOptions pEngineOptions, final int pFramesPerSecond) {
		super(pEngineOptions);
		mFrameMillis = Math.max(1, 1000 / pFramesPerSecond);
	}

	@Override
	protected long getFrameMillis() {
		return mFrameMillis;
	}
}
