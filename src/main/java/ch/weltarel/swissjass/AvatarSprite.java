/*
 * An AndEngine sprite placed once by its constructor. setIgnoreUpdate(true) keeps it out of the
 * per-frame update pass.
 */
package ch.weltarel.swissjass;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AvatarSprite extends Sprite {

	private int player;
	
	public AvatarSprite(float pX, float pY, TextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int pPlayer) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
		
		setIgnoreUpdate(true);
	}
}
