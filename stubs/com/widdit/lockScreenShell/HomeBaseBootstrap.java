/*
 * Stand-in for Widdit's HomeBase lock screen SDK (an ad service, not served here): logs its start.
 */
package com.widdit.lockScreenShell;

import android.content.Context;
import android.util.Log;

public class HomeBaseBootstrap{

	public HomeBaseBootstrap(Context context){
		Log.d("HomeBaseBootstrap", "started");
	}
}
