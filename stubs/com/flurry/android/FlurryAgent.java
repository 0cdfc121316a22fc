/*
 * Stand-in for Flurry's analytics SDK (an analytics service, not served here): logs each call.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent{

	public static void onStartSession(Context context, String apiKey){
		Log.d("FlurryAgent", "onStartSession " + apiKey);
	}

	public static void onEndSession(Context context){
		Log.d("FlurryAgent", "onEndSession");
	}
}
