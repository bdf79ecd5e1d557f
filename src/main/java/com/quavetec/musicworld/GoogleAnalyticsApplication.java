package com.quavetec.musicworld;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application. It holds the one analytics tracker that the screens report to.
 */
public class GoogleAnalyticsApplication extends Application {
	private Tracker tracker;

	public synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = new Tracker();
		}
		return tracker;
	}
}
