/*
 * Drives the game core without a screen: builds Partie objects from a Bundle, deals a Spiel, fills
 * Stich tricks card by card, and checks trick winners, legal cards, card points, Weis and Stöck,
 * the Schieber, Coiffeur and Differenzler counters, the computer's choices and the game log round
 * trip. The helpers build a new Partie for each fixture, so assertions share no Spiel. Counters
 * are read from a real activity that Robolectric builds. Every trick helper keeps the order
 * setTrumpf, setNextPlayer, addStich, then addCard.
 */
package ch.weltarel.swissjass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/** The rules of the game core, driven as the game activities drive Partie, Spiel and Stich. */
@RunWith(RobolectricTestRunner.class)
public class GameCoreTest {

	/**
	 * Packs the three keys the Partie constructor reads from the game extras; seat 0 is given as
	 * the opening player.
	 */
	private static Partie partie(int gameTyp, int weis) {
		Bundle b = new Bundle();
		b.putInt("GameTyp", gameTyp);
		b.putInt("Weis", weis);
		b.putInt("OpenGamePlayer", 0);
		return new Partie(b, RuntimeEnvironment.getApplication());
	}

	/**
	 * Copies the cards into a mutable ArrayList, the type the game's stocks use, sorted in string
	 * order, so index 0 holds the lowest code, which the Differenzler lead test relies on.
	 */
	private static ArrayList<String> hand(String... cards) {
		ArrayList<String> list = new ArrayList<String>(Arrays.asList(cards));
		java.util.Collections.sort(list);
		return list;
	}

	/** A Spiel with the given trump, led by pLeader, whose first trick holds pCards. */
	private static Stich trick(String trumpf, int leader, String... cards) {
		// Cards are added in seat order from the leader, so getWinner yields a seat, not a
		// position: in trick("b", 1, "a50", "a10", "b06", "a40") the third card is played by seat
		// 3, the 3 expected.
		Spiel spiel = partie(0, 1).addSpiel();
		spiel.setTrumpf(trumpf, 0);
		spiel.setNextPlayer(leader);
		Stich stich = spiel.addStich();
		for (String c : cards) {
			stich.addCard(new Card(c));
		}
		return stich;
	}

	@Test
	public void dealsThirtySixDistinctCardsNineToEachSeat() {
		Partie partie = partie(0, 0);
		partie.addSpiel();
		HashSet<String> all = new HashSet<String>();
		for (Player p : partie.getPlayers()) {
			assertEquals(9, p.getCardStock().size());
			all.addAll(p.getCardStock());
		}
		assertEquals(36, all.size());
		assertTrue(all.containsAll(Arrays.asList(Carddesk.CARDDESK)));
	}

	@Test
	public void trickWinnerUnderSuitTrumpObenabeUndeufeAndSlalom() {
		// suit trump: a low trump beats the led ace; the Nell beats the ace of trump
		assertEquals(3, trick("b", 1, "a50", "a10", "b06", "a40").getWinner());
		// Led by seat 0, the second card comes from seat 1, so the Nell's win gives 1.
		assertEquals(1, trick("b", 0, "b40", "b09", "b50", "a50").getWinner());
		// off-suit cards never win
		assertEquals(3, trick("b", 3, "c07", "a50", "d50", "c06").getWinner());
		// Obenabe: highest of the led suit; Undeufe: lowest
		assertEquals(2, trick("o", 0, "a10", "a06", "a50", "b50").getWinner());
		// Led by seat 0, the second card is seat 1's and the lowest of the led colour; the card of
		// another colour wins nothing.
		assertEquals(1, trick("u", 0, "a10", "a06", "a50", "b06").getWinner());
		// Slalom starts with Obenabe, the next trick is Undeufe
		Spiel spiel = partie(0, 1).addSpiel();
		spiel.setTrumpf("os", 0);
		spiel.setNextPlayer(0);
		Stich first = spiel.addStich();
		for (String c : new String[] { "a10", "a06", "a50", "a07" }) first.addCard(new Card(c));
		// Seat 2 played the highest card of the first trick.
		assertEquals(2, first.getWinner());
		// The second trick is led by seat 2, so c06, the second card, is seat 3's and wins as the
		// lowest now that the mode has turned.
		spiel.setNextPlayer(2);
		Stich second = spiel.addStich();
		for (String c : new String[] { "c10", "c06", "c50", "c07" }) second.addCard(new Card(c));
		assertEquals(3, second.getWinner());
	}

