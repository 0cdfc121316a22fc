/*
 * Replacement for the AppRater library (not served here): the store whose page Rate opens.
 */
package org.codechimp.apprater;

import android.content.Context;
import android.net.Uri;

public abstract class Market{

	public abstract Uri getMarketURI(Context context);
}
