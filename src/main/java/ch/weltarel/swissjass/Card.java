package ch.weltarel.swissjass;

/**
 * One card, held as its code: the suit letter a-d and the rank 06-50, e.g. "a06". Stich sets its
 * points and whether it was the highest card of its suit when played; Spiel marks Weis cards as
 * played.
 */
public class Card {
	private String mCard;
	private int mPoint;
	private boolean mBock;
	private boolean mPlayed;

	Card(String pCard) {
		mCard = pCard;
	}

	public String getCard() {
		return mCard;
	}

	public void setCard(String pCard) {
		mCard = pCard;
	}

	public int getPoint() {
		return mPoint;
	}

	public void setPoint(int pPoint) {
		mPoint = pPoint;
	}

	public boolean isBock() {
		return mBock;
	}

	public void setBock(boolean pBock) {
		mBock = pBock;
	}

	public boolean isPlayed() {
		return mPlayed;
	}

	public void setPlayed(boolean pPlayed) {
		mPlayed = pPlayed;
	}
}
