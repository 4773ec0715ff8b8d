// Stand-in for Google Analytics (Play services): hands out do-nothing trackers and sends
// nothing anywhere. Not the real library.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public void setLocalDispatchPeriod(int seconds) {
	}

	/**
	 * The tracking id is ignored here.
	 */
	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}
}
