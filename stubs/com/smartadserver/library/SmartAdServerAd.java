/* Stand-in for the Smart AdServer SDK (an ad service, not served): no ad is ever loaded. */
package com.smartadserver.library;

import android.app.Activity;

public class SmartAdServerAd {
	public static void setSiteId(final String pSiteId) {
	}

	public void init(final SmartAdServerAdBannerView pView, final Activity pActivity, final String pSiteId, final String pPageId, final String pFormatId, final String pMaster, final String pTarget, final Object pListener, final int pTimeOut) {
	}

	public void refresh(final SmartAdServerAdBannerView pView, final Activity pActivity, final String pSiteId, final String pPageId, final String pFormatId, final String pMaster, final String pTarget, final Object pListener) {
	}
}
