/* Stand-in for Firebase Cloud Messaging (a push service, not served): the service classes
 * are plain Android services that the system or a caller hands messages to. */
package com.google.firebase.messaging;

import java.util.Map;

/** A push message: the data map its sender gave. */
public class RemoteMessage {
	private final Map<String, String> mData;

	public RemoteMessage(final Map<String, String> pData) {
		mData = pData;
	}

	public Map<String, String> getData() {
		return mData;
	}
}
