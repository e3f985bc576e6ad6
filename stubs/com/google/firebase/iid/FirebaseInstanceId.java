/* Stand-in for Firebase Cloud Messaging (a push service, not served): the service classes
 * are plain Android services that the system or a caller hands messages to. */
package com.google.firebase.iid;

import java.util.UUID;

/** This installation's token: made once per process, as no push server hands one out. */
public class FirebaseInstanceId {
	private static FirebaseInstanceId sInstance;
	private final String mToken = UUID.randomUUID().toString();

	public static synchronized FirebaseInstanceId getInstance() {
		if (sInstance == null) {
			sInstance = new FirebaseInstanceId();
		}
		return sInstance;
	}

	public String getToken() {
		return mToken;
	}
}