	@Test
	public void legalCardsFollowSuitTrumpUnderAndNoUndertrumping() {
		// Trump b, lead a10: the hand holds a06 of the led colour, so c50 is refused while a06 and
		// the trump b07 are allowed.
		Stich stich = trick("b", 0, "a10");
		ArrayList<String> hand = hand("a06", "c50", "b07");
		assertTrue(KI.isPossible(stich.getSpiel(), "a06", hand, stich));
		assertTrue("trump may always be played", KI.isPossible(stich.getSpiel(), "b07", hand, stich));
		assertFalse("must follow suit", KI.isPossible(stich.getSpiel(), "c50", hand, stich));
		// With no card of the led colour, any card may go.
		assertTrue(KI.isPossible(stich.getSpiel(), "c50", hand("c50", "d06"), stich));

		// trump led: holding only the trump Under does not force following
		Stich trumpLed = trick("b", 0, "b10");
		assertTrue(KI.isPossible(trumpLed.getSpiel(), "a06", hand("b20", "a06"), trumpLed));

		// no undertrumping after a trump on a plain lead, unless only trumps are held
		Stich overTrumped = trick("b", 0, "a10", "b40");
		// b40 has trumped the plain lead; b06 would go under it while the hand still holds the
		// plain c06, so it is refused, and with only trumps held the same card is allowed.
		assertFalse(KI.isPossible(overTrumped.getSpiel(), "b06", hand("b06", "c06"), overTrumped));
		assertTrue(KI.isPossible(overTrumped.getSpiel(), "b06", hand("b06", "b07"), overTrumped));
	}

	@Test
	public void differenzlerAllowsUndertrumpingWhenUnableToFollow() {
		// Game type 6 sets the trump itself, so the test reads it and picks a lead colour that
		// differs from it.
		Spiel spiel = partie(6, 1).addSpiel();
		String trumpf = spiel.getTrumpfColor();
		String plain = trumpf.equals("a") ? "c" : "a";
		spiel.setNextPlayer(0);
		Stich stich = spiel.addStich();
		stich.addCard(new Card(plain + "10"));
		stich.addCard(new Card(trumpf + "40"));
		// Neither card in the hand is of the led colour; the trump 06 goes under the trump 40
		// already in the trick and is still legal here.
		assertTrue(KI.isPossible(spiel, trumpf + "06", hand(trumpf + "06", (plain.equals("c") ? "d" : "b") + "06"), stich));
	}

	@Test
	public void cardPointsOfADealSumTo152ForEveryTrump() {
		// One suit trump and both no-trump modes; each sum runs over all 36 codes of
		// Carddesk.CARDDESK.
		for (String trumpf : new String[] { "a", "o", "u" }) {
			Spiel spiel = partie(0, 1).addSpiel();
			spiel.setTrumpf(trumpf, 0);
			int sum = 0;
			for (String c : Carddesk.CARDDESK) {
				sum += spiel.getCardPoint(c);
			}
			assertEquals(trumpf, 152, sum);
		}
	}

	/** A Spiel with the given hands, trump chosen by seat 0, Weis computed as at the start of a game. */
	private static Spiel weisSpiel(String trumpf, String[]... hands) {
		// The stocks are replaced before setTrumpf, the step after which getWeise is read.
		Spiel spiel = partie(0, 0).addSpiel();
		for (int i = 0; i < 4; i++) {
			spiel.getPlayers().get(i).setCardStock(hand(hands[i]));
		}
		spiel.setTrumpf(trumpf, 0);
		return spiel;
	}

