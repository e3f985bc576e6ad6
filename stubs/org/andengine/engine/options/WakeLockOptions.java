/* Stand-in for AndEngine (not served by any registry): keeps state, runs no GL and draws nothing. */
package org.andengine.engine.options;

public enum WakeLockOptions { BRIGHT, SCREEN_BRIGHT, SCREEN_DIM, SCREEN_ON }
