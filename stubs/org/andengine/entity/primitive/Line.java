/* Stand-in for AndEngine (not served by any registry): keeps state, runs no GL and draws nothing. */
package org.andengine.entity.primitive;

import org.andengine.entity.Entity;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** A line from its position to (x2, y2). */
public class Line extends Entity {
	private float mX2, mY2;
	private float mLineWidth = 1;

	public Line(final float pX1, final float pY1, final float pX2, final float pY2, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX1, pY1);
		mX2 = pX2;
		mY2 = pY2;
	}

	public void setLineWidth(final float pLineWidth) { mLineWidth = pLineWidth; }

	@Override
	public boolean contains(final float pX, final float pY) {
		return false;
	}
}
