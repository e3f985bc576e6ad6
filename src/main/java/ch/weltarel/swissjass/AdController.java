/*
 * Holds ad settings in static fields with built-in defaults. getProperties downloads a
 * semicolon-separated property line chosen by device language. It then overwrites either the AdMob
 * or the Adello group of fields, depending on field 0. Any failure is swallowed, and fields
 * already assigned before the failure keep their new values. The AD_PROP_* constants are indices
 * into that split line.
 */
package ch.weltarel.swissjass;

import com.google.android.gms.ads.AdSize;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;

public class AdController {

	// Ad Properties
	public static final int AD_PROP_PROVIDER = 0; // 0: Admob, 1: Adello
	
	/**
	 * Indices 1 to 6 are read only when field 0 selects AD_PROVIDER_ADELLO.
	 */
	public static final int AD_PROP_SIDE_ID = 1; // SimpleSideID
	public static final int AD_PROP_PAGE_ID = 2; // SimplePageID
	public static final int AD_PROP_FORMAT_ID = 3; // FormatID 
	public static final int AD_PROP_TARGET = 4; // TargetID
	public static final int AD_PROP_TIME_OUT = 5; // TimeOut
	public static final int AD_PROP_MASTER = 6; // MasterSite
	
	/**
	 * Indices 7 to 19 are read only when field 0 selects AD_PROVIDER_ADMOB.
	 */
	public static final int AD_PROP_BANNER_INTERVALL = 7; // Banner intervall
	public static final int AD_PROP_BANNER_ID = 8; // AdMob banner id
	public static final int AD_PROP_STARTUP_INTERSTITIAL_ID = 9; // AdMob interstitial id (startup)
	public static final int AD_PROP_MAINMENU_INTERSTITIAL_ID = 10; // AdMob interstitial id (mainmenu)
	public static final int AD_PROP_GAMEEND_INTERSTITIAL_ID = 11; // AdMob interstitial id (game end)
	public static final int AD_PROP_SHOW_BANNER = 12; // 1: Show Banner Ad, 0: Not
	public static final int AD_PROP_SHOW_STARTUP_INTERSTITIAL = 13; // 1: Show startup interstitial, 0: Not
	public static final int AD_PROP_SHOW_MAINMENU_INTERSTITIAL = 14; // 1: Show mainmenu interstitial, 0: Not
	public static final int AD_PROP_SHOW_GAMEEND_INTERSTITIAL = 15; // 1: Show game end interstitial, 0: Not
	
	public static final int AD_PROP_BANNER_SIZE_WITH = 16; // Banner width
	public static final int AD_PROP_BANNER_SIZE_HEIGHT = 17; // Banner Height
	public static final int AD_PROP_ENABLE_SMART_BANNER = 18; // 0: Smart banner, otherwise fixed banner size
	public static final int AD_PROP_BANNER_POS =19; // Banner position;

	/**
	 * Compared against the integer in field 0 of the downloaded line.
	 */
	public static final int AD_PROVIDER_ADMOB = 0;
	public static final int AD_PROVIDER_ADELLO = 1;

	/**
	 * mBannerPos is assigned straight from field 19 with no check that it is one of these two
	 * values.
	 */
	public static final int AD_POS_TOP = 0;
	public static final int AD_POS_BOTTOM = 1;
	
	/**
	 * getProperties never changes this flag.
	 */
	public static boolean mIsAd = true; // false: No Ads, true: Ads allowed

	public static int mAdProvider = AD_PROVIDER_ADMOB;

	public static String mSiteID = "";
	public static String mPageID = "";
	public static String mFormatID = "";
	public static String mTarget = "";
	public static int mTimeOut = 3000;
	public static String mMaster = "M";

	public static int mBannerIntervall = 1;
	public static String mBannerID = "ca-app-pub-0000000000000000/0000000001";
	public static String mStartupInterstitialID = "ca-app-pub-0000000000000000/0000000002";
	public static String mMainmenuInterstitialID = "ca-app-pub-0000000000000000/0000000003";
	public static String mGameEndInterstitialID = "ca-app-pub-0000000000000000/0000000004";
	public static boolean mShowBanner = true;
	public static boolean mShowStartupInterstitial = false;
	public static boolean mShowMainMenuInterstitial = true;
	public static boolean mShowGameEndInterstitial = false;

	/**
	 * Used unless a downloaded AdMob line replaces it with a smart banner or a fixed width and
	 * height.
	 */
	public static AdSize mAdSize = new AdSize(320, 50);
	public static int mBannerPos = AD_POS_BOTTOM;	

	public static int mBannerCount = 0;
		 
