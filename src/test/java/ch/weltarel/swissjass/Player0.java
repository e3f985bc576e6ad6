package ch.weltarel.swissjass;

import org.andengine.ui.activity.SimpleBaseGameActivity;

import java.util.ArrayList;

/** The human at seat 0 of a game activity: plays legal cards, picks trumps and answers panels by touch. */
class Player0 {
	final SimpleBaseGameActivity mActivity;
	final Partie mPartie;

	Player0(SimpleBaseGameActivity pActivity) {
		mActivity = pActivity;
		Touches.run(1000);
		mPartie = (Partie) Touches.field(pActivity, "mPartie");
	}

	ArrayList<String> hand() {
		return mPartie.getPlayers().get(0).getCardStock();
	}

	/** The new-trick events the game log holds for the current Spiel. */
	int newTricksInTheLog() {
		int tricks = 0;
		for (GameLogEvent event : ((GameLog) Touches.field(mActivity, "mLog")).getLogEvents()) {
			tricks = event.getLogType() == GameLog.LOGTYPE_NEW_SPIEL ? 0 : tricks + (event.getLogType() == GameLog.LOGTYPE_NEW_STICH ? 1 : 0);
		}
		return tricks;
	}

	/** Touches a legal card of the hand; false if none lies on the screen. */
	boolean playLegalCard() {
		for (CardTouchSprite card : Touches.find(mActivity.getEngine().getScene(), CardTouchSprite.class)) {
			if (hand().contains(card.getCard()) && Touches.onScreen(card)
					&& KI.isPossible(mPartie.getLastSpiel(), card.getCard(), hand(), mPartie.getLastStich())) {
				return Touches.tapEntity(mActivity, card);
			}
		}
		return false;
	}

	/** Touches the first trump (or push) symbol on the screen. */
	boolean chooseTrump() {
		for (TouchSprite symbol : Touches.find(mActivity.getEngine().getScene(), TouchSprite.class)) {
			if (Touches.onScreen(symbol)) {
				return Touches.tapEntity(mActivity, symbol);
			}
		}
		return false;
	}

	/** Touches the panel button showing the text of the string resource. */
	boolean answer(int pStringId) {
		String text = mActivity.getString(pStringId);
		for (TouchText button : Touches.find(mActivity.getEngine().getScene(), TouchText.class)) {
			if (Touches.onScreen(button) && text.contentEquals(button.getText())) {
				return Touches.tapEntity(mActivity, button);
			}
		}
		return false;
	}

	void touchScreen() {
		Touches.tap(mActivity, 640, 300);
	}

	/** One move of a game in which the human plays along: card, trump, Ansage, or a touch to go on. */
	void move() {
		switch (mPartie.mGameStatus) {
			case Partie.STATUS_HUMAN:
				if (!playLegalCard()) {
					throw new AssertionError("no legal card to touch in " + hand());
				}
				break;
			case Partie.STATUS_WAITING_FOR_TRUMPF:
				chooseTrump();
				break;
			case Partie.STATUS_ANSAGE:
				answer(R.string.okButton);
				break;
			default:
				touchScreen();
		}
		Touches.run(300);
	}

	/** Moves until the game reaches the status, at most pMoves moves. */
	void playUntil(int pStatus, int pMoves) {
		for (int i = 0; i < pMoves && mPartie.mGameStatus != pStatus; i++) {
			move();
		}
		if (mPartie.mGameStatus != pStatus) {
			throw new AssertionError("status " + mPartie.mGameStatus + ", not " + pStatus);
		}
	}
}
