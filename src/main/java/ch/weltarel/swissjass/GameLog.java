package ch.weltarel.swissjass;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Log all game events. Can write all events to and read them from a CSV file.
 * 
 *
 */
public class GameLog {
	/**
	 * Log type codes, written as the second CSV field of each event.
	 */
	public static final int LOGTYPE_NEW_PARTIE = 0;
	public static final int LOGTYPE_CARDSTOCK = 1;
	public static final int LOGTYPE_NEW_SPIEL = 2;
	public static final int LOGTYPE_NEW_STICH = 3;
	public static final int LOGTYPE_TRUMPF = 4;
	public static final int LOGTYPE_STICH_CARD = 5;
	public static final int LOGTYPE_WEIS = 6;
	public static final int LOGTYPE_STICH_POINTS = 7;
	public static final int LOGTYPE_SPIEL_POINTS = 8;
	public static final int LOGTYPE_COIFFEUR_FACTORS = 9;
	public static final int LOGTYPE_ANSAGE = 10;
	
	
	public static final String LOG_FILENAME = "status_log";
	public static final String RECIPIENT_ADDRESS = "support@mail.example";
	public static final String SUBJECT = "SwissJass Log";
	private static final String TAG = "SwissJass";
	private static final boolean D = false;
	private ArrayList<GameLogEvent> mLogEvents = new ArrayList<GameLogEvent>();
	
	public ArrayList<GameLogEvent> getLogEvents() {
		return mLogEvents;
	}
	
	/**
	 * Add a game event to log.
	 * 
	 * @param pLogType type of game event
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
	public void addEvent(int pLogType, int pSpiel, 
			int pStich, int pPlayer, String pCard, 
			String pCardStock, int pTrumpfFactor, String pTrumpfColor, 
			int pEndOfGamePoints, int pGameType, int pWeisSetting, int pSchiebePlayer) {
		mLogEvents.add(new GameLogEvent(pLogType, pSpiel, pStich, pPlayer, pCard,
				pCardStock, pTrumpfFactor, pTrumpfColor, pEndOfGamePoints, pGameType, pWeisSetting, pSchiebePlayer));
	}
		
	
	/**
	 * Throws IndexOutOfBoundsException when the log is empty.
	 */
	public void removeLastEvent() {
		mLogEvents.remove(mLogEvents.size() - 1);
	}

	/**
	 * Write game events to disk (CSV format).
	 * 
	 * @param pCtx Context, e.g. Animation
	 * @param pStiche up to how many stiche the game events should be written to disk
	 * 
	 * @throws IOException
	 */
	public void writeCSV(Context pCtx, int pStiche) throws IOException {
		// if the game log is empty => no log to write
		if (mLogEvents.size() > 0) {
			// Counts NEW_STICH events only, because && skips ++i for other types. With pStiche 3,
			// writing stops just before the third NEW_STICH event; with pStiche 0 or less, the
			// whole log is written.
			int i = 0; //stich counter

			// Without MODE_APPEND the file is replaced. An empty log skips this step, so any
			// earlier file is left as it was.
			FileOutputStream fos = pCtx.openFileOutput(LOG_FILENAME, Context.MODE_PRIVATE);
			for (GameLogEvent event : mLogEvents) {
				if ((event.getLogType() == LOGTYPE_NEW_STICH) && (pStiche == ++i)) {
					fos.close();
		    		return;
				}
				String line = event.toString();
				fos.write(line.getBytes());
			}
			fos.close();
		}
    }
	
	/**
	 * Read game events from disk (CSV format).
	 * @param ctx Context, e.g. Animation
	 * 
	 * @throws IOException
	 */
	public void readCSV(Context ctx) throws IOException {
		// Replaces the in-memory log completely. A missing file makes openFileInput throw
		// FileNotFoundException.
		mLogEvents = new ArrayList<GameLogEvent>();
		InputStream fis = ctx.openFileInput(LOG_FILENAME);
		if (fis != null) try {
			String line;
			InputStreamReader inputreader = new InputStreamReader(fis);
	    	BufferedReader reader = new BufferedReader(inputreader);
	    	
	    	while ((line = reader.readLine()) != null) {
	    		// Field indices follow GameLogEvent.toString(). Field 0, the old timestamp, is
	    		// dropped, because addEvent stamps each event with the time it is read. A card
	    		// text containing ';' would shift the fields, and a short line throws
	    		// ArrayIndexOutOfBoundsException.
	    		String values[] = line.split(";");
	    		addEvent(Integer.valueOf(values[1]), 
	    				 Integer.valueOf(values[2]),
	    				 Integer.valueOf(values[3]),
	    				 Integer.valueOf(values[4]),
	    				 values[5],
	    				 values[6],
	    				 Integer.valueOf(values[7]),
	    				 values[8],
	    				 Integer.valueOf(values[9]),
	    				 Integer.valueOf(values[10]),
	    				 Integer.valueOf(values[11]),
	    				 Integer.valueOf(values[12]));
	    	}
	    		
	    } finally {
			fis.close();
	    }
	}
	
	public void delete(Context ctx) {
		ctx.deleteFile(LOG_FILENAME);
	}
}
