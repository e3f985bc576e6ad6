/* Stand-in for Google Mobile Ads (an ad service, not served): no ad is ever loaded. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty banner view: loading a request never fills it. */
public class AdView extends View {
	public AdView(final Context pContext) {
		super(pContext);
	}

	public void setAdSize(final AdSize pAdSize) {
	}

	public void setAdUnitId(final String pAdUnitId) {
	}

	public void loadAd(final AdRequest pAdRequest) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
