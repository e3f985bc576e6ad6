/* Stand-in for AndEngine (not served by any registry): keeps state, runs no GL and draws nothing. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public interface IEntityModifier {
	/** Advances the modifier on the entity and returns the seconds it used. */
	float onUpdate(float pSecondsElapsed, IEntity pEntity);

	boolean isFinished();

	void reset();

	interface IEntityModifierListener {
		void onModifierStarted(IEntityModifier pModifier, IEntity pEntity);

		void onModifierFinished(IEntityModifier pModifier, IEntity pEntity);
	}
}
