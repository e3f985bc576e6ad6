/* Stand-in for Google Play Games services (a sign-in service, not served): nobody is ever
 * signed in, so a sign-in attempt fails and the games APIs refuse to run. */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {
	interface ConnectionCallbacks {
		void onConnected(Bundle pConnectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult pResult);
	}
}
