/*
 * Builds a scrollable chat panel from a translucent black touch window behind a yellow text label,
 * a frame sprite, and an on/off text button on a black strip. addText puts each new message,
 * wrapped to 280 pixels by splitText, above the older ones and moves the label back to its top
 * position. Dragging inside the window moves the label vertically within bounds. The button
 * toggles the label's visibility and its own caption. Both touch areas are registered on the scene
 * passed in, so that scene must be the one showing this entity.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.view.GestureDetector;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontUtils;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;

public class ChatBoxSprite extends Entity {
    /**
     * Caps the characters the Text label can hold. When the history grows past this, addText cuts
     * it to half this length.
     */
    private static final int MAX_TEXT_LENGTH = 10000;
    private CharSequence chatText = "";
    private Context ctx;
    /**
     * Touch Y from the previous down or move event, used to turn each move into a delta.
     */
    private float lastYPos;
    private Text chatTextLabel;
    private Font font;
    private Text onOffButton;
    private boolean isEnabled = true;
    private GestureDetector gestureDetector;
    private String lineBreak = "\n\n";
    private int line = 0;

    public ChatBoxSprite(final float pX, final float pY, Font font, TextureRegion chatFrameTextureRegion, TextureRegion windowTextureRegion,
                         final VertexBufferObjectManager pVertexBufferObjectManager, Scene pScene, Context pContext) {
        super(pX, pY);

        this.font = font;
        ctx = pContext;

        this.setIgnoreUpdate(true);
        this.setChildrenIgnoreUpdate(true);

        Sprite frame = new Sprite(0, 0, chatFrameTextureRegion, pVertexBufferObjectManager);

        final Rectangle window = new Rectangle(5, 100, 305, 475, pVertexBufferObjectManager) {
            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
                    lastYPos = pTouchAreaLocalY;
                } else if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE){
                    // New Y is the label's Y shifted by the change in touch Y. For example, with
                    // the label at 105, a last touch at 200 and a current touch at 180, the result
                    // is 105-(200-180)=85, which moves the text up by 20.
                    float newYPos = chatTextLabel.getY()-(lastYPos-pTouchAreaLocalY);
                    // A move is accepted only if the new Y stays below 105 and the label's bottom
                    // stays below the window height, and either the text is taller than 400 or the
                    // label's Y exceeds the window width minus the label width.
                    if ((newYPos > chatTextLabel.getHeight()*-1.0f+this.getHeight() && newYPos < 105 && chatTextLabel.getHeight() > 400) ||
                        (newYPos > chatTextLabel.getHeight()*-1.0f+this.getHeight() && newYPos < 105 && chatTextLabel.getY() > this.getWidth()-chatTextLabel.getWidth())) {
                        chatTextLabel.setY(newYPos);
                    } else if (newYPos > 95) {
                        chatTextLabel.setY(105);
                    }

                    // Updated even when the move is rejected, so the next delta starts from the
                    // current finger position instead of piling up.
                    lastYPos = pTouchAreaLocalY;
                }
                // Returning true makes the window consume every touch action of the drag.
                return true;
            }
        };
        window.setColor(Color.BLACK);
        window.setAlpha(0.7f);

        chatTextLabel = new Text(10, 105, font, "", MAX_TEXT_LENGTH, pVertexBufferObjectManager);

        pScene.registerTouchArea(window);

        chatTextLabel.setColor(Color.YELLOW);

        onOffButton = new Text(0, 485, font, ctx.getString(R.string.chat_off), 20, pVertexBufferObjectManager) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
                    if (isEnabled) {
                        this.setText(ctx.getString(R.string.chat_on));
                        // The caption's width changes with its text, so the button is recentred in
                        // the 300-wide panel on each toggle.
                        this.setX((300 - this.getWidth()) / 2);
                        isEnabled = false;
                    } else {
                        this.setText(ctx.getString(R.string.chat_off));
                        this.setX((300 - this.getWidth()) / 2);
                        isEnabled = true;
                    }
                    // Turning the chat off only hides the label, and addText keeps adding text
                    // while it is hidden.
                    chatTextLabel.setVisible(isEnabled);
                }
                return true;
            }
        };
        onOffButton.setHeight(50);
        onOffButton.setX((300-onOffButton.getWidth())/2);

        pScene.registerTouchArea(onOffButton);

        Rectangle rect = new Rectangle(5, 475, 300, 50, pVertexBufferObjectManager);
        rect.setColor(Color.BLACK);

        // Attach order sets drawing order: the window first, then the text, then the frame over
        // both, then the strip and the button on top.
        this.attachChild(window);
        this.attachChild(chatTextLabel);
        this.attachChild(frame);
        this.attachChild(rect);
        this.attachChild(onOffButton);
    }

    public void addText(String text) {
        // The newest message goes first and is separated from older ones by a blank line.
        chatText = splitText(text) + lineBreak + chatText;
        if (chatText.toString().length() > MAX_TEXT_LENGTH) {
            // On overflow, only the first MAX_TEXT_LENGTH/2 characters are kept, which are the
            // newest 5000. The cut can fall in the middle of a message.
            chatText = chatText.subSequence(0,MAX_TEXT_LENGTH/2);
        }
        chatTextLabel.setText(chatText);
        // Resetting to the top keeps the new message in view.
        chatTextLabel.setY(105);
    }

    private String splitText(String text) {
        String result = "";

        List<CharSequence> list = new ArrayList<CharSequence>();
        // Word-wraps the text into lines no wider than 280 pixels in this font.
        FontUtils.splitLines(font, text, list, AutoWrap.WORDS, 280);
        // Lines are joined with single newlines, and no newline comes before the first line.
        for (CharSequence l : list) {
            if (result.equalsIgnoreCase("")) {
                result += l.toString();
            } else {
                result += "\n" + l.toString();
            }
        }

        return result;
    }

}
