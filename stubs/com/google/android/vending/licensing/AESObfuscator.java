/* Stand-in for the Google Play licensing library (LVL), whose licence server cannot be had:
 * every check is refused as not licensed. Nothing is stored, so obfuscated reads give their defaults. */
package com.google.android.vending.licensing;

public class AESObfuscator {
	public AESObfuscator(final byte[] pSalt, final String pApplicationId, final String pDeviceId) {
	}
}
