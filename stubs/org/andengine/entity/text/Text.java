/* Stand-in for AndEngine (not served by any registry): keeps state, runs no GL and draws nothing. */
package org.andengine.entity.text;

import org.andengine.entity.Entity;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontUtils;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

import java.util.ArrayList;

/**
 * A text of a font, holding at most as many visible characters as it was made for; its size
 * follows its lines.
 */
public class Text extends Entity {
	private final Font mFont;
	private final int mCharactersMaximum;
	private final VertexBufferObjectManager mVertexBufferObjectManager;
	private CharSequence mText;
	private HorizontalAlign mHorizontalAlign = HorizontalAlign.LEFT;
	private AutoWrap mAutoWrap = AutoWrap.NONE;
	private float mAutoWrapWidth;
	private final ArrayList<CharSequence> mLines = new ArrayList<CharSequence>();

	public Text(final float pX, final float pY, final Font pFont, final CharSequence pText, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, pText.length(), pVertexBufferObjectManager);
	}

	public Text(final float pX, final float pY, final Font pFont, final CharSequence pText, final TextOptions pTextOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, pText.length(), pVertexBufferObjectManager);
		mHorizontalAlign = pTextOptions.getHorizontalAlign();
	}

	public Text(final float pX, final float pY, final Font pFont, final CharSequence pText, final int pCharactersMaximum, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY);
		mFont = pFont;
		mCharactersMaximum = pCharactersMaximum;
		mVertexBufferObjectManager = pVertexBufferObjectManager;
		setText(pText);
		setSizeAndCenters(mWidth, mHeight);
	}

	public CharSequence getText() { return mText; }

	/**
	 * Only non-whitespace characters count against the maximum, and the shorter constructors set
	 * that maximum to the first text's full length: made with "ab c" (maximum 4, three counted),
	 * "abcde" later needs 5 and throws OutOfCharactersException.
	 */
	public void setText(final CharSequence pText) {
		int characters = 0;
		for (int i = 0; i < pText.length(); i++) {
			if (!Character.isWhitespace(pText.charAt(i))) {
				characters++;
			}
		}
		if (characters > mCharactersMaximum) {
			throw new OutOfCharactersException("Characters: maximum: '" + mCharactersMaximum + "' required: '" + characters + "'.");
		}
		mText = pText;
		updateSize();
	}

	private void updateSize() {
		mLines.clear();
		FontUtils.splitLines(mFont, mText, mLines, mAutoWrap, mAutoWrapWidth);
		float width = 0;
		for (final CharSequence line : mLines) {
			width = Math.max(width, mFont.measureText(line));
		}
		mWidth = mAutoWrap == AutoWrap.NONE ? width : mAutoWrapWidth;
		mHeight = mLines.size() * mFont.getLineHeight();
	}

	public void setHorizontalAlign(final HorizontalAlign pHorizontalAlign) { mHorizontalAlign = pHorizontalAlign; }

	public void setAutoWrap(final AutoWrap pAutoWrap) {
		mAutoWrap = pAutoWrap;
		updateSize();
	}

	public void setAutoWrapWidth(final float pAutoWrapWidth) {
		mAutoWrapWidth = pAutoWrapWidth;
		updateSize();
	}

	public static class OutOfCharactersException extends RuntimeException {
		public OutOfCharactersException(final String pMessage) {
			super(pMessage);
		}
	}
}
