/*
 * Chooses the card a computer player puts into the current trick, and scores a hand to pick a
 * trump or push ("X"). getBestCardIndex loads the player, trick, game and hand into static fields
 * and filters the legal cards with getPossibleCards. It splits them into lead-color, trump and
 * discard lists, then builds an ordered list of strategy codes from the player's role, seat in the
 * trick and trick number, and runs the strategies in order until one returns an index. Every
 * private helper reads those static fields, so they hold only while getBestCardIndex runs.
 * setTrumpfColor works apart from that state. Cards are strings whose first character is the color
 * and next two characters a two-digit value.
 */
package ch.weltarel.swissjass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

public class KI {

	/**
	 * Strategy codes for the controller switch; their numeric values only label the switch cases,
	 * and the order a strategy runs in comes from the list built in getBestCardIndex, not from
	 * these numbers.
	 */
	private static final int F_BOCK_SPIELEN = 2;
	private static final int F_ZIEHEN = 1;
	private static final int F_FARBEN = 10;
	private static final int F_NACHDOPPELN = 13;
	private static final int F_AS_SICHERN = 14;
	private static final int F_ABSTECHEN = 3;
	private static final int F_ANZIEHEN = 4;
	private static final int F_VERWERFEN = 5;
	private static final int F_SCHMIEREN = 6;
	private static final int F_HOECHSTER_TRUMPF = 7;
	private static final int F_PUUR_NICHT_BLUT = 8;
	private static final int F_PARTNER_WEIS = 16;
	private static final int F_RETOURNIEREN = 15;
	private static final int F_UEBERNEHMEN = 9;
	private static final int F_SPECIAL_CASES = 11;
	
	/**
	 * Roles returned by getPlayerRole: whether this player or the partner chose trump, and whether
	 * that happened directly or after a push; every other player is NICHTTRUMPFER.
	 */
	private static final int TRUMPFER_VORHAND = 1;
	private static final int TRUMPFER_RUECKHAND = 2;
	private static final int TRUMPFER_PARTNER_VORHAND = 3;
	private static final int TRUMPFER_PARTNER_RUECKHAND = 4;
	private static final int NICHTTRUMPFER = 5;
	private static final String TRUMPFTAG = "Trumpf";

	private static int currentPlayer;	// Aktueller Spieler
	private static int partnerPlayer;	// Teampartner des aktuellen Spielers
	private static ArrayList<String> fullCardStock;	// Aktuelle Spielerkarten, bevor eine Karte abgelegt wurde
	private static ArrayList<String> possibleCardStock;	// Moegliche Kartenoptionen
	/**
	 * Legal cards of the lead color, filled only when the lead color is not trump; trump cards
	 * always go to possibleTrumpfCards and the rest to possibleVerwerfCards.
	 */
	private static ArrayList<String> possibleVorhandCards;
	private static ArrayList<String> possibleTrumpfCards;
	private static ArrayList<String> possibleVerwerfCards;
	private static Stich currentStich;
	private static Spiel currentSpiel;
	private static String trumpfColor;
	private static String vorhandColor;
	/**
	 * Trumps not yet played in this game, own trumps included: 9 minus the game's trump counter.
	 */
	private static int gameTrumpfCount;
	/**
	 * Trumps not played, not in my hand and not shown in the partner's Weis, so the trumps that
	 * can only be with the opponents; it is assigned only for colour trump games.
	 */
	private static int trumpfCount;
	private static int currentStichPoints;
	private static int playerRole;
	private static int playerPosition;
	/**
	 * Tricks still to come after the current one, computed as 9 minus the game's trick count.
	 */
	private static int offeneStiche;
	private static Counter mCounter;

	/**
	 * Returns an index into the player's full card stock, not into the list of legal cards; the
	 * chosen legal card is mapped back through getCardNumber at the end.
	 */
	public static int getBestCardIndex(final int player, final Stich stich, final Spiel spiel, final Partie partie, final Counter counter) 
	{
		mCounter = counter;
		possibleVorhandCards = new ArrayList<>();
		possibleTrumpfCards = new ArrayList<>();
		possibleVerwerfCards = new ArrayList<>();
		int bestCardIndex = -1;
		
		currentPlayer = player;
		partnerPlayer = KI.getPartnerPlayer(player);
		currentStich = stich;
		fullCardStock = partie.getPlayer(currentPlayer).getCardStock();
		currentSpiel = spiel;
		possibleCardStock = KI.getPossibleCards(currentSpiel, fullCardStock, stich);
		trumpfColor = currentSpiel.getTrumpfColor().substring(0,1);
		vorhandColor = currentStich.getVorhandColor();
		// With a single legal card no strategy runs and the role, position and trump counters are
		// not updated for this call.
		if ( possibleCardStock.size() == 1) {
			return KI.getCardNumber(possibleCardStock.get(0), fullCardStock);
		} else {
			// Moegliche Karten in Trumpf-, Vorhand- und Verwerfkarten splitten
			for ( int i=0;i<possibleCardStock.size();i++) {
				// A lead-color card counts as a lead card only when the lead color is not trump;
				// under a trump lead the same card lands in the trump list through the next
				// branch.
				if (possibleCardStock.get(i).substring(0, 1).equalsIgnoreCase(vorhandColor) && ! vorhandColor.equalsIgnoreCase(trumpfColor) ) {
					possibleVorhandCards.add(possibleCardStock.get(i));
				} else if (possibleCardStock.get(i).substring(0, 1).equalsIgnoreCase(trumpfColor) ) {
					possibleTrumpfCards.add(possibleCardStock.get(i));
				}else { 
					possibleVerwerfCards.add(possibleCardStock.get(i));
				}
			}
			// Example: 3 trumps played, 2 in my hand, 1 shown in the partner's Weis gives 9-3-2-1
			// = 3 trumps the opponents may still hold.
			if ( ! KI.isUndeObe() ) trumpfCount = 9 - spiel.getTrumpfCounter() - KI.countMyTrumpfCards() - currentSpiel.getWeisTrumpfCount(KI.getPartnerPlayer(currentPlayer), true);
			
			gameTrumpfCount = 9 - spiel.getTrumpfCounter();
			currentStichPoints = currentStich.getPoints();
			playerRole = KI.getPlayerRole(player);
			// The controller treats a trick count of 1 as the first trick, so in the first trick
			// this gives 8 tricks still open.
			offeneStiche = 9 - currentSpiel.getStichCount();
			// Position 1 means this player leads; position 4 means all three others have already
			// played.
			playerPosition = KI.getPlayerPos(stich);
			
			/*** Controller ***/
			int stichNumber = spiel.getStichCount();
			// The order of additions is the priority: the first strategy that returns a
			// non-negative index decides the card.
			ArrayList<Integer> function = new ArrayList<>();
			switch (playerRole) {
			case TRUMPFER_VORHAND:
				switch (playerPosition) {
				case 1:
					switch (stichNumber) {
					// Leading the first trick as the player who chose trump directly: play the top
					// trump in a trump game, a sure winner in Undeufe or Obenabe.
					case 1:
						if ( ! KI.isUndeObe() ) function.add(F_HOECHSTER_TRUMPF);
						else function.add(F_BOCK_SPIELEN);
						break;
					case 2: case 3:
						function.add(F_ZIEHEN);	
						function.add(F_BOCK_SPIELEN);	
						function.add(F_PARTNER_WEIS);
						function.add(F_NACHDOPPELN);
						function.add(F_RETOURNIEREN);
						function.add(F_ANZIEHEN);
						break;
					default:
						function.add(F_SPECIAL_CASES);
						function.add(F_BOCK_SPIELEN);
						function.add(F_PARTNER_WEIS);
						function.add(F_NACHDOPPELN);
						function.add(F_RETOURNIEREN);
						function.add(F_ANZIEHEN);
						break;
					}
					break;
				case 2:
					switch (stichNumber) {
					// An empty strategy list drops straight to the lowest-card fallback after the
					// loop.
					case 1:
						break;
					default:
						function.add(F_AS_SICHERN);
						function.add(F_ABSTECHEN);
						function.add(F_FARBEN);
						function.add(F_VERWERFEN);
						break;
					}
					break;
				case 3: case 4:
					switch (stichNumber) {
					case 1:
						break;
					default:
						function.add(F_SPECIAL_CASES);
						function.add(F_AS_SICHERN);
						function.add(F_ABSTECHEN);
						function.add(F_SCHMIEREN);
						function.add(F_FARBEN);
						function.add(F_VERWERFEN);
						break;
					}
					break;
				}
				break;
			case TRUMPFER_RUECKHAND:
				switch (playerPosition) {
				case 1:
					switch (stichNumber) {
					case 1:
						break;
					case 2: case 3:
						function.add(F_SPECIAL_CASES);
						function.add(F_ZIEHEN);	
						function.add(F_BOCK_SPIELEN);	
						function.add(F_PARTNER_WEIS);
						function.add(F_NACHDOPPELN);
						function.add(F_RETOURNIEREN);
						function.add(F_ANZIEHEN);
						break;
					default:
						function.add(F_SPECIAL_CASES);
						function.add(F_BOCK_SPIELEN);
						function.add(F_PARTNER_WEIS);
						function.add(F_NACHDOPPELN);
						function.add(F_RETOURNIEREN);
						function.add(F_ANZIEHEN);
						break;
					}
					break;
				case 2:
					switch (stichNumber) {
					case 1:
						break;
					default:
						function.add(F_SPECIAL_CASES);
						function.add(F_AS_SICHERN);
						function.add(F_ABSTECHEN);
						function.add(F_FARBEN);
						function.add(F_VERWERFEN);
						break;
					}
					break;
				case 3:
					switch (stichNumber) {
					case 1:
						// After a push, the trump chooser in third seat in the first trick may
						// first try to take over the partner's trick with trump.
						function.add(F_SPECIAL_CASES);
						function.add(F_UEBERNEHMEN);
						function.add(F_AS_SICHERN);
						function.add(F_ABSTECHEN);
						function.add(F_SCHMIEREN);
						function.add(F_FARBEN);
						function.add(F_VERWERFEN);
						break;
					default:
						function.add(F_SPECIAL_CASES);
						function.add(F_AS_SICHERN);
						function.add(F_ABSTECHEN);
						function.add(F_SCHMIEREN);
						function.add(F_FARBEN);
						function.add(F_VERWERFEN);
						break;
					}
					break;
				case 4:
					function.add(F_SPECIAL_CASES);
					function.add(F_AS_SICHERN);
					function.add(F_ABSTECHEN);
					function.add(F_SCHMIEREN);
					function.add(F_FARBEN);
					function.add(F_VERWERFEN);
					break;
				}
				break;
			case TRUMPFER_PARTNER_VORHAND: case TRUMPFER_PARTNER_RUECKHAND:
				switch (playerPosition) {
				case 1:
					switch (stichNumber) {
					case 1:
						if ( ! KI.isUndeObe() ) function.add(F_HOECHSTER_TRUMPF);
						else function.add(F_BOCK_SPIELEN);
						function.add(F_ANZIEHEN);
						break;
					case 2:
						function.add(F_ZIEHEN);	
						function.add(F_BOCK_SPIELEN);	
						function.add(F_PARTNER_WEIS);
						function.add(F_NACHDOPPELN);
						function.add(F_RETOURNIEREN);
						function.add(F_ANZIEHEN);
						break;
					default:
						function.add(F_SPECIAL_CASES);
						function.add(F_BOCK_SPIELEN);
						function.add(F_PARTNER_WEIS);
						function.add(F_NACHDOPPELN);
						function.add(F_RETOURNIEREN);
						function.add(F_ANZIEHEN);
						break;
					}
					break;
				case 2:
					function.add(F_SPECIAL_CASES);
					function.add(F_AS_SICHERN);
					function.add(F_ABSTECHEN);
					function.add(F_FARBEN);
					function.add(F_VERWERFEN);
					break;
				case 3:
					switch (stichNumber) {
					case 1:
						function.add(F_SPECIAL_CASES);
						function.add(F_AS_SICHERN);
						// In the first trick the partner of the trump chooser in third seat
						// considers the Buur against the partner's trump lead instead of a normal
						// overtrump.
						if ( ! KI.isUndeObe() ) function.add(F_PUUR_NICHT_BLUT);
						else function.add(F_ABSTECHEN);
						function.add(F_SCHMIEREN);
						function.add(F_FARBEN);
						function.add(F_VERWERFEN);
						break;
					default:
						function.add(F_SPECIAL_CASES);
						function.add(F_AS_SICHERN);
						function.add(F_ABSTECHEN);
						function.add(F_SCHMIEREN);
						function.add(F_FARBEN);
						function.add(F_VERWERFEN);
						break;
					}
					break;
				case 4:
					function.add(F_SPECIAL_CASES);
					function.add(F_AS_SICHERN);
					function.add(F_ABSTECHEN);
					function.add(F_SCHMIEREN);
					function.add(F_FARBEN);
					function.add(F_VERWERFEN);
					break;
				}
				break;
			case NICHTTRUMPFER:
				switch (playerPosition) {
				case 1:
					switch (stichNumber) {
					case 1:
						break;
					default:
						function.add(F_SPECIAL_CASES);
						function.add(F_BOCK_SPIELEN);
						function.add(F_PARTNER_WEIS);
						function.add(F_NACHDOPPELN);
						function.add(F_RETOURNIEREN);
						function.add(F_ANZIEHEN);
						break;
					}
					break;
				case 2:
					function.add(F_SPECIAL_CASES);
					function.add(F_AS_SICHERN);
					function.add(F_ABSTECHEN);
					function.add(F_SCHMIEREN);
					function.add(F_FARBEN);
					function.add(F_VERWERFEN);
					break;
				case 3:
					switch (stichNumber) {
					case 1:
						break;
					default:
						function.add(F_SPECIAL_CASES);
						function.add(F_AS_SICHERN);
						function.add(F_ABSTECHEN);
						function.add(F_SCHMIEREN);
						function.add(F_FARBEN);
						function.add(F_VERWERFEN);
						break;
					}
					break;
				case 4:
					function.add(F_SPECIAL_CASES);
					function.add(F_AS_SICHERN);
					function.add(F_ABSTECHEN);
					function.add(F_SCHMIEREN);
					function.add(F_FARBEN);
					function.add(F_VERWERFEN);
					break;
				}
				break;
			}

			/* Function calls */
			for(final int f: function)
			{
				// Each strategy returns an index into possibleCardStock, or -1 when it has no
				// suggestion for the current situation.
				switch (f) {
				case F_ZIEHEN:
					bestCardIndex = KI.ziehen();
					break;
				case F_FARBEN:
					bestCardIndex = KI.getFarbenCard();
					break;
				case F_BOCK_SPIELEN:
					bestCardIndex = KI.getBockCard();
					break;
				case F_ABSTECHEN:
					bestCardIndex = KI.getBattingCard();
					break;
				case F_ANZIEHEN:
					bestCardIndex = KI.getAnziehCard();
					break;
				case F_VERWERFEN:
					bestCardIndex = KI.getVerwerfCard();
					break;
				case F_SCHMIEREN:
					bestCardIndex = KI.getSchmierCard();
					break;
				case F_HOECHSTER_TRUMPF: 
					bestCardIndex = KI.getHighestTrumpfCard();
					break;
				case F_PUUR_NICHT_BLUT:
					bestCardIndex = KI.playTrumpfBuur();
					break;
				case F_UEBERNEHMEN: 
					bestCardIndex = KI.uebernehmen();
					break;
				case F_SPECIAL_CASES:
					bestCardIndex = KI.specialCases();
					break;
				case F_NACHDOPPELN:
					bestCardIndex = KI.nachdoppeln();
					break;
				case F_AS_SICHERN:
					bestCardIndex = KI.asSichern();
					break;
				case F_RETOURNIEREN:
					bestCardIndex = KI.retournieren();
					break;
				case F_PARTNER_WEIS:
					bestCardIndex = KI.playPartnerWeisColor();
					break;
				}
				// Stops at the first hit, so strategies later in the list are never consulted once
				// one has chosen a card.
				if ( bestCardIndex > -1) break;
			}
			// Fallback when no strategy chose: lowest card of the lead color, then lowest card of
			// any color.
			if ( bestCardIndex == -1 ) {
				// Kleinste Farbkarte
				bestCardIndex = KI.getLowestCard(vorhandColor, possibleCardStock);
				if ( bestCardIndex == -1 ) {
					// Kleinste Karte beliebiger Farbe
					bestCardIndex = KI.getLowestCard("", possibleCardStock);
				}
				// Index 0 is always valid here because possibleCardStock holds at least two cards
				// in this branch.
				if ( bestCardIndex == -1 ) bestCardIndex = 0;	// Falls immer noch nix gefunden wurde, wird die erste Karte des Stapels gespielt
			}
		}
		// getCardNumber returns 0 when the card is not found, so a mismatch would silently select
		// the first card of the hand.
		return KI.getCardNumber(possibleCardStock.get(bestCardIndex), fullCardStock);
	}
	
