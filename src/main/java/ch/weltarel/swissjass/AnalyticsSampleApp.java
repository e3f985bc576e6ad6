package ch.weltarel.swissjass;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: it hands out one analytics tracker per kind, made on first use.
 */
public class AnalyticsSampleApp extends Application {
	private static final String PROPERTY_ID = "UA-XXXXXXXX-1";

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public synchronized Tracker getTracker(TrackerName pTrackerId) {
		if (!mTrackers.containsKey(pTrackerId)) {
			mTrackers.put(pTrackerId, new Tracker(PROPERTY_ID));
		}
		return mTrackers.get(pTrackerId);
	}
}
