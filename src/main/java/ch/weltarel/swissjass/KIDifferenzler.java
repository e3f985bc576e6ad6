/*
 * Picks the card a computer player lays in a Differenzler game, steering its points towards the
 * announced total. getBestCardIndex loads the game, trick and hand into static fields and splits
 * the playable cards by colour. It then works out how many points are still missing and how many
 * the hand is expected to bring. From these it picks a discard or a scoring strategy by seat and
 * runs the matching helpers in order until one returns a card. The helpers read only that shared
 * state, so they give meaningful results only inside a getBestCardIndex call.
 */
package ch.weltarel.swissjass;

import java.util.ArrayList;

public class KIDifferenzler {
   private static final String TAG = "KI";
   private static final boolean D = false;
   private static final float MIN_FACTOR = 2.2f;
   static final private float GEPLANTE_PUNKTE_TOTAL_FACTOR = 0.8f;
   static final private float GEPLANTE_PUNKTE_FACTOR = 1.0f;

   // Anonymous function as value
   static final private int FUNCTION_VERWERFEN_VORHAND = 1;
   /**
    * The VERWERFEN codes belong to the discard path and the PUNKTEN codes to the scoring path;
    * getBestCardIndex queues them in a list whose order is their priority.
    */
   static final private int FUNCTION_VERWERFEN_FARBEN = 2;
   static final private int FUNCTION_VERWERFEN_UNTERTRUMPFEN = 3;
   static final private int FUNCTION_VERWERFEN_BESTE_KARTE = 4;
   static final private int FUNCTION_PUNKTEN_VORHAND = 5;
   static final private int FUNCTION_PUNKTEN_ABSTECHEN = 6;

   /**
    * Per-call state: getBestCardIndex overwrites these before any helper reads them, and being
    * static, a call for one player replaces the values left by the previous call.
    */
   static private float mOpenSpielPoints;
   static private float mOffeneGeplantePunkte;
   /**
    * Raw remainder to the announced total, which may be negative; mOffeneDifferenzPoints is the
    * same value clamped at 0.
    */
   static private float mDifferenzPoints;
   static private float mOffeneDifferenzPoints;

   static private float mOffeneGeplantePunkteFaktor;
   static private float mOffeneGeplantePunkteTotalFaktor;
   static private float mOffeneGeplantePunkteTotal;
   /**
    * The three Possible lists below partition mPossibleCardStock: lead colour, trump, and
    * everything else.
    */
   static private ArrayList<String> mPossibleCardStock;
   static private ArrayList<String> mFullCardStock;
   static private ArrayList<String> mPossibleVorhandCards;
   static private ArrayList<String> mPossibleTrumpfCards;
   static private ArrayList<String> mPossibleVerwerfCards;

   static private int mCurrentStichPoints;

   static private int mCurrentPlayer;
   /**
    * 1 for the player who leads the trick, up to 4 for the last to play.
    */
   static private int mPlayerPosition;

   static private String mTrumpfColor;
   static private String mVorhandColor;

   static private Stich mCurrentStich;
   static private Spiel mCurrentSpiel;

   static private Partie mPartie;

