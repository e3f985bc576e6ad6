/*
 * Draws a static banner image that opens its link in a viewer activity when tapped. Taps are
 * refused while the shared Partie state is in STATUS_STICH_END, STATUS_SHOW_WEIS,
 * STATUS_REMOVE_WEIS, STATUS_SPIEL_END or STATUS_PARTIE_END, or when its multiplayer type is 3.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class BannerSprite extends Sprite {
    private Context context;
    private String link;
    private Partie partie;

    public BannerSprite(final float pX, final float pY, TextureRegion pTextureRegion,
                        final VertexBufferObjectManager pVertexBufferObjectManager, Context pContext, String pLink, Partie pPartie) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager);

        // Update ticks are skipped for this sprite, because its touch handling does not depend on
        // them.
        this.setIgnoreUpdate(true);

        link = pLink;
        context = pContext;
        partie = pPartie;
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        // the banner ignores touches in these game states and for multiplayer type 3
        if(partie.mGameStatus == Partie.STATUS_STICH_END || partie.mGameStatus == Partie.STATUS_SHOW_WEIS || partie.mGameStatus == Partie.STATUS_REMOVE_WEIS || partie.mGameStatus == Partie.STATUS_SPIEL_END || partie.mGameStatus == Partie.STATUS_PARTIE_END || partie.mMultiplayerType == 3)
            return false;

        switch(pSceneTouchEvent.getAction()) {
            case TouchEvent.ACTION_DOWN:
                // Only ACTION_DOWN launches the view intent, so one tap opens the link once.
                // FLAG_ACTIVITY_NEW_TASK is added because the context passed in need not be an
                // Activity.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
        }

        // Returning true also claims the other touch actions, so they are not passed on to areas
        // behind the banner.
        return true;
    }
}