	/**
	 * Leads trump to draw the opponents' trumps; returns -1 in Undeufe or Obenabe, when the
	 * opponents have no trump, or when no count rule below applies.
	 */
	private static int ziehen() {
		int result = -1;

		// Local count shadows the trumpfCount field and asks for the partner's Weis trumps with
		// the flag false, so it can differ from the field used elsewhere.
		int trumpfCount = 9 - currentSpiel.getTrumpfCounter() - KI.countMyTrumpfCards() - currentSpiel.getWeisTrumpfCount(KI.getPartnerPlayer(currentPlayer), false);
		// An unplayed Buur is taken off the count. Example: 9-2-3-0 = 4 opponent trumps, Buur
		// still out, gives 3, which only the trump chooser with more than one trump draws at.
		if ( ! currentSpiel.isCardGone(KI.trumpfColor+"20") ) trumpfCount -= 1;	// Puur
		
		// Nur bei Trumpfspiel ziehen
		if (! (KI.isUndeObe())
				// Trumpf vom Gegner?
				&& KI.hasOtherTeamTrumpf(currentSpiel, false)) {
			if ( KI.countMyTrumpfCards() > 0) {
				// Hochzaehlen wieviel Karten als Bock gespielt werden
				int bockCardCount = KI.getBockCardCount("") + KI.getPartnerWeisBockCount();
				/* 
				 * Gegner min. 4 Trumpf
				 */
				if ( trumpfCount > 3) result = KI.getHighestCard(KI.trumpfColor, KI.possibleCardStock);
				else if ( trumpfCount == 3 && (playerRole == KI.TRUMPFER_VORHAND ||  playerRole == KI.TRUMPFER_RUECKHAND) && KI.countMyTrumpfCards() > 1 ) {
					result = KI.getHighestCard(KI.trumpfColor, KI.possibleCardStock);
				}	else if ( trumpfCount > 1 && (playerRole == KI.TRUMPFER_PARTNER_VORHAND ||  playerRole == KI.TRUMPFER_PARTNER_RUECKHAND)) {
					result = KI.getHighestCard(KI.trumpfColor, KI.possibleCardStock);
				}
				/*
				 * Gegner min. 3 Trumpf
				 */
				else if ( 
						( trumpfCount == 2 && 
						(playerRole == KI.TRUMPFER_VORHAND ||  playerRole == KI.TRUMPFER_RUECKHAND)
						&& ( 
								( bockCardCount > 0 &&  KI.countMyTrumpfCards() > 1 ) 
								||  KI.countMyTrumpfCards() > 2 ) ) ) {
					result = KI.getHighestCard(KI.trumpfColor, KI.possibleCardStock);
				}
				/* 
				 * Gegner min. 2 Trumpf
				 */
				else if ( trumpfCount == 1 
						&& KI.countMyTrumpfCards() + currentSpiel.getWeisTrumpfCount(KI.getPartnerPlayer(currentPlayer), false) > 1 ) {
					result = KI.getHighestCard(KI.trumpfColor, KI.possibleCardStock);
				}
				// Gegner hoechster Trumpf 
				else if ( 
						trumpfCount == 1 
								&& KI.haveHighestTrumpfCard() 
							&& (bockCardCount > 1 ||  KI.countMyTrumpfCards() > 2 ) 
							&&  KI.countMyTrumpfCards() > 1 ) {
					result = KI.getHighestCard(KI.trumpfColor, KI.possibleCardStock);
				}
				// Nur noch 1 fremder Trumpf, nicht beim Partner
				else if ( KI.gameTrumpfCount - KI.countMyTrumpfCards() == 1 
						&& ! KI.hasPlayerTrumpf(KI.getPartnerPlayer(currentPlayer))
						&&  KI.countMyTrumpfCards() > 1) {
					result = KI.getHighestCard(KI.trumpfColor, KI.possibleCardStock);
				}		
			}	

			// Ist der hoechste Trumpf kein Bock, dann den kleinsten Trumpf ziehen
			if ( result != -1 && ! KI.isBock(KI.currentSpiel, KI.possibleCardStock.get(result), KI.currentPlayer, true, false) ) {
				result = KI.getLowestCard(KI.trumpfColor, KI.possibleCardStock);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the index of a non-trump card that no other player can beat, or -1; an ace is held
	 * back while the opponents still hold trump and the listed exceptions do not apply.
	 */
	private static int getBockCard() {
		int bestCard = -1;
		ArrayList<String> bockCards = new ArrayList<String>();
		/*
		 * Bockkarten sammeln.
		 * Die Kartenfarbe darf natuerlich nicht Trumpf sein!
		 */
		for (String card : possibleCardStock) {
			if (KI.isBock(currentSpiel, card, currentPlayer, true, false) && ! card.substring(0, 1).equalsIgnoreCase(KI.trumpfColor)) {
				bockCards.add(card);
				String hightesCard;
				// In Undeufe the first bock found is chosen, otherwise the latest one, so the
				// choice depends on the order of the hand; bestCard is rewritten on every bock
				// found.
				if (KI.trumpfColor.equalsIgnoreCase("u")) hightesCard = bockCards.get(0);
				else hightesCard = bockCards.get(bockCards.size() - 1);
				bestCard =  KI.getCardNumber(hightesCard, KI.possibleCardStock);
			}
		}
		/*
		 *  Ass nicht als Bock spielen, solange der Gegner noch Trumpf hat
		 */
		if ( bestCard > -1 && KI.possibleCardStock.get(bestCard).substring(1, 3).equalsIgnoreCase("50") ) {
			if ( ! KI.isUndeObe() 
					&&  ( ! currentSpiel.isZiehen() || playerRole == 5 )
					&&  KI.hasOtherTeamTrumpf(currentSpiel,true)
					&&  ! KI.isMatchPossible(currentSpiel) 
					&&  (! (KI.hasPlayerTrumpf(KI.getPartnerPlayer(currentPlayer)) && KI.playerRole == TRUMPFER_PARTNER_VORHAND) )
					&&  ! KI.asOfferte() ) {
				// With another bock available the neighbouring bock in list order replaces the
				// ace; with none the method gives up and returns -1.
				if ( bockCards.size() > 1 ) {
					if (KI.trumpfColor.equalsIgnoreCase("u")) bestCard =  KI.getCardNumber(bockCards.get(1), KI.possibleCardStock);
					else bestCard =  KI.getCardNumber(bockCards.get(bockCards.size() - 2), KI.possibleCardStock);
				}
				else {
					bestCard = -1;
				}
			}
		}
	
		return bestCard;
	}
	
	/**
	 * Tries to win the trick, first with a higher lead-color card and then by trumping; returns -1
	 * when the partner's winning card should be left alone or winning is not worth its cost.
	 */
	private static int getBattingCard() {
		int battingCardNo = -1;

		// Falls Partner bock gespielt hat, nicht abstechen
		// Ausnahmen: nur noch Trumpf und genug Bocks, Farbe nur noch bei mir oder Partner nicht am Stich
		if ( (! KI.isPartnerBock() 
					|| ( KI.getBockCardCount("") >= offeneStiche && (hasOnlyTrumpf(KI.possibleCardStock, trumpfColor))
					|| hasOnlyColor(vorhandColor)
					|| currentStich.getWinner() != partnerPlayer)) 
				// Wenn Partner bluten muss, muss ich ihn schonen!
				&& ! KI.getPartnerCard().equalsIgnoreCase(KI.trumpfColor+"50")
				) {

			// Hoechste Karte der Spielkarten finden
			int currentWinner = currentStich.getWinnerCardIndex();

			// Hoechste Karte zur Zeit am Stich finden
			int currentForce = KI.getCardForce(currentSpiel, currentStich.getCards().get(currentWinner).getCard(), trumpfColor, false);

			// Moegliche Stichkarten ermitteln bei Stichkarten-Vorhand
			ArrayList<String> possibleBattingCards = new ArrayList<>();
			// Only lead-color cards stronger than the current winner can take the trick without
			// trump.
			for (String card : possibleVorhandCards) {
				if ( KI.getCardForce(currentSpiel, card, trumpfColor, false) > currentForce ) {
					possibleBattingCards.add(card);
				}
			}

			// Under a trump lead this stage is skipped and only the trump stage can act.
			if ( possibleBattingCards.size() > 0 && ! KI.vorhandColor.equalsIgnoreCase(KI.trumpfColor) ) {
				/*
				 * Falls Stichfarbe Bock, dann immer hoechste Bockkarte.
				 * 
				 * Darf keine Trumpfstichfarbe sein!
				 */
				if ( KI.isBock(KI.currentSpiel, possibleBattingCards.get(KI.getHighestCard(vorhandColor,possibleBattingCards)), currentPlayer,true, false) 
						&& (! hasFellowPlayersTrumpf(currentSpiel) || isMatchPossible(currentSpiel) || isUndeObe() )) {
					battingCardNo = KI.getHighestCard(vorhandColor, possibleBattingCards);
				} 

				// Gegner kann noch Farbe geben
				else if (playerPosition != 4 && KI.hasFellowPlayersColor(currentSpiel,currentStich.getVorhandColor())) {
					battingCardNo = KI.getLowestCard(vorhandColor, possibleBattingCards);
					if ((hasFellowPlayersTrumpf(currentSpiel) && ! isUndeObe() && ! isMatchPossible(currentSpiel) ) 
							||	(isUndeObe() && isBock(currentSpiel, possibleBattingCards.get(battingCardNo), currentPlayer,true,false) )	) {
						// Ass zurueckhalten, solange mehr Trumpf im Spiel ist als offene Stiche
						if ( battingCardNo > -1
								&& possibleBattingCards.get(battingCardNo).substring(1, 3).equalsIgnoreCase("50")
								&& ! isMatchPossible(currentSpiel) && ! isUndeObe()
								&& 9 - currentSpiel.getStichCount() < gameTrumpfCount ) {
							battingCardNo = -1;
						}
					}
					else if ( ! isMatchPossible(currentSpiel) && hasPlayerTrumpf(currentPlayer) && ! isUndeObe() ) {
						battingCardNo = KI.getHighestCard(vorhandColor, possibleBattingCards);
					} 	else {
						battingCardNo = -1;
					} 
				}
				// Hoechste Karte, falls Gegner noch Trumpf in Hand hat
				else if ( KI.hasOtherTeamTrumpf(currentSpiel,false) ) {
					battingCardNo = KI.getHighestCard(vorhandColor, possibleBattingCards);
				}
				// Kleinste Karte
				else {
					battingCardNo = KI.getLowestCard(vorhandColor, possibleBattingCards);
				}
			}
			// Indices so far point into possibleBattingCards and must be mapped back to
			// possibleCardStock before returning.
			if ( battingCardNo > -1 ) battingCardNo = KI.getCardNumber(possibleBattingCards.get(battingCardNo), KI.possibleCardStock);

			// Falls keine Stichfarbenkarte vorhanden ist, dann Trumpf
			if (	battingCardNo == -1 
					&&
					(! KI.isPartnerBock() || ( KI.getBockCardCount("") >= offeneStiche) || currentStich.getWinner() != partnerPlayer )
					// Wenn Partner bluten muss, muss ich ihn schonen!
					&& ! KI.getPartnerCard().equalsIgnoreCase(KI.trumpfColor+"50") ) {
				
				// Hoechste Karte zur Zeit am Stich finden
				int currentStichTrumpfCard = KI.currentStich.getWinnerCardIndex();
				int trumpfForce = KI.getCardForce(KI.currentSpiel, KI.currentStich.getCards().get(currentStichTrumpfCard).getCard(), KI.trumpfColor, false);
				// Moegliche Stichkarten ermitteln bei Stichkartentrumpf
				ArrayList<String> possibleTrumpfBattingCards = new ArrayList<>();
				// Only trumps stronger than the trick's winner qualify, whether the winner is a
				// plain card or an earlier trump.
				for (String card : possibleTrumpfCards) {
					if ( KI.getCardForce(currentSpiel, card, KI.trumpfColor, false) > trumpfForce ) {
						possibleTrumpfBattingCards.add(card);
					}
				}

				if ( possibleTrumpfBattingCards.size() > 0 ) {
					switch (playerPosition) {
					case 4:
						/*
						 * Nicht abstechen, falls es sich nicht lohnt:
						 * kein Match moeglich, wenig Punkte am Stich, genug Trumpf im Spiel
						 */
						if (! KI.isMatchPossible(currentSpiel)
								&& (KI.currentStich.getPoints() < getAverageStichPoints() || KI.offeneStiche >= 5)
								&& !( KI.currentStich.getVorhandColor().equalsIgnoreCase(KI.trumpfColor) && KI.countMyTrumpfCards() > possibleTrumpfBattingCards.size() )
								&&  KI.currentStich.getPoints() < 14
								&& 
								(KI.gameTrumpfCount < KI.offeneStiche 
								|| KI.offeneStiche >= 8
								|| KI.gameTrumpfCount <= KI.countMyTrumpfCards() ) 
								&& (KI.getBockCardCount("") <= 0 || KI.trumpfCount != 0)
								&&	(
										! KI.vorhandColor.equalsIgnoreCase(KI.trumpfColor) 
										|| 
										! KI.isBock(currentSpiel, possibleTrumpfBattingCards.get(KI.getLowestCard(trumpfColor, possibleTrumpfBattingCards)), currentPlayer,false, false)
										)) {
							break;
						}
						// In last seat nobody can overtrump, so the lowest sufficient trump is
						// enough; earlier seats use the highest to avoid being overtrumped.
						battingCardNo = KI.getLowestCard(KI.trumpfColor, possibleTrumpfBattingCards);
						break;

					default:
						if (! KI.isMatchPossible(currentSpiel) && (KI.currentStich.getPoints() < getAverageStichPoints() || KI.offeneStiche >= 5)

								&&  KI.currentStich.getPoints() < 14
								&& 
								(KI.gameTrumpfCount < KI.offeneStiche 
								|| KI.offeneStiche >= 8
								|| KI.gameTrumpfCount <= KI.countMyTrumpfCards() ) 
								&& (KI.getBockCardCount("") <= 0 || KI.trumpfCount != 0) 
								&& 	(
										! KI.vorhandColor.equalsIgnoreCase(KI.trumpfColor) 
										|| 
										! KI.isBock(currentSpiel, possibleTrumpfBattingCards.get(KI.getLowestCard(trumpfColor, possibleTrumpfBattingCards)), currentPlayer,false, false)
										)
								) {
							break;
						}
						battingCardNo = KI.getHighestCard(KI.trumpfColor, possibleTrumpfBattingCards);
						break;
					}
				}
				if ( battingCardNo > -1 )battingCardNo = KI.getCardNumber(possibleTrumpfBattingCards.get(battingCardNo), KI.possibleCardStock);

				// Falls Partner Bock vorhanden ist, dann nicht abstechen
				if ( ( playerPosition == 4 && KI.isPartnerBock() )
						|| playerPosition == 3 && KI.isPartnerBock() && ! hasFellowPlayersTrumpf(currentSpiel) 
						) {
					battingCardNo = -1;
				}
			}
			if ( battingCardNo > -1 ) {
				// Nell und Buur nur bei genug Punkten oder Match einsetzen
				int trumpfForce = KI.getCardForce(KI.currentSpiel, KI.possibleCardStock.get(battingCardNo),trumpfColor,false);
				switch (trumpfForce) {
				case 99:
					// The trump 09 is spent only for a possible match or at least 10 points on the
					// trick.
					if ( ! (KI.isMatchPossible(currentSpiel) 
							|| KI.currentStichPoints >= 10 
							)) {
						battingCardNo = -1;
					}
					break;
				case 100:
					// The Buur is spent for a possible match after the first trick or for at least
					// 14 points on the trick; otherwise nothing is played from here.
					if ( (KI.isMatchPossible(currentSpiel) 
							&& KI.currentSpiel.getStichCount() != 1
							) || KI.currentStichPoints >= 14 ) {
					} else {
						battingCardNo = -1;
					}
					break;
				default:
					break;
				}
			}
		}
		return battingCardNo;
	}
	/*
	 * Spielt eine Bockfarbe aus dem Weis des Partners.
	 */
	private static int playPartnerWeisColor() {
		int cardNr = -1;
		ArrayList<String> bockColors = KI.getPartnerWeisColor();
		for (String bockColor : bockColors) {
			if ( ! bockColor.equalsIgnoreCase("")  && ! bockColor.equalsIgnoreCase(KI.trumpfColor)) {
				for (int i=0;i<KI.possibleCardStock.size();i++)
					if ( KI.possibleCardStock.get(i).substring(0, 1).equalsIgnoreCase(bockColor)) {
						cardNr = i;
					}
			}
		}
		return cardNr;
	}
	
	/**
	 * Picks a card to signal a color to the partner, avoiding colors the partner discarded,
	 * opponents' Weis bocks, trump and colors the partner could not follow.
	 */
	private static int getAnziehCard() {
		int anziehCard = -1;
		String[] colors = new String[]{"a","b","c","d"};
		ArrayList<String> verwerfColors = currentSpiel.getPlayerHasVerworfen(partnerPlayer);
		ArrayList<String> gegnerBockColors = getGegnerBockColors();

		// In Undeufe the copy is reverse-sorted so the scans below meet cards in the opposite
		// string order.
		ArrayList<String> cloneStock = new ArrayList<>(possibleCardStock);
		if (KI.trumpfColor.equalsIgnoreCase("u")) {
			Comparator<String> comparator = Collections.reverseOrder();
			Collections.sort(cloneStock, comparator);
		}
		// Always true here; the block runs on every call.
		if ( anziehCard == -1 ) {
			// Farben sammeln, welche angezogen werden koennen
			ArrayList<String> possibleColors = new ArrayList<>();
			for (String color: colors) {
				if ( ! verwerfColors.contains(color) 
						&&  ! gegnerBockColors.contains(color)  ) {
					if ( ! color.equalsIgnoreCase(trumpfColor) ) {
						// Farbe, die der Partner nicht mehr hat, nicht anziehen
						if ( ! KI.currentSpiel.getPlayerHasNichtAngegeben(KI.partnerPlayer).contains(color)) {
							possibleColors.add(color);
						}
					}
				}

			}
			// The signal is sent only when exactly one color qualifies; with several, the
			// best-color fallback below decides.
			if ( possibleColors.size() == 1 ) {
				outer:
					for (String possibleColor : possibleColors ) {
						for ( int i=0;i<cloneStock.size();i++) {
							if ( cloneStock.get(i).substring(0, 1).equalsIgnoreCase(possibleColor) 
									&&
									! possibleColor.equalsIgnoreCase(trumpfColor)
									// Keinen Bock anziehen
									&& ! KI.isBock(KI.currentSpiel, cloneStock.get(i), currentPlayer, true, false)) {
								anziehCard = KI.getCardNumber(cloneStock.get(i), KI.possibleCardStock);
								break outer;
							}
						}
					} 
			}
		}
		if ( anziehCard == -1 ) {
			// Fallback: first card in the scan order of the hand's best color, skipping aces
			// except in Undeufe.
			String bestColor = getBestColor();
			for ( int i=0;i<cloneStock.size();i++) {
				if ( cloneStock.get(i).substring(0, 1).equalsIgnoreCase(bestColor)
						// Kein Ass anziehen, ausser bei Undeufe
						&&	( ! cloneStock.get(i).substring(1, 3).equalsIgnoreCase("50") || KI.trumpfColor.equalsIgnoreCase("u"))
						) {
					anziehCard = KI.getCardNumber(cloneStock.get(i), KI.possibleCardStock);
					break;
				}
			}
		}
		return anziehCard;
	}
	
	/**
	 * Picks a card to throw away when the trick cannot or should not be won.
	 */
	private static int getVerwerfCard() {
		int verwerfCard = -1;
		// Slalom im vorletzten Stich: hoechste Karte verwerfen
		if (     currentSpiel.getOriginalTrumpfColor().length() > 1 
				&&  currentSpiel.getOriginalTrumpfColor().substring(1, 2).equalsIgnoreCase("s") 
				&&  currentSpiel.getStichCount() == 8) {
			verwerfCard = getHighestCard(KI.vorhandColor, KI.possibleCardStock);
			if ( verwerfCard == -1 ) verwerfCard = getHighestCard("", KI.possibleCardStock);
			/*
			 *  Falls immer noch keine Karte vorhanden ist, dann die normale Verwerflogik
			 */
			if ( verwerfCard >= 0 ) {
				return verwerfCard;
			}
		}
		
		// The worst color is empty when every color in the hand holds something worth keeping,
		// which leads to the any-color search below.
		String worstColor = getWorstColor();
		if ( ! worstColor.equalsIgnoreCase("") ) verwerfCard = KI.getLowestCard(worstColor, KI.possibleCardStock);
		if ( verwerfCard == -1 ) {
			// Konnte keine Farbe evaluiert werden oder keine
			// tiefe Karte gefunden werden
			verwerfCard = KI.getLowestCard("", KI.possibleCardStock);
		}
		
		/*
		 * Bock, Ass oder Zehner nicht verwerfen, sondern kleinsten Trumpf,
		 * sofern der Partner nicht Bock hat
		 */
		if ( verwerfCard > -1 && ( ! KI.isPartnerBock()) 
				&& 
				(KI.isBock(KI.currentSpiel, KI.possibleCardStock.get(verwerfCard), currentPlayer, false, true) 
				||
				KI.possibleCardStock.get(verwerfCard).substring(1, 3).equalsIgnoreCase("50")
				&&  ! isUndeObe()
				||  KI.possibleCardStock.get(verwerfCard).substring(1, 3).equalsIgnoreCase("10")
				) ) {
			// Suche Trumpf mit tiefster Karte
			int trumpfCard =  getLowestCard(KI.trumpfColor, KI.possibleCardStock);
			if ( trumpfCard > -1 ) verwerfCard = trumpfCard;
		}
		return verwerfCard;
	}
	
	/**
	 * Follows suit cheaply: the lowest lead-color card, but only if the hand holds a lead-color
	 * card other than the trump Buur.
	 */
	private static int getFarbenCard() {
		int farbenCard = -1;
		
		if (KI.hasVorhandCard(KI.possibleCardStock, currentStich)) {
			// Kleinste Karte der Vorhandfarbe
			farbenCard = KI.getLowestCard(vorhandColor, possibleCardStock);
		}
		
		return farbenCard;
	}

	/**
	 * Answers a color the partner signalled: the highest card of the first signalled color the
	 * opponents' Weis does not block.
	 */
	private static int retournieren() {
		int retourCard = -1;
		// Local partner number equals the partnerPlayer field; it shadows it within this method.
		int partnerPlayer = getPartnerPlayer(currentPlayer);
		ArrayList<String> gegnerBockColors = getGegnerBockColors();
		
		if ( currentSpiel.getPlayerHasAngezogen().get(partnerPlayer).size() > 0 ) {
			for (int i=0;i<currentSpiel.getPlayerHasAngezogen().get(partnerPlayer).size();i++) {
				String color = currentSpiel.getPlayerHasAngezogen().get(partnerPlayer).get(i);
				if ( ! gegnerBockColors.contains(color)) {
					retourCard = KI.getHighestCard(color, KI.possibleCardStock);
					if ( retourCard > -1 ) {
						// Removing the color from the game's shared list means each partner signal
						// is answered only once.
						currentSpiel.getPlayerHasAngezogen().get(partnerPlayer).remove(i);
						break;
					}
				}
			}
		}
		
		return retourCard;
	}
	
	/**
	 * Adds points to a trick the partner is securely winning: a ten, an 8 in Undeufe or Obenabe,
	 * or an ace when allowed; the last matching card in the hand wins, -1 otherwise.
	 */
	private static int getSchmierCard() {
		int schmierCard = -1;

		/*
		 * Schmieren, falls der Partner den Stich sicher hat
		 */
		if (KI.isPartnerBock()) {
			boolean isAsPossible = false;
			// An ace may be given when trumps still in play are at least the open tricks in a
			// trump game and either neither this player nor the partner has trump or it is trick
			// 8.
			if ( KI.gameTrumpfCount >= 9 - KI.currentSpiel.getStichCount() 
					&&  ! KI.isUndeObe() 
					&&
					( ( ! KI.hasPlayerTrumpf(partnerPlayer) && ! KI.hasPlayerTrumpf(currentPlayer) ) 
					|| 	currentSpiel.getStichCount() == 8))
				isAsPossible = true;

			for (int i=0;i<possibleCardStock.size();i++) {
				String card = possibleCardStock.get(i);
				// Cards of the lead color qualify, or any color when this player cannot follow.
				if (
						(card.substring(0, 1).equalsIgnoreCase(KI.vorhandColor)
								|| ! KI.hasVorhandCard(KI.possibleCardStock, KI.currentStich))
						// Nie Trumpf schmieren
						&&  ! card.substring(0, 1).equalsIgnoreCase(KI.trumpfColor)
						// Keinen Bock schmieren, ausser ein Ass ist erlaubt
						&& ( (! KI.isBock(KI.currentSpiel, card, currentPlayer, false, true) || isAsPossible )
								)) {
					int point = Integer.valueOf(card.substring(1, 3));
					if ( point == 10 || (point==8 && KI.isUndeObe()) || ( point == 50 && isAsPossible) ) {
						schmierCard = i;
					}
				}
			}
		}

		return schmierCard;
	}
	
	/**
	 * When the partner led trump and this player holds the Buur: with at most two trumps and under
	 * 14 points, or a secure partner, keep the Buur and play the lowest trump (exactly two trumps)
	 * or the lowest card of the worst color; otherwise play the Buur. Any other case returns -1.
	 */
	private static int playTrumpfBuur() {
		return 
		/*
		 * Nicht bei Obenabe oder Undeufe
		 */
		KI.isUndeObe() ? -1:
			/*
			 * Wenn Partner Trumpf spielt, dann puuren
			 * Buur nur zurueckhalten, falls 2 oder weniger Trumpf vorhanden sind
			 */
			KI.getPartnerCard().substring(0, 1).equalsIgnoreCase(KI.trumpfColor)
			&& KI.haveCard(KI.trumpfColor+"20") 
			? (KI.countMyTrumpfCards() <= 2 && currentStich.getPoints() < 14) || KI.isPartnerBock()
					? KI.countMyTrumpfCards() == 2 ? KI.getLowestCard(KI.trumpfColor, KI.possibleCardStock) :KI.getLowestCard(KI.getWorstColor(), KI.possibleCardStock)
							: KI.getCardPos(KI.trumpfColor+"20")
					: -1;	
	}
	
	/**
	 * Leading trump in the first trick: without the Buur, or with three or more trumps, lead the
	 * highest trump.
	 */
	private static int getHighestTrumpfCard() {
		/*
		 * Ohne Buur oder mit 3 und mehr Trumpf den hoechsten Trumpf spielen
		 */

		if ( ! KI.isUndeObe() ) {
			if ( KI.haveCard(KI.trumpfColor+"20") && countMyTrumpfCards() < 3 ) {
				// With the Buur and two trumps the direct trump chooser leads the lower one and
				// the chooser's partner the higher; with one trump a worst-color card is led;
				// other combinations return -1.
				if ( countMyTrumpfCards() == 2 && playerRole == KI.TRUMPFER_VORHAND )
					return KI.getLowestCard(KI.trumpfColor, KI.possibleCardStock);
				else if ( countMyTrumpfCards() == 2 && ( playerRole == KI.TRUMPFER_PARTNER_VORHAND ||  playerRole == KI.TRUMPFER_PARTNER_RUECKHAND ))
					return KI.getHighestCard(KI.trumpfColor, KI.possibleCardStock);
				else if ( countMyTrumpfCards() == 1 ) 
					return KI.getLowestCard(KI.getWorstColor(), KI.possibleCardStock);
				else if ( countMyTrumpfCards() == 0 )
					return getPictureCard(KI.getBestColor());
			} else
				return KI.getHighestCard(KI.trumpfColor, KI.possibleCardStock);
		}
		return -1;
	}
	
	/**
	 * Decides whether to take over the partner's trick with trump; returns -1 in Undeufe or
	 * Obenabe or when taking over does not pay.
	 */
	private static int uebernehmen() {
		int uebernehmenCard = -1;
		if ( ! KI.isUndeObe() ) {
			String partnerCard = KI.getPartnerCard();
			// Force of the card currently winning the trick, used to check whether this player's
			// top trump would beat it.
			int winnerForce = KI.getCardForce(KI.currentSpiel, KI.currentStich.getCards().get(currentStich.getWinnerCardIndex()).getCard(), trumpfColor, false);
			// Mitspieler Trumpf?
			if ( KI.getPartnerCard().substring(0, 1).equalsIgnoreCase(KI.trumpfColor) && KI.haveCard(KI.trumpfColor+"20") ) {
				if ( KI.countMyTrumpfCards() > 2 ) {
					/*
					 * Partner hat Nell gespielt oder ist Bock
					 */
					if ( (partnerCard.substring(0, 1).equalsIgnoreCase(KI.trumpfColor) && partnerCard.substring(1, 3).equalsIgnoreCase("09")) || isPartnerBock()) {
						// Kleinster Trumpf abfeuern
						uebernehmenCard = getLowestCard(KI.trumpfColor, KI.possibleCardStock);
					} else {
						// Buur abfeuern
						uebernehmenCard = KI.getCardPos(KI.trumpfColor+"20");
					}
				} else if ( countMyTrumpfCards() == 2 ) {
					// With the Buur and exactly two trumps the highest trump is played only for at
					// least 14 points when the partner is not secure.
					if ( currentStich.getPoints() >= 14 && !isPartnerBock() ) 
						uebernehmenCard = getHighestCard(trumpfColor, possibleCardStock);
					else
						uebernehmenCard = getLowestCard(trumpfColor, possibleCardStock);
				} else {
					uebernehmenCard = KI.getLowestCard(KI.getWorstColor(), KI.possibleCardStock);
				}
			} else if (KI.getPartnerCard().substring(0, 1).equalsIgnoreCase(KI.trumpfColor)) {
				// Mitspieler Trumpf ohne Buur?
				// Partner ist nicht Sieger am Stich
				if ( currentStich.getWinner() != partnerPlayer ) {
					uebernehmenCard = getHighestCard(trumpfColor, possibleCardStock);
					// Trumpf sparen, wenn eigene Karte nicht staerker ist
					// oder zu wenig Trumpf auf der Hand
					if ( uebernehmenCard == -1 || KI.getCardForce(currentSpiel, possibleCardStock.get(uebernehmenCard), KI.trumpfColor, false) < winnerForce || KI.countMyTrumpfCards() < 3 ) {
						uebernehmenCard = getLowestCard(KI.trumpfColor, KI.possibleCardStock);
					}
				}
			}	// Mitspieler kein Trumpf?
			else {
				// Partner ist nicht Sieger am Stich
				if ( currentStich.getWinner() != partnerPlayer ) {
					uebernehmenCard = getHighestCard(trumpfColor, possibleCardStock);
					/*
					 * Nur uebernehmen, wenn eigene Karte staerker ist und auf der Hand noch 3 Trumpf
					 * vorhanden sind.
					 * 
					 * Nicht uebernehmen, wenn eigener Buur ohne Nell vorhanden ist
					 */
					if ( uebernehmenCard == -1
							|| KI.getCardForce(currentSpiel, possibleCardStock.get(uebernehmenCard), KI.trumpfColor, false) < winnerForce 
							|| KI.countMyTrumpfCards() < 3 
							|| (KI.haveCard(KI.trumpfColor+"20") && ! KI.haveCard(KI.trumpfColor+"09")) ) 
					{
						uebernehmenCard = -1;	// Nicht uebernehmen
					}
				}
			}			
		}
		return uebernehmenCard;
	}
	
	/**
	 * Leads again the color of the last trick this player won by leading, playing its lowest card,
	 * unless that color is trump or the last winning card is itself a bock.
	 */
	private static int nachdoppeln() {
		/* Farbe des letzten gewonnenen Stiches nachdoppeln */
		String lastStichCard;
		// For the Slalom codes "os" and "us" getLastWinCard is called with 2, otherwise with 1.
		if ( ! currentSpiel.getOriginalTrumpfColor().equalsIgnoreCase("os") && ! currentSpiel.getOriginalTrumpfColor().equalsIgnoreCase("us") ) lastStichCard = currentSpiel.getLastWinCard(1);
		else lastStichCard = currentSpiel.getLastWinCard(2);

		return  ( ! lastStichCard.equalsIgnoreCase("")  && 
					! lastStichCard.substring(0, 1).equalsIgnoreCase(KI.trumpfColor) 
					// Nicht Bock nachdoppeln!
					&&  ! KI.isBock(KI.currentSpiel, lastStichCard, KI.currentPlayer, true, false) 
					&&  KI.currentSpiel.getLastVorhandPlayer() == currentPlayer	// Letzter Stich wurde von mir ausgespielt
				) 
				? KI.getLowestCard(lastStichCard.substring(0, 1), KI.possibleCardStock) : -1;
	}
	
	/**
	 * Cashes the ace of the lead color while it can still win, before an opponent can trump it;
	 * returns the first qualifying index or -1.
	 */
	private static int asSichern() {
		// Hoechste Karte der Spielkarten finden
		int currentWinner = currentStich.getWinnerCardIndex();
		
		// Hoechste Karte zur Zeit am Stich finden
		int currentForce = KI.getCardForce(currentSpiel, currentStich.getCards().get(currentWinner).getCard(), trumpfColor, false);

		for (int i=0;i<possibleCardStock.size();i++) {
			String card = possibleCardStock.get(i);
			
			if ( card.substring(0, 1).equalsIgnoreCase(vorhandColor) && card.substring(1, 3).equalsIgnoreCase("50")  
					// Kein Trumpfass
					&& ! card.substring(0, 1).equalsIgnoreCase(KI.trumpfColor)
					// Partner hat Bock oder das Ass sticht
					&& (isPartnerBock() || KI.getCardForce(currentSpiel, card, KI.trumpfColor, false) > currentForce )
					// Sichern falls Abstechen durch den Gegner noch moeglich ist
					&& ( (playerPosition == 4 && KI.hasOtherTeamTrumpf(currentSpiel, false))
					|| ( playerPosition < 4 && KI.hasOtherTeamTrumpf(currentSpiel, false) && ! KI.hasFellowPlayersTrumpf(currentSpiel) && ! KI.hasFellowPlayersColor(currentSpiel, vorhandColor) ) ) 
							){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * First legal card of the color with value 20, 30 or 40, or -1.
	 */
	private static int getPictureCard(String color) {
		for (int i=0; i<possibleCardStock.size();i++) {
			String card = possibleCardStock.get(i);
			String points = card.substring(1, 3);
			if ( card.substring(0, 1).equalsIgnoreCase(color) 
					&&  (points.equalsIgnoreCase("20") || points.equalsIgnoreCase("30") || points.equalsIgnoreCase("40")) ) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Strongest card of the given color, or of any color when the color is empty; forces are
	 * Slalom-aware and must exceed 0, so an empty match yields -1.
	 */
	private static int getHighestCard(String vorhandColor, ArrayList<String> cardStock) {
		int cardForce = 0;
		int highestCard = -1;

		for (int i=0; i<cardStock.size();i++) {
			String card = cardStock.get(i);

			if (card.substring(0, 1).equalsIgnoreCase(vorhandColor) || vorhandColor.equalsIgnoreCase("")  ) {
				int f = getCardForce(currentSpiel,card,KI.trumpfColor, true);
				if ( f > cardForce) {
					cardForce = f;
					highestCard = i;
				}
			}
		}
		return highestCard;
	}
	
	/**
	 * Cards are compared on color and two-digit value only; the index returned refers to
	 * possibleCardStock.
	 */
	private static int getCardPos(String searchCard) {
		for (int i=0; i<possibleCardStock.size();i++) {
			String card = possibleCardStock.get(i);
			if (card.substring(0, 3).equalsIgnoreCase(searchCard) ) 
				return i;
		}
		return -1;
	}

	private static boolean haveCard(String searchCard) {
		boolean z = false;
		for (int i=0; i<possibleCardStock.size();i++) {
			String card = possibleCardStock.get(i);
			if (card.substring(0, 3).equalsIgnoreCase(searchCard) ) {
				z = true;
				break;
			}
		}
		return z;
	}
	
	/**
	 * The partner plays two seats before this player, so with two or more cards in the trick the
	 * partner's card is the second last; otherwise the empty string is returned.
	 */
	private static String getPartnerCard() {
		String partnerCard = "";
		// Mitspieler-Karte bestimmen
		int stichCardCount = currentStich.getCardCount();
		if ( stichCardCount >= 2 ) partnerCard = currentStich.getCards().get(stichCardCount-2).getCard();
		return partnerCard;
	}
	
	/**
	 * True when no opponent trump is counted, or when this player's highest trump beats every
	 * trump held by anyone else.
	 */
	private static boolean haveHighestTrumpfCard() {
		boolean haveHighestTrumpfCard=false;

		if ( KI.trumpfCount == 0 ) {
			haveHighestTrumpfCard = true;
		} else {
			/*
			 * Besitze ich die hoechste Karte?
			 */
			int result = KI.getHighestCard(KI.trumpfColor, KI.possibleCardStock);
			if (	
					result != -1 
					&& KI.isBock(KI.currentSpiel, KI.possibleCardStock.get(result), KI.currentPlayer, false, false)
					){
				haveHighestTrumpfCard = true;
			}
		}
		return haveHighestTrumpfCard;
	}

	/**
	 * A schiebe player of -1 means nobody pushed, so the trump chooser chose directly (Vorhand
	 * role).
	 */
	private static int getPlayerRole(final int player) {
		int playerRole = 5;

		// Teampartnernummer ermitteln
		final int partnerPlayer = getPartnerPlayer(player);

		if ( currentSpiel.getTrumpfPlayer() == player ) {
			// Trumpfmacher Vorhand?
			if ( currentSpiel.getSchiebePlayer() == -1 ) {
				playerRole = TRUMPFER_VORHAND;
			} else {
				playerRole = TRUMPFER_RUECKHAND;
			}
		} else if ( currentSpiel.getTrumpfPlayer() == partnerPlayer ) {
			// Trumpfmacher-Partner Vorhand
			if ( currentSpiel.getSchiebePlayer() == -1 ) {
				playerRole = TRUMPFER_PARTNER_VORHAND;
			} else {
				playerRole = TRUMPFER_PARTNER_RUECKHAND;
			}
		}

		return playerRole;
	}
	
	/**
	 * Seat in the current trick: 1 when no card has been played yet, 4 when three cards lie on the
	 * table.
	 */
	private static int getPlayerPos(final Stich stich) {
		final int playerPos = stich.getCardCount()+1;
		return playerPos;
	}


	/**
	 * Scores the hand for each color, Undeufe, Obenabe and Slalom and returns a trump code,
	 * optionally prefixed with "7" or "8" in Coiffeur, or "X" to push; may record a push in the
	 * Spiel.
	 */
	public static String setTrumpfColor(final ArrayList<String> cardStock, final int player, final Spiel spiel, final int[] colorFactors, final String[] cardColors) {
		HashMap<String,Integer> colorPoints = new HashMap<>();
		int playedCoiffeurColors = 0;
		String trumpf = "";

		/*
		 *  Punkte je Farbe sowie fuer Undeufe und Obenabe berechnen und daraus
		 *  den Trumpf waehlen oder schieben ("X").
		 */
		
		// Wenn alle 8 Farben gespielt wurden, wird geschoben
		for ( final int colorFactor : colorFactors ) {
			// A factor of 0 marks a color already used; eight used entries force a push.
			if ( colorFactor == 0 ) playedCoiffeurColors++;
		}
		
		if ( playedCoiffeurColors == 8 ) {
			return "X";
		} else {
			// Punkte einer Farbe
			int points = 0;
			int colorCounter = 0;
			String[] colors = new String[] {"a","b","c","d"};
			for (String color : colors) {
				for (int i=0;i<cardStock.size();i++) {
					String card = cardStock.get(i);
					// Characters 1 to 3 hold the card value as a two-digit number.
					int point = Integer.valueOf(card.substring(1, 3));
					// Cards of other colors add 6 only for an ace. Example for color a: a20, a09,
					// a50, a10 and b50 give 57+27+16+14+6 = 120.
					if ( ! card.substring(0, 1).equalsIgnoreCase(color)) {
						switch (point) {
						case 50:
							point = 6;
							break;
						default:
							point = 0;
							break;
						}
						points += point;
					}
					else {
						switch (point) {
						case 9: point = 27; break;
						case 20: point = 57; break;
						case 50: point = 16; break;
						default: point = 14; break;
						}
						points += point;
					}
				}
				colorPoints.put(color,points);
				// Counts colors with any points; with at least one ace in the hand every color
				// scores above 0.
				if ( points > 0 ) colorCounter++;
				
				points = 0;
			}

			String sixColor = "";
			String sevenColor = "";
			// Punkte fuer Undeufe zaehlen
			for (int i=0;i<cardStock.size();i++) {
				int point = 0;
				String card = cardStock.get(i);
				int p = Integer.valueOf(card.substring(1, 3));
				
				switch (p) {
				case 6:
					point = 20;
					sixColor = card.substring(0, 1);
					break;
				case 7:
					if ( card.substring(0, 1).equalsIgnoreCase(sixColor) ) {
						point = 20;
						sevenColor = card.substring(0, 1);
					}
					else point = 10;
					break;
				case 8:
					if ( card.substring(0, 1).equalsIgnoreCase(sevenColor) ) point = 20;
					else point = 5;
					break;
				default:
					break;
				}
				points += point;
			}
			// In Coiffeur Undeufe always competes. Otherwise it competes only if
			// colorFactors[4] is positive and the score is at least 80. Obenabe follows the same
			// rule with colorFactors[5].
			if ( spiel.getGameTyp() == Partie.GAME_TYP_COIFFEUR ) {
				colorPoints.put("u",points);
			} else {
				if ( colorFactors[4] > 0 ) if ( points > 79 ) colorPoints.put("u", points);
			}
			
			int undenufePoints = points;
			points = 0;
			
			String aceColor = "";
			String kingColor = "";
			// Punkte fuer Obeabe zaehlen
			for (int i=cardStock.size()-1; i > -1 ;i--) {
				int point = 0;
				String card = cardStock.get(i);
				int p = Integer.valueOf(card.substring(1, 3));
				
				switch (p) {
				case 30:
					if ( card.substring(0, 1).equalsIgnoreCase(kingColor) )
						point = 20;
					else point = 5;
					break;
				case 40:
					if ( card.substring(0, 1).equalsIgnoreCase(aceColor) ) {
						point = 20;
						kingColor = card.substring(0, 1);
					}
					else point = 10;
					break;
				case 50:
					point = 20;
					aceColor = card.substring(0, 1);
					break;
				default:
					break;
				}
				points += point;
			}
			if ( spiel.getGameTyp() == Partie.GAME_TYP_COIFFEUR ) {
				colorPoints.put("o",points);
			} else {
				if ( colorFactors[5] > 0 ) if ( points > 79 ) colorPoints.put("o", points);
			}

			int obenabePoints = points;

			// Trumpfmax. Farbe ermitteln
			trumpf = "";
			int maxPoints = 0;
			// The map's key order is not fixed, and a key counts only if its factor index maps to
			// a positive factor; equal scores keep the first key reached.
			for (int i=0;i<colorPoints.size();i++) {
				String key = (String)colorPoints.keySet().toArray()[i];
				points = colorPoints.get(key);
				
				// Nur akzeptieren, falls dieser Trumpf auch gewaehlt werden koennte!
				if (points > maxPoints) if ( colorFactors[getCoiffeurTrumpfFactor(key, cardColors)] > 0 ) {maxPoints = points;trumpf = key;}
			}

			if (spiel.getGameTyp() == Partie.GAME_TYP_COIFFEUR) {
				// A Coiffeur score above 130 is taken at once with the highest allowed multiplier
				// prefix.
				if ( maxPoints > 130) {
					if (colorFactors[7] > 0) trumpf = "8" + trumpf;
					else if (colorFactors[6] > 0) trumpf = "7" + trumpf;
					return trumpf;
				}
				
				if (spiel.getCoiffeurHasGeschoben(player)) {
					if ( maxPoints > 78 && ! trumpf.equalsIgnoreCase("") ) {
					} 
					// Coiffeur hat schon geschoben. Daher muss er Trumpf bilden.
					trumpf = "";
					maxPoints = 0;
					for (int i=0;i<colorPoints.size();i++) {
						String key = (String)colorPoints.keySet().toArray()[i];
						int colorFactor = colorFactors[getCoiffeurTrumpfFactor(key, cardColors)];
						// After a push, scores are weighted by 126 minus 14 times the factor;
						// because >= is used, equal weighted scores favour the later key.
						points = colorPoints.get(key)*(126-(colorFactor*14));
						if (colorFactor > 0 && points >= maxPoints) {maxPoints = points;trumpf = key;}
					}
					
					// With no allowed key the raw best key is used with a multiplier prefix, or
					// the player pushes if no multiplier is available.
					if ( trumpf.equalsIgnoreCase("")) {
						for (int i=0;i<colorPoints.size();i++) {
							String key = (String)colorPoints.keySet().toArray()[i];
							points = colorPoints.get(key);
							if (points > maxPoints) {maxPoints = points;trumpf = key;}
						}
						if (colorFactors[7] > 0) trumpf = "8" + trumpf;
						else if (colorFactors[6] > 0) trumpf = "7" + trumpf;
						else trumpf = "X";
					}
					return trumpf;
				}
				// Schieben, weil ich nicht genuegend Punkte habe fuer einen Trumpf.
				if ( maxPoints <= 115) {
					spiel.setCoiffeurHasGeschoben(player);					
					trumpf = "X";
				}
				return trumpf;
			}
			
			
			/*
			 * 	Slalom
			 */
			if (colorFactors[6] > 0) {
				// Slalom is offered only without a prior push and with both Undeufe and Obenabe
				// above 39; its key is "us" or "os" after the stronger part.
				if ( obenabePoints > 39 && undenufePoints > 39 && spiel.getSchiebePlayer() == -1 ) {
					int slalomPoints = obenabePoints+undenufePoints;

					if ( undenufePoints > obenabePoints ) {
						if (slalomPoints > maxPoints ) {trumpf = "us";maxPoints = slalomPoints;}
						colorPoints.put("us", slalomPoints);
					} else {
						if (slalomPoints > maxPoints ) {trumpf = "os";maxPoints = slalomPoints;}
						colorPoints.put("os", slalomPoints);
					}
				}
			}
			/*
			 * 		Weis beruecksichtigen
			 */
			if ( spiel.getWeisSetting() == 0 ) {
				Weis weis = spiel.search4CardWeis(player);
				if ( weis != null && weis.getBestCard() != null ) {
					if ( weis.getBestCard().substring(1, 3).equalsIgnoreCase("06") || weis.getBestCard().substring(1, 3).equalsIgnoreCase("07") ) {
						if ( colorFactors[4] > 0 ) return "u";
					}
					if ( weis.getBestCard().substring(1, 3).equalsIgnoreCase("50") || weis.getBestCard().substring(1, 3).equalsIgnoreCase("40") ) {
						if ( colorFactors[5] > 0 ) return "o";
					}
				}
			}

			/*
			 * Beim Trumpf wird zusaetzlich der Faktor beruecksichtigt.
			 */
			int maxFactor = 0;
			int minFactor = 99;
			for (int cf : colorFactors ) {
				if ( cf > maxFactor && cf > 0) maxFactor = cf;
				if ( cf < minFactor && cf > 0) minFactor = cf;
			}
			// True when the positive factors differ, which turns on the weighted re-ranking below.
			boolean multiFactors = maxFactor>minFactor;
			
			// Situationen
			if ( spiel.getSchiebePlayer() == -1 ) {
				if ( maxPoints > 112 ) {
					if ( multiFactors ) {
						maxPoints=0;
						Set<String> keys =colorPoints.keySet();
						for (String key : keys) {
							float f = (float)getTrumpfFactor(key, cardColors, colorFactors)/10;
							// Example: factor 3 gives f = 0.3, so 100 points become 130.
							int point = (int)(colorPoints.get(key)*(1+f));
							if ( point > maxPoints ) {
								maxPoints = point;
								trumpf = key;
							}
						}
					}
					return trumpf;
				}
				else if ( 	(maxPoints > 98) && ( ! multiFactors || getTrumpfFactor(trumpf, cardColors, colorFactors) > 1)
						|| (maxPoints > 78 && (colorCounter < 4 && hasBauer(cardStock, trumpf)))
						) {
					
					return trumpf;
				} else {
					trumpf = "X";
					spiel.setSchiebePlayer(player);
				}
			} else {
				// A pushed-to player must choose: above 78 high factors are boosted, otherwise
				// divided, e.g. 80 / 1.3 = 61.
				if ( maxPoints > 78 ) {
					if ( multiFactors ) {
						maxPoints=0;
						Set<String> keys =colorPoints.keySet();
						for (String key : keys) {
							float f = (float)getTrumpfFactor(key, cardColors, colorFactors)/10;
							int point = (int)(colorPoints.get(key)*(1+f));
							if ( point > maxPoints ) {
								maxPoints = point;
								trumpf = key;
							}
						}
					}
				} else {
					// Bei wenig Punkten hohe Faktoren abwerten
					if ( multiFactors ) {
						maxPoints=0;
						Set<String> keys =colorPoints.keySet();
						for (String key : keys) {
							float f = (float)getTrumpfFactor(key, cardColors, colorFactors)/10;
							int point = (int)(colorPoints.get(key)/(1+f));
							if ( point > maxPoints ) {
								maxPoints = point;
								trumpf = key;
							}
						}
					}
				}
			}
		}
		return trumpf;
	}

	/**
	 * Returns the position of the color in cardColors, used as an index into colorFactors; 1 when
	 * absent, and the last match when repeated.
	 */
	private static int getCoiffeurTrumpfFactor(final String trumpfColor, final String[] cardColors) {
		int factor = 1;
		for (int i=0;i<cardColors.length;i++) {
			if ( cardColors[i].equalsIgnoreCase(trumpfColor) ) factor = i; 
		}
		return factor;
	}
	
	/**
	 * Undeufe and Obenabe count as having a Bauer; for colors only the 20 of that color counts.
	 */
	private static boolean hasBauer(final ArrayList<String> cardStock, String trumpf) {
		boolean hasBauer = false;
		
		// Bei Undeufe / Obenabe gibt es keinen Bauer
		if ( trumpf.substring(0, 1).equalsIgnoreCase("u") || trumpf.substring(0, 1).equalsIgnoreCase("o")) return true; 
		
		for (int i=0; i<cardStock.size();i++) {
			String card = cardStock.get(i);
			if ( card.substring(0,1).equalsIgnoreCase(trumpf) ) {
				if (  card.substring(1, 3).equalsIgnoreCase("20") ) {
					return true;
				}
			}
		}
		return hasBauer;
	}
	
	/**
	 * Factor for a key taken from colorFactors at the matching cardColors position; 1 when the key
	 * is not listed.
	 */
	private static int getTrumpfFactor(final String trumpfColor, final String[] cardColors, final int[] colorFactors) {
		int factor = 1;
		for (int i=0;i<cardColors.length;i++) {
			if ( cardColors[i].equalsIgnoreCase(trumpfColor) ) factor = colorFactors[i]; 
		}
		return factor;
	}
	
	/**
	 * False when any player, the card's owner included, holds a stronger card of the same color.
	 */
	public synchronized static boolean isHighestColorCard(final Spiel pSpiel, final String pPlayerCard) {
		boolean isHighestColorCard = true;
		int playerCardForce = KI.getCardForce(pSpiel,pPlayerCard,pSpiel.getTrumpfColor(), false);
		String playerCardColor = pPlayerCard.substring(0,1);

		ArrayList<Player> players = pSpiel.getPlayers();
		for(final Player player : players) {
			ArrayList<String> cards = new ArrayList<>(player.getCardStock());
			Collections.sort(cards);
			for (int i=0; i < cards.size(); i++) {
				String card = cards.get(i);
				int p = KI.getCardForce(pSpiel, card, pSpiel.getTrumpfColor().substring(0, 1), false);
				if ( p > playerCardForce ) {
					if ( card.substring(0, 1).equalsIgnoreCase(playerCardColor) ) {
						isHighestColorCard = false;
					}
				}
			}
		}

		return isHighestColorCard;
	}
	
	/**
	 * Decides whether a card cannot be beaten by reading the hands of all other players; with
	 * pCheckFellows a color no later opponent can follow counts as a bock.
	 */
	private static boolean isBock(final Spiel pSpiel, final String pPlayerCard, final int pPlayerNo, final boolean pCheckFellows, final boolean pIsSlalom) {
		boolean isBock=true;

		// Gegner nach mir koennen die Farbe nicht mehr geben
		if ( ! KI.hasFellowPlayersColor(pSpiel, pPlayerCard.substring(0, 1)) && pCheckFellows) {
			isBock = true;
		} else {
			// If the other team cannot hold the color, the card is a bock without looking at
			// hands.
			if ( KI.hasOtherTeamColor(pSpiel, pPlayerCard.substring(0, 1)) ) {
				int playerCardForce = KI.getCardForce(pSpiel,pPlayerCard,pSpiel.getTrumpfColor().substring(0, 1), pIsSlalom);
				String playerCardColor = pPlayerCard.substring(0,1);

				ArrayList<Player> players = pSpiel.getPlayers();
				int i = 0;
				for(final Player player : players) {
					if (pPlayerNo != i) {
						ArrayList<String> cards = new ArrayList<>(player.getCardStock());
						Collections.sort(cards);
						for (String card : cards) {
							// Trumpfkarten ueberspringen, ausser die Karte ist selbst Trumpf
							if ( card.substring(0, 1).equalsIgnoreCase(pSpiel.getTrumpfColor()) && ! pPlayerCard.substring(0, 1).equalsIgnoreCase(pSpiel.getTrumpfColor()) ) {
								continue;
							}
							int p = KI.getCardForce(pSpiel, card, pSpiel.getTrumpfColor().substring(0, 1), pIsSlalom);
							if ( p > playerCardForce ) {
								if ( card.substring(0, 1).equalsIgnoreCase(playerCardColor) ) {
									isBock = false;
								}
							}
						}
					}
					i++;
				}
			} else isBock = true;
		}
		return isBock;
	}
	
	/**
	 * True when the partner is winning the trick and either the partner's card is a bock, this
	 * player plays last, or the partner trumped a non-trump lead.
	 */
	private static boolean isPartnerBock() {

		boolean isPartnerBock=false;
		// Wenn Partner bereits am Stich ist...
		if ( currentStich.getCardCount() > 1 && currentStich.getWinner() == getPartnerPlayer(currentPlayer)) {
			// Mitspieler-Karte bestimmen
			int partnerCardPos = currentStich.getCardCount() - 2;
			String partnerCard = currentStich.getCards().get(partnerCardPos).getCard();
			String partnerCardColor = partnerCard.substring(0,1);
			/*
			 * Ist die Partnerkarte Bock??
			 */
			if ( isBock(currentSpiel, partnerCard, currentPlayer,true, false) ) {
				isPartnerBock = true;
			} else if ( getPlayerPos(currentStich) == 4) {	// Ich spiele die letzte Karte
				isPartnerBock =  true;
			} else if ( partnerCardColor.equalsIgnoreCase(trumpfColor) && ! partnerCardColor.equalsIgnoreCase(vorhandColor)){
				isPartnerBock =  true;
			}
		}
		return isPartnerBock;
	}
	
	private static boolean isTrumpfBuur(final String card) {
		return ((card.substring(0, 1).equalsIgnoreCase(trumpfColor)) && (card.substring(1, 3).equalsIgnoreCase("20")) );
	}
		
	/**
	 * Example: 09 becomes 99, 20 becomes 100, an ace 50 becomes 95, a 06 becomes 51, so every
	 * trump beats every plain card.
	 */
	public static int getTrumpfForce(final int pPoint) {
		final int force;
		if ( pPoint==9 ) force=99;
		else if ( pPoint==20 ) force = 100;
		else force = pPoint+45;
		return force;
	}
	
	public static int getCardForce(final Spiel pSpiel, final String pCard, String pTrumpfColor, boolean pCheckSlalom) {
		final String color = pCard.substring(0, 1);
		int force = Integer.valueOf(pCard.substring(1, 3));

		if (pTrumpfColor.equalsIgnoreCase(color)) {
			// In Undeufe plain card order flips: a 06 becomes 45 and an ace 1.
			force = getTrumpfForce(force);
		} else if (pTrumpfColor.substring(0, 1).equalsIgnoreCase("u") ) {
			force = 51 - force;
		}
		// In Slalom the checking variant takes the better of high and low order: 06 and 50 both
		// become 50, a 10 becomes 46, overriding trump forces.
		if ( pSpiel.getOriginalTrumpfColor().length() > 1 && pSpiel.getOriginalTrumpfColor().substring(1, 2).equalsIgnoreCase("s") && pCheckSlalom) {
			final int obenabeForce = Integer.valueOf(pCard.substring(1, 3));
			final int undufeForce = 56 - obenabeForce;
			if ( undufeForce > obenabeForce) force = undufeForce;
			else force = obenabeForce;
		}
		return force;
	}
	
	/**
	 * Counts trumps among the legal cards only, not in the full hand.
	 */
	private static int countMyTrumpfCards() {
		int trumpfCounter=0;
		for (int i=0; i<possibleCardStock.size();i++) {
			String card = possibleCardStock.get(i);
			if ( card.substring(0, 1).equalsIgnoreCase(KI.trumpfColor) )
				trumpfCounter++;
		}
		return trumpfCounter;
	}
	
	/**
	 * With exactly one card index 0 is returned without checking color; otherwise the weakest
	 * matching card, never the trump Buur, with bocks made 11 stronger so they are kept.
	 */
	private static int getLowestCard(final String pColor, ArrayList<String> pCardStock) {
		// Karten im Format yzz -> y: Farbe; zz = Wert
		int i=0;
		
		if (pCardStock.size() != 1) {
			ArrayList<String> cloneStock = new ArrayList<>(pCardStock);
			if (KI.trumpfColor.equalsIgnoreCase("u")) {
				Comparator<String> comparator = Collections.reverseOrder();
				Collections.sort(cloneStock, comparator);
			}

			int cardForce = 999;
			String lowestCard="";

			for (i=0; i<cloneStock.size();i++) {
				String card = cloneStock.get(i);
				// Leere Farbe: alle Farben beruecksichtigen
				if ((card.substring(0, 1).equalsIgnoreCase(pColor) || pColor.equalsIgnoreCase("") )
						// Trumpfbuur nie nehmen
								&& ! KI.isTrumpfBuur(card) ) {
					int f = getCardForce(currentSpiel,card,KI.trumpfColor, true);
					// Bockkarten abwerten
					if (isBock(currentSpiel, card, currentPlayer, false, true)) f += 11;
					if (f < cardForce ) {
						cardForce = f;
						lowestCard = card;
					}
				}
			}

			/*
			 * Zehner nicht verwerfen, falls eine passende Ersatzkarte der Farbe vorhanden ist
			 */
			if ( ! lowestCard.equalsIgnoreCase("") ) {
				// A ten chosen to discard is swapped for a cheaper 20, 30 or 40 of its color if
				// the higher cards are gone or in the partner's Weis.
				if ( lowestCard.substring(1,3).equalsIgnoreCase("10") 
						// Nicht bei Undeufe
						&&  ! KI.trumpfColor.equalsIgnoreCase("u")  ) {
					if ( KI.haveCard(lowestCard.substring(0,1)+"20")
							&& 	! KI.isTrumpfBuur(lowestCard.substring(0,1)+"20") 
							) {
						lowestCard=lowestCard.substring(0,1)+"20";
					} else if (KI.haveCard(lowestCard.substring(0,1)+"30") 
							&&
							(
									KI.currentSpiel.isCardGone(lowestCard.substring(0,1)+"20")
									|| KI.currentSpiel.isWeisCard(lowestCard.substring(0,1)+"20",KI.partnerPlayer) ) ) {
						lowestCard=lowestCard.substring(0,1)+"30";
					} else if (KI.haveCard(lowestCard.substring(0,1)+"40") 
							&&
							(
									KI.currentSpiel.isCardGone(lowestCard.substring(0,1)+"20")
									||
									KI.currentSpiel.isWeisCard(lowestCard.substring(0,1)+"20",KI.partnerPlayer) ) 
							&&
							(
									KI.currentSpiel.isCardGone(lowestCard.substring(0,1)+"30")
									||
									KI.currentSpiel.isWeisCard(lowestCard.substring(0,1)+"30",KI.partnerPlayer) ) ) {
						lowestCard=lowestCard.substring(0,1)+"40";
					}
				}
				
				// In Undeufe a ten is swapped for a 09, 08 or 07 of its color when the cards that
				// beat them are gone or in the partner's Weis.
				if ( lowestCard.substring(1,3).equalsIgnoreCase("10") 
						// Nur bei Undeufe
						&&  KI.trumpfColor.equalsIgnoreCase("u") ) {
					if ( KI.haveCard(lowestCard.substring(0,1)+"09") ) {
						lowestCard=lowestCard.substring(0,1)+"09";
					} else if (KI.haveCard(lowestCard.substring(0,1)+"08")
							&&  ! KI.haveCard(lowestCard.substring(0,1)+"07")
							&&
							(
								KI.currentSpiel.isCardGone(lowestCard.substring(0,1)+"09") 
								|| 
								KI.currentSpiel.isWeisCard(lowestCard.substring(0,1)+"09",KI.partnerPlayer) )
							) {
						lowestCard=lowestCard.substring(0,1)+"08";
							
					} else if (KI.haveCard(lowestCard.substring(0,1)+"07") && 
							(
								KI.currentSpiel.isCardGone(lowestCard.substring(0,1)+"08")
								||
								KI.currentSpiel.isWeisCard(lowestCard.substring(0,1)+"08",KI.partnerPlayer)	
								||
								KI.haveCard(lowestCard.substring(0,1)+"08") 
							)
							&&
							(
								KI.currentSpiel.isCardGone(lowestCard.substring(0,1)+"09")
								||
								KI.currentSpiel.isWeisCard(lowestCard.substring(0,1)+"09",KI.partnerPlayer) 
							) ) {
							

						lowestCard=lowestCard.substring(0,1)+"07";
					}
				}
				// Undeufe: 7er statt 8er
				if ( lowestCard.substring(1,3).equalsIgnoreCase("08") 
						&&  KI.trumpfColor.equalsIgnoreCase("u")
						&& KI.haveCard(lowestCard.substring(0,1)+"07") ) {
					lowestCard=lowestCard.substring(0,1)+"07";
				}
				// Obenabe: 9er statt 8er
				if ( lowestCard.substring(1,3).equalsIgnoreCase("08") 
						&&  KI.trumpfColor.equalsIgnoreCase("o")
						&& KI.haveCard(lowestCard.substring(0,1)+"09") ) {
					lowestCard=lowestCard.substring(0,1)+"09";
				}
				
				// The chosen card is looked up in the given stock, so a swapped card must also be
				// in that stock to be found.
				return KI.getCardNumber(lowestCard, pCardStock);
			} else return -1;
		} else return i;
	}
	
	private static boolean isUndeObe() {
		boolean isUndeObe=false;
		if (	KI.trumpfColor.equalsIgnoreCase("u") || KI.trumpfColor.equalsIgnoreCase("o")) isUndeObe=true;
		return isUndeObe;
	}
	
	/**
	 * Counts non-trump bocks in the full hand, leaving out the given color; the empty string
	 * counts all colors.
	 */
	private static int getBockCardCount(final String color) {
		int bockCount=0;
		
		for (int i=0;i<fullCardStock.size();i++) 
			if ( (isBock(KI.currentSpiel, fullCardStock.get(i), currentPlayer, false, true)) 
					&& ! fullCardStock.get(i).substring(0, 1).equalsIgnoreCase(KI.trumpfColor)
					&& (! fullCardStock.get(i).substring(0, 1).equalsIgnoreCase(color) || color.equalsIgnoreCase("") )
					) bockCount++; 

		return bockCount;
	}
	
	/**
	 * The trump Buur does not count as a lead-color card, so holding only the Buur in a trump lead
	 * leaves the player free.
	 */
	private static boolean hasVorhandCard(final ArrayList<String> cardStock, final Stich stich) {
		boolean hasVorhand=false;
		
		for (int i=0; i<cardStock.size();i++) {
			String card = cardStock.get(i);
			String color = card.substring(0, 1);
			String point = card.substring(1, 3);
			if ( ( color.equalsIgnoreCase(stich.getVorhandColor()) &&
					! ( color.equalsIgnoreCase(stich.getTrumpfColor()) && point.equalsIgnoreCase("20") ) )) {
				hasVorhand=true;
				break;
			}
		}
		return hasVorhand;
	}
	
	/**
	 * An empty stock counts as all trump.
	 */
	private static boolean hasOnlyTrumpf(final ArrayList<String> cardStock, final String trumpfColor) {
		boolean hasOnlyTrumpf=true;
		for (int i=0; i<cardStock.size();i++) {
			String card = cardStock.get(i);
			if (! card.substring(0, 1).equalsIgnoreCase(trumpfColor) ) {
				hasOnlyTrumpf = false;
				break;
			}
		}
		return hasOnlyTrumpf;
	}

	private static boolean hasOnlyBock() {
		boolean hasOnlyBock=true;
		for (int i=0;i<KI.fullCardStock.size();i++) {
			if ( ! isBock(KI.currentSpiel, KI.fullCardStock.get(i), currentPlayer, false, true) && ! KI.fullCardStock.get(i).substring(0, 1).equalsIgnoreCase(KI.trumpfColor) ) {
				hasOnlyBock = false;
				break;
			}
		}
		return hasOnlyBock;
	}
	
	/**
	 * True when cards played, cards in the trick and cards in my hand of the color reach 9.
	 * Example: 5 played, 1 in the trick, 3 held gives 9.
	 */
	private static boolean hasOnlyColor(final String color) {
		// Gespielte Karten der Farbe plus Karten am Stich
		int counter = currentSpiel.getColorCounter(color);
		for (int i=0; i < currentStich.getCards().size(); i++) {
			if ( currentStich.getCards().get(i).getCard().substring(0, 1).equalsIgnoreCase(color)) counter++;
		}
		
		if ( counter < 9) {
			for (int i=0; i<possibleCardStock.size();i++) {
				if ( possibleCardStock.get(i).substring(0, 1).equalsIgnoreCase(color) ) {
					counter++;
				}
			}
			return counter >= 9; 
		} else return false;
	}
	
	/**
	 * A card is legal when it leads, follows, is trump or the player cannot follow, and it does
	 * not undertrump; the empty string is never legal.
	 */
	public static boolean isPossible(final Spiel pSpiel, final String pCard, final ArrayList<String> pCardStock, final Stich pStich) {
		boolean possible = false;
		if ( ! pCard.equalsIgnoreCase("")) {
			// Vorhand geben
			if (		(		pStich.getCardCount() <= 0
					||	pCard.substring(0,1).equalsIgnoreCase(pStich.getVorhandColor())
					||	pCard.substring(0,1).equalsIgnoreCase(pStich.getTrumpfColor())
					|| !hasVorhandCard(pCardStock,pStich) )
					&& ! isUntertrumpf(pSpiel, pCardStock, pCard, pStich) ) possible = true;
		}
		return possible;
	}
	
	/**
	 * Seats 0-2 and 1-3 form teams. Example: player 3 gives 5, minus 4 is 1.
	 */
	public static int getPartnerPlayer(final int player) {
		int partnerPlayer = player + 2;
		if ( partnerPlayer > 3 )
			partnerPlayer -= 4;
		
		return partnerPlayer;
	}
	
	/**
	 * True when the opponents have won no trick and the trump situation and trick count allow a
	 * match; never in the trick with count 1.
	 */
	private static boolean isMatchPossible(final Spiel spiel) {
		/* 	Match ist moeglich, solange das Gegenteam noch keinen Stich hat
		 *	und die Trumpflage es zulaesst
		 */
		boolean matchPossible = false;
		if ( ( currentSpiel.getStichCount() <= 1
					||  playerRole == KI.NICHTTRUMPFER
					||  currentSpiel.isCardGone(KI.trumpfColor+"20")
					||  currentSpiel.isCardGone(KI.trumpfColor+"09")
					||  currentSpiel.isWeisCard(KI.trumpfColor+"20", partnerPlayer)
					||  currentSpiel.isWeisCard(KI.trumpfColor+"09", partnerPlayer)
					||  haveCard(KI.trumpfColor+"20")
					||  haveCard(KI.trumpfColor+"09") )
				&&  currentSpiel.getStichCount() != 1
				&&  ( countMyTrumpfCards() != 0 || hasPlayerTrumpf(partnerPlayer) || trumpfCount >= 9 )
				&&  ( currentSpiel.getStichCount() >= 5 || playerRole != NICHTTRUMPFER ) ) {
			// Players 0 and 2 check team 2's tricks, players 1 and 3 team 1's, matching getTeam.
			if ( currentPlayer == 0 || currentPlayer == 2 ) matchPossible = ! spiel.hasTeamStiche(2);
			else matchPossible = ! spiel.hasTeamStiche(1);
		}
		return matchPossible;
	}
	
	private static boolean hasOtherTeamTrumpf(final Spiel pSpiel, final boolean pBothPlayer) {
		boolean hasOtherTeamTrumpf=true;
		if ( isUndeObe() || gameTrumpfCount - countMyTrumpfCards() == 0 ) hasOtherTeamTrumpf = false;
		else if ( currentPlayer == 1 || currentPlayer == 3 ) {
			if (( ! hasPlayerTrumpf(0) && ! hasPlayerTrumpf(2) ) 
					||
					(
							( ! hasPlayerTrumpf(0) || ! hasPlayerTrumpf(2) ) && pBothPlayer
							) )
				hasOtherTeamTrumpf = false;
		} else {
			if (( ! hasPlayerTrumpf(1) && ! hasPlayerTrumpf(3) ) 
					||
					(
							( ! hasPlayerTrumpf(1)|| ! hasPlayerTrumpf(3) ) && pBothPlayer
							)) hasOtherTeamTrumpf = false;
		}
		return hasOtherTeamTrumpf;
	}

	/**
	 * True when either opponent has signalled the color through the game's pull list.
	 */
	private static boolean isOtherTeamAnziehColor(final Spiel spiel, final String color) {
		boolean isAnziehColor=true;
		if ( currentPlayer == 1 || currentPlayer == 3 ) {
			if (( ! spiel.getPlayerHasAngezogen().get(0).contains(color)
				    	&&   ! spiel.getPlayerHasAngezogen().get(2).contains(color)
				    	) )	isAnziehColor = false;
		} else {
			if (( ! spiel.getPlayerHasAngezogen().get(1).contains(color)
					&&  ! spiel.getPlayerHasAngezogen().get(3).contains(color)
					) )
				isAnziehColor = false;
		}
		return isAnziehColor;
	}
	
	/**
	 * Assumes trump until proven otherwise: all remaining trumps are mine, all are shown in
	 * others' Weis but not this player's, or this player is flagged as out of trump without trump
	 * in Weis.
	 */
	private static boolean hasPlayerTrumpf(final int player) {
		boolean hasTrumpf = true;
		
		// Wenn ich alle restlichen Trumpf besitze, hat kein anderer Trumpf!
		if ( gameTrumpfCount - countMyTrumpfCards() == 0 ) {
			hasTrumpf = false;
		} else {
			int weisTrumpfCount = 0;
			for(int i=0;i<4;i++) {	
				// Trumpfweis zaehlen
				if ( currentPlayer != i) weisTrumpfCount += currentSpiel.getWeisTrumpfCount(i, true);
			}
			// Alle restlichen Trumpf sind gewiesen, aber nicht von diesem Spieler
			if ( gameTrumpfCount - countMyTrumpfCards() - weisTrumpfCount == 0 
					&& currentSpiel.getWeisTrumpfCount(player, false) == 0) hasTrumpf = false;
			
			// Spieler hat keinen Trumpf mehr gezeigt und keinen Trumpf gewiesen
			if ( ! currentSpiel.getPlayerHasTrumpf().get(player) && currentSpiel.getWeisTrumpfCount(player, false) <= 0 ) {
				hasTrumpf = false;
			}
		}
		return hasTrumpf;
	}
	
	/** Prueft, ob die Karte untertrumpfen wuerde. */
	public static boolean isUntertrumpf(final Spiel pSpiel, final ArrayList<String> pCardStock, final String pCard, final Stich pStich) {
		boolean isUntertrumpf=false;
		
		String tc = pStich.getTrumpfColor().substring(0,1);
		String cardColor = pCard.substring(0,1);
		int cardPoints = getCardForce(pSpiel, pCard, tc, false);
		String vc = pStich.getVorhandColor();
		if (        cardColor.equalsIgnoreCase(tc)
				&&  ! vc.equalsIgnoreCase(tc)
				&&  pStich.getCardCount() >= 2
				&&  ! hasOnlyTrumpf(pCardStock, tc)
				&& ! (pStich.getSpiel().getPartie().mGameTyp == Partie.GAME_TYP_DIFFERENZLER_VERDECKT && ! hasVorhandCard(pCardStock,pStich))
				) {
			
			int points;
			ArrayList<Card> cards = pStich.getCards(); 
			// Starting at index 1 skips the lead card, which cannot be trump in this branch.
			for (int i=1; i < cards.size(); i++) {
				if ( cards.get(i).getCard().substring(0, 1).equalsIgnoreCase(tc) ) {
					points = getCardForce(pSpiel, cards.get(i).getCard(), tc, false);
					if ( points > cardPoints ) isUntertrumpf = true;
				}
			}
		}
		return isUntertrumpf;
	}

	/**
	 * Keeps the hand order and applies isPossible to each card against the whole hand.
	 */
	public static ArrayList<String> getPossibleCards(final Spiel pSpiel, final ArrayList<String> cardStock, final Stich stich) {
		ArrayList<String> possibleCards = new ArrayList<>();
		for (int i=0;i<cardStock.size();i++) {
			String card = cardStock.get(i);
			if (isPossible(pSpiel, card, cardStock, stich)) possibleCards.add(card);
		}
		return possibleCards;
	}
	
	/*
	 * Bockfarben aus den Weisen der Gegner.
	 * Diese Farben sollten nicht angezogen werden.
	 */
	private static ArrayList<String> getGegnerBockColors() {
		ArrayList<String> gegnerBockColors=new ArrayList<>();
	
		// Weis bocks are ignored in the first trick; the list may contain a color more than once.
		if (currentSpiel.getStichCount() != 1) {
			final int partnerPlayer = getPartnerPlayer(currentPlayer);

			ArrayList<Weis> weise = currentSpiel.getKIWeise();
			for (int i=0;i<weise.size();i++) {
				if (  		weise.get(i).getPlayerNo() != currentPlayer
						&&	weise.get(i).getPlayerNo() != partnerPlayer) {
					ArrayList<Card> weisCards = weise.get(i).getWeisCards();
					for (int z=0; z<weisCards.size(); z++) {
						if ( isBock(currentSpiel, weisCards.get(z).getCard(), weise.get(i).getPlayerNo(),false, true) 
								&&  ! weisCards.get(z).getCard().substring(0, 1).equalsIgnoreCase(KI.trumpfColor) ) {
							gegnerBockColors.add(weisCards.get(z).getCard().substring(0, 1));
						}
					}
				}
			}
		}
		return gegnerBockColors;
	}
	
	private static ArrayList<String> getPartnerWeisColor() {
		ArrayList<String> bockColors=new ArrayList<>();

		// Like the opponents' list but for the partner's Weis, also skipped in the first trick.
		if (currentSpiel.getStichCount() != 1) {
			final int partnerPlayer = getPartnerPlayer(currentPlayer);
			ArrayList<Weis> weise = currentSpiel.getKIWeise();
			for (int i=0;i<weise.size();i++) {
				if (  		weise.get(i).getPlayerNo() == partnerPlayer) {
					ArrayList<Card> weisCards = weise.get(i).getWeisCards();
					for (int z=0; z<weisCards.size(); z++) 
						if ( isBock(currentSpiel, weisCards.get(z).getCard(), partnerPlayer,false, true) 
								&&  ! weisCards.get(z).getCard().substring(0, 1).equalsIgnoreCase(KI.trumpfColor)) {
							bockColors.add(weisCards.get(z).getCard().substring(0, 1));
						}
				}
			}
		}
		return bockColors;
	}
	
	/**
	 * Counts the partner's non-trump Weis bocks, including in the first trick.
	 */
	private static int getPartnerWeisBockCount() {
		int count=0;
		final int partnerPlayer = getPartnerPlayer(currentPlayer);
		ArrayList<Weis> weise = currentSpiel.getKIWeise();
		for (int i=0;i<weise.size();i++) {
			if (  		weise.get(i).getPlayerNo() == partnerPlayer) {
				ArrayList<Card> weisCards = weise.get(i).getWeisCards();
				for (int z=0; z<weisCards.size(); z++) 
					if ( isBock(currentSpiel, weisCards.get(z).getCard(), partnerPlayer,false, true) 
							&&  ! weisCards.get(z).getCard().substring(0, 1).equalsIgnoreCase(KI.trumpfColor)) {
						count++;
					}
			}
		}
		return count;
	}
	
	/**
	 * Walks the legal cards in runs of one color and picks the run with nothing worth keeping and
	 * the fewest cards per getColorCounter, later runs winning ties; relies on same-color cards
	 * being adjacent.
	 */
	private static String getWorstColor() {
		String worstColor = "";

		if ( possibleCardStock != null && possibleCardStock.size() > 0 ) {
			int bockCount = 0;
			int cards;
			int minCards = 9;
			String color = possibleCardStock.get(0).substring(0,1);
			cards = currentSpiel.getColorCounter(color, currentPlayer);

			for (int i=0; i<possibleCardStock.size();i++) {
				String card = possibleCardStock.get(i);
				if ( ! card.substring(0, 1).equalsIgnoreCase(color))	{
					if ( bockCount == 0 ) {
						if ( cards <= minCards ) {
							worstColor = color;
							minCards = cards;
						}
					}
					color = card.substring(0, 1);
					cards = currentSpiel.getColorCounter(color, currentPlayer);
					bockCount = 0;
				}
				// Farben mit Bock, Zehner, Trumpf oder wertvollen Karten zaehlen nicht als schlecht
				if ( 	    KI.isBock(KI.currentSpiel, card, currentPlayer, false, true) 
						||	card.substring(1, 3).equalsIgnoreCase("10") 
						|| card.substring(0, 1).equalsIgnoreCase(KI.trumpfColor) 
						|| (card.substring(1, 3).equalsIgnoreCase("40") && cards > 1 && KI.trumpfColor.equalsIgnoreCase("o"))
						|| (card.substring(1, 3).equalsIgnoreCase("07") && cards > 1 && KI.trumpfColor.equalsIgnoreCase("u"))
						) bockCount++;

			} 
			if ( bockCount == 0 ) {
				if ( cards <= minCards ) {
					worstColor = color;
				}
			}
		}
		return worstColor;
	}
	
	/**
	 * Scores runs of one color in the full hand: a bock adds 3, a 40 (or 07 in Undeufe) 2, a 30
	 * (or 08 in Undeufe) 1, skipping trump, opponent bock colors and colors the opponents pulled;
	 * higher score wins, ties go to more cards.
	 */
	private static String getBestColor() {
		String bestColor = "";
		int bockCount;
		int maxBockCount;
		int cards;
		int maxCards;
		String color;
		int points;
		int i;
		
		if ( fullCardStock != null && fullCardStock.size() > 0 ) {
			bockCount = 0;
			maxBockCount = 0;
			cards = 0;
			maxCards = 0;
			color = fullCardStock.get(0).substring(0,1);

			for (i=0; i<fullCardStock.size();i++) {
				String card = fullCardStock.get(i);
				if (! card.substring(0, 1).equalsIgnoreCase(color)) {
					if ( bockCount == maxBockCount) {
						if (cards > maxCards) {
							bestColor = color;
							maxCards = cards;
							maxBockCount = bockCount;
						}
					} else {
						if ( bockCount > maxBockCount) {
							bestColor = color;
							maxCards = cards;
							maxBockCount = bockCount;
						} 
					}
					cards = 0;
					bockCount = 0;
					color = card.substring(0, 1);
				}
				// Bock und hohe Karten gewichten
				if (
						! card.substring(0, 1).equalsIgnoreCase(KI.trumpfColor) &&
								 !getGegnerBockColors().contains(card.substring(0, 1))
								 // Keine Farbe, die das andere Team angezogen hat
								 &&  ! isOtherTeamAnziehColor(currentSpiel, card.substring(0, 1)) 
								// Mitspieler hat die Farbe nicht verworfen
								&&  ! currentSpiel.getPlayerHasVerworfen(KI.partnerPlayer).contains(color)) {
					points = Integer.valueOf(card.substring(1, 3));
					if (isBock(currentSpiel, card, KI.currentPlayer, true, true)) bockCount+=3;
					else if ((!KI.trumpfColor.equalsIgnoreCase("o") && points == 40) || (KI.trumpfColor.equalsIgnoreCase("u") && points == 7)) bockCount+=2;
					else if ((!KI.trumpfColor.equalsIgnoreCase("o") && points == 30) || (KI.trumpfColor.equalsIgnoreCase("u") && points == 8)) bockCount++;
					cards++;
				}
			} 
			if ( bockCount == maxBockCount) {
				if (cards > maxCards)	bestColor = color;
			} else {
				if ( bockCount > maxBockCount) bestColor =color;
			}
		}
		
		// Zweiter Versuch ohne Verwerfinformation des Partners
		if (     fullCardStock != null && fullCardStock.size() > 0
				&&  bestColor.equalsIgnoreCase("") ) {
			bockCount = 0;
			maxBockCount = 0;
			cards = 0;
			maxCards = 0;
			color = fullCardStock.get(0).substring(0,1);

			for (i=0; i<fullCardStock.size();i++) {
				String card = fullCardStock.get(i);
				if (! card.substring(0, 1).equalsIgnoreCase(color)) {
					if ( bockCount == maxBockCount) {
						if (cards > maxCards) {
							bestColor = color;
							maxCards = cards;
							maxBockCount = bockCount;
						}
					} else {
						if ( bockCount > maxBockCount) {
							bestColor = color;
							maxCards = cards;
							maxBockCount = bockCount;
						} 
					}
					cards = 0;
					bockCount = 0;
					color = card.substring(0, 1);
				}
				// Wie oben, aber Verwerfen des Partners ignoriert
				if (
						! card.substring(0, 1).equalsIgnoreCase(KI.trumpfColor) &&
								 !getGegnerBockColors().contains(card.substring(0, 1))
								 // Keine Farbe, die das andere Team angezogen hat
								 &&  ! isOtherTeamAnziehColor(currentSpiel, card.substring(0, 1))) {
					points = Integer.valueOf(card.substring(1, 3));
					if (isBock(currentSpiel, card, KI.currentPlayer, true, true)) bockCount+=3;
					else if ((!KI.trumpfColor.equalsIgnoreCase("o") && points == 40) || (KI.trumpfColor.equalsIgnoreCase("u") && points == 7)) bockCount+=2;
					else if ((!KI.trumpfColor.equalsIgnoreCase("o") && points == 30) || (KI.trumpfColor.equalsIgnoreCase("u") && points == 8)) bockCount++;
					cards++;
				}
			} 
			if ( bockCount == maxBockCount) {
				if (cards > maxCards)	bestColor = color;
			} else {
				if ( bockCount > maxBockCount) bestColor =color;
			}
		}
		
		return bestColor;
	}

	/**
	 * Starting from spiel.getNextPlayer, checks the players still due in the trick, skipping that
	 * player's partner, for any who may still hold trump.
	 */
	private static boolean hasFellowPlayersTrumpf(final Spiel spiel) {
		boolean hasFellowPlayersTrumpf = false;

		if ( gameTrumpfCount - countMyTrumpfCards() != 0 ) {
			final int player = spiel.getNextPlayer();
			final int partnerPlayer = getPartnerPlayer(player);
			int p=1;

			for (int i=currentStich.getCardCount();i<3;i++) {
				int fellowPlayer = player+p;
				if ( fellowPlayer > 3) fellowPlayer -=4;
				if ( hasPlayerTrumpf(fellowPlayer) ) {
					if (fellowPlayer != partnerPlayer) hasFellowPlayersTrumpf = true; 
				}
				p++;
			}
		}
		return hasFellowPlayersTrumpf;
	}
	
	/* Kann ein Gegner, der nach mir spielt, die Farbe noch geben? */
	private static boolean hasFellowPlayersColor(final Spiel spiel, final String color) {
		boolean hasVorhand = false;
		if ( ! hasOnlyColor(color))	{
			final int player = currentPlayer;
			final int partnerPlayer = getPartnerPlayer(player);
			int p=1;

			for (int i=currentStich.getCardCount();i<3;i++) {
				int fellowPlayer = player+p;
				if ( fellowPlayer > 3) fellowPlayer -=4;
				if ( ! spiel.getPlayerHasNichtAngegeben(fellowPlayer).contains(color) ) {
					if (fellowPlayer != partnerPlayer) hasVorhand = true; 
				}
				p++;
			}
		}

		return hasVorhand;
	}
	
	private static boolean hasOtherTeamColor(final Spiel spiel, final String color) {
		boolean hasColor=true;
		if ( ! hasOnlyColor(color)) {
			if (currentPlayer == 1 || currentPlayer == 3) {
				if (( spiel.getPlayerHasNichtAngegeben(0).contains(color) && spiel.getPlayerHasNichtAngegeben(2).contains(color) ) )
					hasColor = false;
			} else {
				if (( spiel.getPlayerHasNichtAngegeben(1).contains(color) && spiel.getPlayerHasNichtAngegeben(3).contains(color) ) )
					hasColor = false;
			}
		} else hasColor=false;
		return hasColor;
	}
	
	/**
	 * Case-insensitive search; returns 0, not -1, when the card is missing.
	 */
	public static int getCardNumber(final String card, final ArrayList<String> cardStock ) {
		int i=0;
		for (String c : cardStock) {
			if ( c.equalsIgnoreCase(card) ) return i;
			i++;
		}
		return 0;
	}
	
	/*
	 * 		Sonderfaelle, welche die uebrige Logik uebersteuern
	 */
	private static int specialCases() {
		int cardNo = -1;
		final int openPoints = mCounter.getOpenPoints(getTeam(currentPlayer));
		// Example: 30 points on the trick and trump factor 2 give (30+20)*2 = 100 compared with
		// the team's open points.
		final int stichPoints = (currentStich.getPoints()+20)*mCounter.getTrumpfFactor();

		// Buur spielen, falls der Stich fuer die restlichen Punkte reicht
		if ( KI.haveCard(KI.trumpfColor+"20") && stichPoints >= openPoints && currentSpiel.getGameTyp() != Partie.GAME_TYP_COIFFEUR) {
			cardNo = KI.getHighestCard(KI.trumpfColor, KI.possibleCardStock);
		}
		// When no opponent trump remains and the rest of the hand is bock, a trump is played under
		// a non-trump lead to keep the bocks.
		if ( countMyTrumpfCards() > 0 && trumpfCount == 0 ) {
			if ( currentStich.getCardCount() > 0) {
				if ( KI.hasOnlyBock() ) {
					if ( ! (	(KI.hasOnlyTrumpf(KI.possibleCardStock, KI.trumpfColor) ) ||
					KI.isUndeObe() )
							) {
						cardNo = KI.getLowestCard(KI.trumpfColor, KI.possibleCardStock);
					}
				}
			}
		}

		// In trick 8 with the Buur as one of the first two legal cards, it is played when the
		// other card is a bock and no opponent trump remains.
		if ( currentSpiel.getStichCount() == 8 ) {
			for (int i=0; i < possibleCardStock.size(); i++)  {
				String card = possibleCardStock.get(i);
				if ( ! isTrumpfBuur(card)) {
				} else {
					if ( i == 0 ) {
						if ( isBock(currentSpiel, possibleCardStock.get(1), currentPlayer,false, false) 
								&& trumpfCount == 0) cardNo = 0;
					}
					if ( i == 1 ) {
						if ( isBock(currentSpiel, possibleCardStock.get(0), currentPlayer,false, false) 
								&& trumpfCount == 0) cardNo = 1;
					}
				}
			}
		}
		
		// Vorletzter Stich mit 2 Trumpf ohne hoechsten Trumpf
		if ( currentSpiel.getStichCount() == 8 && ( countMyTrumpfCards() == 2 && ! haveHighestTrumpfCard() ) 
				&& ! hasFellowPlayersTrumpf(currentSpiel) ) {
			cardNo = getHighestCard(trumpfColor, possibleCardStock);
		}
		
		if ((
					KI.playerPosition == 3
					&& KI.currentSpiel.getStichCount() == 1
			)) {
			// First trick, third seat: in Undeufe over the partner's 06, or in Obenabe over the
			// partner's ace, without both following cards the lowest or highest lead card is
			// played.
			if ( KI.trumpfColor.equalsIgnoreCase("u") 
					&&  KI.getPartnerCard().substring(1, 3).equalsIgnoreCase("06")
					&& (  ! KI.haveCard(KI.currentStich.getVorhandColor()+"07") || ! KI.haveCard(KI.currentStich.getVorhandColor()+"08") )
														
					) {
				cardNo = KI.getLowestCard(KI.currentStich.getVorhandColor(), KI.possibleCardStock);
			}
			if (     KI.trumpfColor.equalsIgnoreCase("o") 
					&&  KI.getPartnerCard().substring(1, 3).equalsIgnoreCase("50")
					&&  ((  ! KI.haveCard(KI.currentStich.getVorhandColor()+"40") || ! KI.haveCard(KI.currentStich.getVorhandColor()+"30") )	
							)) {
				cardNo = KI.getHighestCard(KI.currentStich.getVorhandColor(), KI.possibleCardStock);
			}
		}
		if ((
					KI.playerPosition == 1
					&&  KI.gameTrumpfCount - KI.countMyTrumpfCards() == 1
					&&  KI.haveHighestTrumpfCard()
					&& ( ! KI.hasPlayerTrumpf(getPartnerPlayer(KI.currentPlayer)) ||  KI.hasOnlyTrumpf(KI.possibleCardStock, KI.trumpfColor) )
					&& ( KI.getBockCardCount("") + KI.getPartnerWeisBockCount() > 0 ||  KI.countMyTrumpfCards() > 1 )
			)) {
			cardNo = KI.getHighestCard(KI.trumpfColor, KI.possibleCardStock);
		}
		if ((
					KI.playerPosition == 1
					&&  KI.gameTrumpfCount - KI.countMyTrumpfCards() == 1
					&&  KI.haveHighestTrumpfCard()
					&& ( ! KI.hasPlayerTrumpf(getPartnerPlayer(KI.currentPlayer)) ||  KI.hasOnlyTrumpf(KI.possibleCardStock, KI.trumpfColor) )
					&& ( KI.getBockCardCount("") + KI.getPartnerWeisBockCount() > 0 ||  KI.countMyTrumpfCards() > 1 )
			)) {
			cardNo = KI.getHighestCard(KI.trumpfColor, KI.possibleCardStock);
		}
		// In trick 8, in seat 3 or 4, with the trump 09 while the Buur is still out, the highest
		// trump is played.
		if ((
					(KI.playerPosition > 2 && KI.currentSpiel.getStichCount() == 8) 
					&&  KI.haveCard(KI.trumpfColor+"09")
					&&  ! KI.currentSpiel.isCardGone(KI.trumpfColor+"20")
			)) {
			cardNo = KI.getHighestCard(KI.trumpfColor, KI.possibleCardStock);
		}
		// First trick: the trump chooser's partner holding the trump ace and one more trump gives
		// the ace on the partner's Buur unless the second card was the trump 09.
		if ((	KI.currentSpiel.getStichCount() == 1 
					&&  (KI.playerRole == KI.TRUMPFER_PARTNER_VORHAND || KI.playerRole == KI.TRUMPFER_PARTNER_RUECKHAND) 
					&&  KI.haveCard(KI.trumpfColor+"50")
					&&  KI.countMyTrumpfCards() == 2
					&&  KI.currentStich.getCardCount() == 2 
					&&  ! KI.currentStich.getCards().get(1).getCard().equalsIgnoreCase(KI.trumpfColor+"09")
					&&  KI.getPartnerCard().equalsIgnoreCase(KI.trumpfColor+"20")
			)) {
			cardNo = getCardNumber(KI.trumpfColor+"50", KI.possibleCardStock);
		}
		// Ass auf Partnerbock schmieren bei Obenabe
		if ((KI.trumpfColor.substring(0, 1).equalsIgnoreCase("o") 
					&&  KI.currentStich.getCardCount() == 2 
					&&  KI.haveCard(KI.currentStich.getVorhandColor()+"50")
					&&  KI.isPartnerBock()
			)) {
			cardNo = getCardNumber(KI.currentStich.getVorhandColor()+"50", KI.possibleCardStock);
		}
		// Sechser auf Partnerbock schmieren bei Undeufe
		if ((KI.trumpfColor.substring(0, 1).equalsIgnoreCase("u") 
					&&  KI.currentStich.getCardCount() == 2 
					&&  KI.haveCard(KI.currentStich.getVorhandColor()+"06")
					&&  KI.isPartnerBock()
			)) {
			cardNo = getCardNumber(KI.currentStich.getVorhandColor()+"06", KI.possibleCardStock);
		}
		return cardNo;
	}
	
	/* Berechnet den durchschnittlichen Wert der offenen Stiche */
	private static int getAverageStichPoints() {
		final int openStiche = 9 - currentSpiel.getStichCount();
		int openPoints = 157 - currentSpiel.getSpielPoints();
		openPoints -= currentStich.getPoints();
		return (openPoints - getCarddeskPoints()) / openStiche;
	}
	
	/*
	 * Mehrere Asse auf der Hand und beim Gegner nur noch 1 Trumpf
	 */
	private static boolean asOfferte() {
		boolean op = false;
		int asCount = 0;
		for (final String s : fullCardStock) {
			if ( s.substring(1, 3).equalsIgnoreCase("50") ) asCount++;
		}
		if ( asCount > 1 && trumpfCount == 1) op = true;
		return op;
	}
	
	
	/**
	 * Sums getCardPoint over the full hand; these points are not available to other tricks.
	 */
	private static int getCarddeskPoints() {
		int points = 0;
		for (int i=0;i<fullCardStock.size();i++) {
			points += currentSpiel.getCardPoint(fullCardStock.get(i));
		}
		return points;
	}
	/**
	 * Players 0 and 2 form team 1, all others team 2.
	 */
	public static int getTeam(final int player) {
		int team = 2;
		if ( player == 0 || player == 2 )	team = 1;
		return team;
	}
}