   /**
    * Returns an index into the player's full hand, not into the playable subset; when no helper
    * finds a card, the first playable card is used.
    */
   public static int getBestCardIndex(int pPlayer, Partie pPartie, CounterDifferenzler counter) {
      mOffeneGeplantePunkteTotal = 0.0f;
      mCurrentPlayer = pPlayer;
      mPartie = pPartie;
      mCurrentSpiel = mPartie.getLastSpiel();
      mCurrentStich = mPartie.getLastStich();
      mFullCardStock = pPartie.getPlayer(mCurrentPlayer).getCardStock();
      mPossibleCardStock = KI.getPossibleCards(mCurrentSpiel, mFullCardStock, mCurrentStich);
      int i;

      // With only one legal card there is nothing to choose, so the method returns before any of
      // the strategy state is computed.
      if (mPossibleCardStock.size() == 1) {
         return getCardNumber(mPossibleCardStock.get(0), mFullCardStock);
      }

      mPossibleVorhandCards = new ArrayList<>();
      mPossibleTrumpfCards = new ArrayList<>();
      mPossibleVerwerfCards = new ArrayList<>();
      // Only the first character is kept because every colour test compares a card's first
      // character.
      mTrumpfColor = mCurrentSpiel.getTrumpfColor().substring(0, 1);
      mVorhandColor = mCurrentStich.getVorhandColor();

      // E.g. announced 60 with 22 made gives 38; with 70 made it would be -10, which the open
      // value below clamps to 0.
      mDifferenzPoints = counter.getSpielAnsagePoints(pPlayer)- counter.getTotalSpielPoints(pPlayer);
      mOffeneDifferenzPoints = counter.getSpielAnsagePoints(pPlayer)- counter.getTotalSpielPoints(pPlayer);

      if (mOffeneDifferenzPoints < 0) {
         mOffeneDifferenzPoints = 0;
      }

      // Verteile die Karten wie folgt:
      // 1. Karten in Farbe
      // 2. Trumpfkarten
      // 3. Verwerfkarten (Karten in anderer Farbe)
      for (i = 0; i < mPossibleCardStock.size(); i++) {
         // Lead-colour cards are collected only when the lead colour is not trump; on a trump lead
         // they go to the trump list, so mPossibleVorhandCards stays empty and the follow-suit
         // helpers return nothing.
         if (mPossibleCardStock.get(i).substring(0, 1).equalsIgnoreCase(mVorhandColor) &&  !mVorhandColor.equalsIgnoreCase(mTrumpfColor)) {
            mPossibleVorhandCards.add(mPossibleCardStock.get(i));
         } else if (mPossibleCardStock.get(i).substring(0, 1).equalsIgnoreCase(mTrumpfColor)) {
            mPossibleTrumpfCards.add(mPossibleCardStock.get(i));
         } else {
            mPossibleVerwerfCards.add(mPossibleCardStock.get(i));
         }
      }

      mCurrentStichPoints = mCurrentStich.getPoints();

      // An empty trick gives position 1 (leading); three cards already laid give 4.
      mPlayerPosition = mCurrentStich.getCardCount() + 1;
      // Points not yet taken in this game: the fixed total 157 minus the points made so far.
      mOpenSpielPoints = 157 - mCurrentSpiel.getSpielPoints();
      // "-" matches no card, so the whole hand counts; this call relies on mTrumpfColor having
      // been set above.
      mOffeneGeplantePunkte = getAnsagePoints(mFullCardStock, mCurrentPlayer, mCurrentSpiel, "-");

      // E.g. 30 planned points against 38 still missing gives about 0.79, meaning the hand alone
      // is expected to fall short. With nothing missing, 2.0 lies above every factor threshold
      // used later.
      if (mOffeneDifferenzPoints > 0) {
         mOffeneGeplantePunkteFaktor = mOffeneGeplantePunkte / mOffeneDifferenzPoints;
      } else {
         mOffeneGeplantePunkteFaktor = 2.0f;
      }

      for (i = 0; i < 4; i++) {
         mOffeneGeplantePunkteTotal += getAnsagePoints(mPartie.getPlayer(i).getCardStock(), i, mCurrentSpiel, "-");
      }

      mOffeneGeplantePunkteTotalFaktor = mOffeneGeplantePunkteTotal / mOpenSpielPoints;

      if (mOpenSpielPoints > 0) {
         mOffeneGeplantePunkteTotalFaktor = mOffeneGeplantePunkteTotal / mOpenSpielPoints;
      } else {
         mOffeneGeplantePunkteTotalFaktor = 1;
      }

      ArrayList<Integer> function = new ArrayList<>();

      // Discard when fewer than 3 points are missing, or when the hand already promises over 1.4
      // times the missing points before the seventh trick. With 38 missing and a factor of 0.79,
      // the scoring path is taken.
      if (mOffeneDifferenzPoints < 3.0f || (mOffeneGeplantePunkteFaktor > 1.4f && mCurrentSpiel.getStichCount() < 7)) {
         switch (mPlayerPosition) {
            case 1:
               function.add(FUNCTION_VERWERFEN_VORHAND);
               break;
            case 2:
            case 3:
            case 4:
               function.add(FUNCTION_VERWERFEN_FARBEN);
               function.add(FUNCTION_VERWERFEN_UNTERTRUMPFEN);
               function.add(FUNCTION_VERWERFEN_BESTE_KARTE);
               break;
         }
      } else {
         switch (mPlayerPosition) {
            case 1:
               function.add(FUNCTION_PUNKTEN_VORHAND);
               break;
            case 2:
            case 3:
            case 4:
               function.add(FUNCTION_PUNKTEN_ABSTECHEN);
               break;
         }
      }

      String bestCard = "";

      // Runs the queued helpers in order and stops at the first one that returns a non-empty card.
      for (int f: function) {
         switch (f) {
            case FUNCTION_VERWERFEN_VORHAND:
               bestCard = verwerfenVorhand();
               break;
            case FUNCTION_VERWERFEN_FARBEN:
               bestCard = verwerfenFarben();
               break;
            case FUNCTION_VERWERFEN_UNTERTRUMPFEN:
               bestCard = verwerfenUntertrumpfen();
               break;
            case FUNCTION_VERWERFEN_BESTE_KARTE:
               bestCard = verwerfenBesteKarte();
               break;
            case FUNCTION_PUNKTEN_VORHAND:
               bestCard = punktenVorhand();
               break;
            case FUNCTION_PUNKTEN_ABSTECHEN:
               bestCard = punktenAbstechen();
               break;
            default:
               // Do Nothing
         }

         if (!bestCard.equalsIgnoreCase("")) {
            break;
         }
      }

      if (!bestCard.equalsIgnoreCase("")) {
         return getCardNumber(bestCard, mFullCardStock);
      } else {
         return getCardNumber(mPossibleCardStock.get(0), mFullCardStock);
      }
   }

