/*
 * Replacement for the AppRater library (not served here): hands on to the support library's
 * LocalBroadcastManager.
 */
package org.codechimp.apprater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Each getInstance call builds a new wrapper, and every wrapper passes registrations to the
 * support library's shared manager for that context.
 */
public class LocalBroadcastManager{

	private final android.support.v4.content.LocalBroadcastManager manager;

	private LocalBroadcastManager(Context context){
		manager = android.support.v4.content.LocalBroadcastManager.getInstance(context);
	}

	public static LocalBroadcastManager getInstance(Context context){
		return new LocalBroadcastManager(context);
	}

	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter){
		manager.registerReceiver(receiver, filter);
	}

	public void unregisterReceiver(BroadcastReceiver receiver){
		manager.unregisterReceiver(receiver);
	}
}
