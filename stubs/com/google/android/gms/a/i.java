/*
 * Stand-in for the analytics service's obfuscated tracker, which no registry serves. It sends
 * nothing: a hit is written to the log with the current screen name.
 */
package com.google.android.gms.a;

import android.util.Log;

import java.util.Map;

public class i {
	private String screenName;

	public void a(String screenName) {
		this.screenName = screenName;
	}

	public void a(Map<String, String> hit) {
		Log.i("Tracker", "screen " + screenName + ": " + hit);
	}
}
