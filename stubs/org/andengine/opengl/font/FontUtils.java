/* Stand-in for AndEngine (not served by any registry): keeps state, runs no GL and draws nothing. */
package org.andengine.opengl.font;

import org.andengine.entity.text.AutoWrap;

import java.util.List;

public class FontUtils {
	/** Splits the text at its line breaks and, with AutoWrap, at the word or letter where a line grows wider than pAutoWrapWidth. */
	public static List<CharSequence> splitLines(final Font pFont, final CharSequence pText, final List<CharSequence> pResult, final AutoWrap pAutoWrap, final float pAutoWrapWidth) {
		for (final String line : pText.toString().split("\n", -1)) {
			if (pAutoWrap == AutoWrap.NONE || pFont.measureText(line) <= pAutoWrapWidth) {
				pResult.add(line);
				continue;
			}
			StringBuilder current = new StringBuilder();
			final String[] parts = pAutoWrap == AutoWrap.WORDS ? line.split(" ") : line.split("");
			final String separator = pAutoWrap == AutoWrap.WORDS ? " " : "";
			for (final String part : parts) {
				final String candidate = current.length() == 0 ? part : current + separator + part;
				if (current.length() > 0 && pFont.measureText(candidate) > pAutoWrapWidth) {
					pResult.add(current.toString());
					current = new StringBuilder(part);
				} else {
					current = new StringBuilder(candidate);
				}
			}
			pResult.add(current.toString());
		}
		return pResult;
	}
}
