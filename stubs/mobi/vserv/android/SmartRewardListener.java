/*
 * Stand-in for vserv's SmartReward SDK (a reward service, not rebuilt here): the listener that
 * SmartRewardManager tells when the reward flow is over.
 */
package mobi.vserv.android;

public interface SmartRewardListener{

	void onSmartRewardFinished(boolean rewarded);
}
