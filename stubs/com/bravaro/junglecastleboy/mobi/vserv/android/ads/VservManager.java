/*
 * Stand-in for vserv's ad SDK (an ad service, not rebuilt here). displayAd shows a plain ad screen
 * (VservAdActivity) for request code 888 on the calling activity; each call is logged.
 */
package com.bravaro.junglecastleboy.mobi.vserv.android.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class VservManager{

	private static VservManager instance;
	private Context context;
	private AdPosition showAt = AdPosition.START;

	public static VservManager getInstance(Context context){
		if(instance == null){
			instance = new VservManager();
		}
		instance.context = context;
		return instance;
	}

	public void setCacheNextAd(boolean cacheNextAd){
		Log.d("VservManager", "setCacheNextAd " + cacheNextAd);
	}

	public void setCacheNextAd(boolean cacheNextAd, AdPosition position){
		Log.d("VservManager", "setCacheNextAd " + cacheNextAd + " " + position);
	}

	public void setShowAt(AdPosition position){
		showAt = position;
	}

	public void displayAd(String zoneId){
		displayAd(zoneId, null);
	}

	public void displayAd(String zoneId, AdOrientation orientation){
		Log.d("VservManager", "displayAd " + showAt + " zone " + zoneId + " orientation " + orientation);
		Intent intent = new Intent(context, VservAdActivity.class);
		intent.putExtra("zoneId", zoneId);
		intent.putExtra("orientation", orientation == null ? "as the app" : orientation.toString());
		((Activity)context).startActivityForResult(intent, 888);
	}

	public void release(Context context){
		Log.d("VservManager", "release");
		instance = null;
	}
}
