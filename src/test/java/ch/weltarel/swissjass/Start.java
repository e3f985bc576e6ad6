/*
 * Runs the app's start under Robolectric with nothing asserted: StartupActivity, then
 * SettingsActivity built from the intent it launched, three seconds of main-looper time, and then
 * the menu scene's entities and any showing dialog are printed to standard output. print walks the
 * tree depth-first, adding two spaces of indent per level.
 */
package ch.weltarel.swissjass;

import android.app.Dialog;
import android.content.Intent;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, in Robolectric as its host: StartupActivity, then the menu it starts,
 * which runs a few seconds; prints what the menu shows. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		Intent next = shadowOf(startup).getNextStartedActivity();
		System.out.println("StartupActivity started " + next.getComponent().getClassName());

		ActivityController<SettingsActivity> menu = Robolectric.buildActivity(SettingsActivity.class, next).setup();
		// idleFor advances the paused main looper's clock three seconds, running whatever falls
		// due.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		Scene scene = menu.get().getEngine().getScene();
		System.out.println("The menu shows:");
		print(scene, "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + dialog);
		}
	}

	/** Prints the visible entities that lie on the screen, with their texts. */
	private static void print(IEntity pEntity, String pIndent) {
		org.andengine.entity.Entity entity = (org.andengine.entity.Entity) pEntity;
		for (int i = 0; i < entity.getChildCount(); i++) {
			org.andengine.entity.Entity child = (org.andengine.entity.Entity) entity.getChildByIndex(i);
			// Positions here are relative to the parent, unlike in Touches.onScreen, and a skipped
			// child takes its whole subtree with it; e.g. x -300 with width 300 ends at 0 and is
			// skipped.
			if (!child.isVisible() || child.getX() + child.getWidth() <= 0 || child.getY() + child.getHeight() <= 0 || child.getX() >= 1280 || child.getY() >= 768) {
				continue;
			}
			String text = child instanceof Text ? " \"" + ((Text) child).getText() + "\"" : "";
			// The int casts truncate, so 10.9 prints as 10.
			System.out.println(pIndent + child.getClass().getSimpleName() + " at " + (int) child.getX() + "," + (int) child.getY() + text);
			print(child, pIndent + "  ");
		}
	}
}
