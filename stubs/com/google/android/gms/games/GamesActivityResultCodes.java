/* Stand-in for Google Play Games services (a sign-in service, not served): nobody is ever
 * signed in, so a sign-in attempt fails and the games APIs refuse to run. */
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
	public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
