/*
 * Stand-in for the app store's billing service (a billing service, not rebuilt here), used by the
 * try-and-buy and donate screens. Every purchase is answered unpaid; only a test's own call to
 * answerPaid makes it answer paid.
 */
package com.android.vending.billing;

import android.content.Context;
import android.util.Log;

public class StoreBilling{

	private static boolean paid = false;

	public static void answerPaid(boolean answer){
		paid = answer;
	}

	public static boolean purchase(Context context, String productId){
		Log.d("StoreBilling", "purchase " + productId + (paid ? ": paid" : ": unpaid"));
		return paid;
	}
}
