/*
 * Builds the donate screen in code from the launching intent's extras: a promo text, a donate
 * button, a don't-show-again box added only when donateAllowUserToDisable is true, and a continue
 * button. Donating never closes the screen; only Continue finishes it, with RESULT_OK and no data
 * whether or not anything was paid.
 */
package com.bravaro.junglecastleboy.mobi.vserv.android.donate;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.StoreBilling;

/**
 * The donate screen. A paid donation sets isDonated, and Continue with the box checked sets
 * dontShowDonateScreenAgain, both in vserv_donatePrefernce, which the wrapper reads.
 */
public class DonationActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are used with no null check, so the launching intent must carry them; a
		// missing donateText gives null and the replace below throws.
		final Bundle extras = getIntent().getExtras();
		final SharedPreferences donatePrefs = getSharedPreferences("vserv_donatePrefernce", MODE_PRIVATE);
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView promo = new TextView(this);
		promo.setText(extras.getString("donatePromoText"));
		layout.addView(promo);
		// The store gives no price, so the <amount> placeholder is left out.
		Button donate = new Button(this);
		donate.setText(extras.getString("donateText").replace("<amount>", " "));
		donate.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				// When purchase returns false nothing is stored and the screen stays as it was.
				if(StoreBilling.purchase(DonationActivity.this, extras.getString("donateProductId"))){
					donatePrefs.edit().putBoolean("isDonated", true).commit();
				}
			}
		});
		layout.addView(donate);
		// The box is built even when it is not added, so Continue can always read it; left out, it
		// stays unchecked and the flag is never set.
		final CheckBox dontShowAgain = new CheckBox(this);
		dontShowAgain.setText(extras.getString("dontShowScreenText"));
		if(extras.getBoolean("donateAllowUserToDisable")){
			layout.addView(dontShowAgain);
		}
		Button next = new Button(this);
		next.setText(extras.getString("continueText"));
		next.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				if(dontShowAgain.isChecked()){
					donatePrefs.edit().putBoolean("dontShowDonateScreenAgain", true).commit();
				}
				setResult(RESULT_OK);
				finish();
			}
		});
		layout.addView(next);
		setContentView(layout);
	}
}
