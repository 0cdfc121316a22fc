/*
 * Stand-in for BugSense's crash SDK (a crash reporting service, not served here): logs each call.
 */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler{

	public static void initAndStartSession(Context context, String apiKey){
		Log.d("BugSenseHandler", "initAndStartSession " + apiKey);
	}

	public static void closeSession(Context context){
		Log.d("BugSenseHandler", "closeSession");
	}
}
