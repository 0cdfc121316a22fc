package com.bravaro.junglecastleboy.mobi.vserv.android.service;

/**
 * Told by SmartRewardManager when the reward flow is over, granted or not. The start sequence then
 * goes on from the pending screens.
 */
class SmartRewardListener implements mobi.vserv.android.SmartRewardListener{

	private final VservServiceManager serviceManager;

	SmartRewardListener(VservServiceManager serviceManager){
		this.serviceManager = serviceManager;
	}

	@Override
	public void onSmartRewardFinished(boolean rewarded){
		serviceManager.smartRewardDone = true;
		serviceManager.showPendingScreen();
	}
}
