/*
 * Stand-in for vserv's SmartReward screen (a reward service, not rebuilt here): the thank-you text
 * and a Continue button, which returns RESULT_OK.
 */
package mobi.vserv.android;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmartRewardActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		String message = getIntent().getStringExtra("thankyouTextMessage");
		text.setText(TextUtils.isEmpty(message) ? "Smart reward" : message);
		layout.addView(text);
		Button next = new Button(this);
		next.setText("Continue");
		next.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				setResult(RESULT_OK);
				finish();
			}
		});
		layout.addView(next);
		setContentView(layout);
	}
}
