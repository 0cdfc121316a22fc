package com.bravaro.junglecastleboy.mobi.vserv.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives "mobi.vserv.appirator" when the app rater is done and closes the wrapper.
 */
class AppiratorReceiver extends BroadcastReceiver{

	private final VservServiceManager serviceManager;

	AppiratorReceiver(VservServiceManager serviceManager){
		this.serviceManager = serviceManager;
	}

	@Override
	public void onReceive(Context context, Intent intent){
		serviceManager.finish();
	}
}
