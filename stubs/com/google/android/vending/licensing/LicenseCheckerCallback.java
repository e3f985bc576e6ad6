/* Stand-in for the Google Play licensing library (LVL), whose licence server cannot be had:
 * every check is refused as not licensed. Nothing is stored, so obfuscated reads give their defaults. */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
