/*
 * Value holder for one declaration by a player: the cards involved, a count, the highest card, the
 * point value and a type constant telling normal, four-equal and Stöcke declarations apart.
 */
package ch.weltarel.swissjass;

import java.util.ArrayList;

public class Weis {

	private int playerNo;
	private ArrayList<Card> weisCards = new ArrayList<Card>();
	// anzahl karten bei sequenzen resp. anzahl vierer zb. 2 bubbli = 2
	private int quantity;
	private String bestCard;
	// Punktewert vom Weis
	private int value;
	/**
	 * Holds one of the TYPE_ constants below; nothing here checks the range.
	 */
	private int type;
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_4GLEICHE = 1;
	public static final int TYPE_STOECKE = 2;

	/**
	 * Leaves the card list empty, bestCard null and all numbers zero, so type reads as
	 * TYPE_NORMAL.
	 */
	Weis() {};

	/**
	 * The given card list is kept as passed, so later changes by the caller show up here.
	 */
	Weis(int pPlayerNo, int qty, int value, String bestCard, int type, ArrayList<Card> cards) {
		this.playerNo = pPlayerNo;
		this.weisCards = cards;
		this.quantity = qty;
		this.value = value;
		this.bestCard = bestCard;
		this.type = type;
	}

	public int getPlayerNo() {
		return playerNo;
	}

	public void setPlayerNo(int playerNo) {
		this.playerNo = playerNo;
	}

	public ArrayList<Card> getWeisCards() {
		return weisCards;
	}

	public void setWeisCards(ArrayList<Card> weisCards) {
		this.weisCards = weisCards;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getBestCard() {
		return bestCard;
	}

	public void setBestCard(String bestCard) {
		this.bestCard = bestCard;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
