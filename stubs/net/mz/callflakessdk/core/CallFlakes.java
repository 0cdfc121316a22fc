/*
 * Stand-in for the CallFlakes SDK (an ad service, not served here): logs the call.
 */
package net.mz.callflakessdk.core;

import android.content.Context;
import android.util.Log;

public class CallFlakes{

	public CallFlakes(Context context){
	}

	public void initCallFlakes(String url){
		Log.d("CallFlakes", "initCallFlakes " + url);
	}
}
