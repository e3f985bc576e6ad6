/* Stand-in for Firebase Cloud Messaging (a push service, not served): the service classes
 * are plain Android services that the system or a caller hands messages to. */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
	public void onTokenRefresh() {
	}

	@Override
	public IBinder onBind(final Intent pIntent) {
		return null;
	}
}
