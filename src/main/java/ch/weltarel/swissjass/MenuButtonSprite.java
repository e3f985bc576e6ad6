/*
 * A menu button drawn as a tiled sprite. It shows two centred text lines, a small corner label and
 * an indicator sprite that starts hidden. Pressing it shifts the sprite and swaps its tile.
 * Releasing it restores both and posts a message to the Handler, with the button type as the
 * message code and the id in the data bundle. setText and showOpenRooms fetch the children by
 * index, so they depend on the order the constructor attaches them in.
 */
package ch.weltarel.swissjass;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class MenuButtonSprite extends TiledSprite {
    private int id;
    private int typ;

    private Handler mHandler;

    public static final int BUTTON_TYPE_SCHIEBER = 0;
    public static final int BUTTON_TYPE_COIFFEUR = 1;
    public static final int BUTTON_TYPE_DIFFERENZLER = 2;
    public static final int BUTTON_TYPE_RESUME = 3;
    public static final int BUTTON_TYPE_RESET = 4;
    public static final int BUTTON_TYPE_LICENSE_MESSAGE = 5;

    public static final int WIDTH = 1100;
    public static final int HEIGHT = 160;

    public MenuButtonSprite(final float pX, final float pY, final TiledTextureRegion pTextureRegion, TextureRegion pAmpelTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager,
                            final Font pFontMedium, final Font pFontSmall, final int pId, final int pTyp, final Handler pHandler) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
        id = pId;
        typ = pTyp;
        mHandler = pHandler;

        // The id is the tile index of the normal frame, and the pressed frame is id + 1. The
        // texture region therefore needs the two frames next to each other, with id on the
        // unpressed one.
        setCurrentTileIndex(id);
        // Children are attached in the order 0 and 1 for the two centred lines, 2 for the corner
        // label and 3 for the indicator. Both setText and showOpenRooms depend on these positions.
        attachChild(new Text(0, 0, pFontMedium, "", 200, pVertexBufferObjectManager));
        attachChild(new Text(0, 0, pFontSmall, "", 200, pVertexBufferObjectManager));
        attachChild(new Text(10, -5, pFontSmall, "", 200, pVertexBufferObjectManager));

        Sprite ampel = new Sprite(-64, 0, pAmpelTextureRegion, getVertexBufferObjectManager());
        ampel.setVisible(false);
        attachChild(ampel);

        // Leaves the button out of per-frame updates, so its look changes only through the calls
        // in this class.
        setIgnoreUpdate(true);
    }

    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                                 final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
        switch (pSceneTouchEvent.getAction()) {
            case TouchEvent.ACTION_DOWN:
                setCurrentTileIndex(id + 1);
                // Moves the button 3 px down and right while it is held. UP and CANCEL both move
                // it back, so a DOWN with neither following leaves it out of place.
                setPosition(getX() + 3, getY() + 3);
                break;
            case TouchEvent.ACTION_UP:
                setCurrentTileIndex(id);
                setPosition(getX() - 3, getY() - 3);

                // The message code carries the button type and the bundle carries the id. A
                // receiver can therefore tell apart two buttons of the same type.
                Message msg = mHandler.obtainMessage(typ);
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
                break;
            case TouchEvent.ACTION_CANCEL:
                setCurrentTileIndex(id);
                setPosition(getX() - 3, getY() - 3);
        }
        // Returns true for every action, including unhandled ones, so the touch is always consumed
        // here.
        return true;
    }

    public void setText(int pReihe, String pText) {
        Text text1 = (Text) this.getChildByIndex(0);
        Text text2 = (Text) this.getChildByIndex(1);
        // A row of 1 sets the first line, and any other value sets the second.
        if (pReihe == 1)
            text1.setText(pText);
        else
            text2.setText(pText);

        float yLine1 = (HEIGHT - text1.getHeight() - text2.getHeight()) / 2;
        float yLine2 = HEIGHT / 2;

        text1.setPosition((WIDTH - text1.getWidth()) / 2, yLine1);
        text2.setPosition((WIDTH - text2.getWidth()) / 2, yLine2);
    }

    public void setVisible(boolean pVisibility) {
        super.setVisible(pVisibility);
        // A visible button sits at x = 90. A hidden one is moved to x = -1100, which puts it fully
        // left of the origin.
        if (pVisibility)
            setX(90);
        else
            setX(-WIDTH);
    }

    public void showOpenRooms(int pOpenRooms, String pText) {
        Text textRooms = (Text) this.getChildByIndex(2);
        Sprite ampel = (Sprite) this.getChildByIndex(3);
        // Zero or a negative count clears the label and hides the indicator. Any positive count
        // shows the passed text.
        if (pOpenRooms > 0) {
            textRooms.setText(pText);
            ampel.setVisible(true);
        } else {
            textRooms.setText("");
            ampel.setVisible(false);
        }
    }
}
