/*
 * Plays Schieber and Coiffeur games in SchieberActivity under Robolectric through Player0, then
 * looks inside the activity by reflection, mainly at its private mCounter, and at the Partie and
 * its Spiele. game builds the launch intent and is reused by the WiFi tests; tapCards sets the
 * cardPlayType preference before each test. playTrick moves until a given trick lies complete,
 * points snapshots six counter values for before-and-after comparisons, and shows searches the
 * whole scene for on-screen text. Positions that play rarely reaches, such as a pending Weis, are
 * built by editing the Spiel and the counter directly.
 */
package ch.weltarel.swissjass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.andengine.entity.text.Text;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/** Schieber and Coiffeur against the computer, played through the activity with touches. */
@RunWith(RobolectricTestRunner.class)
public class SchieberActivityTest {

	/**
	 * gameTyp 0 and 5 are the game types the menu sends for Schieber and Coiffeur, and 16 the
	 * points it sends for Coiffeur; the other extras are all 0, and callers change them on the
	 * returned intent, as the undo test does with Weis.
	 */
	static Intent game(int gameTyp, int points) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchieberActivity.class);
		intent.putExtra("GameTyp", gameTyp);
		intent.putExtra("CardTyp", 0);
		intent.putExtra("OpenGamePlayer", 0);
		intent.putExtra("Points", points);
		intent.putExtra("Weis", 0);
		intent.putExtra("MPType", 0);
		intent.putExtra("MPMode", 0);
		return intent;
	}

	@Before
	public void tapCards() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("cardPlayType", "1").commit();
	}

	/**
	 * Searches Text entities at any depth, matches by substring, and ignores texts that are hidden
	 * or lie wholly off the 1280 by 768 screen.
	 */
	private static boolean shows(Player0 pPlayer, String pText) {
		for (Text text : Touches.find(pPlayer.mActivity.getEngine().getScene(), Text.class)) {
			if (Touches.onScreen(text) && text.getText().toString().contains(pText)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void wholeSchieberGameEndsWithTheWinnerPanelAndTheNewGameQuestion() {
		Player0 player = new Player0(Robolectric.buildActivity(SchieberActivity.class, game(0, 0)).setup().get());
		// the table's lines show on this screen, narrower than the camera
		for (org.andengine.entity.primitive.Line line : Touches.find(player.mActivity.getEngine().getScene(), org.andengine.entity.primitive.Line.class)) {
			assertTrue((Float) Touches.field(line, "mLineWidth") > 0);
		}
		player.playUntil(Partie.STATUS_PARTIE_END, 5000);
		Counter counter = (Counter) Touches.field(player.mActivity, "mCounter");
		int winner = counter.getWinnerTeam();
		assertTrue(counter.getTeamPartieTotalPoints(winner) >= 1000);
		assertTrue(shows(player, "hat gewonnen"));

		// OK on the winner panel must keep the activity open and lead to STATUS_NEW_GAME, whose
		// dialog text is then checked on screen.
		assertTrue(player.answer(R.string.okButton));
		player.playUntil(Partie.STATUS_NEW_GAME, 20);
		assertTrue(shows(player, player.mActivity.getString(R.string.new_game_dialog_message)));
	}

	@Test
	public void wholeCoiffeurGameEndsAfterSixteenGames() {
		Player0 player = new Player0(Robolectric.buildActivity(SchieberActivity.class, game(5, 16)).setup().get());
		player.playUntil(Partie.STATUS_PARTIE_END, 20000);
		assertEquals(16, player.mPartie.getSpieleCount());
		assertTrue(shows(player, "hat gewonnen"));
	}

	/** The first trick lies complete, a Weis of three of seat 0's cards is still to be shown, and team 2 has 1000 points. */
	private static Player0 endWithAWeisPending() throws ReflectiveOperationException {
		Player0 player = new Player0(Robolectric.buildActivity(SchieberActivity.class, game(0, 0)).setup().get());
		playTrick(player, 1);
		Spiel spiel = player.mPartie.getLastSpiel();
		ArrayList<Card> cards = new ArrayList<Card>();
		// The Weis is made of the first three cards player.hand() returns, in that order, with the
		// third passed as its card.
		for (String card : player.hand().subList(0, 3)) {
			cards.add(new Card(card));
		}
		spiel.getWeise().add(new Weis(0, 3, 20, cards.get(2).getCard(), Weis.TYPE_NORMAL, cards));
		// Adding to getWeise alone leaves the private mWeisCounter at its old value; setting it to
		// the list size by reflection keeps the two in step.
		java.lang.reflect.Field count = Spiel.class.getDeclaredField("mWeisCounter");
		count.setAccessible(true);
		count.setInt(spiel, spiel.getWeise().size());
		((Counter) Touches.field(player.mActivity, "mCounter")).setPartieStichPoints(1, 1000);
		// With 1000 points booked into the counter, this single move must end the game while the
		// added Weis is still unshown.
		player.move();
		assertEquals(Partie.STATUS_PARTIE_END, player.mPartie.mGameStatus);
		return player;
	}

	@Test
	public void gameDecidedWithAWeisPendingAsksForANewGameAfterOkAndShowsTheWeisOnContinue() throws Exception {
		Player0 ok = endWithAWeisPending();
		assertTrue(ok.answer(R.string.okButton));
		ok.move();
		assertEquals(Partie.STATUS_NEW_GAME, ok.mPartie.mGameStatus);

		// A second, fresh game gives the continue answer an end dialog of its own.
		Player0 goOn = endWithAWeisPending();
		assertTrue(goOn.answer(R.string.continueButton));
		goOn.move();
		assertEquals(Partie.STATUS_SHOW_WEIS, goOn.mPartie.mGameStatus);
		playTrick(goOn, 2);
	}

	/** Plays until the given trick of the first Spiel lies complete on the table. */
	private static void playTrick(Player0 pPlayer, int pTrick) {
		// Both parts must hold to stop: for pTrick 2 the loop keeps moving past the end of trick
		// 1, where the count is 1, until the count is 2 and the status is STICH_END again.
		while (pPlayer.mPartie.getStichCount() < pTrick || pPlayer.mPartie.mGameStatus != Partie.STATUS_STICH_END) {
			pPlayer.move();
		}
	}

	/** Each team's points and tricks, of the game and of the current Spiel. */
	private static int[] points(SchieberActivity pActivity) {
		Counter counter = (Counter) Touches.field(pActivity, "mCounter");
		// Index order: game totals of teams 1 and 2, then their Spiel totals, then the tricks each
		// won in the Spiel.
		return new int[] { counter.getTeamPartieTotalPoints(1), counter.getTeamPartieTotalPoints(2), counter.getTeamSpielTotalPoints(1),
				counter.getTeamSpielTotalPoints(2), counter.getTeamSpielStiche(1), counter.getTeamSpielStiche(2) };
	}

	@Test
	public void gameSavedOnBackIsRestoredOnTheNextStart() {
		ActivityController<SchieberActivity> first = Robolectric.buildActivity(SchieberActivity.class, game(0, 0)).setup();
		Player0 player = new Player0(first.get());
		playTrick(player, 2);
		// Copies of the four card stocks taken when trick 2 lies complete; the check after the
		// restart shows that the restored game hands back the cards of the unfinished third trick.
		ArrayList<ArrayList<String>> hands = new ArrayList<ArrayList<String>>();
		for (Player p : player.mPartie.getPlayers()) {
			hands.add(new ArrayList<String>(p.getCardStock()));
		}
		// the trick's points, and Weis or Stöck shown after it, are booked when play goes on past it
		while (player.mPartie.getStichCount() < 3) {
			player.move();
		}
		int[] points = points(first.get());
		// the save keeps the finished tricks before the current one
		playTrick(player, 3);

		// Back brings up a question that is answered yes; the activity must then finish with
		// result code 1, and destroying it ends its lifecycle before the second one starts.
		first.get().onBackPressed();
		Touches.run(300);
		assertTrue(player.answer(R.string.yesButton));
		assertEquals(1, shadowOf(first.get()).getResultCode());
		assertTrue(first.get().isFinishing());
		first.pause().stop().destroy();
		// the menu marks the game as saved when the game ends with result 1
		RuntimeEnvironment.getApplication().getSharedPreferences("SwissJassPrefs", 0).edit().putBoolean("isGameSaved", true).commit();

		Player0 second = new Player0(Robolectric.buildActivity(SchieberActivity.class, game(0, 0)).setup().get());
		second.touchScreen();
		Touches.run(500);
		assertEquals(Partie.STATUS_CONTINUE, second.mPartie.mGameStatus);
		for (int i = 0; i < 4; i++) {
			assertEquals(hands.get(i), second.mPartie.getPlayers().get(i).getCardStock());
		}
		// The six counter values equal those read once play went past trick 2, so the restored
		// game keeps the booking of trick 2.
		assertArrayEquals(points, points((SchieberActivity) second.mActivity));
		assertTrue(second.answer(R.string.yesButton));
		second.playUntil(Partie.STATUS_SPIEL_END, 200);
	}

	/** Whether the last two tricks of the first Spiel were won by different teams. */
	private static boolean wonByBothTeams(Player0 pPlayer, int pTrick) {
		// pTrick counts from 1 and getStiche from 0, so indices pTrick - 2 and pTrick - 1 are
		// tricks pTrick - 1 and pTrick; pTrick must be at least 2.
		ArrayList<Stich> stiche = pPlayer.mPartie.getLastSpiel().getStiche();
		return KI.getTeam(stiche.get(pTrick - 2).getWinner()) != KI.getTeam(stiche.get(pTrick - 1).getWinner());
	}

	@Test
	public void undoTakesBackTheLastTricksPointsAndBooksTheTrickPutBackToItsWinner() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("showUndo", true).commit();
		Intent withoutWeis = game(0, 0).putExtra("Weis", 1);
		SchieberActivity activity;
		Player0 player;
		int[] before;
		int trick;
		// The outer loop starts fresh games until two successive tricks go to different teams; the
		// inner loop walks tricks up to 8, with before holding the points as they stood when the
		// earlier trick lay complete. E.g. if tricks 1 and 2 go to different teams, it stops with
		// trick 2 and before read at the end of trick 1.
		do {
			activity = Robolectric.buildActivity(SchieberActivity.class, withoutWeis).setup().get();
			player = new Player0(activity);
			trick = 1;
			do {
				playTrick(player, trick++);
				before = points(activity);
				playTrick(player, trick);
			} while (trick < 8 && !wonByBothTeams(player, trick));
		} while (!wonByBothTeams(player, trick));
		// The points moved between the two snapshots, so the undo below has a booking to take
		// back.
		assertFalse(Arrays.equals(before, points(activity)));

		ButtonSprite undo = null;
		// The undo button is taken to be the last on-screen ButtonSprite showing tile 0.
		for (ButtonSprite button : Touches.find(activity.getEngine().getScene(), ButtonSprite.class)) {
			if (Touches.onScreen(button) && button.getCurrentTileIndex() == 0) {
				undo = button;
			}
		}
		assertTrue(Touches.tapEntity(activity, undo));
		Touches.run(3000);
		assertArrayEquals(before, points(activity));
		assertEquals(trick - 1, player.newTricksInTheLog());

		// going on books the trick put back on the table to the team that won it
		while (player.mPartie.getStichCount() < trick) {
			player.move();
		}
		Counter counter = (Counter) Touches.field(activity, "mCounter");
		// won is indexed by KI.getTeam's result, read at 1 and 2 below; each finished trick adds
		// its points times the trump factor, e.g. a 20-point trick with factor 2 adds 40 there
		// while played adds the raw 20.
		int[] won = new int[3];
		int played = 0;
		for (Stich stich : player.mPartie.getLastSpiel().getStiche().subList(0, trick - 1)) {
			won[KI.getTeam(stich.getWinner())] += stich.getPoints() * counter.getTrumpfFactor();
			played += stich.getPoints();
		}
		assertEquals(won[1], counter.getTeamSpielStichPoints(1));
		assertEquals(won[2], counter.getTeamSpielStichPoints(2));
		// the computer reads the points of the finished tricks, the one put back among them once
		assertEquals(played, player.mPartie.getLastSpiel().getSpielPoints());
	}

	@Test
	public void sendLogOffersTheGameLogAsAMailAttachment() throws Exception {
		SchieberActivity activity = Robolectric.buildActivity(SchieberActivity.class, game(0, 0)).setup().get();
		Player0 player = new Player0(activity);
		playTrick(player, 1);
		// The log button is taken to be the last on-screen ButtonSprite showing tile 6.
		ButtonSprite log = null;
		for (ButtonSprite button : Touches.find(activity.getEngine().getScene(), ButtonSprite.class)) {
			if (Touches.onScreen(button) && button.getCurrentTileIndex() == 6) {
				log = button;
			}
		}
		assertTrue(Touches.tapEntity(activity, log));
		assertTrue(player.answer(R.string.okButton));

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		java.io.File attached = new java.io.File(((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		GameLog read = new GameLog();
		// openFileInput is overridden so readCSV reads the attached file whatever name it asks
		// for, which checks what was actually attached.
		read.readCSV(new android.content.ContextWrapper(activity) {
			@Override
			public java.io.FileInputStream openFileInput(String name) throws java.io.FileNotFoundException {
				return new java.io.FileInputStream(attached);
			}
		});
		// the new game, the four hands, the Spiel, its trump and the first trick
		assertTrue(read.getLogEvents().size() >= 7);
	}
}
