package com.bravaro.junglecastleboy.mobi.vserv.android.service;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Retry on the no-connection dialog: goes on with the ad flow once a connection is there, else
 * asks again.
 */
class RetryClickListener implements DialogInterface.OnClickListener{

	private final VservServiceManager serviceManager;
	private final AlertDialog.Builder builder;

	RetryClickListener(VservServiceManager serviceManager, AlertDialog.Builder builder){
		this.serviceManager = serviceManager;
		this.builder = builder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which){
		if(serviceManager.isNetworkAvailable()){
			serviceManager.runAdFlow();
		}else{
			builder.show();
		}
	}
}