   /**
    * Leads the card that the most opponents' cards can beat. Score is force plus 100 per net
    * higher card. Force 5 with three higher cards held by others and one held here scores 5 + 200
    * = 205. The highest score wins.
    */
   private static String verwerfenVorhand() {
      String bestCard = "";
      int maxPoints = -9999;

      // Lege Karte auf die alle Gegner darunter schlagen werden
      for (String card: mPossibleCardStock) {
         int higherCardsCount = getHigherCardCount(card);
         int p = KI.getCardForce(mCurrentSpiel, card, mTrumpfColor, false) + (higherCardsCount * 100);

         // Strict comparison keeps the first card when two scores tie.
         if (p > maxPoints) {
            bestCard = card;
            maxPoints = p;
         }
      }

      return bestCard;
   }

   private static String verwerfenFarben() {
      String bestCard = "";

      // The followers' helpers look up the current winning card, which requires at least one card
      // already in the trick; this holds for positions 2 to 4.
      String winnerCard = mCurrentStich.getCards().get(mCurrentStich.getWinnerCardIndex()).getCard();
      int winnerForce = KI.getCardForce(mCurrentSpiel, winnerCard, mTrumpfColor, false);

      // Farbe angeben mit einer Karte unter der Gewinnerkarte, sonst mit der ersten
      if (mPossibleVorhandCards.size() > 0) {
         // Keeps the last card in list order that stays below the winner, not necessarily the
         // lowest; if none does, the first lead-colour card is used even though it does not stay
         // below.
         for (String card: mPossibleVorhandCards) {
            int force = KI.getCardForce(mCurrentSpiel, card, mTrumpfColor, false);
            if (force < winnerForce) {
               bestCard = card;
            }
         }

         if (bestCard.equalsIgnoreCase("")) {
            bestCard = mPossibleVorhandCards.get(0);
         }
      }

      return bestCard;
   }

