/*
 * Stand-in for vserv's terms SDK (not served here): the user's answers to the terms screen, kept
 * in the app's preferences.
 */
package mobi.vserv.android.eula;

import android.content.Context;
import android.content.SharedPreferences;

public class TermsAndConditionSettings{

	private final SharedPreferences preferences;

	public TermsAndConditionSettings(Context context){
		preferences = context.getSharedPreferences("vserv_termsAndConditions", Context.MODE_PRIVATE);
	}

	public int getAskMeLaterCount(){
		return preferences.getInt("askMeLaterCount", 0);
	}

	public boolean isUserAccepted(){
		return preferences.getBoolean("userAccepted", false);
	}

	public boolean isUserAskMeLater(){
		return preferences.getBoolean("askMeLaterLimitReached", false);
	}

	public void saveSetting(int askMeLaterCount, boolean askMeLaterLimitReached, boolean userAccepted){
		preferences.edit().putInt("askMeLaterCount", askMeLaterCount)
				.putBoolean("askMeLaterLimitReached", askMeLaterLimitReached)
				.putBoolean("userAccepted", userAccepted).commit();
	}
}
