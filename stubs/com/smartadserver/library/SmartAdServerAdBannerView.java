/* Stand-in for the Smart AdServer SDK (an ad service, not served): no ad is ever loaded. */
package com.smartadserver.library;

import android.content.Context;
import android.view.View;

public class SmartAdServerAdBannerView extends View {
	public SmartAdServerAdBannerView(final Context pContext) {
		super(pContext);
	}
}
