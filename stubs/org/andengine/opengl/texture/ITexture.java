/* Stand-in for AndEngine (not served by any registry): keeps state, runs no GL and draws nothing. */
package org.andengine.opengl.texture;

import java.io.IOException;

public interface ITexture {
	int getWidth();

	int getHeight();

	void load() throws IOException;

	void unload();
}
