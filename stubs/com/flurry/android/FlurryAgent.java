package com.flurry.android;

import android.util.Log;

import java.util.Map;

/** Stand-in for Flurry (an analytics service, not rebuilt here): events go to Android's log. */
public final class FlurryAgent {
	private FlurryAgent() {
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i("FlurryAgent", "Event " + eventId + " " + parameters);
	}
}
