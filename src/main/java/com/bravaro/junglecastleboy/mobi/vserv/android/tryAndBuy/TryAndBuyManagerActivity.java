package com.bravaro.junglecastleboy.mobi.vserv.android.tryAndBuy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.StoreBilling;

/**
 * The trial gate. It keeps the sessions played, the first use time and whether the app was bought
 * in its own preferences. A trial remains while fewer than freeSessions sessions were played or
 * fewer than freeDays days have passed since the first use. The result is RESULT_OK with
 * isAllowedToPlay true when the app may run; back returns RESULT_CANCELED.
 */
public class TryAndBuyManagerActivity extends Activity{

	private static final long DAY = 24L * 60 * 60 * 1000;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("vserv_tryAndBuyPreference", MODE_PRIVATE);
		if(!preferences.contains("firstUsedTime")){
			preferences.edit().putLong("firstUsedTime", System.currentTimeMillis()).commit();
		}
		final Bundle extras = getIntent().getExtras();
		
		if(preferences.getBoolean("isBought", false)){
			allowToPlay();
			return;
		}
		boolean trialLeft = preferences.getInt("sessionsPlayed", 0) < Integer.parseInt(extras.getString("freeSessions"))
				|| System.currentTimeMillis() - preferences.getLong("firstUsedTime", 0) < Integer.parseInt(extras.getString("freeDays")) * DAY;
		if(trialLeft && !extras.getBoolean("showBuySceenForFreeTrial")){
			playTrialSession();
			return;
		}
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView promo = new TextView(this);
		promo.setText(extras.getString("promoText"));
		layout.addView(promo);
		Button buy = new Button(this);
		buy.setText(extras.getString("buyText"));
		buy.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				if(StoreBilling.purchase(TryAndBuyManagerActivity.this, extras.getString("productId"))){
					preferences.edit().putBoolean("isBought", true).commit();
					allowToPlay();
				}
			}
		});
		layout.addView(buy);
		if(trialLeft){
			Button tryApp = new Button(this);
			tryApp.setText(extras.getString("freePlayText"));
			tryApp.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view){
					playTrialSession();
				}
			});
			layout.addView(tryApp);
		}
		setContentView(layout);
	}
	
	private void playTrialSession(){
		preferences.edit().putInt("sessionsPlayed", preferences.getInt("sessionsPlayed", 0) + 1).commit();
		allowToPlay();
	}
	
	private void allowToPlay(){
		setResult(RESULT_OK, new Intent().putExtra("isAllowedToPlay", true));
		finish();
	}
}
