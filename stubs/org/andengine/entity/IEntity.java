/* Stand-in for AndEngine (not served by any registry): keeps state, runs no GL and draws nothing. */
package org.andengine.entity;

import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.scene.ITouchArea;

public interface IEntity extends ITouchArea {
	float getX();

	float getY();

	void setPosition(float pX, float pY);

	float getWidth();

	float getHeight();

	boolean isVisible();

	void setVisible(boolean pVisible);

	IEntity getParent();

	void setParent(IEntity pParent);

	int getZIndex();

	int getTag();

	void attachChild(IEntity pEntity);

	boolean detachChild(IEntity pEntity);

	void registerEntityModifier(IEntityModifier pEntityModifier);

	void onUpdate(float pSecondsElapsed);

	void reset();
}
