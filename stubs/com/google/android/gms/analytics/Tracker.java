/* Stand-in for Google Analytics' Tracker (an analytics service, not served): it records nothing. */
package com.google.android.gms.analytics;

public class Tracker {
	public Tracker(final String pTrackingId) {
	}

	public void enableAdvertisingIdCollection(final boolean pEnabled) {
	}

	public void enableAutoActivityTracking(final boolean pEnabled) {
	}
}