   private static String verwerfenUntertrumpfen() {
      String bestCard = "";
      String winnerCard = mCurrentStich.getCards().get(mCurrentStich.getWinnerCardIndex()).getCard();
      int winnerForce = KI.getCardForce(mCurrentSpiel, winnerCard, mTrumpfColor, false);

      // 3. Untertrumpfen, wenn im Stich bereits getrumpft wurde
      if (mPossibleVorhandCards.size() == 0) {
         boolean untertrumpfPossible = false;
         // Starts at 1, so the lead card itself is not counted as a trump played into the trick.
         for (int i = 1; i < mCurrentStich.getCards().size(); i++) {
            if (mCurrentStich.getCards().get(i).getCard().substring(0, 1).equalsIgnoreCase(mTrumpfColor)) {
               untertrumpfPossible = true;
            }
         }

         if (untertrumpfPossible) {
            // Untertrumpen
            if (mPossibleTrumpfCards.size() > 0) {
               // As in verwerfenFarben, the last trump in list order below the winning force is
               // taken.
               for (String card: mPossibleTrumpfCards) {
                  int force = KI.getCardForce(mCurrentSpiel, card, mTrumpfColor, false);

                  if (force < winnerForce) {
                     bestCard = card;
                  }
               }
            }
         }
      }

      return bestCard;
   }

   private static String verwerfenBesteKarte() {
      String bestCard = "";

      // 4. Wenn Vorhand nicht in der Hand, wirf die grösste Karte,
      //    die weder Vorhand noch Trumpf ist
      if (mPossibleVorhandCards.size() == 0) {
         if (bestCard.equalsIgnoreCase("")) {
            // Both flags false exclude lead colour and trump, so only side-colour cards qualify; a
            // hand holding only trumps yields an empty result.
            bestCard = getHighestCard(mVorhandColor, mTrumpfColor, mPossibleCardStock, false, false);
         }
      }

      return bestCard;
   }

  /**
   * Lead strategy when scoring: lead a bock card or a strong side card when points are badly
   * missing, otherwise the lowest card.
   */
  private static String punktenVorhand() {
     String bestCard = "";

     // Beim ersten Stich keine Bock-Karte suchen
     if (mCurrentSpiel.getStichCount() != 1) {
        // Only when the hand is expected to bring under 0.9 of the missing points and more than 9
        // points are missing.
        if (mOffeneGeplantePunkteFaktor < 0.9f && mOffeneDifferenzPoints > 9) {
           bestCard = getNextBockCard(mPossibleCardStock, mCurrentSpiel, mCurrentPlayer);
           // The trump "20" card is never led as a bock card here.
           if (bestCard.equalsIgnoreCase(mTrumpfColor + "20")) {
              bestCard = "";
           }
        }
     }

     if (bestCard.equalsIgnoreCase("") && mOffeneGeplantePunkteFaktor < 0.9f && mOffeneDifferenzPoints > 9) {
        bestCard = getHighestCard(mVorhandColor, mTrumpfColor, mPossibleCardStock, false, false);
      }

     if (bestCard.equalsIgnoreCase("")) {
        // Otherwise the lowest card outside trump and the lead colour; the next step also admits
        // trump.
        bestCard = getLowestCard(mVorhandColor, mTrumpfColor, mPossibleCardStock, false, false);
     }

     if (bestCard.equalsIgnoreCase("")) {
        bestCard = getLowestCard(mVorhandColor, mTrumpfColor, mPossibleCardStock, false, true);
     }

     return bestCard;
   }

