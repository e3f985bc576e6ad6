/* Stand-in for AndEngine (not served by any registry): keeps state, runs no GL and draws nothing. */
package org.andengine.entity;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A node of the scene graph: position relative to its parent, size, rotation and scale around
 * their centres, colour, visibility, z-index, tag, children, update handlers and modifiers.
 */
public class Entity implements IEntity {
	private static final Comparator<IEntity> Z_INDEX_COMPARATOR = new Comparator<IEntity>() {
		@Override
		public int compare(final IEntity pA, final IEntity pB) {
			return Integer.compare(pA.getZIndex(), pB.getZIndex());
		}
	};

	protected float mX, mY;
	protected float mWidth, mHeight;
	protected float mRotation;
	protected float mRotationCenterX, mRotationCenterY;
	protected float mScaleX = 1, mScaleY = 1;
	protected float mScaleCenterX, mScaleCenterY;
	protected float mRed = 1, mGreen = 1, mBlue = 1, mAlpha = 1;
	protected boolean mVisible = true;
	protected boolean mIgnoreUpdate;
	protected boolean mChildrenIgnoreUpdate;
	protected int mZIndex;
	protected int mTag = -1;
	private IEntity mParent;
	protected final ArrayList<IEntity> mChildren = new ArrayList<IEntity>();
	private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();

	public Entity() {
		this(0, 0);
	}

