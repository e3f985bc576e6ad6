/* Stand-in for AndEngine (not served by any registry): keeps state, runs no GL and draws nothing. */
package org.andengine.entity.scene.background;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** A background that repeats one image, scaled, over the camera's size. */
public class RepeatingSpriteBackground implements IBackground {
	private final float mWidth, mHeight, mScale;
	private final AssetBitmapTextureAtlasSource mSource;

	public RepeatingSpriteBackground(final float pCameraWidth, final float pCameraHeight, final TextureManager pTextureManager, final AssetBitmapTextureAtlasSource pSource, final float pScale, final VertexBufferObjectManager pVertexBufferObjectManager) {
		mWidth = pCameraWidth;
		mHeight = pCameraHeight;
		mSource = pSource;
		mScale = pScale;
	}
}
