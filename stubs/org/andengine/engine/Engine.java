/* Stand-in for AndEngine (not served by any registry): keeps state, runs no GL and draws nothing. */
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

import java.util.ArrayList;

/**
 * The game loop, run on the main thread's Looper by SystemClock time: each tick runs the queued
 * runnables, the update handlers and the scene's update with the seconds since the last tick.
 */
public class Engine {
	private static final long DEFAULT_FRAME_MILLIS = 16;

	private final EngineOptions mEngineOptions;
	/**
	 * Ticks run on the main thread's Looper here, whereas AndEngine runs updates on its own update
	 * thread apart from the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final SoundManager mSoundManager = new SoundManager();
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private Scene mScene;
	private boolean mRunning;
	private long mLastTick;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			final long now = SystemClock.uptimeMillis();
			onUpdate((now - mLastTick) / 1000f);
			mLastTick = now;
			if (mRunning) {
				mHandler.postDelayed(this, getFrameMillis());
			}
		}
	};

	public Engine(final EngineOptions pEngineOptions) {
		mEngineOptions = pEngineOptions;
	}

	protected long getFrameMillis() {
		return DEFAULT_FRAME_MILLIS;
	}

	public Camera getCamera() { return mEngineOptions.getCamera(); }

	public TextureManager getTextureManager() { return mTextureManager; }

	public FontManager getFontManager() { return mFontManager; }

	public SoundManager getSoundManager() { return mSoundManager; }

	public VertexBufferObjectManager getVertexBufferObjectManager() { return mVertexBufferObjectManager; }

	public Scene getScene() { return mScene; }

	public void setScene(final Scene pScene) { mScene = pScene; }

	public void start() {
		if (!mRunning) {
			mRunning = true;
			mLastTick = SystemClock.uptimeMillis();
			mHandler.postDelayed(mTick, getFrameMillis());
		}
	}

	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mTick);
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	/**
	 * The runnable waits here until the next tick on the main thread, unlike AndEngine, which
	 * queues it for its update thread.
	 */
	public void runOnUpdateThread(final Runnable pRunnable) {
		mUpdateThreadRunnables.add(pRunnable);
	}

	protected void onUpdate(final float pSecondsElapsed) {
		final ArrayList<Runnable> runnables = new ArrayList<Runnable>(mUpdateThreadRunnables);
		mUpdateThreadRunnables.clear();
		for (final Runnable runnable : runnables) {
			runnable.run();
		}
		for (final IUpdateHandler handler : new ArrayList<IUpdateHandler>(mUpdateHandlers)) {
			handler.onUpdate(pSecondsElapsed);
		}
		if (mScene != null) {
			mScene.onUpdate(pSecondsElapsed);
		}
	}

	/** Passes a touch on the surface, in its pixels, to the scene in camera coordinates. */
	public boolean onTouch(final float pSurfaceX, final float pSurfaceY, final int pSurfaceWidth, final int pSurfaceHeight, final int pAction) {
		if (mScene == null) {
			return false;
		}
		final Camera camera = getCamera();
		final float x = pSurfaceWidth > 0 ? pSurfaceX * camera.getWidth() / pSurfaceWidth : pSurfaceX;
		final float y = pSurfaceHeight > 0 ? pSurfaceY * camera.getHeight() / pSurfaceHeight : pSurfaceY;
		// AndEngine's onTouch takes a View and MotionEvent; this takes surface pixels, so a touch
		// at 100 on a 200-wide surface with a 480-wide camera lands at 240.
		return mScene.onSceneTouchEvent(new TouchEvent(camera.getXMin() + x, camera.getYMin() + y, pAction));
	}
}
