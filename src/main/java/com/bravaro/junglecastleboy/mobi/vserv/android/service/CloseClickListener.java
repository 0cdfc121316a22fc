/*
 * Dialog button listener that ends the wrapper activity through its finish, whichever button or
 * dialog called it.
 */
package com.bravaro.junglecastleboy.mobi.vserv.android.service;

import android.content.DialogInterface;

/**
 * Close on the no-connection dialog: closes the wrapper.
 */
class CloseClickListener implements DialogInterface.OnClickListener{

	private final VservServiceManager serviceManager;

	CloseClickListener(VservServiceManager serviceManager){
		this.serviceManager = serviceManager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which){
		serviceManager.finish();
	}
}
