/*
 * Holds one SmartFox client shared by the app, plus static state taken from the server's remote
 * properties. getSFSClient creates the client on first use. listen, or initSmartFox in
 * SFSProperties, attaches listeners to it. connectToServer then connects it on a background
 * thread, and the results come back as events. checkOnlineAvailability has to run before
 * connecting, because it stores the host in Consts.SFS_IP and fills mValidText, mMinVersion and
 * mTimeLimit.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sfs2x.client.SmartFox;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.LoginRequest;

public class SFSController {
	// Statics
	public static final int ONLINE_AVAILABILITY_OK = 0;
	public static final int ONLINE_AVAILABILITY_NO_CONNECTION = 1;
	public static final int ONLINE_AVAILABILITY_NOT_VALID = 2;
	public static final int ONLINE_AVAILABILITY_NEW_VERSION = 3;

	// Members
	private static SmartFox mSfsClientInstance = null;
	public static String mValidText;
	public static int mMinVersion = 0;
	public static int mTimeLimit = 0;

	// Funktion getSFSClient
	public static synchronized SmartFox getSFSClient() {
		// The method is synchronized, so concurrent first calls still create only one instance.
		if(mSfsClientInstance == null) {
			mSfsClientInstance = new SmartFox(false);			
		}	
		
		return mSfsClientInstance;
	}
	
	// Funktion listen
	public static SmartFox listen(IEventListener pListener) {
		SmartFox sfs = getSFSClient();
		// Clearing first leaves pListener as the only receiver of the 13 event types below.
		sfs.removeAllEventListeners();
		String[] events = { "connection", "connectionLost", "login", "loginError", "roomJoin", "publicMessage", "adminMessage",
				"roomGroupSubscribe", "roomJoinError", "roomCreationError", "extensionResponse", "connectionRetry", "connectionResume" };
		for (String event : events) {
			sfs.addEventListener(event, pListener);
		}
		return sfs;
	}

	// Funktion login: logs in to the zone "SwissJass" with the player's name, which it returns
	public static String login(SmartFox pSfs, Context pCtx) {
		// The "player1" preference, or the default player1 summary string if none is saved.
		String name = PreferenceManager.getDefaultSharedPreferences(pCtx).getString("player1", pCtx.getString(R.string.player1Summary));
		pSfs.send(new LoginRequest(name, "", "SwissJass"));
		return name;
	}

	// Funktion connectToServer
	public static void connectToServer() {
		// This reads the field directly, so getSFSClient must have run first; the outcome arrives
		// later as a connection event.
		final SmartFox sfs = mSfsClientInstance;
		Thread t = new Thread () {
			public void run() {
				sfs.connect(Consts.SFS_IP, 9933);
			}
		};
		t.start();	
	}
	
	// Funktion checkOnlineAvailability
	public static int checkOnlineAvailability(Context pCtx) {
		int returnValue = ONLINE_AVAILABILITY_OK;
		
		try {
			RemoteProperties rp = new RemoteProperties();
			
			// Validity check
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy", Locale.GERMANY);
			Date today = new Date();
			int curVersion = pCtx.getPackageManager().getPackageInfo(pCtx.getPackageName(), 0).versionCode;
			
			mMinVersion = Integer.valueOf(rp.getMinVer());
			Date valid = dateFormat.parse(rp.getOnlineValidDate());
			// The parsed date is midnight at the start of its day, so the listed day itself
			// already counts as past; a cleared server flag also gives NOT_VALID and skips the
			// version check.
			if (valid.getTime() < today.getTime() || rp.isOnlineValid() == false) {
					returnValue = ONLINE_AVAILABILITY_NOT_VALID;
					mValidText = rp.getOnlineValidText();
			} else {
				Consts.SFS_IP = rp.getOnlineIP();
				mTimeLimit = rp.getTimeLimit();
			 
				// For example, an installed versionCode of 12 and a server minimum of 15 give
				// NEW_VERSION, while the host and time limit have already been stored.
				if (curVersion < mMinVersion) {
					returnValue = ONLINE_AVAILABILITY_NEW_VERSION;
				}
			}
		} catch (Exception e) {
			// Any failure, such as a date not in dd-MM-yy form or a minimum version that isn't
			// numeric, is reported as NO_CONNECTION.
			returnValue = ONLINE_AVAILABILITY_NO_CONNECTION;
		}	
		
		return returnValue;
	}
} // end of class
