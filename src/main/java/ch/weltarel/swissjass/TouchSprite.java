/*
 * A sprite that reports touches through an Android Handler. On a touch-down it posts a message
 * whose what field is the sprite's type and whose data bundle carries its id under the key "id",
 * so one handler can tell many elements apart by these two numbers.
 */
package ch.weltarel.swissjass;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class TouchSprite extends Sprite{

	private int id;
	private int typ;
	private Handler mHandler;

	public TouchSprite(int pTyp, final float pX, final float pY,final TextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager, int pId, Handler pHandler) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
		id = pId;
		typ = pTyp;
		// The engine's per-frame update is skipped for this entity.
		setIgnoreUpdate(true);
		mHandler = pHandler;
	}

	@Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
    	switch(pSceneTouchEvent.getAction()) {
            case TouchEvent.ACTION_DOWN:
            	Message msg = mHandler.obtainMessage(typ);
        		Bundle bundle = new Bundle();
        		bundle.putInt("id", id);
        		msg.setData(bundle);
        		mHandler.sendMessage(msg);
        		break;
            case TouchEvent.ACTION_MOVE:
            	break;
        }

        // Returns true for every action, including move and up, so the touch counts as handled.
        return true;
    }
}
