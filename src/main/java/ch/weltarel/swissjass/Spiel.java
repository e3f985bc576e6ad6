/*
 * Holds the state of one deal for a four-seat card game: the dealt hands, the tricks in play
 * order, the trump choice, the declared Weise, and what the AI has inferred about each player. The
 * constructor deals the cards. setTrumpf fixes trump and, before the first trick and with weis
 * setting 0, builds the Weise through setWeis. Each addStich first feeds the previous trick into
 * the inference lists through setKIData, then opens a new trick. removeCurrentStich rewinds that
 * inference by replaying the remaining tricks. Seats are 0 to 3 throughout, and seat arithmetic
 * wraps by subtracting 4.
 */
package ch.weltarel.swissjass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class Spiel {
    /**
     * Owning Partie; the constructor takes the context, the deck source, the players, the game
     * type and the weis setting from it.
     */
    private Partie mPartie;
    /**
     * Same list the Partie returns; indexes 0 to 3 serve as seat numbers, and several loops run to
     * a fixed 4.
     */
    private ArrayList<Player> mPlayers;
    /**
     * Tricks in play order; the last entry is the trick on the table, and only earlier tricks have
     * been fed into the inference lists.
     */
    private ArrayList<Stich> mStiche = new ArrayList<>();
    private Carddesk mCarddesk;
    /**
     * Count of trump-colored cards in every trick of mStiche, recomputed by countTrumpf; setKIData
     * treats 9 as every trump played.
     */
    private int mTrumpfCount;
    /**
     * One flag per seat, starting true; it is set to false once the played cards or the Weise show
     * that the seat holds no trump.
     */
    private ArrayList<Boolean> mPlayerHasTrumpf = new ArrayList<>();
    /**
     * Per seat, the colors recorded by setPlayerHasNichtAngegeben and setPlayerHasVerworfen;
     * entries are not de-duplicated.
     */
    private ArrayList<ArrayList<String>> mPlayerHasVerworfen = new ArrayList<>();
    private ArrayList<ArrayList<String>> mPlayerHasNichtAngegeben = new ArrayList<>();
    /**
     * Per seat, the lead colors recorded by setPlayerHasAngezogen; a color appears at most once
     * across a seat and its partner.
     */
    private ArrayList<ArrayList<String>> mPlayerHasAngezogen = new ArrayList<>();
    private int mGameTyp;
    private ArrayList<Weis> mWeise;
    private boolean[] mCoiffeurHasGeschoben = new boolean[4];
    /**
     * Sum of card points of every trick passed to setPlayedCards; removeCurrentStich resets it and
     * rebuilds it.
     */
    private int mSpielPoints;
    private ArrayList<String> mPlayedCards = new ArrayList<>();
    /**
     * Single color code, or "os"/"us", which addStich swaps on each new trick; the coiffeur prefix
     * is kept apart in mCoiffeurTrumpfColor.
     */
    private String mTrumpfColor = "";
    private String mCoiffeurTrumpfColor = "";
    /**
     * Trump as last given to setTrumpf; addStich's os/us swap does not change it, so getCardPoint
     * scores against it.
     */
    private String mOriginalTrumpfColor = "";
    /**
     * Stays -1 until setTrumpf runs.
     */
    private int mTrumpfPlayer = -1;
    private int mNextPlayer;
    private int mWeisSetting;
    /**
     * -1 means no push; getWeisVorhandPlayer then starts the Weis scan at mTrumpfPlayer.
     */
    private int mSchiebePlayer = -1;
    /**
     * Starts true and turns false once a fed trick was led with a color other than
     * getTrumpfColor().
     */
    private boolean mWeiterZiehen = true;
    private int mStoeckeCount;
    /**
     * Stays -1 unless setWeis finds a seat that holds both the trump "30" and "40".
     */
    private int mStoeckePlayer = -1;
    /**
     * Set by setWeis to the number of Weise left after filtering; callers lower it through
     * decreaseWeisCounter.
     */
    private int mWeisCounter = 0;

    /**
     * The order matters: initArrays needs mPlayers, and giveCards needs mCarddesk. The covered
     * variant then calls setTrumpf, which may call setWeis on the hands just dealt.
     */
    Spiel(Partie pPartie) {
        mPartie = pPartie;
        mCarddesk = new Carddesk(pPartie.getContext(), pPartie.mCarddesk);
        mPlayers = pPartie.getPlayers();
        mGameTyp = pPartie.mGameTyp;
        mWeisSetting = pPartie.mWeisSetting;
        initArrays();
        mWeise = new ArrayList<>();
        giveCards();
        // In the covered variant, trump is the first character of deck entry 35, and seat 0 is
        // recorded as the trump player.
        if (mGameTyp == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) setTrumpf(mCarddesk.getCardDesk()[35].substring(0, 1), 0);
    }

    /**
     * Appends one entry per player to each list; it is only safe on empty lists, so
     * removeCurrentStich replaces the lists before calling it.
     */
    public void initArrays() {
        for (int i = 0; i < mPlayers.size(); i++) {
            mPlayerHasTrumpf.add(true);
            mPlayerHasVerworfen.add(new ArrayList<String>());
            mPlayerHasNichtAngegeben.add(new ArrayList<String>());
            mPlayerHasAngezogen.add(new ArrayList<String>());
        }
    }

    public Partie getPartie() {
        return mPartie;
    }

    public ArrayList<Stich> getStiche() {
        return mStiche;
    }

    public String getOriginalTrumpfColor() {
        return mOriginalTrumpfColor;
    }

    public int getWeisCount() {
        return mWeisCounter;
    }

    public int getStichCount() {
        return mStiche.size();
    }

    public String getCoiffeurTrumpfColor() {
        return mCoiffeurTrumpfColor;
    }

    public void setStiche(ArrayList<Stich> stiche) {
        mStiche = stiche;
    }

    public void setTrumpfCount(int trumpfCount) {
        mTrumpfCount = trumpfCount;
    }

    /**
     * The last trick in mStiche is complete when a new one is opened, so it is fed into the
     * inference data here. With "os" trump, the first call leaves it as "os", the second makes it
     * "us" and the third makes it "os" again. The whole string is compared, so a single color
     * letter never swaps.
     */
    public Stich addStich() {
        if (mStiche.size() > 0) {
            setKIData(mStiche.get(mStiche.size() - 1));
            if (mTrumpfColor.equalsIgnoreCase("os"))
                mTrumpfColor = "us";
            else if (mTrumpfColor.equalsIgnoreCase("us"))
                mTrumpfColor = "os";
        }
        Stich stich = new Stich(this);
        mStiche.add(stich);
        return stich;
    }

    /**
     * countTrumpf runs first, because setPlayerHasTrumpf reads mTrumpfCount (for example
     * mTrumpfCount > 6). setPlayedCards runs last and adds pStich's points to mSpielPoints.
     */
    private void setKIData(Stich pStich) {
        countTrumpf();
        setZiehen(pStich);
        setPlayerHasTrumpf(pStich);
        setPlayerHasNichtAngegeben(pStich);
        setPlayerHasAngezogen(pStich);
        setPlayerHasVerworfen(pStich);
        setPlayedCards(pStich);
        //----------------------- Wenn alle Trümpfe gespielt sind -----------------------
        if (mTrumpfCount == 9) {
            // Once 9 trump cards have been seen in tricks, every seat is marked as out of trump.
            for (int i = 0; i < 4; i++) mPlayerHasTrumpf.set(i, false);
        }
        //----------------------- Wenn alle Trümpfe bekannt sind, mPlayerHasTrumpf berechnen -----------------------
        int weisTrumpfCount = 0;
        // Sums the unplayed trump cards shown in each seat's Weise, Stöck excluded. getKIWeise
        // returns nothing before a second trick exists, so this sum is 0 until then.
        for (int i = 0; i < 4; i++)
            weisTrumpfCount += getWeisTrumpfCount(mPlayers.get(i).getNumber(), true);
        // If the trumps played plus the trumps shown in Weise make 9, no other trump is hidden.
        // Example: 6 trumps played and seat 1 showing 3 unplayed trumps gives 9, so seats 0, 2 and
        // 3 are marked false.
        if (mTrumpfCount + weisTrumpfCount == 9) {
            for (int i = 0; i < 4; i++)
                if (getWeisTrumpfCount(mPlayers.get(i).getNumber(), true) == 0) {
                    mPlayerHasTrumpf.set(i, false);
                }
        }
    }

    /**
     * Drops the newest trick and rebuilds all derived AI state by replaying the remaining tricks
     * from empty lists. mWeiterZiehen and mSpielPoints are reset too, so nothing from the removed
     * trick remains. The trick that is now the last one lies on the table again: like any current
     * trick, it is fed by the next addStich, not here.
     */
    public void removeCurrentStich() {
        if (mStiche.size() > 0) mStiche.remove(mStiche.size() - 1);
        mWeiterZiehen = true;
        mPlayerHasTrumpf = new ArrayList<>();
        mPlayerHasVerworfen = new ArrayList<>();
        mPlayerHasNichtAngegeben = new ArrayList<>();
        mPlayerHasAngezogen = new ArrayList<>();
        mPlayedCards = new ArrayList<>();
        mSpielPoints = 0;
        initArrays();
        for (int i = 0; i < mStiche.size() - 1; i++) setKIData(mStiche.get(i));
    }

    public void decreaseWeisCounter() {
        mWeisCounter--;
    }

    /**
     * Each call after the first feeds the previous trick and swaps os/us, so this replays
     * addStich's side effects pStiche times.
     */
    public void setStichCount(int pStiche) {
        for (int i = 0; i < pStiche; i++) addStich();
    }

    /**
     * Three rounds of three cards per player give each player 9 cards. The hands are cleared
     * first, so a redeal does not stack on old cards.
     */
    private void giveCards() {
        for (Player player : mPlayers) player.setCardStock(new ArrayList<String>());
        for (int i = 1; i <= 3; i++) {
            for (Player player : mPlayers) {
                player.giveCard(mCarddesk.getCard());
                player.giveCard(mCarddesk.getCard());
                player.giveCard(mCarddesk.getCard());
            }
        }
    }

    /**
     * Counts every card of every trick in mStiche, not only those up to the trick being fed, and
     * compares against the current mTrumpfColor.
     */
    private void countTrumpf() {
        mTrumpfCount = 0;
        for (int i = 0; i < mStiche.size(); i++) {
            Stich stich = mStiche.get(i);
            ArrayList<Card> cards = stich.getCards();
            for (Card card : cards) {
                if (card.getCard().substring(0, 1).equalsIgnoreCase(mTrumpfColor)) mTrumpfCount++;
            }
        }
    }

    /**
     * Applies only to trump-led tricks. A seat is marked trumpless when it played a non-trump
     * card, or when a non-leading card shows trump was held back: the trump "09" from a seat
     * outside the trump team that did not win, the "09" while the trump player led and more than 6
     * trumps are gone, or the "50" or "10" from an opponent of the trump team once the higher
     * codes are gone or shown in a Weis.
     */
    private void setPlayerHasTrumpf(Stich pStich) {
        if (pStich.getTrumpfColor().equalsIgnoreCase(pStich.getVorhandColor())) {
            ArrayList<Card> cards = pStich.getCards();
            int i = 0;
            for (Card card : cards) {
                // The seat of the i-th card counts from the leader; with leader 3 and i = 2, 3 + 2
                // = 5 wraps to seat 1.
                int player = i + pStich.getVorhandPlayer();
                if (player > 3) player -= 4;
                if (   (!card.getCard().substring(0, 1).equalsIgnoreCase(mTrumpfColor))
                                ||   (card.getCard().substring(0, 1).equalsIgnoreCase(mTrumpfColor) && card.getCard().substring(1, 3).equalsIgnoreCase("09")
                                        && player != mTrumpfPlayer && player != KI.getPartnerPlayer(mTrumpfPlayer) && player != pStich.getWinner() && i > 0)
                                ||   (card.getCard().substring(0, 1).equalsIgnoreCase(mTrumpfColor) && card.getCard().substring(1, 3).equalsIgnoreCase("09")
                                        && player != mTrumpfPlayer && pStich.getVorhandPlayer() == mTrumpfPlayer && mTrumpfCount > 6 && i > 0)
                                ||   (card.getCard().substring(0, 1).equalsIgnoreCase(mTrumpfColor) && card.getCard().substring(1, 3).equalsIgnoreCase("50")
                                        && (isCardGone(mTrumpfColor + "09") || isWeisCard(mTrumpfColor + "09"))
                                        && player != mTrumpfPlayer && player != KI.getPartnerPlayer(mTrumpfPlayer) && i > 0)
                                ||   (card.getCard().substring(0, 1).equalsIgnoreCase(mTrumpfColor) && card.getCard().substring(1, 3).equalsIgnoreCase("10")
                                        && (isCardGone(mTrumpfColor + "09") || isWeisCard(mTrumpfColor + "09"))
                                        && (isCardGone(mTrumpfColor + "50") || isWeisCard(mTrumpfColor + "50"))
                                        && player != mTrumpfPlayer && player != KI.getPartnerPlayer(mTrumpfPlayer) && i > 0)
                )
                    mPlayerHasTrumpf.set(player, false);
                i++;
            }
        }
    }

    /**
     * A card that is neither trump nor the lead color means the seat did not follow. The lead card
     * always matches the lead color, so it is never recorded.
     */
    private void setPlayerHasNichtAngegeben(Stich pStich) {
        ArrayList<Card> cards = pStich.getCards();
        String vorhandColor = pStich.getVorhandColor();
        int i = 0;
        for (Card card : cards) {
            String color = card.getCard().substring(0, 1);
            if (!color.equalsIgnoreCase(mTrumpfColor) && !color.equalsIgnoreCase(vorhandColor)) {
                int player = i + pStich.getVorhandPlayer();
                if (player > 3) player -= 4;
                // Records both the lead color the seat did not follow and the color it played
                // instead.
                mPlayerHasNichtAngegeben.get(player).add(vorhandColor);
                mPlayerHasVerworfen.get(player).add(color);
            }
            i++;
        }
    }


    /**
     * A "50" card in any game, or a "06" when mTrumpfColor is exactly "u", records that card's
     * color for the partner of the seat that played it. "us" does not match here.
     */
    private void setPlayerHasVerworfen(Stich pStich) {
        ArrayList<Card> cards = pStich.getCards();
        int i = 0;
        for (Card card : cards) {
            String color = card.getCard().substring(0, 1);
            if (card.getCard().substring(1, 3).equalsIgnoreCase("50") || (card.getCard().substring(1, 3).equalsIgnoreCase("06") && mTrumpfColor.equalsIgnoreCase("u"))) {
                int player = i + pStich.getVorhandPlayer();
                if (player > 3) player -= 4;
                mPlayerHasVerworfen.get(KI.getPartnerPlayer(player)).add(color);
            }
            i++;
        }
    }

    /**
     * Reads only the lead card, so the trick must hold at least one card. The color is recorded
     * for the leader when it is not trump, the card is not bock, the leader lost the trick, and
     * neither the leader nor the partner has it yet.
     */
    private void setPlayerHasAngezogen(Stich pStich) {
        Card card = pStich.getCards().get(0);
        String trumpfColor = pStich.getTrumpfColor();
        String color = card.getCard().substring(0, 1);
        int player = pStich.getVorhandPlayer();
        int partnerPlayer = KI.getPartnerPlayer(player);
        if (!color.equalsIgnoreCase(trumpfColor) && !card.isBock() && pStich.getWinner() != player
                && !mPlayerHasAngezogen.get(partnerPlayer).contains(color) && !mPlayerHasAngezogen.get(player).contains(color))
            mPlayerHasAngezogen.get(player).add(color);
    }

    /**
     * Spreads the points not yet counted out of 157 over the tricks left out of 9, using integer
     * division. Example: 3 tricks and 50 counted points give 107 / 6 = 17.
     */
    public int getAverageStichPoints() {
        int openStiche = 9 - mStiche.size();
        return (157 - mSpielPoints) / openStiche;
    }

    public void setPlayerHasNichtAngegeben(ArrayList<String> playerHasNichtAngegeben, int player) {
        mPlayerHasNichtAngegeben.set(player, playerHasNichtAngegeben);
    }

    /**
     * Recounts before returning, so the value matches the current tricks even if the last trick
     * has not been fed.
     */
    public int getTrumpfCounter() {
        countTrumpf();
        return mTrumpfCount;
    }

    /**
     * Counts only cards already fed through setPlayedCards, so the trick on the table is not
     * included.
     */
    public int getColorCounter(String color) {
        int c = 0;
        for (String s : mPlayedCards)
            if (s.substring(0, 1).equalsIgnoreCase(color)) c++;
        return c;
    }

    /**
     * Counts the cards of color pColor still in the given seat's hand.
     */
    public int getColorCounter(String pColor, int pPlayer) {
        int colorCount = 0;
        ArrayList<String> cards = mPlayers.get(pPlayer).getCardStock();
        for (int i = 0; i < cards.size(); i++)
            if (cards.get(i).substring(0, 1).equalsIgnoreCase(pColor)) colorCount++;
        return colorCount;
    }

    /**
     * Returns the coiffeur prefix, which may be empty, followed by the current trump, including
     * any os/us swap.
     */
    public String getTrumpfColor() {
        return mCoiffeurTrumpfColor + mTrumpfColor;
    }

    /**
     * Finds the display name at the same index as the matching entry in CARD_COLORS, and returns
     * an empty string when nothing matches.
     */
    public String getTrumpfText() {
        String trumpfText = "";
        for (int i = 0; i < Carddesk.CARD_COLORS.length; i++) {
            if (Carddesk.CARD_COLORS[i].equalsIgnoreCase(mTrumpfColor)) {
                trumpfText = mCarddesk.getCardDeskColors()[i];
            }
        }
        return trumpfText;
    }

    /**
     * Splits a leading "7" or "8" into the coiffeur prefix and keeps the second character as
     * trump. Example: "8" followed by a color letter stores "8" and that letter. Any other value
     * is stored whole, and an earlier prefix is left unchanged.
     */
    public void setTrumpf(String trumpfColor, int trumpfPlayer) {
        if (trumpfColor.substring(0, 1).equalsIgnoreCase("8") || trumpfColor.substring(0, 1).equalsIgnoreCase("7")) {
            mTrumpfColor = trumpfColor.substring(1, 2);
            mCoiffeurTrumpfColor = trumpfColor.substring(0, 1);
        } else {
            mTrumpfColor = trumpfColor;
        }
        mOriginalTrumpfColor = mTrumpfColor;
        mTrumpfPlayer = trumpfPlayer;
        // Weise are computed only before the first trick and only when the weis setting is 0.
        if (mStiche.size() == 0 && mWeisSetting == 0) setWeis();
    }

    //========================================================================
    //                                NEXT PLAYER
    //========================================================================

    public int getNextPlayer() {
        return mNextPlayer;
    }

    public void setNextPlayer(int nextPlayer) {
        // Wraps any value above 3 to 0 instead of taking it modulo 4; smaller values are stored as
        // given.
        mNextPlayer = nextPlayer > 3 ? 0 : nextPlayer;
    }

    //========================================================================
    //                                GETTERS AND SETTERS
    //========================================================================

    public ArrayList<Player> getPlayers() {
        return mPlayers;
    }

    public ArrayList<Boolean> getPlayerHasTrumpf() {
        return mPlayerHasTrumpf;
    }

    public ArrayList<ArrayList<String>> getPlayerHasAngezogen() {
        return mPlayerHasAngezogen;
    }

    public void setPlayerHasTrumpf(ArrayList<Boolean> playerHasTrumpf) {
        mPlayerHasTrumpf = playerHasTrumpf;
    }

    //========================================================================
    //                                Weis
    //========================================================================

    public void setWeis() {
        mWeise = new ArrayList<Weis>();
        int bestWeisPlayer = 0;
        String[] carddesk = mCarddesk.getCardDesk();
        // The sorted deck is the reference order for sequences: two cards follow each other when
        // their indexes are adjacent and their color letters match.
        Arrays.sort(carddesk);
        //========================================================================
        //									Stöck
        //========================================================================
        for (int i = 0; i < 4; i++) {
            int player = mTrumpfPlayer + i;
            if (player > 3) player -= 4;
            ArrayList<String> cards = mPlayers.get(player).getCardStock();
            ArrayList<Card> weisCards = new ArrayList<Card>();
            for (String card : cards) {
                if (card.substring(0, 1).equalsIgnoreCase(mTrumpfColor) && (card.substring(1, 3).equalsIgnoreCase("30") || card.substring(1, 3).equalsIgnoreCase("40"))) {
                    weisCards.add(new Card(card));
                }
            }
            // Only the pair of trump "30" and "40" becomes a quantity-2 Weis. It takes no part in
            // the best-Weis comparison and survives the final filter.
            if (weisCards.size() == 2) {
                Weis weis = new Weis();
                weis.setPlayerNo(player);
                weis.setWeisCards(weisCards);
                weis.setQuantity(2);
                weis.setBestCard(weisCards.get(0).getCard());
                weis.setValue(20);
                weis.setType(2);
                mWeise.add(weis);
                mStoeckePlayer = player;
            }
        }
        //========================================================================
        //									4 Blätter
        //========================================================================
        for (int i = 0; i < 4; i++) {
            // The scan starts at the pushing seat, or else at the trump seat. An earlier seat
            // therefore keeps the lead on a full tie unless the later Weis has a trump best card.
            int player = getWeisVorhandPlayer() + i;
            if (player > 3) player -= 4;
            ArrayList<String> cards = mPlayers.get(player).getCardStock();
            ArrayList<Card> weisCards = new ArrayList<Card>();
            int searchCardPos = 0;
            for (String searchCard : cards) {
                String searchCardTyp = searchCard.substring(1, 3);
                int cardPos = 0;
                for (String card : cards) {
                    // Collects the cards of the same rank from the search position onward. Only
                    // the first card of a rank can reach 4 matches, so each four of a kind is
                    // added once.
                    if (searchCardTyp.equalsIgnoreCase(card.substring(1, 3)) && cardPos >= searchCardPos) {
                        weisCards.add(new Card(card));
                    }
                    cardPos++;
                }
                if (weisCards.size() == 4) {
                    Weis weis = new Weis();
                    int value = getWeisValue(1, 4, weisCards.get(0).getCard());
                    weis.setPlayerNo(player);
                    weis.setWeisCards(weisCards);
                    weis.setQuantity(4);
                    weis.setBestCard(weisCards.get(0).getCard());
                    weis.setValue(value);
                    weis.setType(1);
                    if (isBestWeis(weis, bestWeisPlayer)) bestWeisPlayer = player;
                    mWeise.add(weis);
                }
                weisCards = new ArrayList<Card>();
                searchCardPos++;
            }
        }
        //========================================================================
        //									Folgen
        //========================================================================
        for (int i = 0; i < 4; i++) {
            int player = getWeisVorhandPlayer() + i;
            if (player > 3) player -= 4;
            ArrayList<String> cards = mPlayers.get(player).getCardStock();
            // Sorting the hand lets sequence cards arrive in ascending deck order.
            Collections.sort(cards);
            ArrayList<Card> weisCards = new ArrayList<Card>();
            String cardColor = carddesk[0].substring(0, 1);
            int oldPos = -1;
            for (String card : cards) {
                int newPos = Arrays.asList(carddesk).indexOf(card);
                // The card extends the run when it sits right after the previous one in the sorted
                // deck and has the same color. Example: deck indexes 4, 5 and 6 of one color make
                // a run of 3, worth 20.
                if (newPos == oldPos + 1 && cardColor.equalsIgnoreCase(carddesk[newPos].substring(0, 1))) {
                    weisCards.add(new Card(card));
                    oldPos = newPos;
                } else {
                    // A break closes the current run if it holds at least 3 cards; the current
                    // card then starts a new run.
                    if (weisCards.size() > 2) {
                        int value = getWeisValue(weisCards.size(), weisCards.size(), weisCards.get(0).getCard());
                        Weis weis = new Weis();
                        weis.setPlayerNo(player);
                        weis.setWeisCards(weisCards);
                        weis.setQuantity(weisCards.size());
                        weis.setBestCard(weisCards.get(0).getCard());
                        weis.setValue(value);
                        weis.setType(0);
                        if (isBestWeis(weis, bestWeisPlayer)) bestWeisPlayer = player;
                        mWeise.add(weis);
                    }
                    weisCards = new ArrayList<Card>();
                    cardColor = carddesk[newPos].substring(0, 1);
                    oldPos = newPos;
                    weisCards.add(new Card(card));
                }
            }
            // The run still open when the hand ends is checked here; the loop only closes runs at
            // a break.
            if (weisCards.size() > 2) {
                int value = getWeisValue(weisCards.size(), weisCards.size(), weisCards.get(0).getCard());
                Weis weis = new Weis();
                weis.setPlayerNo(player);
                weis.setWeisCards(weisCards);
                weis.setQuantity(weisCards.size());
                weis.setBestCard(weisCards.get(0).getCard());
                weis.setValue(value);
                weis.setType(0);
                if (isBestWeis(weis, bestWeisPlayer)) bestWeisPlayer = player;
                mWeise.add(weis);
            }
        }
        //========================================================================
        //									Nur Bester Weis
        //========================================================================
        if (mWeise != null && mWeise.size() > 0) {
            // Removes every Weis with quantity above 2 whose seat is neither bestWeisPlayer nor
            // that seat's partner; p advances only when nothing is removed.
            for (int p = 0; p < mWeise.size(); ) {
                if (mWeise.get(p).getPlayerNo() != bestWeisPlayer && mWeise.get(p).getPlayerNo() != KI.getPartnerPlayer(bestWeisPlayer) && mWeise.get(p).getQuantity() > 2)
                    mWeise.remove(p);
                else
                    p++;
            }
        }
        // When no Weis remains, mWeisCounter keeps its earlier value.
        if (mWeise.size() > 0) mWeisCounter = mWeise.size();
        for (Weis weis : mWeise) {
        }
    }

    //========================================================================
    //									Search4CardWeis
    //========================================================================
    public Weis search4CardWeis(int player) {
        // Uses the same scan as setWeis's four-of-a-kind pass for one seat. It returns an empty
        // Weis when none is found, and the last one found when the hand holds several.
        Weis weis = new Weis();
        ArrayList<String> cards = mPlayers.get(player).getCardStock();
        ArrayList<Card> weisCards = new ArrayList<Card>();
        int searchCardPos = 0;
        for (String s : cards) {
            String searchCardTyp = s.substring(1, 3);
            int cardPos = 0;
            for (String card : cards) {
                if (searchCardTyp.equalsIgnoreCase(card.substring(1, 3)) && cardPos >= searchCardPos) {
                    weisCards.add(new Card(card));
                }
                cardPos++;
            }
            if (weisCards.size() == 4) {
                int value = getWeisValue(1, 4, weisCards.get(0).getCard());
                weis.setPlayerNo(player);
                weis.setWeisCards(weisCards);
                weis.setQuantity(4);
                weis.setBestCard(weisCards.get(0).getCard());
                weis.setValue(value);
                weis.setType(1);
            }
            weisCards = new ArrayList<Card>();
            searchCardPos++;
        }
        return weis;
    }

    /**
     * Sequences are valued by length: 3 gives 20, 4 gives 50, then +50 per card up to 300 for 9.
     * Four of a kind is valued by the best card's rank: "20" gives 200, "09" gives 150, anything
     * else gives 100. Other lengths give 0.
     */
    private int getWeisValue(int type, int quantity, String bestCard) {
        int value = 0;
        // Typ 1 (4 Blätter) wird über den Kartenwert bewertet
        if (type == 1) quantity = 10;
        switch (quantity) {
            case 3:
                value = 20;
                break;
            case 4:
                value = 50;
                break;
            case 5:
                value = 100;
                break;
            case 6:
                value = 150;
                break;
            case 7:
                value = 200;
                break;
            case 8:
                value = 250;
                break;
            case 9:
                value = 300;
                break;
            case 10:
                if (bestCard.substring(1, 3).equalsIgnoreCase("20")) value = 200;
                else if (bestCard.substring(1, 3).equalsIgnoreCase("09")) value = 150;
                else value = 100;
                break;
        }
        return value;
    }

    /**
     * Returns true if lastWeis beats the best Weis of bestPlayer in mWeise. It compares
     * quantity first, then value, then card force. A card force is flipped to 51 - force when
     * trump starts with "u". On a full tie, the Weis whose best card is trump wins. Also returns
     * true when mWeise is empty.
     */
    private boolean isBestWeis(Weis lastWeis, int bestPlayer) {
        boolean best = false;
        int size = mWeise.size();
        if (size > 0) {
            // Only Weise of bestPlayer are compared, a Stöck included, and each step narrows to
            // the maximum found in the step before.
            int maxQuantity = 0;
            for (Weis weis : mWeise)
                if (weis.getPlayerNo() == bestPlayer)
                    maxQuantity = Math.max(maxQuantity, weis.getQuantity());
            if (lastWeis.getQuantity() > maxQuantity)
                return true;
            else if (lastWeis.getQuantity() == maxQuantity) {
                int maxValue = 0;
                for (Weis weis : mWeise)
                    if (weis.getPlayerNo() == bestPlayer && weis.getQuantity() == maxQuantity)
                        maxValue = Math.max(maxValue, weis.getValue());
                // Recomputes the new Weis's value from its type, quantity and best card instead of
                // reading getValue.
                if (getWeisValue(lastWeis.getType(), lastWeis.getQuantity(), lastWeis.getBestCard()) > maxValue)
                    return true;
                else if (getWeisValue(lastWeis.getType(), lastWeis.getQuantity(), lastWeis.getBestCard()) == maxValue) {
                    int maxPoints = 0;
                    for (Weis weis : mWeise) {
                        if (weis.getPlayerNo() == bestPlayer && weis.getQuantity() == maxQuantity && weis.getValue() == maxValue) {
                            int force = KI.getCardForce(this, weis.getBestCard(), "-", false);
                            // For trump starting with "u", force becomes 51 - force, so a force of
                            // 10 counts as 41.
                            if (mTrumpfColor.substring(0,1).equalsIgnoreCase("u")) force = 51 - force;
                            maxPoints = Math.max(maxPoints, force);
                        }
                    }
                    int points = KI.getCardForce(this, lastWeis.getBestCard(), "-", false);
                    if (mTrumpfColor.substring(0,1).equalsIgnoreCase("u")) points = 51 - points;
                    if (points > maxPoints)
                        return true;
                    else if (points == maxPoints && lastWeis.getBestCard().substring(0, 1).equalsIgnoreCase(mTrumpfColor))
                        return true;
                    else return false;
                } else return false;
            } else return false;
        }
        return true;
    }

    public ArrayList<Weis> getWeise() {
        return mWeise;
    }

    /**
     * The AI sees the Weise only once more than one trick exists; before that it gets a new empty
     * list.
     */
    public ArrayList<Weis> getKIWeise() {
        return mStiche.size() > 1 ? mWeise : new ArrayList<Weis>();
    }

    /**
     * Counts unplayed trump cards in the seat's Weise, leaving out Stöck (quantity 2). With
     * pIncludeBuur false, the card made of the trump color and "20" is also left out.
     */
    public int getWeisTrumpfCount(int pPlayer, boolean pIncludeBuur) {
        int trumpfCount = 0;
        ArrayList<Weis> weise = getKIWeise();
        for (int i = 0; i < weise.size(); i++)
            if (weise.get(i).getPlayerNo() == pPlayer && weise.get(i).getQuantity() != 2) {
                ArrayList<Card> weisCards = weise.get(i).getWeisCards();
                for (int z = 0; z < weisCards.size(); z++) {
                    if (weisCards.get(z).getCard().substring(0, 1).equalsIgnoreCase(mTrumpfColor) && !weisCards.get(z).isPlayed() && (!weisCards.get(z).getCard().equalsIgnoreCase(mTrumpfColor + "20") || pIncludeBuur))
                        trumpfCount++;
                }
            }
        return trumpfCount;
    }

    /**
     * Team 1 is seats 0 and 2, and team 2 is seats 1 and 3. Only tricks with 4 cards count, and
     * any other team value gives false.
     */
    public boolean hasTeamStiche(int team) {
        boolean hasStiche = false;
        for (Stich stich : mStiche) {
            if (stich.getCardCount() == 4) {
                switch (team) {
                    case 1:
                        if (stich.getWinner() == 0 || stich.getWinner() == 2) hasStiche = true;
                        break;
                    case 2:
                        if (stich.getWinner() == 1 || stich.getWinner() == 3) hasStiche = true;
                        break;
                }
            }
        }
        return hasStiche;
    }

    public boolean isZiehen() {
        return mWeiterZiehen;
    }

    public void setZiehen(boolean isZiehen) {
        mWeiterZiehen = isZiehen;
    }

    /**
     * Compares the lead card's color with getTrumpfColor(), which includes the coiffeur prefix.
     * Once false, the flag stays false until removeCurrentStich or setZiehen(boolean) sets it
     * back.
     */
    public void setZiehen(Stich pStich) {
        if (pStich.getCards().size() > 0) {
            String vorhandCardColor = pStich.getCards().get(0).getCard().substring(0, 1);
            if (!vorhandCardColor.equalsIgnoreCase(getTrumpfColor())) mWeiterZiehen = false;
        }
    }

    public void setGameTyp(int gameTyp) {
        mGameTyp = gameTyp;
    }

    public int getGameTyp() {
        return mGameTyp;
    }

    public int getTrumpfPlayer() {
        return mTrumpfPlayer;
    }

    public ArrayList<String> getPlayerHasVerworfen(int player) {
        return mPlayerHasVerworfen.get(player);
    }

    public ArrayList<String> getPlayerHasNichtAngegeben(int player) {
        return mPlayerHasNichtAngegeben.get(player);
    }

    /**
     * Marks the card as played in every Weis that holds it. A trump "30" or "40" in a quantity-2
     * Weis adds 1 to mStoeckeCount, so the count reaches 2 once both cards are out.
     */
    public void removeWeisCard(String card) {
        for (int w = 0; w < mWeise.size(); w++) {
            ArrayList<Card> weisCards = mWeise.get(w).getWeisCards();
            for (int c = 0; c < weisCards.size(); c++) {
                String weisCard = weisCards.get(c).getCard();
                if (weisCard.equalsIgnoreCase(card)) {
                    mWeise.get(w).getWeisCards().get(c).setPlayed(true);
                    if (mWeise.get(w).getQuantity() == 2 && card.substring(0, 1).equalsIgnoreCase(mTrumpfColor) && (card.substring(1, 3).equalsIgnoreCase("30") || card.substring(1, 3).equalsIgnoreCase("40")))
                        mStoeckeCount++;
                }
            }
        }
    }

    public int getStoeckeCount() {
        return mStoeckeCount;
    }

    public void setStoeckeCount(int i) {
        mStoeckeCount = i;
    }

    public int getStoeckePlayer() {
        return mStoeckePlayer;
    }

    public void setStoeckePlayer(int stoeckePlayer) {
        mStoeckePlayer = stoeckePlayer;
    }

    public void setSchiebePlayer(int schiebePlayer) {
        mSchiebePlayer = schiebePlayer;
    }

    public int getSchiebePlayer() {
        return mSchiebePlayer;
    }

    private int getWeisVorhandPlayer() {
        // Seat where the four-of-a-kind and sequence passes of setWeis start.
        return mSchiebePlayer == -1 ? mTrumpfPlayer : mSchiebePlayer;
    }

    public void setWeisSetting(int weisSetting) {
        mWeisSetting = weisSetting;
    }

    public int getWeisSetting() {
        return mWeisSetting;
    }

    public int getNextTrumpfPlayer() {
        // Without a push this is mNextPlayer; after a push it is the partner of the pushing seat.
        return mSchiebePlayer < 0 ? mNextPlayer : KI.getPartnerPlayer(mSchiebePlayer);
    }

    /**
     * The last trick is the one on the table, so the second-to-last entry is the last finished
     * trick. An empty string means fewer than two tricks exist.
     */
    public String getLastWinCard() {
        String card;
        if (mStiche.size() > 1) {
            Stich lastStich = mStiche.get(mStiche.size() - 2);
            int winnerCardNo = lastStich.getWinnerCard();
            Card winnerCard = lastStich.getCards().get(winnerCardNo);
            card = winnerCard.getCard();
        } else card = "";
        return card;
    }

    /**
     * index 0 reads the last trick in mStiche, the one on the table, and index 1 the one before
     * it. An empty string is returned when there are not enough tricks.
     */
    public String getLastWinCard(int index) {
        String card;
        if (mStiche.size() > index) {
            Stich lastStich = mStiche.get(mStiche.size() - (index + 1));
            int winnerCardIndex = lastStich.getWinnerCardIndex();
            Card winnerCard = lastStich.getCards().get(winnerCardIndex);
            card = winnerCard.getCard();
        } else card = "";
        return card;
    }

    /**
     * Leader of the last finished trick, or -1 while fewer than two tricks exist.
     */
    public int getLastVorhandPlayer() {
        int vorhandPlayer;
        if (mStiche.size() > 1) {
            Stich lastStich = mStiche.get(mStiche.size() - 2);
            vorhandPlayer = lastStich.getVorhandPlayer();
        } else vorhandPlayer = -1;
        return vorhandPlayer;
    }

    /**
     * Adds the given trick's cards to the played list and its points to mSpielPoints.
     */
    public void setPlayedCards(Stich pStich) {
        ArrayList<Card> stichCards = pStich.getCards();
        for (Card card : stichCards) {
            mPlayedCards.add(card.getCard());
            mSpielPoints += card.getPoint();
        }
    }

    public ArrayList<String> getPlayedCards() {
        return mPlayedCards;
    }

    public void setCoiffeurTrumpfColor(String coiffeurTrumpfColor) {
        mCoiffeurTrumpfColor = coiffeurTrumpfColor;
    }

    public void setCoiffeurHasGeschoben(int player) {
        mCoiffeurHasGeschoben[player] = true;
    }

    public boolean getCoiffeurHasGeschoben(int player) {
        return mCoiffeurHasGeschoben[player];
    }

    public int getSpielPoints() {
        return mSpielPoints;
    }

    /**
     * Needs at least one trick; on an empty list, get(-1) throws IndexOutOfBoundsException.
     */
    public Stich getLastStich() {
        return getStiche().get(getStiche().size() - 1);
    }

    /**
     * A card counts as gone when no hand holds a card with the same color letter and the same
     * two-character rank. The search stops at the first match, and each hand list from
     * getCardStock is sorted along the way.
     */
    public boolean isCardGone(String goneCard) {
        boolean isCardGone = true;
        ArrayList<Player> players = getPlayers();
        for (Player player : players) {
            ArrayList<String> cards = player.getCardStock();
            Collections.sort(cards);
            for (String card : cards) {
                if (card.substring(0, 1).equalsIgnoreCase(goneCard.substring(0, 1))
                        && card.substring(1, 3).equalsIgnoreCase(goneCard.substring(1, 3))) {
                    isCardGone = false;
                    break;
                }
            }
            if (!isCardGone) break;
        }
        return isCardGone;
    }

    /**
     * Matches any Weis visible to the AI, including cards already marked played; before the second
     * trick nothing matches.
     */
    private boolean isWeisCard(String pCard) {
        boolean isWeisCard = false;
        ArrayList<Weis> weise = getKIWeise();
        for (Weis weis : weise) {
            ArrayList<Card> weisCards = weis.getWeisCards();
            for (Card weisCard : weisCards) {
                if (weisCard.getCard().equalsIgnoreCase(pCard)) isWeisCard = true;
            }
        }
        return isWeisCard;
    }

    /**
     * Like the private check, but only Weise owned by pPlayer count.
     */
    public boolean isWeisCard(String card, int pPlayer) {
        boolean isWeisCard = false;
        ArrayList<Weis> weise = getKIWeise();
        for (Weis weis : weise) {
            ArrayList<Card> weisCards = weis.getWeisCards();
            for (Card weisCard : weisCards) {
                if (weisCard.getCard().equalsIgnoreCase(card)) {
                    if (weis.getPlayerNo() == pPlayer) isWeisCard = true;
                }
            }
        }
        return isWeisCard;
    }

    /**
     * Scores against the trump given to setTrumpf, not the swapped os/us value, and parses the
     * rank, so "06" gives 6. Example: with trump color c, c plus "09" scores 14 and another
     * color's "09" scores 0. c plus "20" scores 20, and other "20" cards score 2.
     */
    public int getCardPoint(String pCard) {
        int points = 0;
        // Integer.valueOf throws NumberFormatException if the two rank characters are not digits.
        int cardNo = Integer.valueOf(pCard.substring(1, 3));
        String farbe = pCard.substring(0, 1);
        switch (cardNo) {
            case 6:
                if (mOriginalTrumpfColor.substring(0,1).equalsIgnoreCase("u")) points = 11;
                break;
            case 8:
                if (mOriginalTrumpfColor.substring(0,1).equalsIgnoreCase("u") || mOriginalTrumpfColor.substring(0,1).equalsIgnoreCase("o")) points = 8;
                break;
            case 9:
                if (farbe.equalsIgnoreCase(mOriginalTrumpfColor)) points = 14;
                break;
            case 10:
                points = 10;
                break;
            case 20:
                if (farbe.equalsIgnoreCase(mOriginalTrumpfColor)) points = 20;
                else points = 2;
                break;
            case 30:
                points = 3;
                break;
            case 40:
                points = 4;
                break;
            case 50:
                if (!mOriginalTrumpfColor.substring(0,1).equalsIgnoreCase("u")) points = 11;
                break;
        }
        return points;
    }
}