   /**
    * Follower strategy when scoring: take the trick with a card whose planned points fit the
    * remaining need, banded by the planned-points factor, then fall back to throwing a card.
    */
   private static String punktenAbstechen() {
      String bestCard = "";

      // 6. Wir spielen Abstechen
      String winnerCard = mCurrentStich.getCards().get(mCurrentStich.getWinnerCardIndex()).getCard();
      int winnerForce = KI.getCardForce(mCurrentSpiel, winnerCard, mTrumpfColor, false);

      // Finde die erste Karte, die die Gewinnerkarte sticht und die Punkte passend bringt
      if (mOffeneGeplantePunkteFaktor >= 0.9f && mOffeneGeplantePunkteFaktor <= 1.1f) {
         for (int i = 0; i < mPossibleCardStock.size(); i++) {
            String card = mPossibleCardStock.get(i);
            int force = KI.getCardForce(mCurrentSpiel, card, mTrumpfColor, false);
            int geplantePunkte = geplantePunkte(card, mCurrentSpiel);
            int cardPoints = mCurrentSpiel.getCardPoint(card);

            // E.g. 38 missing, 30 planned and this card planning 0 gives an ideal of 8. A trick at
            // 10 points, a 4-point card and position 2 gives an expected 10 + 4 + 2 * 4.5 = 23.
            // The gap |8 - 23| = 15 exceeds 4, so this card is not chosen.
            float idealeStichPunkte = mOffeneDifferenzPoints - (mOffeneGeplantePunkte - geplantePunkte);
            float vermutlicheStichPunkte = mCurrentStichPoints + cardPoints + (4 - mPlayerPosition) * 4.5F;
            float differenz = idealeStichPunkte - vermutlicheStichPunkte;

            if (differenz < 0) {
               differenz *= -1;
            }

            if (force > winnerForce && geplantePunkte > 0 && differenz <= 4.0) {
               // Only from seat 3 or 4, or with a card no opponent can beat in its colour.
               if (mPlayerPosition >= 3 || isBock(mCurrentSpiel, card, mCurrentPlayer)) {
                  // The trump "20" card passes only if the missing points exceed the expected
                  // trick by no more than 4, and the next check also bars it from the first trick.
                  if (!card.equalsIgnoreCase(mTrumpfColor + "20") || !(mOffeneDifferenzPoints - vermutlicheStichPunkte > 4)) {
                     if (!card.equalsIgnoreCase(mTrumpfColor + "20") || mCurrentSpiel.getStichCount() != 1) {
                        bestCard = card;
                        break;
                     }
                  }
               }
            }
         }
      } else if (mOffeneGeplantePunkteFaktor > 1.1f) {
         for (int i = 0; i < mPossibleCardStock.size(); i++) {
            String card = mPossibleCardStock.get(i);
            int force = KI.getCardForce(mCurrentSpiel, card, mTrumpfColor, false);
            int geplantePunkte = geplantePunkte(card, mCurrentSpiel);
            int cardPoints = mCurrentSpiel.getCardPoint(card);

            float idealeStichPunkte = mOffeneDifferenzPoints - (mOffeneGeplantePunkte - geplantePunkte);
            float vermutlicheStichPunkte = mCurrentStichPoints + cardPoints + (4 - mPlayerPosition) * 4.5F;
            float differenz = idealeStichPunkte - vermutlicheStichPunkte;

            // In this band the difference is not made absolute, so any card whose expected trick
            // overshoots the ideal passes the 1.0 limit.
            if (force > winnerForce && geplantePunkte > 0 && differenz <= 1.0) {
               if (mPlayerPosition == 4 || isBock(mCurrentSpiel, card, mCurrentPlayer)) {
                  if (!card.equalsIgnoreCase(mTrumpfColor + "20") || !(mOffeneDifferenzPoints - vermutlicheStichPunkte > 4) ) {
                     bestCard = card;
                     break;
                  }
               }
            }
         }
      } else if (mOffeneGeplantePunkteFaktor < 0.9f) {
         for (int i = 0; i < mPossibleCardStock.size(); i++) {
            String card = mPossibleCardStock.get(i);
            int force = KI.getCardForce(mCurrentSpiel, card, mTrumpfColor, false);
            int geplantePunkte = geplantePunkte(card, mCurrentSpiel);
            int cardPoints = mCurrentSpiel.getCardPoint(card);

            float idealeStichPunkte = mOffeneDifferenzPoints - (mOffeneGeplantePunkte - geplantePunkte);
            float vermutlicheStichPunkte = mCurrentStichPoints + cardPoints + (4 - mPlayerPosition) * 4.5F;
            float differenz = idealeStichPunkte - vermutlicheStichPunkte;
            if (differenz < 0) {
               differenz *= -1;
            }

            // && binds tighter than ||, so a card qualifies either with planned points within 4 of
            // the ideal, or with no planned points and an expected trick above 1 point.
            if (force > winnerForce && (geplantePunkte > 0 && differenz <= 4.0 || geplantePunkte == 0 && vermutlicheStichPunkte > 1)) {
               bestCard = card;
               break;
            }
         }
      }

      // Finde die höchste Karte ohne geplante Punkte, die kein Trumpf ist
      if (bestCard.equalsIgnoreCase("")){
         // When the hand already covers the need, throw the strongest card without planned points,
         // non-trump unless trump was led. Since maxCardForce starts at 0, a card of force 0 is
         // never picked here.
         if (mOffeneGeplantePunkteFaktor >=  1.0)
         {
            int maxCardForce = 0;

            for (String card : mPossibleCardStock) {
               if (geplantePunkte(card, mCurrentSpiel) == 0) {
                  if (!card.substring(0, 1).equalsIgnoreCase(mTrumpfColor) || mVorhandColor.equalsIgnoreCase(mTrumpfColor)) {
                     int force = KI.getCardForce(mCurrentSpiel, card, mTrumpfColor, false);
                     if (force > maxCardForce) {
                        maxCardForce = force;
                        bestCard = card;
                     }
                  }
               }
            }

        } else {
          bestCard = getLowestCard(mVorhandColor, mTrumpfColor, mPossibleCardStock, false, false);
        }
     }
     if (bestCard.equalsIgnoreCase("")) {
        // checkVorhand true admits lead-colour cards while still excluding trump.
        bestCard = getLowestCard(mVorhandColor, mTrumpfColor, mPossibleCardStock, true, false);
     }

     // Finde die niedrigste Karte, die weder Vorhand noch Trumpf ist
     if (bestCard.equalsIgnoreCase("")) {
        bestCard = getLowestCard(mVorhandColor, mTrumpfColor, mPossibleCardStock, false, false);
     }

     // Finde die niedrigste Karte
     if (bestCard.equalsIgnoreCase("")) {
        // Admits trump but still excludes the lead colour.
        bestCard = getLowestCard(mVorhandColor, mTrumpfColor, mPossibleCardStock, false, true);
     }

     return bestCard;
   }

