/*
 * Stand-in for AppsFlyer's SDK (a tracking service, not served here): logs each call.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib{

	private static String appsFlyerKey;

	public static void setAppsFlyerKey(String key){
		appsFlyerKey = key;
	}

	public static void sendTracking(Context context){
		Log.d("AppsFlyerLib", "sendTracking " + appsFlyerKey);
	}
}
