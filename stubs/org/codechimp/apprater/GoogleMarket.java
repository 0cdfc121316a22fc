/*
 * Replacement for the AppRater library (not served here): Google's store page of this package.
 */
package org.codechimp.apprater;

import android.content.Context;
import android.net.Uri;

public class GoogleMarket extends Market{

	@Override
	public Uri getMarketURI(Context context){
		return Uri.parse("market://details?id=" + context.getPackageName());
	}
}
