package ch.weltarel.swissjass;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Difference counter. Counts and shows points and differences up to nine stiche. 
 *
 */
public class CounterDifferenzler {
	/**
	 * Holds per-seat scores for the four seats 0 to 3; every array is indexed by player, so any
	 * index outside 0..3 throws.
	 */
	private Context mCtx;
	private Animation mAnimation;
	private Partie mPartie;
	private int[] mTotalSpielPoints = new int[4];
	private int[] mPartieDifferenzPoints = new int[4];
	private int[] mSpielDifferenzPoints = new int[4];
	private int[] mSpielAnsagePoints = new int[4];
	/** Whether the finished spiel's differences are in the partie totals. */
	private boolean mSpielCounted;
	
	CounterDifferenzler(Partie pPartie, Animation pAnimation) {
		mCtx = pPartie.getContext();
		mAnimation = pAnimation;
		mPartie = pPartie;
		getPreferences();
	}
	
	public int getPartieDifferenzPoints(int pPlayer) {
		return mPartieDifferenzPoints[pPlayer];
	}
	
	public int getSpielDifferenzPoints(int pPlayer) {
		return mSpielDifferenzPoints[pPlayer];
	}
	
	public int getSpielAnsagePoints(int pPlayer) {
		return mSpielAnsagePoints[pPlayer];
	}
	
	public int getTotalSpielPoints(int pPlayer) {
		return mTotalSpielPoints[pPlayer];
	}
	
	public void setPartieDifferenzPoints(int pPlayer, int pPoints) {
		mPartieDifferenzPoints[pPlayer] = pPoints;
	}
	
	/**
	 * Seeds the difference with the full announcement, so before any stich is scored a player who
	 * announced 60 shows a difference of 60.
	 */
	public void setSpielAnsagePoints(int pPlayer, int pPoints) {
		mSpielAnsagePoints[pPlayer] = pPoints;
		mSpielDifferenzPoints[pPlayer] = pPoints;
	}
	
	public void setSpielDifferenzPoints(int pPlayer, int pPoints) {
		mSpielDifferenzPoints[pPlayer] = pPoints;
	}
	
	/**
	 * Clears only the running spiel totals; announcements and partie totals survive until reset().
	 */
	public void resetSpielPoints() {
		mSpielCounted = false;
		mTotalSpielPoints = new int[4];
		mSpielDifferenzPoints = new int[4];
	}
	
	public void addStichPoints(int pPlayer, int pPoints) {
		// Points taken back from a finished spiel (undo) take its differences out of the partie
		// totals again.
		if (mSpielCounted) {
			for (int i=0; i<4; i++) {
				mPartieDifferenzPoints[i] -= mSpielDifferenzPoints[i];
			}
			mSpielCounted = false;
		}
		mTotalSpielPoints[pPlayer] += pPoints;
	
		// calculate everything for all players and save it
		for (int p=0; p<4; p++) {
			// Distance from the announcement in either direction: announced 40, made 55 or 25,
			// both give 15.
			int diffPoints = mSpielAnsagePoints[p] - mTotalSpielPoints[p];
			if (diffPoints < 0) diffPoints *= -1;
			
			mSpielDifferenzPoints[p] = diffPoints;
		}
		
		// only update the client player
		if (pPlayer == mAnimation.mClientPlayer) {
			mAnimation.setDifferenzlerStichPoints(mTotalSpielPoints[pPlayer], mSpielDifferenzPoints[pPlayer]);
		}
		
		// game finished, save points
    	if (mPartie.getLastSpiel().getStichCount() == 9 && pPoints > 0) {
    		for (int i=0; i<4; i++) {
    			mPartieDifferenzPoints[i] += mSpielDifferenzPoints[i];
    		}
    		mSpielCounted = true;
    	}
	}
	
	/**
	 * Lowest accumulated difference wins; on a tie the strict comparison keeps the lower seat
	 * index.
	 */
	public int getBestPlayer() {
		int bestPlayer = 0;
		int diffPoints = mPartieDifferenzPoints[0];
	    for (int i=1; i<4; i++) {
	        if (mPartieDifferenzPoints[i] < diffPoints) {
	                diffPoints = mPartieDifferenzPoints[i];
	                bestPlayer = i;
	        }
	    }
	    return bestPlayer;
	}
	
	// get preferences from XML file
	private void getPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCtx);

		// cardPlayType is stored as a string; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		mAnimation.setGamePrefs(prefs.getInt("speedRate", 60),
				prefs.getBoolean("cardAnimation", true),
				prefs.getBoolean("autoResume", false),
				Integer.valueOf(prefs.getString("cardPlayType", "0")),
				mPartie.mEndSpiele,
				
				prefs.getBoolean("showValidCards", true),
				prefs.getBoolean("showBestStichCard", false),
				prefs.getBoolean("showWinnerCard", true),
				prefs.getBoolean("showHighestCardStich", false),
				prefs.getBoolean("showHighestCardDesk", false),
				prefs.getBoolean("showPlayedCards", false),
				prefs.getBoolean("showTrumpfCounter", false),
				prefs.getBoolean("showHint", false),
				prefs.getBoolean("showStichPoints", false),
				prefs.getBoolean("showOpenSpielPoints", false),
				prefs.getBoolean("showUndo", false),
				prefs.getBoolean("logGame", true));
	}
	
	
	public void reset() {
		mSpielCounted = false;
		mTotalSpielPoints = new int[4];
		mPartieDifferenzPoints = new int[4];
		mSpielDifferenzPoints = new int[4];
		mSpielAnsagePoints = new int[4];
	}
	
	/**
	 * determine relative rank of player among all other game participants
	 * 
	 * @param pPlayer
	 * @return player rank 1 (best) to 4 (worst)
	 */
	public int getRank(int pPlayer) {
		int rank = 1;
		
		// get player points incl. an epsilon dependent on the player position
		float points = mPartieDifferenzPoints[pPlayer] + (float)pPlayer/10;
		float p;
		for (int i=0; i<4; i++) {
			p = mPartieDifferenzPoints[i] + (float)i/10;
			if (p < points) {
				if (i != pPlayer)
					rank++;
			}
		}
		return rank;
	}
}