   /**
    * Returns the first bock card in list order, or "" if there is none.
    */
   private static String getNextBockCard(ArrayList<String> pCardStock, Spiel pSpiel, int pPlayer) {
      String nextBockCard = "";

      for (String card: pCardStock) {
         if (isBock(pSpiel, card, pPlayer)) {
            nextBockCard = card;
            break;
         }
      }

      return nextBockCard;
   }

   /**
    * Net count of higher cards: +1 for each opponent card above pCard, -1 for each own one. Three
    * higher opponent cards and one higher own card give 2.
    */
   private static int getHigherCardCount(String pCard) {
      int n = 0;
      ArrayList<Player> players = mPartie.getPlayers();
      int cardForce = KI.getCardForce(mCurrentSpiel, pCard, mTrumpfColor, false);

      for (Player player: players) {
         ArrayList<String> cards = player.getCardStock();
         for (String card: cards) {
            int force = KI.getCardForce(mCurrentSpiel, card, mTrumpfColor, false);
            if (force > cardForce) {
               if (player.getNumber() == mCurrentPlayer) {
                  n--;
               } else {
                  n++;
               }
            }
         }
      }

      return n;
   }

   /**
    * A card is kept when it is (not lead colour or checkVorhand) and (not trump or checkTrumpf).
    * The start of 0 means only forces above 0 can win; "" is returned when nothing qualifies.
    */
   private static String getHighestCard(String pVorhandColor, String pTrumpfColor, ArrayList<String> pCardStock, boolean checkVorhand, boolean checkTrumpf) {
      int maxCardForce = 0;
      String bestCard = "";

      for (String card: pCardStock) {
         if (!((!card.substring(0, 1).equalsIgnoreCase(pVorhandColor) || checkVorhand) &&
         (!card.substring(0, 1).equalsIgnoreCase(pTrumpfColor) || checkTrumpf))) {
            continue;
         }

         int force = KI.getCardForce(mCurrentSpiel, card, pTrumpfColor, false);
         if (force > maxCardForce) {
            maxCardForce = force;
            bestCard = card;
         }
      }

      return bestCard;
   }

