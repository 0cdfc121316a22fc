/*
 * Stand-in for vserv's ad screen (an ad service, not rebuilt here): shows the zone and orientation
 * it was asked for and one Close button, which returns RESULT_OK.
 */
package com.bravaro.junglecastleboy.mobi.vserv.android.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VservAdActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText("Ad for zone " + getIntent().getStringExtra("zoneId") + ", orientation " + getIntent().getStringExtra("orientation"));
		layout.addView(text);
		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				setResult(RESULT_OK);
				finish();
			}
		});
		layout.addView(close);
		setContentView(layout);
	}
}
