package com.quavetec.musicworld;

import android.app.Application;

import com.google.android.gms.a.i;

/**
 * The app's Application. It holds the one analytics tracker that the screens report to.
 */
public class GoogleAnalyticsApplication extends Application {
	private i tracker;

	public synchronized i getTracker() {
		if (tracker == null) {
			tracker = new i();
		}
		return tracker;
	}
}
