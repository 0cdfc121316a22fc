/*
 * Stand-in for Google Analytics' EasyTracker (an analytics service, not served here): logs each call.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker{

	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance(Context context){
		return instance;
	}

	public void activityStart(Activity activity){
		Log.d("EasyTracker", "activityStart " + activity.getLocalClassName());
	}

	public void activityStop(Activity activity){
		Log.d("EasyTracker", "activityStop " + activity.getLocalClassName());
	}
}
