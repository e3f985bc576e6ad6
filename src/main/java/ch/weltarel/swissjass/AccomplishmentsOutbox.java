/*
 * Keeps per-mode achievement counters and high scores, and persists them as ints in the
 * SharedPreferences file named by PREFERENCES. loadLocal fills the fields and saveLocal writes
 * them back under the same keys, so a load after a save restores every value. isEmpty reports
 * whether anything is held. High scores use -1 to mean "none" and achievement counters use 0.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.content.SharedPreferences;

public class AccomplishmentsOutbox {
	/**
	 * Name of the SharedPreferences file that both loadLocal and saveLocal open.
	 */
	public static final String PREFERENCES = "GoogleGamesService";
	
	/**
	 * Counters count as present only when they are 1 or more; 0 means nothing recorded.
	 */
	int mSchieberAchievement = 0;
	int mCoiffeurAchievement = 0;
	int mDifferenzlerAchievement = 0;
	
	int mSchieberMultiplayerAchievement = 0;
	int mCoiffeurMultiplayerAchievement = 0;
	int mDifferenzlerMultiplayerAchievement = 0;
	
	/**
	 * -1 marks "no score", so a real score of 0 is still kept and reported.
	 */
	int mCoiffeurHighScore = -1;
	int mDifferenzler8HighScore = -1;
	int mDifferenzler12HighScore = -1;
	int mDifferenzler16HighScore = -1;

	/**
	 * True only when all four high scores are negative and all six counters are below 1. For
	 * example, mCoiffeurHighScore = 0 alone makes this false.
	 */
	boolean isEmpty() {
		return mCoiffeurHighScore < 0 && 
			   mDifferenzler8HighScore < 0 &&
			   mDifferenzler12HighScore < 0 &&
			   mDifferenzler16HighScore < 0 &&
			   mSchieberAchievement < 1 &&
			   mCoiffeurAchievement < 1 &&
			   mDifferenzlerAchievement < 1 &&
			   mSchieberMultiplayerAchievement < 1 &&
			   mCoiffeurMultiplayerAchievement < 1 &&
			   mDifferenzlerMultiplayerAchievement < 1;
   }

   public void loadLocal(Context ctx) {
       // Mode 0 is Context.MODE_PRIVATE.
       SharedPreferences settings = ctx.getSharedPreferences(PREFERENCES, 0);

       // The defaults match the field initialisers, so missing keys load as the empty state.
       mCoiffeurHighScore = settings.getInt("coiffeur_high_score", -1);
       mDifferenzler8HighScore = settings.getInt("differenzler_8_high_score", -1);
       mDifferenzler12HighScore = settings.getInt("differenzler_12_high_score", -1);
       mDifferenzler16HighScore = settings.getInt("differenzler_16_high_score", -1);

       mSchieberAchievement = settings.getInt("schieber_achievement",0);
       mCoiffeurAchievement = settings.getInt("coiffeur_achievement",0);
       mDifferenzlerAchievement = settings.getInt("differenzler_achievement",0);
       mSchieberMultiplayerAchievement = settings.getInt("schieber_multiplayer_achievement",0);
       mCoiffeurMultiplayerAchievement = settings.getInt("coiffeur_multiplayer_achievement",0);
       mDifferenzlerMultiplayerAchievement = settings.getInt("differenzler_multiplayer_achievement",0);
   }

   public void saveLocal(Context ctx) {
       SharedPreferences settings = ctx.getSharedPreferences(PREFERENCES, 0);
       SharedPreferences.Editor editor = settings.edit();

       editor.putInt("coiffeur_high_score", mCoiffeurHighScore);
       editor.putInt("differenzler_8_high_score", mDifferenzler8HighScore);
       editor.putInt("differenzler_12_high_score", mDifferenzler12HighScore);
       editor.putInt("differenzler_16_high_score", mDifferenzler16HighScore);

       editor.putInt("schieber_achievement",mSchieberAchievement);
       editor.putInt("coiffeur_achievement",mCoiffeurAchievement);
       editor.putInt("differenzler_achievement",mDifferenzlerAchievement);
       
       editor.putInt("schieber_multiplayer_achievement",mSchieberMultiplayerAchievement);
       editor.putInt("coiffeur_multiplayer_achievement",mCoiffeurMultiplayerAchievement);
       editor.putInt("differenzler_multiplayer_achievement",mDifferenzlerMultiplayerAchievement);

       // commit() writes synchronously on the calling thread, and its boolean result is not
       // checked.
       editor.commit();
   }
}
