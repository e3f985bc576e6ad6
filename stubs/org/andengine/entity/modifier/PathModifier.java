/* Stand-in for AndEngine (not served by any registry): keeps state, runs no GL and draws nothing. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

import java.util.ArrayList;

/** Moves its entity along the path's points over the duration, each segment taking time by its length. */
public class PathModifier implements IEntityModifier {
	private final float mDuration;
	private final Path mPath;
	private final IEntityModifierListener mEntityModifierListener;
	private final IPathModifierListener mPathModifierListener;
	private final IEaseFunction mEaseFunction;
	private float mSecondsElapsed;
	private boolean mStarted;
	private boolean mFinished;
	private int mWaypoint = -1;

	/**
	 * The path is not checked here. AndEngine's PathModifier rejects a path of fewer than two
	 * points with an IllegalArgumentException. This stub fails only later, in onUpdate, when
	 * getSegmentLength(0) reads a second point that is not there.
	 */
	public PathModifier(final float pDuration, final Path pPath, final IEntityModifierListener pEntityModifierListener, final IPathModifierListener pPathModifierListener, final IEaseFunction pEaseFunction) {
		mDuration = pDuration;
		mPath = pPath;
		mEntityModifierListener = pEntityModifierListener;
		mPathModifierListener = pPathModifierListener;
		mEaseFunction = pEaseFunction;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pEntity) {
		if (mFinished) {
			return 0;
		}
		if (!mStarted) {
			mStarted = true;
			if (mEntityModifierListener != null) {
				mEntityModifierListener.onModifierStarted(this, pEntity);
			}
			if (mPathModifierListener != null) {
				mPathModifierListener.onPathStarted(this, pEntity);
			}
		}
		final float used = Math.min(pSecondsElapsed, mDuration - mSecondsElapsed);
		mSecondsElapsed += used;
		final float percentage = mEaseFunction == null ? mSecondsElapsed / mDuration : mEaseFunction.getPercentage(mSecondsElapsed, mDuration);
		final float distance = mPath.getLength() * (mDuration <= 0 ? 1 : percentage);
		final int segments = mPath.mXs.size() - 1;
		float covered = 0;
		int segment = 0;
		while (segment < segments - 1 && covered + mPath.getSegmentLength(segment) < distance) {
			covered += mPath.getSegmentLength(segment);
			segment++;
		}
		while (mWaypoint < segment) {
			if (mWaypoint >= 0 && mPathModifierListener != null) {
				mPathModifierListener.onPathWaypointFinished(this, pEntity, mWaypoint);
			}
			mWaypoint++;
			if (mPathModifierListener != null) {
				mPathModifierListener.onPathWaypointStarted(this, pEntity, mWaypoint);
			}
		}
		final float length = mPath.getSegmentLength(segment);
		final float part = length <= 0 ? 1 : Math.min(1, (distance - covered) / length);
		pEntity.setPosition(mPath.mXs.get(segment) + (mPath.mXs.get(segment + 1) - mPath.mXs.get(segment)) * part,
				mPath.mYs.get(segment) + (mPath.mYs.get(segment + 1) - mPath.mYs.get(segment)) * part);
		if (mSecondsElapsed >= mDuration) {
			mFinished = true;
			pEntity.setPosition(mPath.mXs.get(segments), mPath.mYs.get(segments));
			if (mPathModifierListener != null) {
				mPathModifierListener.onPathWaypointFinished(this, pEntity, mWaypoint);
				mPathModifierListener.onPathFinished(this, pEntity);
			}
			if (mEntityModifierListener != null) {
				mEntityModifierListener.onModifierFinished(this, pEntity);
			}
		}
		return used;
	}

	@Override
	public boolean isFinished() {
		return mFinished;
	}

	@Override
	public void reset() {
		mSecondsElapsed = 0;
		mStarted = false;
		mFinished = false;
		mWaypoint = -1;
	}

	public static class Path {
		private final ArrayList<Float> mXs;
		private final ArrayList<Float> mYs;

		/**
		 * The capacity only sizes the two lists, which grow past it, unlike AndEngine's Path,
		 * whose arrays hold exactly that many points.
		 */
		public Path(final int pCapacity) {
			mXs = new ArrayList<Float>(pCapacity);
			mYs = new ArrayList<Float>(pCapacity);
		}

		public Path to(final float pX, final float pY) {
			mXs.add(pX);
			mYs.add(pY);
			return this;
		}

		float getSegmentLength(final int pSegment) {
			return (float) Math.hypot(mXs.get(pSegment + 1) - mXs.get(pSegment), mYs.get(pSegment + 1) - mYs.get(pSegment));
		}

		float getLength() {
			float length = 0;
			for (int i = 0; i < mXs.size() - 1; i++) {
				length += getSegmentLength(i);
			}
			return length;
		}
	}

	public interface IPathModifierListener {
		void onPathStarted(PathModifier pPathModifier, IEntity pEntity);

		void onPathWaypointStarted(PathModifier pPathModifier, IEntity pEntity, int pWaypointIndex);

		void onPathWaypointFinished(PathModifier pPathModifier, IEntity pEntity, int pWaypointIndex);

		void onPathFinished(PathModifier pPathModifier, IEntity pEntity);
	}
}
