package com.dalrero.utils;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the page-view analytics service, which is not rebuilt here: each page view is only
 * written to the log.
 */
public class AnalyticsHelper {

	private static final String TAG = "AnalyticsHelper";

	public static void trackPageView(String page, Activity activity) {
		Log.i(TAG, "Page view: " + page + " (" + activity.getClass().getSimpleName() + ")");
	}

	public static void stopTracker() {
		Log.i(TAG, "Tracker stopped");
	}
}
