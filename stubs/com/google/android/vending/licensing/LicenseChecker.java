/* Stand-in for the Google Play licensing library (LVL), whose licence server cannot be had:
 * every check is refused as not licensed. Nothing is stored, so obfuscated reads give their defaults. */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
	public LicenseChecker(final Context pContext, final Policy pPolicy, final String pEncodedPublicKey) {
	}

	/** The licence server's answer, always a refusal, arrives on the main thread. */
	public void checkAccess(final LicenseCheckerCallback pCallback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				pCallback.dontAllow(Policy.NOT_LICENSED);
			}
		});
	}

	public void onDestroy() {
	}
}
