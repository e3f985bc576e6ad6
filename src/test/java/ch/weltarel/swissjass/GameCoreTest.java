package ch.weltarel.swissjass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/** The rules of the game core, driven as the game activities drive Partie, Spiel and Stich. */
@RunWith(RobolectricTestRunner.class)
public class GameCoreTest {

	private static Partie partie(int gameTyp, int weis) {
		Bundle b = new Bundle();
		b.putInt("GameTyp", gameTyp);
		b.putInt("Weis", weis);
		b.putInt("OpenGamePlayer", 0);
		return new Partie(b, RuntimeEnvironment.getApplication());
	}

	private static ArrayList<String> hand(String... cards) {
		ArrayList<String> list = new ArrayList<String>(Arrays.asList(cards));
		java.util.Collections.sort(list);
		return list;
	}

	/** A Spiel with the given trump, led by pLeader, whose first trick holds pCards. */
	private static Stich trick(String trumpf, int leader, String... cards) {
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
		assertEquals(1, trick("b", 0, "b40", "b09", "b50", "a50").getWinner());
		// off-suit cards never win
		assertEquals(3, trick("b", 3, "c07", "a50", "d50", "c06").getWinner());
		// Obenabe: highest of the led suit; Undeufe: lowest
		assertEquals(2, trick("o", 0, "a10", "a06", "a50", "b50").getWinner());
		assertEquals(1, trick("u", 0, "a10", "a06", "a50", "b06").getWinner());
		// Slalom starts with Obenabe, the next trick is Undeufe
		Spiel spiel = partie(0, 1).addSpiel();
		spiel.setTrumpf("os", 0);
		spiel.setNextPlayer(0);
		Stich first = spiel.addStich();
		for (String c : new String[] { "a10", "a06", "a50", "a07" }) first.addCard(new Card(c));
		assertEquals(2, first.getWinner());
		spiel.setNextPlayer(2);
		Stich second = spiel.addStich();
		for (String c : new String[] { "c10", "c06", "c50", "c07" }) second.addCard(new Card(c));
		assertEquals(3, second.getWinner());
	}

	@Test
	public void legalCardsFollowSuitTrumpUnderAndNoUndertrumping() {
		Stich stich = trick("b", 0, "a10");
		ArrayList<String> hand = hand("a06", "c50", "b07");
		assertTrue(KI.isPossible(stich.getSpiel(), "a06", hand, stich));
		assertTrue("trump may always be played", KI.isPossible(stich.getSpiel(), "b07", hand, stich));
		assertFalse("must follow suit", KI.isPossible(stich.getSpiel(), "c50", hand, stich));
		assertTrue(KI.isPossible(stich.getSpiel(), "c50", hand("c50", "d06"), stich));

		// trump led: holding only the trump Under does not force following
		Stich trumpLed = trick("b", 0, "b10");
		assertTrue(KI.isPossible(trumpLed.getSpiel(), "a06", hand("b20", "a06"), trumpLed));

		// no undertrumping after a trump on a plain lead, unless only trumps are held
		Stich overTrumped = trick("b", 0, "a10", "b40");
		assertFalse(KI.isPossible(overTrumped.getSpiel(), "b06", hand("b06", "c06"), overTrumped));
		assertTrue(KI.isPossible(overTrumped.getSpiel(), "b06", hand("b06", "b07"), overTrumped));
	}

	@Test
	public void differenzlerAllowsUndertrumpingWhenUnableToFollow() {
		Spiel spiel = partie(6, 1).addSpiel();
		String trumpf = spiel.getTrumpfColor();
		String plain = trumpf.equals("a") ? "c" : "a";
		spiel.setNextPlayer(0);
		Stich stich = spiel.addStich();
		stich.addCard(new Card(plain + "10"));
		stich.addCard(new Card(trumpf + "40"));
		assertTrue(KI.isPossible(spiel, trumpf + "06", hand(trumpf + "06", (plain.equals("c") ? "d" : "b") + "06"), stich));
	}

	@Test
	public void cardPointsOfADealSumTo152ForEveryTrump() {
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
}
