/*
 * Plays Differenzler, GameTyp 6, against the computer through DifferenzlerActivity, with touches
 * simulated through the shared helpers. Before each test the preferences set cardPlayType "1" and
 * turn on the undo button. The tests check a whole eight-Spiel game and its high score, the bounds
 * of the announcement arrows, undoing the ninth trick, and saving a game on Back and restoring it.
 */
package ch.weltarel.swissjass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Comparator;

/** Differenzler against the computer, played through the activity with touches. */
@RunWith(RobolectricTestRunner.class)
public class DifferenzlerActivityTest {

	/**
	 * MPType 0 and MPMode 0 give a single-device game; Spiele is the number of Spiele in the
	 * Partie.
	 */
	static Intent game(int spiele) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DifferenzlerActivity.class);
		intent.putExtra("GameTyp", 6);
		intent.putExtra("CardTyp", 1);
		intent.putExtra("Spiele", spiele);
		intent.putExtra("OpenGamePlayer", 0);
		intent.putExtra("MPType", 0);
		intent.putExtra("MPMode", 0);
		return intent;
	}

	@Before
	public void tapCards() {
		// showUndo has to be true, or undoOfTheNinthTrickLeavesTheTotalsRight finds no undo
		// button.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("cardPlayType", "1").putBoolean("showUndo", true).commit();
	}

	private static CounterDifferenzler counter(Player0 pPlayer) {
		return (CounterDifferenzler) Touches.field(pPlayer.mActivity, "mCounter");
	}

	/**
	 * The running Partie difference of each of the four seats, read from the activity's counter.
	 */
	private static int[] totals(Player0 pPlayer) {
		int[] totals = new int[4];
		for (int i = 0; i < 4; i++) {
			totals[i] = counter(pPlayer).getPartieDifferenzPoints(i);
		}
		return totals;
	}

	@Test
	public void wholeGameOfEightSpieleEndsWithTheLowestTotalDifferenceWinning() {
		Player0 player = new Player0(Robolectric.buildActivity(DifferenzlerActivity.class, game(8)).setup().get());
		player.playUntil(Partie.STATUS_SPIEL_END, 1000);
		// the card points and the last trick's 5
		int sum = 0;
		for (int i = 0; i < 4; i++) {
			sum += counter(player).getTotalSpielPoints(i);
		}
		// The 36 cards are worth 152 points and the last trick adds 5, so the four players' Spiel
		// points sum to 157.
		assertEquals(157, sum);
		player.playUntil(Partie.STATUS_PARTIE_END, 8000);
		assertEquals(8, player.mPartie.getSpieleCount());
		CounterDifferenzler counter = counter(player);
		int best = counter.getBestPlayer();
		for (int i = 0; i < 4; i++) {
			// In Differenzler the lowest total difference wins, so the best player's total must be
			// at most everyone's.
			assertTrue(counter.getPartieDifferenzPoints(best) <= counter.getPartieDifferenzPoints(i));
		}
		SharedPreferences scores = RuntimeEnvironment.getApplication().getSharedPreferences("GoogleGamesService", 0);
		// The high score key is written only when the human at seat 0 is best; otherwise it stays
		// absent and reads as the default -1.
		assertEquals(best == 0 ? counter.getPartieDifferenzPoints(0) : -1, scores.getInt("differenzler_8_high_score", -1));

		// Two touches after the end of the Partie lead to the new-game question; answering No
		// finishes the activity.
		player.touchScreen();
		player.touchScreen();
		assertEquals(Partie.STATUS_NEW_GAME, player.mPartie.mGameStatus);
		assertTrue(player.answer(R.string.noButton));
		assertTrue(player.mActivity.isFinishing());
	}

	@Test
	public void ansageArrowsKeepTheAnnouncementWithinZeroTo157() {
		Player0 player = new Player0(Robolectric.buildActivity(DifferenzlerActivity.class, game(8)).setup().get());
		while (player.mPartie.mGameStatus != Partie.STATUS_ANSAGE) {
			player.move();
		}
		ArrayList<ButtonSprite> arrows = new ArrayList<ButtonSprite>();
		for (ButtonSprite button : Touches.find(player.mActivity.getEngine().getScene(), ButtonSprite.class)) {
			if (Touches.onScreen(button)) {
				arrows.add(button);
			}
		}
		// +100, +10, +1 in the upper row, -100, -10, -1 below, from left to right
		arrows.sort(Comparator.comparing((ButtonSprite b) -> b.getY()).thenComparing(b -> b.getX()));
		assertEquals(6, arrows.size());
		// Each pair is an arrow index and the announcement expected after the tap. A tap that
		// would leave 0 to 157 leaves the value unchanged: 100 plus 100 would be 200, so it stays
		// 100; 150 plus 10 stays 150; 157 plus 1 stays 157; 57 minus 100 stays 57.
		int[][] presses = { { 0, 100 }, { 0, 100 }, { 1, 110 }, { 1, 120 }, { 1, 130 }, { 1, 140 }, { 1, 150 }, { 1, 150 },
				{ 2, 151 }, { 2, 152 }, { 2, 153 }, { 2, 154 }, { 2, 155 }, { 2, 156 }, { 2, 157 }, { 2, 157 },
				{ 3, 57 }, { 3, 57 }, { 4, 47 }, { 5, 46 } };
		for (int[] press : presses) {
			assertTrue(Touches.tapEntity(player.mActivity, arrows.get(press[0])));
			assertEquals(press[1], counter(player).getSpielAnsagePoints(0));
		}
		// Forty-six taps of -1 bring 46 down to 0, and the remaining taps must not go below it.
		for (int i = 0; i < 60; i++) {
			Touches.tapEntity(player.mActivity, arrows.get(5));
		}
		assertEquals(0, counter(player).getSpielAnsagePoints(0));
		assertTrue(player.answer(R.string.okButton));
		assertEquals(0, counter(player).getSpielAnsagePoints(0));
	}

	@Test
	public void undoOfTheNinthTrickLeavesTheTotalsRight() {
		Player0 player = new Player0(Robolectric.buildActivity(DifferenzlerActivity.class, game(8)).setup().get());
		// Stops where the human is about to play into the ninth trick of the second Spiel.
		while (player.mPartie.getSpieleCount() < 2 || player.mPartie.getLastSpiel().getStichCount() < 9
				|| player.mPartie.mGameStatus != Partie.STATUS_HUMAN) {
			player.move();
		}
		int[] before = totals(player);
		player.playUntil(Partie.STATUS_STICH_END, 50);
		int[] after = totals(player);
		// Finishing the Spiel changes the totals, unless seat 0 hit its announcement exactly.
		assertTrue(!java.util.Arrays.equals(before, after) || counter(player).getSpielDifferenzPoints(0) == 0);

		ButtonSprite undo = null;
		for (ButtonSprite button : Touches.find(player.mActivity.getEngine().getScene(), ButtonSprite.class)) {
			// The undo button is taken as the on-screen ButtonSprite showing tile 0; the last one
			// found is used.
			if (Touches.onScreen(button) && button.getCurrentTileIndex() == 0) {
				undo = button;
			}
		}
		assertTrue(Touches.tapEntity(player.mActivity, undo));
		Touches.run(3000);
		// Undo must bring the totals back and leave eight new tricks in the log.
		assertEquals(java.util.Arrays.toString(before), java.util.Arrays.toString(totals(player)));
		assertEquals(8, player.newTricksInTheLog());
		player.touchScreen();
		player.playUntil(Partie.STATUS_SPIEL_END, 50);
		// After eight tricks each player holds one card, so replaying the ninth trick repeats the
		// same play and must give the same totals as before the undo.
		assertEquals(java.util.Arrays.toString(after), java.util.Arrays.toString(totals(player)));
	}

	@Test
	public void gameSavedOnBackIsRestoredOnTheNextStart() {
		ActivityController<DifferenzlerActivity> first = Robolectric.buildActivity(DifferenzlerActivity.class, game(8)).setup();
		Player0 player = new Player0(first.get());
		// The state recorded here, at the end of the second trick of the second Spiel, is what the
		// restore below is checked against.
		while (player.mPartie.getSpieleCount() < 2 || player.mPartie.getLastSpiel().getStichCount() < 2 || player.mPartie.mGameStatus != Partie.STATUS_STICH_END) {
			player.move();
		}
		ArrayList<ArrayList<String>> hands = new ArrayList<ArrayList<String>>();
		for (Player p : player.mPartie.getPlayers()) {
			hands.add(new ArrayList<String>(p.getCardStock()));
		}
		int[] totals = totals(player);
		int[] spiel = new int[4];
		for (int i = 0; i < 4; i++) {
			spiel[i] = counter(player).getTotalSpielPoints(i);
		}
		// One more trick is played before Back; the assertions after the restore still expect the
		// values recorded after the second trick.
		while (player.mPartie.getLastSpiel().getStichCount() < 3 || player.mPartie.mGameStatus != Partie.STATUS_STICH_END) {
			player.move();
		}

		first.get().onBackPressed();
		Touches.run(300);
		assertTrue(player.answer(R.string.yesButton));
		// Answering Yes to the Back question ends the activity with result 1.
		assertEquals(1, shadowOf(first.get()).getResultCode());
		first.pause().stop().destroy();
		// the menu marks the game as saved when the game ends with result 1
		RuntimeEnvironment.getApplication().getSharedPreferences("SwissJassPrefs", 0).edit().putBoolean("isGameSaved", true).commit();

		Player0 second = new Player0(Robolectric.buildActivity(DifferenzlerActivity.class, game(8)).setup().get());
		second.touchScreen();
		Touches.run(500);
		// A touch on the new activity brings up the continue question for the saved game.
		assertEquals(Partie.STATUS_CONTINUE, second.mPartie.mGameStatus);
		for (int i = 0; i < 4; i++) {
			assertEquals(hands.get(i), second.mPartie.getPlayers().get(i).getCardStock());
			assertEquals(spiel[i], counter(second).getTotalSpielPoints(i));
		}
		assertEquals(java.util.Arrays.toString(totals), java.util.Arrays.toString(totals(second)));
		// Confirming continues the restored Spiel, and it must play on to its end.
		assertTrue(second.answer(R.string.yesButton));
		second.playUntil(Partie.STATUS_SPIEL_END, 200);
	}
}
