package com.bravaro.junglecastleboy.mobi.vserv.android.service;

import net.hockeyapp.android.CrashManagerListener;

/**
 * HockeyApp listener for the wrapper: crashes found are sent without a dialog over the wrapper.
 */
class CrashReportListener extends CrashManagerListener{

	CrashReportListener(VservServiceManager serviceManager){
	}

	@Override
	public boolean shouldAutoUploadCrashes(){
		return true;
	}
}
