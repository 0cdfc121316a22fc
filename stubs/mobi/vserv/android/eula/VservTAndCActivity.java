/*
 * Stand-in for vserv's terms screen (not served here): Accept returns RESULT_OK with the features
 * it was asked about; "Ask me later" returns RESULT_CANCELED.
 */
package mobi.vserv.android.eula;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VservTAndCActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText("Terms and conditions");
		layout.addView(text);
		Button accept = new Button(this);
		accept.setText("Accept");
		accept.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				Intent data = new Intent();
				data.putExtra("isCallFlakes", getIntent().getBooleanExtra("callFlakes", false));
				data.putExtra("isHomeBaseWiddit", getIntent().getBooleanExtra("homeBaseWiddit", false));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout.addView(accept);
		Button later = new Button(this);
		later.setText("Ask me later");
		later.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		layout.addView(later);
		setContentView(layout);
	}
}