	/**
	 * Base name of the remote file; "_fr" or "_en" is appended for those languages.
	 */
	private static String FILENAME = "ad_properties";
	
	public static void getProperties() {
	    URL updateURL = null;
	    // Default locale language code. For example, "fr" fetches ad_properties_fr, while "de"
	    // falls back to plain ad_properties.
	    String lang = Locale.getDefault().getLanguage();
	    
	    try	{
	        if(lang.equalsIgnoreCase("fr")){
			    updateURL = new URL("https://www.ads-config.example/android/"+FILENAME+"_fr");
	        }else if(lang.equalsIgnoreCase("en")){
			    updateURL = new URL("https://www.ads-config.example/android/"+FILENAME+"_en");
	        }else{
			    updateURL = new URL("https://www.ads-config.example/android/"+FILENAME);
	        }
		    URLConnection conn = updateURL.openConnection();
		    // The timeout applies to connecting only.
		    conn.setConnectTimeout(3000);
		    InputStream is = conn.getInputStream();
		    BufferedInputStream bis = new BufferedInputStream(is);
		    // ByteArrayBuffer grows past its initial capacity of 50 as bytes are appended.
		    ByteArrayBuffer baf = new ByteArrayBuffer(50);

		    int current = 0;
		    try {
			    // Reads one byte at a time until end of stream. The finally block closes the
			    // stream even if a read throws.
			    while((current = bis.read()) != -1) {
			    	baf.append((byte)current);
			    }
		    } finally {
			    bis.close();
		    }
	
	    	// read out the values
		    String[] values = (new String(baf.toByteArray())).split(";");
	    	
	    	// A provider value other than 0 or 1 matches no case and leaves every field unchanged.
	    	// A non-numeric value throws and is caught below.
	    	switch(Integer.valueOf(values[AD_PROP_PROVIDER])) {
	    	case AD_PROVIDER_ADMOB:
	    		mAdProvider = AD_PROVIDER_ADMOB;
	    		// Assignment follows source order: indices 7 to 15, then 18, then 16 and 17, then
	    		// 19. With only 19 fields, everything up to mAdSize is updated and the failure on
	    		// index 19 leaves mBannerPos as it was.
	    		mBannerIntervall = Integer.valueOf(values[AD_PROP_BANNER_INTERVALL]);
	    		mBannerID = values[AD_PROP_BANNER_ID];
	    		mStartupInterstitialID = values[AD_PROP_STARTUP_INTERSTITIAL_ID];
	    		mMainmenuInterstitialID = values[AD_PROP_MAINMENU_INTERSTITIAL_ID];
	    		mGameEndInterstitialID = values[AD_PROP_GAMEEND_INTERSTITIAL_ID];
	    		// A flag is on only when its field is exactly "1"; values such as " 1" or "true"
	    		// turn it off.
	    		mShowBanner = values[AD_PROP_SHOW_BANNER].equalsIgnoreCase("1");
	    		mShowStartupInterstitial = values[AD_PROP_SHOW_STARTUP_INTERSTITIAL].equalsIgnoreCase("1");
	    		mShowMainMenuInterstitial = values[AD_PROP_SHOW_MAINMENU_INTERSTITIAL].equalsIgnoreCase("1");
	    		mShowGameEndInterstitial = values[AD_PROP_SHOW_GAMEEND_INTERSTITIAL].equalsIgnoreCase("1");
	    		
	    		// Any value other than 0 builds a fixed AdSize from fields 16 and 17.
	    		if ( Integer.valueOf(values[AD_PROP_ENABLE_SMART_BANNER]) == 0 ) {
	    			mAdSize = AdSize.SMART_BANNER;
	    		} else {
	    			mAdSize = new AdSize(Integer.valueOf(values[AD_PROP_BANNER_SIZE_WITH]),
	    								 Integer.valueOf(values[AD_PROP_BANNER_SIZE_HEIGHT]));	    			
	    		}
	    		mBannerPos = Integer.valueOf(values[AD_PROP_BANNER_POS]);

	    		break;
	    	// The Adello branch leaves every AdMob field untouched, and vice versa.
	    	case AD_PROVIDER_ADELLO:
	    		mAdProvider = AD_PROVIDER_ADELLO;
	    		mSiteID = values[AD_PROP_SIDE_ID];
	    		mPageID = values[AD_PROP_PAGE_ID];
	    		mFormatID = values[AD_PROP_FORMAT_ID];
	    		mTarget = values[AD_PROP_TARGET];
	    		mTimeOut = Integer.valueOf(values[AD_PROP_TIME_OUT]);
	    		mMaster = values[AD_PROP_MASTER];
	    		break;
	    	}
	    } catch(Exception e) {
	    }
	}
}
