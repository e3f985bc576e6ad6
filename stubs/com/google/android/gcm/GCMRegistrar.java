/* Stand-in for Google Cloud Messaging's GCMRegistrar (a push service, shut down and not served):
 * the device never gets a registration id, so every call leaves it unregistered. */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
	public static void checkDevice(final Context pContext) {
	}

	public static void checkManifest(final Context pContext) {
	}

	public static String getRegistrationId(final Context pContext) {
		return "";
	}

	public static void register(final Context pContext, final String... pSenderIds) {
	}

	public static void unregister(final Context pContext) {
	}

	public static boolean isRegisteredOnServer(final Context pContext) {
		return false;
	}
}
