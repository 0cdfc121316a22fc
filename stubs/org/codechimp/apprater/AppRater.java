/*
 * Replacement for the AppRater library (not served here). It counts launches and days in the
 * app's preferences and asks for a rating once both are due: first after launchesUntilPrompt
 * launches and daysUntilPrompt days, after Later once launchesBeforeReminding more launches and
 * daysBeforeReminding more days have passed. Rate and "No thanks" end the asking. When done, shown
 * or not, it sends "mobi.vserv.appirator".
 */
package org.codechimp.apprater;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

public class AppRater{

	private static final long DAY = 24L * 60 * 60 * 1000;
	private static Market market = new GoogleMarket();

	public static void setMarket(Market newMarket){
		market = newMarket;
	}

	public static void app_launched(Context context, int daysUntilPrompt, int launchesUntilPrompt, int daysBeforeReminding, int launchesBeforeReminding){
		SharedPreferences preferences = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if(preferences.getBoolean("dontshowagain", false)){
			done(context);
			return;
		}
		long now = System.currentTimeMillis();
		long launchCount = preferences.getLong("launch_count", 0) + 1;
		SharedPreferences.Editor editor = preferences.edit().putLong("launch_count", launchCount);
		if(!preferences.contains("date_firstlaunch")){
			editor.putLong("date_firstlaunch", now);
		}
		editor.commit();
		
		boolean reminded = preferences.contains("date_reminder");
		long since = reminded ? preferences.getLong("date_reminder", now) : preferences.getLong("date_firstlaunch", now);
		long launchesSince = launchCount - preferences.getLong("launch_count_reminder", 0);
		if(launchesSince >= (reminded ? launchesBeforeReminding : launchesUntilPrompt)
				&& now - since >= (reminded ? daysBeforeReminding : daysUntilPrompt) * DAY){
			showRateDialog(context, preferences);
		}else{
			done(context);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences preferences){
		new AlertDialog.Builder(context)
				.setTitle("Rate this app")
				.setMessage("If you enjoy this app, please take a moment to rate it.")
				.setCancelable(false)
				.setPositiveButton("Rate", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						preferences.edit().putBoolean("dontshowagain", true).commit();
						try{
							context.startActivity(new Intent(Intent.ACTION_VIEW, market.getMarketURI(context)));
						}catch(ActivityNotFoundException e){
							// No store app on this device: there is no page to open.
						}
						done(context);
					}
				})
				.setNeutralButton("Later", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						preferences.edit().putLong("date_reminder", System.currentTimeMillis())
								.putLong("launch_count_reminder", preferences.getLong("launch_count", 0)).commit();
						done(context);
					}
				})
				.setNegativeButton("No thanks", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						preferences.edit().putBoolean("dontshowagain", true).commit();
						done(context);
					}
				})
				.show();
	}

	private static void done(Context context){
		android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("mobi.vserv.appirator"));
	}
}
