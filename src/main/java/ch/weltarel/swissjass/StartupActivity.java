/*
 * Starts the app by loading the ad properties and passing straight to SettingsActivity. It also
 * holds interstitial code that, once created and loaded, shows the ad and moves on to
 * SettingsActivity when the ad closes or fails to load.
 */
package ch.weltarel.swissjass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Entry activity. onCreate loads the ad properties and goes straight to SettingsActivity, finishing
 * itself, so that back from the menu leaves the app.
 */
public class StartupActivity extends Activity {
	
    private InterstitialAd mInterstitial;
	
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
		AdController.getProperties();
		startActivity(SettingsActivity.class);
    }
    
    /**
     * Creates the interstitial with AdController's startup unit ID. The listener shows the ad as
     * soon as it loads, so either closing it or a failed load leads to SettingsActivity and
     * finishes this activity.
     */
    public void initAd() {
		// Create the interstitial
    	mInterstitial = new InterstitialAd(this);
    	mInterstitial.setAdUnitId(AdController.mStartupInterstitialID);
    	mInterstitial.setAdListener(new AdListener() {
    	    @Override
    	    public void onAdLoaded() {
    	        super.onAdLoaded();    	        
    	        displayInterstitial();
    	    }
    	    
    	    @Override
    	    public void onAdClosed() {
    	        super.onAdClosed();
    	        startActivity(SettingsActivity.class);    	        
    	    }
    	    
    	    @Override
    	    public void onAdFailedToLoad(int errorCode) {
    	        super.onAdFailedToLoad(errorCode);
        		startActivity(SettingsActivity.class);
    	    }
    	});		
    }
    
    private void displayInterstitial() {
    	runOnUiThread(new Runnable() {
    		public void run() 
    		{
    			mInterstitial.show();
    		}
		});
    }
    
    private void loadInterstitial() {    	
    	AdRequest adRequest = new AdRequest.Builder().build(); 
    	// Nothing loads until initAd has created the interstitial.
    	if (mInterstitial != null) {
    		mInterstitial.loadAd(adRequest); 
    	}
    }
    
	/**
	 * Finishing right after starting the target keeps this activity off the back stack.
	 */
	private void startActivity(Class<?> pActivityClass) {
		final Intent intent = new Intent(this, pActivityClass);
		startActivity(intent);
		finish();
	}
    
}
