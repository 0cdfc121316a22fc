/*
 * Stand-in for Apptentive's SDK (a survey service, not served here): logs each call. It has no
 * interaction to show, so engage answers false.
 */
package com.apptentive.android.sdk;

import android.app.Activity;
import android.util.Log;

public class Apptentive{

	public static boolean engage(Activity activity, String event){
		Log.d("Apptentive", "engage " + event);
		return false;
	}

	public static void onStart(Activity activity){
		Log.d("Apptentive", "onStart");
	}

	public static void onStop(Activity activity){
		Log.d("Apptentive", "onStop");
	}
}
