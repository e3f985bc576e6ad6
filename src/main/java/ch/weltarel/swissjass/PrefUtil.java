package ch.weltarel.swissjass;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.PreferenceObfuscator;

/********************************************************************************/
/*                                PrefUtil                                      */
/*                                                                              */
/* Interne Klasse für die Abfrage von Preferences aus den SharedPreferences.    */
/* Dabei wird ein Obfuscator eingesetzt, damit der Preference-Inhalt nicht      */
/* als einfach lesbarer Text abgelegt ist.                                      */
/********************************************************************************/

public class PrefUtil {

	// Funktion getEntry
	public static String getEntry (Context pContext, String pPref, String pKey) {
				
			SharedPreferences prefs = pContext.getSharedPreferences(pPref, Context.MODE_PRIVATE);
			// Salt is in Consts and always same
			// ID is package name
			// deviceID is the android device ID
			String deviceID = Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			// Values decode only with the same salt, package name and ANDROID_ID that wrote them,
			// so data copied from another device or package reads as the default.
			AESObfuscator obf = new AESObfuscator(Consts.SALT, pContext.getPackageName(), deviceID);
			PreferenceObfuscator obPref = new PreferenceObfuscator(prefs, obf);
			// A missing key or a value that fails to decode yields "" rather than null.
			return obPref.getString(pKey, "");
	}
}
