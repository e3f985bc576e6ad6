/* Stand-in for AndEngine (not served by any registry): keeps state, runs no GL and draws nothing. */
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** An image asset: opening it checks that it exists and reads its size. */
public class AssetBitmapTextureAtlasSource {
	private final String mAssetPath;
	private final int mWidth;
	private final int mHeight;

	private AssetBitmapTextureAtlasSource(final String pAssetPath, final int pWidth, final int pHeight) {
		mAssetPath = pAssetPath;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public static AssetBitmapTextureAtlasSource create(final AssetManager pAssetManager, final String pAssetPath) {
		try (InputStream in = pAssetManager.open(pAssetPath)) {
			final int[] size = readSize(in);
			return new AssetBitmapTextureAtlasSource(pAssetPath, size[0], size[1]);
		} catch (final IOException e) {
			throw new IllegalArgumentException("Failed loading bitmap asset: " + pAssetPath, e);
		}
	}

	/** Reads the size from a PNG header, or lets BitmapFactory decode the bounds of other formats. */
	public static int[] readSize(final InputStream pInputStream) throws IOException {
		final DataInputStream in = new DataInputStream(new BufferedInputStream(pInputStream));
		in.mark(64);
		final byte[] header = new byte[24];
		in.readFully(header);
		if (header[1] == 'P' && header[2] == 'N' && header[3] == 'G') {
			final int width = ((header[16] & 0xff) << 24) | ((header[17] & 0xff) << 16) | ((header[18] & 0xff) << 8) | (header[19] & 0xff);
			final int height = ((header[20] & 0xff) << 24) | ((header[21] & 0xff) << 16) | ((header[22] & 0xff) << 8) | (header[23] & 0xff);
			return new int[] { width, height };
		}
		in.reset();
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		return new int[] { options.outWidth, options.outHeight };
	}

	public String getAssetPath() { return mAssetPath; }

	public int getWidth() { return mWidth; }

	public int getHeight() { return mHeight; }
}
