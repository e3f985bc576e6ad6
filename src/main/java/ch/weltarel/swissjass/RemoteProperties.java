package ch.weltarel.swissjass;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

/********************************************************************************/
/*                               RemoteProperties                               */
/*                                                                              */
/* Interne Klasse fuer das Lesen eines Properties-Files auf unserem Server.     */
/* Daraus wird das Datum grab, bis wann das Programm gueltig ist. Zugleich      */
/* wir damit die IP bz. der Domainname des Servers, auf dem sich der            */
/* Smartfox-Server befindet, gelesen.                                           */
/*                                                                              */
/****************************************************************************** */

public class RemoteProperties {
	// statische Definitionen
	private static final String FILENAME = "remote_properties";
	/**
	 * Field positions in the downloaded text, which holds six semicolon-separated fields in this
	 * order.
	 */
	private static final int ONLINE_VALID_DATE = 0;
	private static final int ONLINE_VALID_STATUS = 1;
	private static final int ONLINE_VALID_TEXT = 2;	
	private static final int ONLINE_IP = 3;
	private static final int MIN_VER = 4;
	private static final int TIME_LIMIT = 5;

	// Member
	private String onlineValidDate = "";
	private boolean onlineValidStatus = false;
	private String onlineValidText = "";
	private String onlineIP = "";
	/**
	 * "0" so that Integer.valueOf on getMinVer() still parses when the download fails.
	 */
	private String minVer = "0";
	private int timeLimit = 0;
	
	// Funktion RemoteProperties
	RemoteProperties() {		
		// The constructor performs the download itself and blocks until the request ends or fails.
		getProperties();
	}
	
	// Funktion getProperties
	private void getProperties() {
		InputStream is;
		URL updateURL;

		try {
			updateURL = new URL("https://www.jassgame.example/android/"+FILENAME);
		} catch (Exception e){
			// With a malformed URL every field keeps its default.
			return;
		} 
		
		try {
			URLConnection conn = updateURL.openConnection(); 
			is = conn.getInputStream();       
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
	    
			int current = 0;
			while((current = bis.read()) != -1){
				baf.append((byte)current);
			}
       
			// Decoded with the platform default charset.
			String txt = new String(baf.toByteArray());

			// Fewer than six fields throws inside this try, and the exception is swallowed. Fields
			// assigned before the missing index keep their new values, and the rest keep their
			// defaults.
			String[] values = txt.split(";");
			onlineValidDate = values[ONLINE_VALID_DATE];
			// Only the exact text "1" counts as valid, so "1 " or "true" gives false.
			onlineValidStatus = values[ONLINE_VALID_STATUS].equalsIgnoreCase("1") ? true : false;
			onlineValidText = values[ONLINE_VALID_TEXT];	
			onlineIP = values[ONLINE_IP];
			minVer = values[MIN_VER];
			// A trailing newline after the last field, such as "30\n", makes valueOf throw, and
			// timeLimit stays 0.
			timeLimit = Integer.valueOf(values[TIME_LIMIT]);
		} catch (Exception e) {
		}
	}
	
	// Funktion getOnlineValidDate
	public String getOnlineValidDate() {
		return onlineValidDate;
	}
	
	// Funktion isOnlineValid
	public boolean isOnlineValid() {
		return onlineValidStatus;
	}
		
	// Funktion getOnlineValidText
	public String getOnlineValidText() {
		return onlineValidText;
	}
		
	// Funktion getOnlineIP
	public String getOnlineIP() {
		return onlineIP;
	}
		
	// Funktion getMinVer
	public String getMinVer() {
		return minVer;
	}
		
	// Funktion getTimeLimit
	public int getTimeLimit() {
		return timeLimit;
	}
} // end of class
