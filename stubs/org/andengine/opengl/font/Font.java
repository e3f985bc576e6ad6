/* Stand-in for AndEngine (not served by any registry): keeps state, runs no GL and draws nothing. */
package org.andengine.opengl.font;

import android.graphics.Typeface;

/** A typeface at a size. Text is measured with a fixed average glyph width, as nothing is drawn. */
public class Font {
	private final Typeface mTypeface;
	private final float mSize;
	private final int mColor;

	Font(final Typeface pTypeface, final float pSize, final int pColor) {
		mTypeface = pTypeface;
		mSize = pSize;
		mColor = pColor;
	}

	public void load() { }

	public float getLineHeight() { return mSize * 1.2f; }

	public float measureText(final CharSequence pText) {
		return pText.length() * mSize * 0.55f;
	}
}
