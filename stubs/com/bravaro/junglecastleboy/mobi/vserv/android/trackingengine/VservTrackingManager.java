/*
 * Stand-in for vserv's tracking engine (a tracking service, not rebuilt here): logs the call.
 */
package com.bravaro.junglecastleboy.mobi.vserv.android.trackingengine;

import android.content.Context;
import android.util.Log;

public class VservTrackingManager{

	public static void process(Context context){
		Log.d("VservTrackingManager", "process " + context.getPackageName());
	}
}