	/**
	 * Formats each Weis as seat:cards/points, space separated, in getWeise order; trim drops the
	 * last space, and no Weis gives an empty string.
	 */
	private static String weise(Spiel spiel) {
		StringBuilder sb = new StringBuilder();
		for (Weis w : spiel.getWeise()) {
			sb.append(w.getPlayerNo()).append(':').append(w.getQuantity()).append('/').append(w.getValue()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void weisValuesAndOnlyTheTeamOfTheBestWeisKeepsIt() {
		// A hand with no run of three and no four alike, given to the seats that should show no
		// Weis.
		String[] none = { "a06", "b08", "c10", "d30", "a50", "b20", "c07", "d09", "a30" };
		// runs: 3 cards 20, 4 cards 50, 5 cards 100; the team of the longer run keeps all its Weis
		assertEquals("1:5/100 3:3/20 3:3/20", weise(weisSpiel("c", none,
				new String[] { "b06", "b07", "b08", "b09", "b10", "c30", "a40", "d50", "d06" }, none,
				new String[] { "d07", "d08", "d09", "c06", "c40", "c50", "a07", "a08", "a09" })));
		// the best Weis is a player's best, not his last: a 5 and a 3 run beat a rival's 4 run
		assertEquals("0:5/100 0:3/20", weise(weisSpiel("c", new String[] { "b06", "b07", "b08", "b09", "b10", "d06", "d07", "d08", "a50" },
				new String[] { "a06", "a07", "a08", "a09", "b30", "c40", "d40", "d50", "b50" }, none, none)));
		// four Unders 200, four Nells 150, any other four 100; two quads are two Weis
		assertEquals("2:4/150 2:4/200", weise(weisSpiel("c", none, none,
				new String[] { "a20", "b20", "c20", "d20", "a09", "b09", "c09", "d09", "c30" }, none)));
		// Four 07 cards are neither Unders nor Nells, so they count 100.
		assertEquals("1:4/100", weise(weisSpiel("c", none,
				new String[] { "a07", "b07", "c07", "d07", "a50", "b10", "c30", "d20", "c50" }, none, none)));
	}

	@Test
	public void stoeckAreKeptAndCountOnceBothArePlayed() {
		// Trump a: seat 1 holds a30 and a40, the Stöck here; seat 3 holds the run c20, c30, c40.
		String[] none = { "a06", "b08", "c10", "d30", "a50", "b20", "c07", "d09", "b30" };
		Spiel spiel = weisSpiel("a", none, new String[] { "a30", "a40", "b06", "c08", "d10", "c50", "d07", "b09", "c06" }, none,
				new String[] { "b10", "b40", "b50", "c20", "c30", "c40", "d40", "d50", "d06" });
		// the Stöck of seat 1 stay although seat 3 has the better Weis
		assertEquals("1:2/20 3:3/20", weise(spiel));
		assertEquals(1, spiel.getStoeckePlayer());
		// Each played Stöck card is passed to removeWeisCard; the count rises by one per card, 1
		// after the first and 2 after the second.
		spiel.removeWeisCard("a30");
		assertEquals(1, spiel.getStoeckeCount());
		spiel.removeWeisCard("a40");
		assertEquals(2, spiel.getStoeckeCount());
	}

	/** The counter of a Schieber activity of the game type, as the activity builds it. */
	private static Counter counter(int gameTyp) {
		// The counter is the one the activity builds for the game type; Touches.field reads the
		// private field by name.
		SchieberActivity activity = Robolectric.buildActivity(SchieberActivity.class, SchieberActivityTest.game(gameTyp, 0)).setup().get();
		Touches.run(500);
		return (Counter) Touches.field(activity, "mCounter");
	}

	@Test
	public void schieberCountsWithTheTrumpFactorUpToTheTargetAndMatch() {
		Counter counter = counter(3);
		// The Spiel only feeds setTrumpfFactor; the counter keeps the factor it last got.
		Spiel spiel = partie(3, 1).addSpiel();
		spiel.setTrumpf("a", 1);
		counter.setTrumpfFactor(spiel, "_f");
		assertEquals(2, counter.getTrumpfFactor());
		counter.addStichPoints(1, 60);
		counter.addWeisPoints(3, 50);
		// Seats 1 and 3 count for team 2: (60 trick points + 50 Weis) × 2 = 220.
		assertEquals(220, counter.getTeamPartieTotalPoints(2));
		spiel.setTrumpf("u", 0);
		counter.setTrumpfFactor(spiel, "_f");
		assertEquals(3, counter.getTrumpfFactor());
		spiel.setTrumpf("b", 0);
		counter.setTrumpfFactor(spiel, "_f");
		assertEquals(1, counter.getTrumpfFactor());

		assertEquals(0, counter.getMatchTeam());
		// 5 tricks for seat 0 and 4 for seat 2 make all 9 tricks of a deal for one team, and
		// getMatchTeam turns from 0 to 1.
		counter.addStiche(0, 5);
		counter.addStiche(2, 4);
		assertEquals(1, counter.getMatchTeam());

		// the first team to reach the target of 1000 wins
		counter.addStichPoints(0, 999);
		// With factor 1 from trump b, 999 points leave team 1 just under 1000, so no winner (0);
		// one more point reaches 1000 and team 1 wins, though team 2 holds 220.
		assertEquals(0, counter.getWinnerTeam());
		counter.addStichPoints(2, 1);
		assertEquals(1, counter.getWinnerTeam());
	}

	@Test
	public void coiffeurRoundsEachSlotToTensTimesItsFactor() {
		Counter counter = counter(5);
		// Team 1 plays a slot with factor 3: 57 + 100 = 157 points, then setPlayedCoiffeurColor
		// marks its slot 2 played.
		counter.setTrumpfFactor(3, 0);
		counter.addStichPoints(0, 57);
		counter.addStichPoints(2, 100);
		counter.setPlayedCoiffeurColor(1, 2);
		// Team 2 then plays factor 2 with 157 points and marks its slot 1 played.
		counter.setTrumpfFactor(2, 1);
		counter.addStichPoints(1, 157);
		counter.setPlayedCoiffeurColor(2, 1);
		// 157 points count 15 tens, times the slot's factor
		assertEquals(15 * 3, counter.getCoiffeurTeamPartieTotalPoints(1));
		assertEquals(15 * 2, counter.getCoiffeurTeamPartieTotalPoints(2));
		// 45 against 30 makes team 1 the winner.
		assertEquals(1, counter.getCoiffeurWinnerTeam());
		// A played slot's factor reads 0, which is why the int[8] of zeros handed to
		// KI.setTrumpfColor below stands for all eight slots played.
		assertEquals(0, counter.getCoiffeurColorFactors(1)[2]);
		// the computer pushes once all eight slots of its team are played
		assertEquals("X", KI.setTrumpfColor(hand("a06", "a07"), 0, partie(5, 1).addSpiel(), new int[8], Carddesk.COIFFEUR_CARD_COLORS_F));
	}

	@Test
	public void differenzlerCountsEachPlayersDifferenceAndTheLowestTotalWins() {
		// Player0 lets the activity settle and touches the screen once before the counter is read.
		DifferenzlerActivity activity = Robolectric.buildActivity(DifferenzlerActivity.class, DifferenzlerActivityTest.game(8)).setup().get();
		Player0 player = new Player0(activity);
		player.touchScreen();
		CounterDifferenzler counter = (CounterDifferenzler) Touches.field(activity, "mCounter");
		// Differences follow: |55 − 40| = 15; seat 1 announced 0 and took 0; seat 2 took exactly
		// 100; |2 − 17| = 15.
		int[] ansage = { 40, 0, 100, 17 };
		for (int i = 0; i < 4; i++) {
			counter.setSpielAnsagePoints(i, ansage[i]);
		}
		counter.addStichPoints(0, 55);
		counter.addStichPoints(2, 100);
		counter.addStichPoints(3, 2);
		assertEquals(15, counter.getSpielDifferenzPoints(0));
		assertEquals(0, counter.getSpielDifferenzPoints(1));
		assertEquals(0, counter.getSpielDifferenzPoints(2));
		assertEquals(15, counter.getSpielDifferenzPoints(3));
		// equal totals go to the lower seat
		for (int i = 0; i < 4; i++) {
			// Seats 1 and 2 tie at 12, the lowest total; seat 1 is best and ranks 1, seat 2 ranks
			// 2.
			counter.setPartieDifferenzPoints(i, new int[] { 30, 12, 12, 40 }[i]);
		}
		assertEquals(1, counter.getBestPlayer());
		assertEquals(1, counter.getRank(1));
		assertEquals(2, counter.getRank(2));
	}

	@Test
	public void theComputerChoosesATrumpAndPlaysOnlyLegalCards() {
		// counter(0) supplies the colour factors for the trump choice and the counter getBestCard
		// reads.
		Counter counter = counter(0);
		for (int game = 0; game < 10; game++) {
			Partie partie = partie(0, 1);
			Spiel spiel = partie.addSpiel();
			// "X" is the push; the deal is then played as Obenabe so the tricks can go on.
			String trumpf = partie.getPlayer(1).setTrumpfColor(spiel, counter.getColorFactors(), partie.mCardColors);
			assertTrue(trumpf, Arrays.asList("a", "b", "c", "d", "u", "o", "X").contains(trumpf));
			spiel.setTrumpf(trumpf.equals("X") ? "o" : trumpf, 1);
			spiel.setNextPlayer(1);
			int points = 0;
			// Nine tricks of four cards use up the 36 cards; each trick is led by the previous
			// trick's winner.
			for (int t = 0; t < 9; t++) {
				Stich stich = spiel.addStich();
				// the points of the finished tricks, which the computer reads
				assertEquals(points, spiel.getSpielPoints());
				int seat = spiel.getNextPlayer();
				for (int c = 0; c < 4; c++, seat = (seat + 1) % 4) {
					// The hand is copied before getBestCard, so isPossible judges the card against
					// the hand as it was when the card was chosen.
					ArrayList<String> before = new ArrayList<String>(partie.getPlayer(seat).getCardStock());
					Card card = partie.getPlayer(seat).getBestCard(partie, spiel, stich, counter);
					assertTrue(card.getCard() + " from " + before, KI.isPossible(spiel, card.getCard(), before, stich));
					stich.addCard(card);
				}
				points += stich.getPoints();
				spiel.setNextPlayer(stich.getWinner());
			}
			// The trick points of a full deal sum to 152, the same total as the card points
			// checked above.
			assertEquals(152, points);
		}
	}

	/** A Spiel of the game type with the given hands and trump, its first trick led by seat 0 with pLead. */
	private static Spiel dealt(Partie partie, String trumpf, String lead, String[]... hands) {
		// Only the first trick is opened; with a null lead it stays empty and seat 0 is to lead.
		Spiel spiel = partie.addSpiel();
		for (int i = 0; i < 4; i++) {
			spiel.getPlayers().get(i).setCardStock(hand(hands[i]));
		}
		spiel.setTrumpf(trumpf, 0);
		spiel.setNextPlayer(0);
		Stich stich = spiel.addStich();
		if (lead != null) {
			stich.addCard(new Card(lead));
		}
		return spiel;
	}

	@Test
	public void theComputerThrowsAwayItsShortestPlainColour() {
		Partie partie = partie(0, 1);
		// Trump d, seat 0 leads a50; seat 1 holds no a and no trump, and its plain colours are b
		// with one card and c with three, so the hint is b06.
		Spiel spiel = dealt(partie, "d", "a50", new String[] { "a06", "d06", "d07" }, new String[] { "b06", "c06", "c07", "c08" },
				new String[] { "b10", "b50", "c10", "c50" }, new String[] { "a07", "a08", "d10", "d50" });
		assertEquals("b06", partie.getPlayer(1).getHintCard(partie, spiel, spiel.getLastStich(), counter(0)).getCard());
	}

	@Test
	public void aDifferenzlerPlayerWithNoPointsToTakeLeadsTheCardMostOthersBeat() {
		DifferenzlerActivity activity = Robolectric.buildActivity(DifferenzlerActivity.class, DifferenzlerActivityTest.game(8)).setup().get();
		CounterDifferenzler counter = (CounterDifferenzler) Touches.field(activity, "mCounter");
		counter.setSpielAnsagePoints(0, 0);
		Partie partie = partie(6, 1);
		// Trump d, nobody has led yet: seats 1 to 3 each hold an a card higher than a06, so all
		// three others would beat it.
		dealt(partie, "d", null, new String[] { "a06", "a50", "d20" }, new String[] { "a07", "b06", "c06" },
				new String[] { "a08", "b07", "c07" }, new String[] { "a09", "b08", "c08" });
		// getBestCardIndex returns an index into seat 0's sorted stock, where a06 sits first.
		assertEquals("a06", partie.getPlayer(0).getCardStock().get(KIDifferenzler.getBestCardIndex(0, partie, counter)));
	}

	@Test
	public void gameLogIsWrittenAndReadBack() throws Exception {
		GameLog log = new GameLog();
		// The first argument is the event kind; the first event carries game type 3, the trump
		// event carries Slalom "os", factor 2 and seat 3, and the last is a second trick start.
		log.addEvent(0, 0, 0, 0, "", "", 0, "", 0, 3, 1, 0);
		log.addEvent(1, 0, 0, 2, "", "a06,b07,c08", 0, "", 0, 0, 0, 0);
		log.addEvent(3, 0, 0, 0, "", "", 0, "", 0, 0, 0, 0);
		log.addEvent(4, 0, 0, 1, "", "", 2, "os", 0, 0, 0, 3);
		log.addEvent(5, 0, 0, 1, "d50", "", 0, "", 0, 0, 0, 0);
		log.addEvent(3, 0, 0, 0, "", "", 0, "", 0, 0, 0, 0);
		// writeCSV stops at the second trick's start, so five of the six events are read back, in
		// order.
		log.writeCSV(RuntimeEnvironment.getApplication(), 2);

		GameLog read = new GameLog();
		read.readCSV(RuntimeEnvironment.getApplication());
		// written up to the second trick's start
		assertEquals(5, read.getLogEvents().size());
		GameLogEvent hand = read.getLogEvents().get(1);
		assertEquals(2, hand.getPlayer());
		assertEquals(Helper.stringToStringArray("a06,b07,c08"), Helper.stringToStringArray(hand.getCardStock()));
		GameLogEvent trumpf = read.getLogEvents().get(3);
		assertEquals("os", trumpf.getTrumpfColor());
		assertEquals(2, trumpf.getTrumpfFactor());
		assertEquals(3, trumpf.getSchiebePlayer());
		assertEquals("d50", read.getLogEvents().get(4).getCard());
		assertEquals(3, read.getLogEvents().get(0).getGameType());
	}
}
