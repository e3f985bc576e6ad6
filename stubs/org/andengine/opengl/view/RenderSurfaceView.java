/* Stand-in for AndEngine (not served by any registry): keeps state, runs no GL and draws nothing. */
package org.andengine.opengl.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.engine.Engine;

/** The view the game shows in. It draws nothing and hands its touches to the engine. */
public class RenderSurfaceView extends View {
	private Engine mEngine;

	public RenderSurfaceView(final Context pContext) {
		super(pContext);
	}

	public void setRenderer(final Engine pEngine, final IRendererListener pRendererListener) {
		mEngine = pEngine;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent pEvent) {
		if (mEngine == null) {
			return false;
		}
		final int action;
		switch (pEvent.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			action = org.andengine.input.touch.TouchEvent.ACTION_DOWN;
			break;
		case MotionEvent.ACTION_UP:
			action = org.andengine.input.touch.TouchEvent.ACTION_UP;
			break;
		case MotionEvent.ACTION_MOVE:
			action = org.andengine.input.touch.TouchEvent.ACTION_MOVE;
			break;
		default:
			action = org.andengine.input.touch.TouchEvent.ACTION_CANCEL;
		}
		mEngine.onTouch(pEvent.getX(), pEvent.getY(), getWidth(), getHeight(), action);
		return true;
	}
}
