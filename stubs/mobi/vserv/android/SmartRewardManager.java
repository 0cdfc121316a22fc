/*
 * Stand-in for vserv's SmartReward SDK (a reward service, not rebuilt here). grantReward shows a
 * plain reward screen (SmartRewardActivity) for request code 222; onSmartRewardResult tells the
 * listener.
 */
package mobi.vserv.android;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class SmartRewardManager{

	private final Activity activity;
	private final SmartRewardListener listener;
	private final Intent rewardIntent;

	public SmartRewardManager(Activity activity, SmartRewardListener listener){
		this.activity = activity;
		this.listener = listener;
		rewardIntent = new Intent(activity, SmartRewardActivity.class);
	}

	public void setMascotImageName(String name){
		rewardIntent.putExtra("mascotImageName", name);
	}

	public void setScreenBgColor(String color){
		rewardIntent.putExtra("screenBgColor", color);
	}

	public void setMessageTextColor(String color){
		rewardIntent.putExtra("messageTextColor", color);
	}

	public void setButtonBgColor(String color){
		rewardIntent.putExtra("buttonBgColor", color);
	}

	public void setButtonTextColor(String color){
		rewardIntent.putExtra("buttonTextColor", color);
	}

	public void setThankyouTextMessage(String message){
		rewardIntent.putExtra("thankyouTextMessage", message);
	}

	public void setTransactionId(String transactionId){
		rewardIntent.putExtra("transactionId", transactionId);
	}

	public void grantReward(){
		grantReward(null);
	}

	public void grantReward(String smartRewardKey){
		Log.d("SmartRewardManager", "grantReward " + smartRewardKey);
		activity.startActivityForResult(rewardIntent, 222);
	}

	public void onSmartRewardResult(int requestCode, int resultCode, Intent data){
		listener.onSmartRewardFinished(resultCode == Activity.RESULT_OK);
	}
}
