/* Stand-in for Google Mobile Ads (an ad service, not served): no ad is ever loaded. */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(final int pErrorCode) {
	}
}
