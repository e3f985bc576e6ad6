/*
 * Holds one trick: cards are added in play order, their points are summed, and the suit of the
 * first card is stored as the led suit. The winning position is found by comparing each card's
 * force from KI against the winning suit so far and the trump suit. Positions in the trick are
 * turned into seat numbers by adding the leading player's seat and wrapping past 3.
 */
package ch.weltarel.swissjass;

import java.util.ArrayList;

public class Stich {
	/** Karten die nun Gespielt wurden */
	private ArrayList<Card> mCards = new ArrayList<Card>();
	/** Punkte vom Stich */
	private int mPoints;
	/** Der Spieler welcher den Stich aufspielt. */
	private int mVorhandPlayer;
	private String mVorhandColor;
	/** Die Trumpffarbe */
	private String mTrumpfColor;
	private Spiel mSpiel;

	/**
	 * The trump suit and leading player are read from the game once here and never refreshed; the
	 * led suit stays empty until the first card is added.
	 */
	Stich(Spiel pSpiel){
		mTrumpfColor = pSpiel.getTrumpfColor();
		mVorhandPlayer = pSpiel.getNextPlayer();
		mVorhandColor = "";
		mSpiel = pSpiel;
	}

	public Spiel getSpiel(){
		return mSpiel;
	}

	public ArrayList<Card> getCards() {
		return mCards;
	}

	public int getPoints(){
		return mPoints;
	}
	public int getVorhandPlayer(){
		return mVorhandPlayer;
	}
	public String getVorhandColor(){
		return mVorhandColor;
	}
	public String getTrumpfColor(){
		return mTrumpfColor;
	}

	/**
	 * Each card gets its point value and its bock flag from KI.isHighestColorCard set before it is
	 * stored, and its points join the running total; only the first card sets the led suit, from
	 * the first character of its card string.
	 */
	public synchronized void addCard(Card pCard){
		int point = mSpiel.getCardPoint(pCard.getCard());
		pCard.setPoint(point);
		boolean bock = KI.isHighestColorCard(mSpiel, pCard.getCard());
		pCard.setBock(bock);
		mCards.add(pCard);
		mPoints += point;
		if (mCards.size() == 1)
			mVorhandColor = pCard.getCard().substring(0, 1);
	}

	/**
	 * entfernt die letzte Karte vom Stich
	 */
	public synchronized void undoAddCard(){
		// Takes the last card's points, recomputed from the game, off the total and drops it; on
		// an empty trick get throws IndexOutOfBoundsException.
		Card card = mCards.get(mCards.size()-1);
		int point = mSpiel.getCardPoint(card.getCard());
		mPoints -= point;
		mCards.remove(mCards.size()-1);
	}

	public int getCardCount() {
		return mCards.size();
	}

	/** Ermittelt den sieger Stich im aktuellen Spiel
	 * @return	Position der Kartenliste
	 */
	public int getWinnerCard(){
		String farbeGespielt = "";
		int kartenWert = 0;
		int gewinnerKarte = 0;
		// An empty trick skips the loop and returns position 0.
		if (mCards.size() > 0){
			farbeGespielt = mCards.get(0).getCard().substring(0, 1);
			kartenWert = KI.getCardForce(mSpiel, mCards.get(0).getCard(), mTrumpfColor, false);
			// The first card starts as winner; a later card takes over if it matches the winning
			// suit with higher force, or if it is trump while the winner is not. Example with
			// trump H: S at force 5 leads, S at 8 takes over, H at 1 takes over, then S at 10
			// cannot, since the winning suit is now H.
			for(int kartePos=0; kartePos < mCards.size(); kartePos++){
				Card card = mCards.get(kartePos);
				String farbe = card.getCard().substring(0, 1);
				int wert = KI.getCardForce(mSpiel, card.getCard(), mTrumpfColor, false);
				if (farbe.equalsIgnoreCase(farbeGespielt) && (wert > kartenWert) ||
						farbe.equalsIgnoreCase(mTrumpfColor) && !farbeGespielt.equalsIgnoreCase(mTrumpfColor)){
					gewinnerKarte = kartePos;
					farbeGespielt = farbe;
					kartenWert = wert;
				}
			}
		}
		return gewinnerKarte;
	}

	/** Ermittelt den sieger Stich im aktuellen Spiel
	 * @return	Position der Kartenliste
	 */
	public int getWinnerCardIndex(){
		// Same comparison as getWinnerCard; getWinner builds on this one.
		String farbeGespielt = "";
		int kartenWert = 0;
		int gewinnerKarte = 0;
		if (mCards.size() > 0){
			farbeGespielt = mCards.get(0).getCard().substring(0, 1);
			kartenWert = KI.getCardForce(mSpiel, mCards.get(0).getCard(), mTrumpfColor, false);
			for(int kartePos=0; kartePos < mCards.size(); kartePos++){
				Card card = mCards.get(kartePos);
				String farbe = card.getCard().substring(0, 1);
				int wert = KI.getCardForce(mSpiel, card.getCard(), mTrumpfColor, false);
				if (farbe.equalsIgnoreCase(farbeGespielt) && (wert > kartenWert) ||
						farbe.equalsIgnoreCase(mTrumpfColor) && !farbeGespielt.equalsIgnoreCase(mTrumpfColor)){
					gewinnerKarte = kartePos;
					farbeGespielt = farbe;
					kartenWert = wert;
				}
			}
		}
		return gewinnerKarte;
	}

	/** Ermittelt den Besitzer vom aktuellen Stich. <br>
	 * Achtung: Es wird nicht der besitzer der aktuellen Karte zurückgegeben, sondern
	 * der Besitzer den die bisherige beste Karte gespielt hat.
	 */

	public int getWinner(){
		int winner = getWinnerCardIndex();
		// Turns the position into a seat counted from the leading player, wrapping once: leader 2
		// with winning position 3 gives 5, minus 4 gives seat 1.
		winner+=mVorhandPlayer;
		if (winner > 3)
			winner-=4;
		return winner;
	}

	public int getPlayerFromCard(String pCard){
		int player = 0;
		// Cards match case-insensitively and the last match wins; a card not in the trick leaves
		// position 0, giving the leading player's seat.
		for(int kartePos=0; kartePos < mCards.size(); kartePos++){
			Card card = mCards.get(kartePos);
			if (card.getCard().equalsIgnoreCase(pCard))
				player = kartePos;
		}
		player+=mVorhandPlayer;
		if (player > 3)
			player-=4;
		return player;
	}
}