   /**
    * Same colour filter as getHighestCard; the start of 1000 means only forces below 1000 can be
    * returned.
    */
   private static String getLowestCard(String pVorhandColor, String pTrumpfColor, ArrayList<String> pCardStock, boolean checkVorhand, boolean checkTrumpf) {
      int minCardForce = 1000;
      String bestCard = "";

      for (String card: pCardStock) {
         if (!((!card.substring(0, 1).equalsIgnoreCase(pVorhandColor) || checkVorhand) &&
                  (!card.substring(0, 1).equalsIgnoreCase(pTrumpfColor) || checkTrumpf))) {
            continue;
         }

         int force = KI.getCardForce(mCurrentSpiel, card, pTrumpfColor, false);

         if (force < minCardForce) {
            minCardForce = force;
            bestCard = card;
         }
      }

      return bestCard;
   }

   private static int getTrumpfCards(ArrayList<String> pCardStock, String pTrumpfColor) {
      int trumpfCounter = 0;

      for (int i = 0; i < pCardStock.size(); i++) {
         if (pCardStock.get(i).substring(0, 1).equalsIgnoreCase(pTrumpfColor)) {
            trumpfCounter++;
         }
      }

      return trumpfCounter;
   }

   private static int getTrumpfCardsPoints(ArrayList<String> pCardStock, Spiel pSpiel) {
      int trumpfPoints = 0;
      String trumpfColor = pSpiel.getTrumpfColor();

      for (int i = 0; i < pCardStock.size(); i++) {
         String card = pCardStock.get(i);
         if (card.substring(0, 1).equalsIgnoreCase(trumpfColor)) {
            trumpfPoints += pSpiel.getCardPoint(card);
         }
      }

      return trumpfPoints;
   }

   /**
    * Compares the two characters after each card's first character with pCard.
    */
   private static int countCardsByValue(ArrayList<String> pCardStock, String pCard) {
      int trumpfCounter = 0;

      for (int i = 0; i < pCardStock.size(); i++) {
         if (pCardStock.get(i).substring(1, 3).equalsIgnoreCase(pCard)) {
            trumpfCounter++;
         }
      }

      return trumpfCounter;
   }

   /**
    * Case-insensitive match; returns 0 when the card is absent, the same as for the first card.
    */
   public static int getCardNumber(String pCard, ArrayList<String> pCardStock) {
      int i = 0;
      for (String c: pCardStock) {
         if (c.equalsIgnoreCase(pCard)) {
            return i;
         }
         i++;
      }

      return 0;
   }

