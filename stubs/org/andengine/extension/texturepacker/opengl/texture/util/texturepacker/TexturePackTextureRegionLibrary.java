/* Stand-in for AndEngine (not served by any registry): keeps state, runs no GL and draws nothing. */
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import org.andengine.opengl.texture.region.TextureRegion;

import java.util.HashMap;

public class TexturePackTextureRegionLibrary {
	private final HashMap<Integer, TextureRegion> mRegions = new HashMap<Integer, TextureRegion>();

	void put(final int pId, final TextureRegion pTextureRegion) {
		mRegions.put(pId, pTextureRegion);
	}

	public TextureRegion get(final int pId) {
		return mRegions.get(pId);
	}
}
