package com.flurry.android;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK, which no package registry serves. It has only the calls
 * that the app makes and writes what it gets to the log instead of sending it anywhere.
 */
public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void logEvent(String eventId) {
		Log.i(TAG, eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, eventId + " " + parameters);
	}

	public static void onError(String errorId, String message, String errorClass) {
		Log.w(TAG, errorId + ": " + message + " (" + errorClass + ")");
	}
}