   /**
    * Only the first three characters of each card are compared.
    */
   private static boolean haveCard(ArrayList<String> pCardStock, String pSearchCard) {
      boolean found = false;

      for (int i = 0; i < pCardStock.size(); i++) {
         if (pCardStock.get(i).substring(0, 3).equalsIgnoreCase(pSearchCard)) {
            found = true;
            break;
         }
      }

      return found;
   }

   /**
    * Expected points of a hand: doubled trump card points plus 11 for each non-trump card of value
    * "50". A trump pExcludeCard has its doubled points removed; "-" excludes nothing.
    */
   public static int getAnsagePoints(ArrayList<String> pCardStock, int pPlayer, Spiel pSpiel, String pExcludeCard) {
      int ansage;
      int trumpfCards = getTrumpfCards(pCardStock, pSpiel.getTrumpfColor());
      int trumpfPoints = getTrumpfCardsPoints(pCardStock, pSpiel) * 2;
      if (pExcludeCard.substring(0,1).equalsIgnoreCase(mTrumpfColor)) {
         trumpfPoints -= pSpiel.getCardPoint(pExcludeCard) * 2;
      }

      switch (trumpfCards) {
         case 1:
            if (haveCard(pCardStock, pSpiel.getTrumpfColor() + "20") && !pExcludeCard.equalsIgnoreCase(pSpiel.getTrumpfColor() + "20")) {
            }

            if (haveCard(pCardStock, pSpiel.getTrumpfColor() + "09") && !pExcludeCard.equalsIgnoreCase(pSpiel.getTrumpfColor() + "09")) {
            }

            break;
      }

      // E.g. two "50" cards, one of them trump, with trump points 10: 2 * 11 + 20 - 11 = 31. The
      // trump "50" loses its 11 because its points already enter doubled through trumpfPoints.
      ansage = countCardsByValue(pCardStock, "50") * 11 + trumpfPoints;
      if (haveCard(pCardStock, pSpiel.getTrumpfColor() + "50") && !pExcludeCard.equalsIgnoreCase(pSpiel.getTrumpfColor() + "50")) {
         ansage = ansage - 11;
      }

      return ansage;
   }

   /**
    * Per-card counterpart of getAnsagePoints: doubled points for a trump, 11 for a non-trump "50",
    * else 0.
    */
   private static int geplantePunkte(String pCard, Spiel pSpiel) {
      int geplantePunkte = 0;

      if (pCard.substring(0, 1).equalsIgnoreCase(pSpiel.getTrumpfColor())) {
         geplantePunkte = pSpiel.getCardPoint(pCard) * 2;
      } else if (pCard.substring(1, 3).equalsIgnoreCase("50")) {
          geplantePunkte = 11;
      }

      return geplantePunkte;
   }

   /**
    * True unless another player holds a higher-force card of the same colour. When pCard is not
    * trump, opponents' trumps are skipped.
    */
   public static boolean isBock(Spiel pSpiel, String pCard, int pPlayerNo) {
      boolean isBock = true;
      int cardForce = KI.getCardForce(pSpiel, pCard, pSpiel.getTrumpfColor(), true);
      String playerCardColor = pCard.substring(0, 1);

      for(Player player: pSpiel.getPlayers()) {
         if (pPlayerNo != player.getNumber()) {
            ArrayList<String> cards = player.getCardStock();
            for (String card: cards) {
               if (!card.substring(0, 1).equalsIgnoreCase(pSpiel.getTrumpfColor()) ||
                  pCard.substring(0, 1).equalsIgnoreCase(pSpiel.getTrumpfColor())) {

                  int p = KI.getCardForce(pSpiel, card, pSpiel.getTrumpfColor(), false);
                  if (p > cardForce && card.substring(0, 1).equalsIgnoreCase(playerCardColor)) {
                     isBock = false;
                  }
               }
            }
         }
      }

      return isBock;
   }
}
