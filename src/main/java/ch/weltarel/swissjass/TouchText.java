/*
 * A text label that reports touches through an Android Handler. On a touch-down it posts a message
 * whose what field is the label's type and whose data bundle carries its id under the key "id", in
 * the same form as TouchSprite, so one handler can serve both.
 */
package ch.weltarel.swissjass;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

public class TouchText extends Text{

	private int id;
	private int typ;
	private Handler mHandler;

	public TouchText(int pTyp, int pId, Handler pHandler, float pX, float pY, Font pFont, String pText, HorizontalAlign pHorizontalAlign, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pFont, pText, pVertexBufferObjectManager);
		// The alignment is set after the base constructor, which takes no alignment here.
		setHorizontalAlign(pHorizontalAlign);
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
