/*
 * One seat's hand, kept as a list of card strings sorted after each add. Card choice is handed off
 * to an AI, and the overload decides which one: a CounterDifferenzler routes to KIDifferenzler and
 * a Counter routes to KI. getBestCard plays the chosen card, removing it from the game's weis
 * cards and from the hand. getHintCard returns the same choice and leaves the hand as it is.
 */
package ch.weltarel.swissjass;

import java.util.ArrayList;
import java.util.Collections;

public class Player {
    private int mNumber;
    private ArrayList<String> mCardStock = new ArrayList<String>();
    private int mAnsagePoints;

    Player(int pNumber){
        mNumber = pNumber;
    }

    public int getNumber() {
        return mNumber;
    }

    public ArrayList<String> getCardStock() {
        return mCardStock;
    }

    public void setNumber(int pNumber){
        mNumber = pNumber;
    }

    public void setCardStock(ArrayList<String> pCardStock) {
        mCardStock = pCardStock;
    }

    /**
     * Sorts by natural string order after each add, so card positions move. Any index read before
     * an add may point to a different card afterwards.
     */
    public synchronized void giveCard(String pCard) {
        mCardStock.add(pCard);
        Collections.sort(mCardStock);
    }

    public void removeCard(int pCardpos) {
        mCardStock.remove(pCardpos);
    }

    public void removeCard(String pCard){
        removeCard(getCardStockPos(pCard));
    }

    /**
     * Returns the card's position after sorting. Adding "c" to ["b", "d"] returns 1.
     */
    public int addCard(String pCard){
        mCardStock.add(pCard);
        Collections.sort(mCardStock);
        return getCardStockPos(pCard);
    }

    public Card getCardByPos(int pCardpos) {
        Card card = new Card(mCardStock.get(pCardpos));
        return card;
    }

    /**
     * Reads the card at the chosen index before removing it. It is removed first from the game's
     * weis cards and then from the hand, so the index stays valid for both steps.
     */
    public synchronized Card getBestCard(Partie pPartie, Spiel pSpiel, Stich pCurrentStich, CounterDifferenzler pDifferenzler) {
        Card card = new Card("");
        int pos = getBestCardIndex(pCurrentStich, pSpiel, pPartie, pDifferenzler);
        card.setCard(mCardStock.get(pos));
        pSpiel.removeWeisCard(mCardStock.get(pos));
        mCardStock.remove(pos);
        return card;
    }

    public synchronized Card getBestCard(Partie pPartie, Spiel pSpiel, Stich pCurrentStich, Counter pCounter) {
        Card card = new Card("");
        int pos = getBestCardIndex(pCurrentStich, pSpiel, pPartie, pCounter);
        card.setCard(mCardStock.get(pos));
        pSpiel.removeWeisCard(mCardStock.get(pos));
        mCardStock.remove(pos);
        return card;
    }

    public Card getHintCard(Partie pPartie, Spiel pSpiel, Stich pCurrentStich, CounterDifferenzler pDifferenzler) {
        int pos = getBestCardIndex(pCurrentStich, pSpiel, pPartie, pDifferenzler);
        return new Card(mCardStock.get(pos));
    }

    public Card getHintCard(Partie pPartie, Spiel pSpiel, Stich pCurrentStich, Counter pCounter) {
        int pos = getBestCardIndex(pCurrentStich, pSpiel, pPartie, pCounter);
        return new Card(mCardStock.get(pos));
    }

    /**
     * The Differenzler choice depends only on the seat, the match and the counter, so the trick
     * and game arguments are not passed on.
     */
    private int getBestCardIndex(Stich pCurrentStich, Spiel pSpiel, Partie pPartie, CounterDifferenzler pDifferenzler) {
        return KIDifferenzler.getBestCardIndex(mNumber, pPartie, pDifferenzler);
    }

    private int getBestCardIndex(Stich pCurrentStich, Spiel pSpiel, Partie pPartie, Counter pCounter) {
        return KI.getBestCardIndex(mNumber, pCurrentStich, pSpiel, pPartie, pCounter);
    }

    public String setTrumpfColor(Spiel pSpiel, int[] pCardValue, String[] pCardColors) {
        return KI.setTrumpfColor(mCardStock, mNumber, pSpiel, pCardValue, pCardColors);
    }

    /**
     * Stores the announced points computed by KIDifferenzler and returns them.
     */
    public int getAnsagePoints(Spiel pSpiel) {
        mAnsagePoints = KIDifferenzler.getAnsagePoints(mCardStock, mNumber, pSpiel, "-");
        return mAnsagePoints;
    }

    /**
     * Compares ignoring case and returns the first match. A card not in the hand also yields 0,
     * the same as a match at the first position.
     */
    private int getCardStockPos(String pCard) {
        int i = 0;
        int j = 0;
        for(String card : mCardStock) {
            if(card.equalsIgnoreCase(pCard)) {
                j = i;
                break;
            }
            i++;
        }
        return j;
    }
}
