/*
 * Starts the menu the way the app does, StartupActivity first and then SettingsActivity from the
 * intent it launched, and drives the menu's AndEngine buttons and icons with Touches, checking the
 * intents started, the dialogs shown and the preferences written. Menu entries are found by their
 * private field names through reflection, so renaming such a field makes Touches.field throw
 * IllegalStateException. licensedMenu builds on menu by calling the licence callback directly and
 * moving the licence button off screen. The preference and about screens are built on their own.
 */
package ch.weltarel.swissjass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.TextView;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

import org.andengine.entity.Entity;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The main menu from the start, and each of its entries behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private static SettingsActivity menu() {
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		Intent next = shadowOf(startup).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
		// back from the menu leaves the app, not an empty start screen
		assertTrue(startup.isFinishing());
		SettingsActivity menu = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
		// Two seconds of looper time let the menu's posted work run before any touch; by then the
		// refused licence has put its button up, as the refusal test expects.
		Touches.run(2000);
		return menu;
	}

	/** The menu behind the licence check: as it shows once its callback allows. */
	private static SettingsActivity licensedMenu() {
		SettingsActivity menu = menu();
		((LicenseCheckerCallback) Touches.field(menu, "mLicenseCheckerCallback")).allow(Policy.LICENSED);
		// a licensed start never shows the licence button, which the refusal here has put up
		((Entity) Touches.field(menu, "mLicenseButton")).setPosition(-1100, 200);
		Touches.run(100);
		return menu;
	}

	/** Touches the menu's button or icon of that field. */
	private static void press(SettingsActivity pMenu, String pField) {
		// The field name is the assertion message, so a failed press names the entry; the 100 ms
		// afterwards let what the touch posts run.
		assertTrue(pField, Touches.tapEntity(pMenu, (Entity) Touches.field(pMenu, pField)));
		Touches.run(100);
	}

	@Test
	public void theRefusedLicenceShowsOnlyTheLicenceButtonWhoseTouchClosesTheApp() {
		SettingsActivity menu = menu();
		int shown = 0;
		// Exactly one MenuButtonSprite may lie on screen; its second child is its label, and
		// tapping it must finish the activity.
		for (MenuButtonSprite button : Touches.find(menu.getEngine().getScene(), MenuButtonSprite.class)) {
			if (Touches.onScreen(button)) {
				shown++;
				assertEquals("NOT_LICENSED", ((Text) button.getChildByIndex(1)).getText().toString());
				assertTrue(Touches.tapEntity(menu, button));
			}
		}
		assertEquals(1, shown);
		for (MenuIconSprite icon : Touches.find(menu.getEngine().getScene(), MenuIconSprite.class)) {
			assertFalse(Touches.onScreen(icon));
		}
		assertTrue(menu.isFinishing());
	}

	@Test
	public void gameButtonsStartTheGamesWithTheExtrasFromThePreferences() {
		SettingsActivity menu = licensedMenu();
		press(menu, "mSchieberButton");
		// getNextStartedActivityForResult removes the intent from Robolectric's queue, so each
		// press reads the start it caused; with no preferences set, the Schieber intent carries a
		// target of 1000 and OpenGamePlayer 2.
		IntentForResult schieber = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(SchieberActivity.class.getName(), schieber.intent.getComponent().getClassName());
		assertEquals(0, schieber.intent.getIntExtra("GameTyp", -1));
		assertEquals(1000, schieber.intent.getIntExtra("Points", -1));
		assertEquals(0, schieber.intent.getIntExtra("Weis", -1));
		assertEquals(2, schieber.intent.getIntExtra("OpenGamePlayer", -1));

		press(menu, "mCoiffeurButton");
		Intent coiffeur = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(5, coiffeur.getIntExtra("GameTyp", -1));
		assertEquals(16, coiffeur.getIntExtra("Points", -1));

		// The string preference "8" arrives as the int extra Spiele, so the menu parses it.
		android.preference.PreferenceManager.getDefaultSharedPreferences(menu).edit().putString("zielspiele", "8").commit();
		press(menu, "mDifferenzlerButton");
		Intent differenzler = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(DifferenzlerActivity.class.getName(), differenzler.getComponent().getClassName());
		assertEquals(6, differenzler.getIntExtra("GameTyp", -1));
		assertEquals(8, differenzler.getIntExtra("Spiele", -1));

		// a game that ends saved (result 1) is marked for continuing
		shadowOf(menu).receiveResult(schieber.intent, 1, null);
		assertTrue(menu.getSharedPreferences("SwissJassPrefs", 0).getBoolean("isGameSaved", false));
	}

	@Test
	public void continueResumesTheSavedGameAndAnEmptyLogStartsNone() throws Exception {
		// A saved flag with an empty log file: resume must start nothing and bring back the game
		// buttons that the saved flag hid.
		RuntimeEnvironment.getApplication().getSharedPreferences("SwissJassPrefs", 0).edit().putBoolean("isGameSaved", true).commit();
		RuntimeEnvironment.getApplication().openFileOutput(GameLog.LOG_FILENAME, 0).close();
		SettingsActivity menu = licensedMenu();
		assertFalse(Touches.onScreen((Entity) Touches.field(menu, "mSchieberButton")));
		press(menu, "mResumeButton");
		assertNull(shadowOf(menu).getNextStartedActivity());
		// with nothing to continue, the game buttons are back
		assertTrue(Touches.onScreen((Entity) Touches.field(menu, "mSchieberButton")));

		// Once writeCSV has stored one event, the same resume press starts DifferenzlerActivity;
		// the button is set visible again by hand before it.
		GameLog log = new GameLog();
		log.addEvent(0, 0, 0, 0, "", "", 0, "", 0, 6, 1, 0);
		log.writeCSV(menu, 0);
		((MenuButtonSprite) Touches.field(menu, "mResumeButton")).setVisible(true);
		press(menu, "mResumeButton");
		Intent resumed = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(DifferenzlerActivity.class.getName(), resumed.getComponent().getClassName());
	}

	@Test
	public void iconsOpenSettingsHelpAboutAndTheStore() {
		SettingsActivity menu = licensedMenu();
		press(menu, "mSettingsIcon");
		assertEquals(SJPreferenceActivityFull.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		press(menu, "mHelpIcon");
		// The help dialog is dismissed so the later check can tell a new dialog from it.
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help instanceof CustomDialog && help.isShowing());
		help.dismiss();
		press(menu, "mInfoIcon");
		assertEquals(AboutActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		press(menu, "mRateIcon");
		assertEquals("market://details?id=ch.weltarel.swissjass", shadowOf(menu).getNextStartedActivity().getDataString());
		// the high score asks for a sign-in, which fails here, so no dialog opens
		press(menu, "mListIcon");
		// Holds when the latest dialog is still the dismissed help dialog or there is none.
		assertFalse(ShadowDialog.getLatestDialog() != help && ShadowDialog.getLatestDialog() != null);
	}

	@Test
	public void connectLeadsThroughTheWifiDialogsAndTheGameStartsAsItsServer() {
		SettingsActivity menu = licensedMenu();
		press(menu, "mMultiplayerIcon");
		// Three list dialogs open one after another; items 1, 0 and 1 are chosen, and each run
		// lets the next dialog appear before it is read. Afterwards the connect icon's first child
		// shows the single-mode label.
		AlertDialog type = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(type).clickOnItem(1);
		Touches.run(100);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Touches.run(100);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Touches.run(100);
		MenuIconSprite connect = (MenuIconSprite) Touches.field(menu, "mMultiplayerIcon");
		assertEquals(menu.getString(R.string.singleModeMenuItem), ((Text) connect.getChildByIndex(0)).getText().toString());

		press(menu, "mSchieberButton");
		Intent schieber = shadowOf(menu).getNextStartedActivityForResult().intent;
		// WifiGameTest.host uses the same MPType and MPMode, there with a RemotePlayerCounter of
		// 1.
		assertEquals(2, schieber.getIntExtra("MPType", -1));
		assertEquals(1, schieber.getIntExtra("MPMode", -1));
		assertEquals(2, schieber.getIntExtra("RemotePlayerCounter", -1));

		// the single-mode icon goes back to a game against the computer
		press(menu, "mMultiplayerIcon");
		press(menu, "mSchieberButton");
		// Without MPType in the intent, getIntExtra returns its default of -1.
		assertEquals(-1, shadowOf(menu).getNextStartedActivityForResult().intent.getIntExtra("MPType", -1));
	}

	@Test
	public void settingsRefuseATargetUnder100PointsOrUnder4GamesOrTooLong() {
		PreferenceActivity settings = Robolectric.buildActivity(SJPreferenceActivityFull.class).setup().get();
		Preference points = settings.findPreference("zielpunkte");
		// Targets below 100 points or below 4 games are refused, and so is "10000000000", which
		// lies beyond int range; an accepted points value becomes the summary.
		assertFalse(points.getOnPreferenceChangeListener().onPreferenceChange(points, "99"));
		assertFalse(points.getOnPreferenceChangeListener().onPreferenceChange(points, "10000000000"));
		assertTrue(points.getOnPreferenceChangeListener().onPreferenceChange(points, "100"));
		assertEquals("100", points.getSummary().toString());
		Preference games = settings.findPreference("zielspiele");
		assertFalse(games.getOnPreferenceChangeListener().onPreferenceChange(games, "3"));
		assertFalse(games.getOnPreferenceChangeListener().onPreferenceChange(games, "10000000000"));
		assertTrue(games.getOnPreferenceChangeListener().onPreferenceChange(games, "4"));
	}

	@Test
	public void aboutShowsTheNameVersionAndLink() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("SwissJass (v1.0, )", ((TextView) about.findViewById(R.id.app_name)).getText().toString());
		// The link button must start a VIEW intent.
		about.findViewById(R.id.facebookButton).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
	}
}
