/*
 * Holds the 36 card codes for one deal. The constructor picks the colour names from string
 * resources by deck type and shuffles once. After that, getCard hands out cards in array order,
 * while getCard(int) and getCardDesk read without moving the position. Nothing reshuffles the
 * object later.
 */
package ch.weltarel.swissjass;

import android.content.Context;

import java.util.Random;

/**
 * <p>Cards are distributed to the players here.</p>
 */

public class Carddesk {

	// card desk types
	public static final int FRANZ = 0;
	public static final int GERMAN = 1;

    /**
     * Four groups of nine codes, one group per leading letter; the constructor shuffles this array
     * in place.
     */
    public static final String[] CARDDESK = {"a06", "a07", "a08", "a09", "a10", "a20", "a30", "a40", "a50",
            "b06", "b07", "b08", "b09", "b10", "b20", "b30", "b40", "b50",
            "c06", "c07", "c08", "c09", "c10", "c20", "c30", "c40", "c50",
            "d06", "d07", "d08", "d09", "d10", "d20", "d30", "d40", "d50"};

    /**
     * The same 36 codes with the groups ordered a, d, b, c; the _G variant below orders them c, b,
     * d, a.
     */
    public static final String[] CARDDESK_COIFFEUR_F = {"a06", "a07", "a08", "a09", "a10", "a20", "a30", "a40", "a50",
            "d06", "d07", "d08", "d09", "d10", "d20", "d30", "d40", "d50",
            "b06", "b07", "b08", "b09", "b10", "b20", "b30", "b40", "b50",
            "c06", "c07", "c08", "c09", "c10", "c20", "c30", "c40", "c50"};

    public static final String[] CARDDESK_COIFFEUR_G = {"c06", "c07", "c08", "c09", "c10", "c20", "c30", "c40", "c50",
            "b06", "b07", "b08", "b09", "b10", "b20", "b30", "b40", "b50",
            "d06", "d07", "d08", "d09", "d10", "d20", "d30", "d40", "d50",
            "a06", "a07", "a08", "a09", "a10", "a20", "a30", "a40", "a50"};

	private String[] cardDesk;

    private int pos = 0;

	/**
	 * Index 4 is u and 5 is o here, while the coiffeur lists below swap them.
	 */
	public static final String[] CARD_COLORS = {"a", "b", "c", "d", "u", "o", "us", "os", "s"};
    public static final String[] COIFFEUR_CARD_COLORS_F = {"a", "b", "c", "d", "o", "u", "us", "os", "s"};
    public static final String[] COIFFEUR_CARD_COLORS_G = {"a", "b", "c", "d", "o", "u", "us", "os", "s"};

	public static final int CARD_HEIGHT = 336;
	public static final int CARD_WIDTH = 215;
	public String[] FRANZ_COLORS_TEXT;
	public String[] GERMAN_COLORS_TEXT;

	private String[] cardDeskColors;

	public String[] getCardDeskColors() {
		return cardDeskColors;
	}

	/**
	 * CardDesk constructor;
	 */
	Carddesk(Context ctx, int cardDeskTyp) {

        // No copy is made, so shuffling reorders the static CARDDESK array itself, which every
        // Carddesk shares.
        cardDesk = CARDDESK;

		// Any other type leaves cardDeskColors null.
		switch (cardDeskTyp) {
		case FRANZ:
			cardDeskColors = ctx.getResources().getStringArray(
					R.array.franzColorsText);
			break;
		case GERMAN:
			cardDeskColors = ctx.getResources().getStringArray(
					R.array.germanColorsText);
			break;
		}
		
        shuffle();
	}

	/**
	 * Shuffle cards randomly using Fisher-Yates algorithm
	 */
    private void shuffle() {
        Random rng = new Random();

		int n = cardDesk.length;
		while (n > 1) {
			// k is drawn from 0..n-1 before n drops, so a slot may swap with itself; with 36 cards
			// the first pass moves a random card into index 35.
			int k = rng.nextInt(n);
			n--;
            String tmp = cardDesk[k];
			cardDesk[k] = cardDesk[n];
			cardDesk[n] = tmp;
		}
	}

	/**
	 * Get one card from the cardDesk
	 */
    public String getCard() {
        // No bound check: after 36 calls the next one throws ArrayIndexOutOfBoundsException.
        String card = cardDesk[pos];
		pos++;
		return card;
	}

    public String getCard(int pos) {
		return cardDesk[pos];
	}

    public String[] getCardDesk() {
		return cardDesk;
	}
	
	public void setCardDeskColors(String[] cardDeskColors)
	{
		this.cardDeskColors = cardDeskColors;
	}
}
