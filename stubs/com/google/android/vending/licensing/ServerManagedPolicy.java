/* Stand-in for the Google Play licensing library (LVL), whose licence server cannot be had:
 * every check is refused as not licensed. Nothing is stored, so obfuscated reads give their defaults. */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
	public ServerManagedPolicy(final Context pContext, final AESObfuscator pObfuscator) {
	}
}
