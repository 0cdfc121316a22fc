/*
 * Stand-in for Apsalar's analytics SDK (an analytics service, not served here): logs the call.
 */
package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

public class Apsalar{

	public static void startSession(Context context, String apiKey, String secret){
		Log.d("Apsalar", "startSession " + apiKey);
	}
}
