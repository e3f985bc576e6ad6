/* Stand-in for the Google Play licensing library (LVL), whose licence server cannot be had:
 * every check is refused as not licensed. Nothing is stored, so obfuscated reads give their defaults. */
package com.google.android.vending.licensing;

import android.content.SharedPreferences;

public class PreferenceObfuscator {
	public PreferenceObfuscator(final SharedPreferences pPreferences, final AESObfuscator pObfuscator) {
	}

	public String getString(final String pKey, final String pDefaultValue) {
		return pDefaultValue;
	}
}
