/*
 * Stand-in for HasOffers' MobileAppTracker (a tracking service, not served here): logs each call.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MobileAppTracker{

	private static MobileAppTracker instance;

	public static void init(Context context, String advertiserId, String conversionKey){
		Log.d("MobileAppTracker", "init " + advertiserId + " " + conversionKey);
		instance = new MobileAppTracker();
	}

	public static MobileAppTracker getInstance(){
		return instance;
	}

	public void setReferralSources(Activity activity){
		Log.d("MobileAppTracker", "setReferralSources " + activity.getLocalClassName());
	}

	public void measureSession(){
		Log.d("MobileAppTracker", "measureSession");
	}
}
