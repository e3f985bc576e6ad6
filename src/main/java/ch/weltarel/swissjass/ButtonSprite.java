/*
 * A tiled-sprite button with two tiles per icon, normal then pressed. Pressing shows the pressed
 * tile and posts a handler message whose what is mTyp and whose "id" is mId. Releasing shows the
 * normal tile again.
 */
package ch.weltarel.swissjass;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.andengine.entity.sprite.TiledSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ButtonSprite extends TiledSprite {
	public static final int UNDO_BUTTON = 0;
	public static final int HINT_BUTTON = 1;
	public static final int INVITE_BUTTON = 2;
	public static final int LOG_BUTTON = 3;
	public static final int ARROW_UP_1_BUTTON = 4;
	public static final int ARROW_UP_2_BUTTON = 5;
	public static final int ARROW_UP_3_BUTTON = 6;
	public static final int ARROW_DOWN_1_BUTTON = 7;
	public static final int ARROW_DOWN_2_BUTTON = 8;
	public static final int ARROW_DOWN_3_BUTTON = 9;
	public static final int SETTINGS_BUTTON = 10;
	
	private final int mId;
	private final int mTyp;
	private final Handler mHandler;
	
	public ButtonSprite(float pX, float pY, TiledTextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, final int pId, final int pTyp, Handler pHandler) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
		
		mId = pId;
		mTyp = pTyp;
		mHandler = pHandler;
		
		// Ids 0 to 3 map to tile pairs 0/1, 2/3, 4/5 and 6/7. Every id from 4 up, including
		// SETTINGS_BUTTON 10, clamps to 4 and uses tiles 8/9.
		int i = pId;
		if (i >= ARROW_UP_1_BUTTON) {
			i = ARROW_UP_1_BUTTON;
		}
		
		setCurrentTileIndex(i*2);
		setIgnoreUpdate(true);
	}
	
	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

		// adjust the offset between action icons and arrow icons
		int i = mId;
		if (i >= ARROW_UP_1_BUTTON) {
			i = ARROW_UP_1_BUTTON;
		}

		switch(pSceneTouchEvent.getAction()) {
		// The message goes out on press, not release, so where the finger lifts does not matter.
		case TouchEvent.ACTION_DOWN:
			setCurrentTileIndex(i*2+1);
            Message msg = mHandler.obtainMessage(mTyp);
			Bundle bundle = new Bundle();
			bundle.putInt("id", mId);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
			break;
		// Falls through into the empty default. Any other action, such as a move, leaves the
		// current tile as it is.
		case TouchEvent.ACTION_UP:
			setCurrentTileIndex(i*2);
		default:
		}
		
		// Every touch is reported as handled, whatever the action.
		return true;
	};

}
