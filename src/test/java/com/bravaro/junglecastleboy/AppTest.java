package com.bravaro.junglecastleboy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as the launcher does, with settings edited for the test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSettings.class)
public abstract class AppTest{

	protected AppLauncher app;

	@Before
	public void clearSettings(){
		ShadowSettings.SETTINGS.clear();
		// No config server is asked unless a test serves one.
		ShadowSettings.SETTINGS.put("configUrl", "http://localhost:1/config.json");
	}

	/** Starts the app once more, with the settings given as key, value, key, value... */
	protected AppLauncher launch(String... settings) throws Exception{
		for(int i = 0; i < settings.length; i += 2){
			ShadowSettings.SETTINGS.put(settings[i], settings[i + 1]);
		}
		app = new AppLauncher();
		app.launch();
		return app;
	}

	protected static SharedPreferences preferences(String name){
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	protected Activity top(){
		return app.top();
	}

	protected static int logged(String tag, String message){
		int count = 0;
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)){
			if(item.msg.equals(message)){
				count++;
			}
		}
		return count;
	}
}
