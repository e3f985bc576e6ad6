/*
 * Helpers that run Robolectric's paused main looper, send MotionEvents to the game activity's
 * surface view and search the AndEngine scene tree, reading private fields by reflection. All
 * coordinates are in the 1280 by 768 camera space of WIDTH and HEIGHT, and touch scales them to
 * the surface's laid-out size. tapEntity joins these: it looks for a point inside an entity that
 * no earlier-asked touch area claims, and taps it.
 */
package ch.weltarel.swissjass;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.SimpleBaseGameActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Touches on a game activity's surface, in camera coordinates, and a look at its scene. */
class Touches {
	static final int WIDTH = 1280, HEIGHT = 768;

	static void run(long pMillis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pMillis));
	}

	static void touch(SimpleBaseGameActivity pActivity, float pX, float pY, int pAction) {
		View view = pActivity.getWindow().getDecorView().findViewById(android.R.id.content);
		View surface = ((android.view.ViewGroup) view).getChildAt(0);
		// An unmeasured surface, width 0, takes the point unscaled; on a 640-wide surface, x 1280
		// becomes 640.
		float sx = surface.getWidth() > 0 ? pX * surface.getWidth() / WIDTH : pX;
		float sy = surface.getHeight() > 0 ? pY * surface.getHeight() / HEIGHT : pY;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, pAction, sx, sy, 0);
		surface.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Lets the main thread and the network threads run a little. */
	static void tick() throws InterruptedException {
		run(50);
		// The real sleep gives threads other than the main one time to run, which the looper's
		// virtual clock does not.
		Thread.sleep(20);
	}

	static void await(BooleanSupplier pCondition) throws InterruptedException {
		// At most 300 ticks, about 6 s of real sleep and 15 s of looper time, before the
		// AssertionError.
		for (int i = 0; i < 300 && !pCondition.getAsBoolean(); i++) {
			tick();
		}
		if (!pCondition.getAsBoolean()) {
			throw new AssertionError("not reached in time");
		}
	}

	static void tap(SimpleBaseGameActivity pActivity, float pX, float pY) {
		touch(pActivity, pX, pY, MotionEvent.ACTION_DOWN);
		touch(pActivity, pX, pY, MotionEvent.ACTION_UP);
		run(50);
	}

	/**
	 * Taps a point of pEntity where no touch area that the scene asks first lies, a pixel inside
	 * its edges: scaling to the surface and back may round a point on an edge to just outside.
	 */
	static boolean tapEntity(SimpleBaseGameActivity pActivity, Entity pEntity) {
		Scene scene = pActivity.getEngine().getScene();
		List<?> areas = (List<?>) field(scene, "mTouchAreas", Scene.class);
		boolean backToFront = (Boolean) field(scene, "mOnAreaTouchTraversalBackToFront", Scene.class);
		// index is -1 for an entity not registered as a touch area: back to front, nothing then
		// covers it; front to back, every area does.
		int index = areas.indexOf(pEntity);
		float[] origin = scenePosition(pEntity);
		// A 6-pixel grid starting a pixel inside the edges; points off screen or outside the
		// entity's own shape are skipped.
		for (float y = origin[1] + 1; y < origin[1] + pEntity.getHeight() - 1; y += 6) {
			for (float x = origin[0] + 1; x < origin[0] + pEntity.getWidth() - 1; x += 6) {
				if (x < 0 || y < 0 || x >= WIDTH || y >= HEIGHT || !pEntity.contains(x, y)) {
					continue;
				}
				boolean covered = false;
				for (int i = 0; i < areas.size(); i++) {
					covered |= (backToFront ? i < index : i > index) && ((ITouchArea) areas.get(i)).contains(x, y);
				}
				if (!covered) {
					tap(pActivity, x, y);
					return true;
				}
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	static <T> ArrayList<T> find(IEntity pRoot, Class<T> pClass) {
		ArrayList<T> found = new ArrayList<T>();
		Entity root = (Entity) pRoot;
		for (int i = 0; i < root.getChildCount(); i++) {
			IEntity child = root.getChildByIndex(i);
			if (pClass.isInstance(child)) {
				found.add((T) child);
			}
			found.addAll(find(child, pClass));
		}
		return found;
	}

	/**
	 * Only the x and y of the entity and its ancestors are added; scale and rotation are not
	 * applied.
	 */
	static float[] scenePosition(IEntity pEntity) {
		float x = 0, y = 0;
		for (IEntity e = pEntity; e != null; e = e.getParent()) {
			x += e.getX();
			y += e.getY();
		}
		return new float[] { x, y };
	}

	/** Whether the entity lies on the screen, its parents' positions added. */
	static boolean onScreen(Entity pEntity) {
		float[] p = scenePosition(pEntity);
		return pEntity.isVisible() && p[0] + pEntity.getWidth() > 0 && p[1] + pEntity.getHeight() > 0 && p[0] < WIDTH && p[1] < HEIGHT;
	}

	static Object field(Object pObject, String pName) {
		// getDeclaredField looks only in the given class, so a field declared in a superclass
		// needs the three-argument form, as tapEntity uses for Scene.
		return field(pObject, pName, pObject.getClass());
	}

	static Object field(Object pObject, String pName, Class<?> pClass) {
		try {
			Field f = pClass.getDeclaredField(pName);
			f.setAccessible(true);
			return f.get(pObject);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
