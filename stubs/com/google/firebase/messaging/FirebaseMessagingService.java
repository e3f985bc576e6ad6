/* Stand-in for Firebase Cloud Messaging (a push service, not served): the service classes
 * are plain Android services that the system or a caller hands messages to. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
	public void onMessageReceived(final RemoteMessage pRemoteMessage) {
	}

	@Override
	public IBinder onBind(final Intent pIntent) {
		return null;
	}
}
