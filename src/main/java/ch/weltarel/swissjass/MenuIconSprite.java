/*
 * A square menu icon drawn as a tiled sprite with a centred label below the picture. A touch swaps
 * between the normal and pressed tiles of its type and shifts it by 3 px. On release it posts a
 * Handler message with the type as the message code and the id in the bundle. setType can later
 * switch the icon to another type and label, and touches after that report the new type.
 */
package ch.weltarel.swissjass;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

public class MenuIconSprite extends TiledSprite {
    private int id;
    private int typ;

    private Handler mHandler;

    public static final int BUTTON_TYPE_SETTINGS = 0;
    public static final int BUTTON_TYPE_HELP = 1;
    public static final int BUTTON_TYPE_INFO = 2;
    public static final int BUTTON_TYPE_MULTIPLAYER = 3;
    public static final int BUTTON_TYPE_LIST= 4;
    public static final int BUTTON_TYPE_RATE= 5;
    public static final int BUTTON_TYPE_SINGLEPLAYER = 6;

    public static final int WIDTH = 160;
    public static final int HEIGHT = 160;

    public MenuIconSprite(final float pX, final float pY, final TiledTextureRegion pTextureRegion,
                          final VertexBufferObjectManager pVertexBufferObjectManager, String pText, final Font pFont, final int pId, final int pTyp, final Handler pHandler) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
        id = pId;
        mHandler = pHandler;

        setCurrentTileIndex(typ * 2);
        // The label holds at most 20 characters, and setType fills it in.
        Text label = new Text(0, 0, pFont, "", 20, pVertexBufferObjectManager);
        label.setHorizontalAlign(HorizontalAlign.CENTER);
        attachChild(label);

        setType(pTyp, pText);

        this.getChildByIndex(0).setPosition((WIDTH - ((Text) this.getChildByIndex(0)).getWidth()) / 2, 130);
        // Drawn at 70 % opacity.
        setAlpha(0.7f);
    }

    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                                 final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
        switch (pSceneTouchEvent.getAction()) {
            case TouchEvent.ACTION_DOWN:
                // Tiles come in pairs per type: typ * 2 is the normal frame and typ * 2 + 1 is the
                // pressed frame. For example, BUTTON_TYPE_MULTIPLAYER (3) uses tiles 6 and 7.
                setCurrentTileIndex(typ * 2 + 1);
                setPosition(getX() + 3, getY() + 3);
                break;
            case TouchEvent.ACTION_UP:
                setCurrentTileIndex(typ * 2);
                setPosition(getX() - 3, getY() - 3);

                // Reads typ at touch time, so a type changed by setType takes effect on the next
                // release.
                Message msg = mHandler.obtainMessage(typ);
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
                break;
            case TouchEvent.ACTION_CANCEL:
                setCurrentTileIndex(typ * 2);
                setPosition(getX() - 3, getY() - 3);
        }
        return true;
    }


    /**
     * Updates the type, normal tile and label in one step. It then re-centres the label in the
     * 160-wide icon at y = 130, so a 60-wide label lands at x = 50.
     */
    public void setType(int pTyp, String pText) {
        typ = pTyp;
        setCurrentTileIndex(typ * 2);
        ((Text) this.getChildByIndex(0)).setText(pText);
        this.getChildByIndex(0).setPosition((WIDTH - ((Text) this.getChildByIndex(0)).getWidth()) / 2, 130);
    }
}
