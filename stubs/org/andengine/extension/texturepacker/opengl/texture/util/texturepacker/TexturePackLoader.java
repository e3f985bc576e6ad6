/* Stand-in for AndEngine (not served by any registry): keeps state, runs no GL and draws nothing. */
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import android.content.res.AssetManager;
import android.util.Xml;

import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.TextureRegion;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads a TexturePacker XML file: its texture element names the image beside it, and each
 * textureregion element gives a region's id, position and size.
 */
public class TexturePackLoader {
	private final TextureManager mTextureManager;
	private final String mAssetBasePath;

	public TexturePackLoader(final TextureManager pTextureManager, final String pAssetBasePath) {
		mTextureManager = pTextureManager;
		mAssetBasePath = pAssetBasePath;
	}

	public TexturePack loadFromAsset(final AssetManager pAssetManager, final String pAssetPath) throws TexturePackParseException {
		try (InputStream in = pAssetManager.open(mAssetBasePath + pAssetPath)) {
			final XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			BitmapTextureAtlas texture = null;
			final TexturePackTextureRegionLibrary library = new TexturePackTextureRegionLibrary();
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("texture")) {
					final AssetBitmapTextureAtlasSource source = AssetBitmapTextureAtlasSource.create(pAssetManager, mAssetBasePath + parser.getAttributeValue(null, "file"));
					// Always bilinear: the texture element's filter, wrap and pixel-format
					// attributes go unread in this stub, while AndEngine's loader applies them.
					texture = new BitmapTextureAtlas(mTextureManager, source.getWidth(), source.getHeight(), TextureOptions.BILINEAR);
				} else if (parser.getName().equals("textureregion")) {
					// Only id, x, y, width and height are read; AndEngine's loader also reads
					// whether a region is rotated, which this stub ignores.
					library.put(Integer.parseInt(parser.getAttributeValue(null, "id")), new TextureRegion(texture,
							Integer.parseInt(parser.getAttributeValue(null, "x")), Integer.parseInt(parser.getAttributeValue(null, "y")),
							Integer.parseInt(parser.getAttributeValue(null, "width")), Integer.parseInt(parser.getAttributeValue(null, "height"))));
				}
			}
			if (texture == null) {
				throw new IllegalArgumentException("No texture element in " + pAssetPath);
			}
			return new TexturePack(texture, library);
		} catch (final Exception e) {
			throw new TexturePackParseException(e);
		}
	}
}
