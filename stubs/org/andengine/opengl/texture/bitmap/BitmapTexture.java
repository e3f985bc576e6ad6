/* Stand-in for AndEngine (not served by any registry): keeps state, runs no GL and draws nothing. */
package org.andengine.opengl.texture.bitmap;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.util.adt.io.in.IInputStreamOpener;

import java.io.IOException;
import java.io.InputStream;

/** A texture of one image; load() opens the stream and reads the image's size. */
public class BitmapTexture implements ITexture {
	private final IInputStreamOpener mInputStreamOpener;
	private int mWidth;
	private int mHeight;

	public BitmapTexture(final TextureManager pTextureManager, final IInputStreamOpener pInputStreamOpener) {
		mInputStreamOpener = pInputStreamOpener;
	}

	@Override
	public int getWidth() { return mWidth; }

	@Override
	public int getHeight() { return mHeight; }

	@Override
	public void load() throws IOException {
		try (InputStream in = mInputStreamOpener.open()) {
			final int[] size = AssetBitmapTextureAtlasSource.readSize(in);
			mWidth = size[0];
			mHeight = size[1];
		}
	}

	@Override
	public void unload() { }
}
