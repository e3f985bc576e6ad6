/* Stand-in for AndEngine (not served by any registry): keeps state, runs no GL and draws nothing. */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

/** A region cut into equal tiles, numbered row by row. */
public class TiledTextureRegion {
	private final ITexture mTexture;
	private final float mX, mY, mTileWidth, mTileHeight;
	private final int mColumns, mRows;

	public TiledTextureRegion(final ITexture pTexture, final float pX, final float pY, final float pTileWidth, final float pTileHeight, final int pColumns, final int pRows) {
		mTexture = pTexture;
		mX = pX;
		mY = pY;
		mTileWidth = pTileWidth;
		mTileHeight = pTileHeight;
		mColumns = pColumns;
		mRows = pRows;
	}

	public int getTileCount() { return mColumns * mRows; }

	public float getWidth() { return mTileWidth; }

	public float getHeight() { return mTileHeight; }

	public TiledTextureRegion deepCopy() {
		return new TiledTextureRegion(mTexture, mX, mY, mTileWidth, mTileHeight, mColumns, mRows);
	}
}