	public Entity(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	/** A shape turns and scales around its middle. */
	protected void setSizeAndCenters(final float pWidth, final float pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
		mRotationCenterX = mScaleCenterX = pWidth / 2;
		mRotationCenterY = mScaleCenterY = pHeight / 2;
	}

	@Override
	public float getX() { return mX; }

	@Override
	public float getY() { return mY; }

	public void setX(final float pX) { mX = pX; }

	public void setY(final float pY) { mY = pY; }

	@Override
	public void setPosition(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	@Override
	public float getWidth() { return mWidth; }

	@Override
	public float getHeight() { return mHeight; }

	public void setWidth(final float pWidth) { mWidth = pWidth; }

	public void setHeight(final float pHeight) { mHeight = pHeight; }

	public void setSize(final float pWidth, final float pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public float getRotation() { return mRotation; }

	public void setRotation(final float pRotation) { mRotation = pRotation; }

	public float getRotationCenterX() { return mRotationCenterX; }

	public float getRotationCenterY() { return mRotationCenterY; }

	public void setRotationCenterY(final float pY) { mRotationCenterY = pY; }

	public void setRotationCenter(final float pX, final float pY) {
		mRotationCenterX = pX;
		mRotationCenterY = pY;
	}

	public void setScale(final float pScale) {
		mScaleX = pScale;
		mScaleY = pScale;
	}

	public void setScale(final float pScaleX, final float pScaleY) {
		mScaleX = pScaleX;
		mScaleY = pScaleY;
	}

	public void setScaleX(final float pScaleX) { mScaleX = pScaleX; }

	public void setAlpha(final float pAlpha) { mAlpha = pAlpha; }

	public void setColor(final Color pColor) {
		setColor(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), pColor.getAlpha());
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		setColor(pRed, pGreen, pBlue);
		mAlpha = pAlpha;
	}

	@Override
	public boolean isVisible() { return mVisible; }

	@Override
	public void setVisible(final boolean pVisible) { mVisible = pVisible; }

	public void setIgnoreUpdate(final boolean pIgnoreUpdate) { mIgnoreUpdate = pIgnoreUpdate; }

	public void setChildrenIgnoreUpdate(final boolean pChildrenIgnoreUpdate) { mChildrenIgnoreUpdate = pChildrenIgnoreUpdate; }

	@Override
	public int getZIndex() { return mZIndex; }

	public void setZIndex(final int pZIndex) { mZIndex = pZIndex; }

	@Override
	public int getTag() { return mTag; }

	public void setTag(final int pTag) { mTag = pTag; }

	@Override
	public IEntity getParent() { return mParent; }

	@Override
	public void setParent(final IEntity pParent) { mParent = pParent; }

	public int getChildCount() { return mChildren.size(); }

	public IEntity getChildByIndex(final int pIndex) { return mChildren.get(pIndex); }

	public IEntity getChildByTag(final int pTag) {
		for (final IEntity child : mChildren) {
			if (child.getTag() == pTag) {
				return child;
			}
		}
		return null;
	}

	@Override
	public void attachChild(final IEntity pEntity) {
		if (pEntity.getParent() != null) {
			throw new IllegalStateException("pEntity already has a parent!");
		}
		mChildren.add(pEntity);
		pEntity.setParent(this);
	}

	@Override
	public boolean detachChild(final IEntity pEntity) {
		if (pEntity == null || !mChildren.remove(pEntity)) {
			return false;
		}
		pEntity.setParent(null);
		return true;
	}

	public boolean detachSelf() {
		return mParent != null && mParent.detachChild(this);
	}

	public void sortChildren() {
		Collections.sort(mChildren, Z_INDEX_COMPARATOR);
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	@Override
	public void registerEntityModifier(final IEntityModifier pEntityModifier) {
		mEntityModifiers.add(pEntityModifier);
	}

	/**
	 * Empty in this stub, so disposing changes nothing and the entity stays fully usable;
	 * AndEngine's entity records here that it has been disposed.
	 */
	public void dispose() {
	}

	/** Runs the update handlers and modifiers, then the children's updates, unless told to ignore them. */
	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if (mIgnoreUpdate) {
			return;
		}
		for (final IUpdateHandler handler : new ArrayList<IUpdateHandler>(mUpdateHandlers)) {
			handler.onUpdate(pSecondsElapsed);
		}
		for (final IEntityModifier modifier : new ArrayList<IEntityModifier>(mEntityModifiers)) {
			modifier.onUpdate(pSecondsElapsed, this);
			if (modifier.isFinished()) {
				mEntityModifiers.remove(modifier);
			}
		}
		if (!mChildrenIgnoreUpdate) {
			for (final IEntity child : new ArrayList<IEntity>(mChildren)) {
				child.onUpdate(pSecondsElapsed);
			}
		}
	}

	@Override
	public void reset() {
		mVisible = true;
		mIgnoreUpdate = false;
		mChildrenIgnoreUpdate = false;
		mRotation = 0;
		mScaleX = mScaleY = 1;
		mRed = mGreen = mBlue = mAlpha = 1;
		for (final IEntityModifier modifier : mEntityModifiers) {
			modifier.reset();
		}
		for (final IEntity child : mChildren) {
			child.reset();
		}
	}

	/** Undoes the parents' and this entity's move, turn and scale, in that order. */
	@Override
	public float[] convertSceneCoordinatesToLocalCoordinates(final float pX, final float pY) {
		float[] point = mParent == null ? new float[] { pX, pY } : mParent.convertSceneCoordinatesToLocalCoordinates(pX, pY);
		float x = point[0] - mX;
		float y = point[1] - mY;
		if (mRotation != 0) {
			final double rad = Math.toRadians(-mRotation);
			final float dx = x - mRotationCenterX, dy = y - mRotationCenterY;
			x = (float) (dx * Math.cos(rad) - dy * Math.sin(rad)) + mRotationCenterX;
			y = (float) (dx * Math.sin(rad) + dy * Math.cos(rad)) + mRotationCenterY;
		}
		if (mScaleX != 1 || mScaleY != 1) {
			x = (x - mScaleCenterX) / mScaleX + mScaleCenterX;
			y = (y - mScaleCenterY) / mScaleY + mScaleCenterY;
		}
		return new float[] { x, y };
	}

	@Override
	public boolean contains(final float pX, final float pY) {
		final float[] local = convertSceneCoordinatesToLocalCoordinates(pX, pY);
		return local[0] >= 0 && local[1] >= 0 && local[0] < mWidth && local[1] < mHeight;
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		return false;
	}
}
