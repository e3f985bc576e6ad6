package ch.weltarel.swissjass;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A game event for logging purposes.
 *
 */
public class GameLogEvent {
	private String mDate;
	private int mLogType;
	private int mSpiel;
	private int mStich;
	private int mPlayer;
	private String mCard;
	private String mCardStock;
	private int mTrumpfFactor;
	private String mTrumpfColor;
	private int mEndOfGamePoints;
	private int mGameType;
	private int mWeisSetting;
	private int mSchiebePlayer;
	

	/**
	 * Create a game event, stamped with the current date.
	 * 
	 * @param pLogType see {@link GameLog} for possible value
	 * @param pSpiel current Spiel
	 * @param pStich current Stich
	 * @param pPlayer player that the event relates to
	 * @param pCard a card
	 * @param pCardStock a card stock
	 * @param pTrumpfFactor trumpf factor
	 * @param pTrumpfColor trumpf color
	 * @param pEndOfGamePoints points at the end of a game
	 * @param pGameType game type
	 * @param pWeisSetting weis setting
	 * @param pSchiebePlayer player that wants to schieben
	 */
	GameLogEvent(int pLogType, int pSpiel, int pStich, int pPlayer, 
								String pCard, String pCardStock, int pTrumpfFactor, 
								String pTrumpfColor, int pEndOfGamePoints, int pGameType, int pWeisSetting, int pSchiebePlayer) {
		// The timestamp is taken at construction, so it records when the object was built, not
		// when the event first happened.
		DateFormat dfmt = new SimpleDateFormat("yyyy-MM-d-HH:mm:ss:SSS");
		
		mLogType = pLogType;
		mDate = dfmt.format(new Date());
		mSpiel = pSpiel;
		mStich = pStich;
		mPlayer = pPlayer;
		mCard = pCard;
		mCardStock = pCardStock;
		mTrumpfFactor = pTrumpfFactor;
		mTrumpfColor = pTrumpfColor;
		mEndOfGamePoints = pEndOfGamePoints;
		mGameType = pGameType;
		mWeisSetting = pWeisSetting;
		mSchiebePlayer = pSchiebePlayer;
	}
	
	public int getLogType() {
		return mLogType;
	}
	public int getSpiel() {
		return mSpiel;
	}
	public int getStich() {
		return mStich;
	}
	public int getPlayer() {
		return mPlayer;
	}
	public String getCard() {
		return mCard;
	}
	public String getCardStock() {
		return mCardStock;
	}
	public int getTrumpfFactor() {
		return mTrumpfFactor;
	}
	public String getTrumpfColor() {
		return mTrumpfColor;
	}
	public int getEndOfGamePoints() {
		return mEndOfGamePoints;
	}
	public int getGameType() {
		return mGameType;
	}
	public int getWeisSetting() {
		return mWeisSetting;
	}
	public int getSchiebePlayer() {
		return mSchiebePlayer;
	}
	
	@Override
	public String toString() {
		// This field order is the CSV layout that GameLog.readCSV parses by index: 0 date, 1 log
		// type, through 12 schiebe player. Null strings come out as the text "null" and are read
		// back as that text. Each event ends with its own newline, one event per line.
		return 	mDate + ";" +
				mLogType + ";" +
				mSpiel + ";" +
				mStich + ";" +
				mPlayer + ";" +
				mCard + ";" + 
				mCardStock + ";" +
				mTrumpfFactor + ";" +
				mTrumpfColor + ";" +
				mEndOfGamePoints + ";" +
				mGameType + ";" +
				mWeisSetting + ";" +
				mSchiebePlayer +
				"\n";
	}
}
