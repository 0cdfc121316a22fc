/*
 * Stand-in for the game (not part of this repository): a plain screen in its place, so that the
 * wrapper has an activity to start and come back from.
 */
package com.bravaro.junglecastleboy;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MainActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Jungle Castle Boy (the game)");
		setContentView(text);
	}
}
