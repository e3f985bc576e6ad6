/* Stand-in for AndEngine (not served by any registry): keeps state, runs no GL and draws nothing. */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegionFactory {
	public static TextureRegion extractFromTexture(final ITexture pTexture) {
		return new TextureRegion(pTexture, 0, 0, pTexture.getWidth(), pTexture.getHeight());
	}

	public static TextureRegion extractFromTexture(final ITexture pTexture, final int pX, final int pY, final int pWidth, final int pHeight, final boolean pRotated) {
		return new TextureRegion(pTexture, pX, pY, pWidth, pHeight);
	}
}
