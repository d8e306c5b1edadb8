// Stand-in for the app store's billing service: no store is reachable here, so every purchase
// answers unpaid. Only a test's own call to setPaidForTest may make it answer paid.
package com.android.vending.billing;

import android.app.Activity;

public class Billing {
	private static boolean paid = false;

	/** For tests only. */
	public static void setPaidForTest(boolean answerPaid) {
		paid = answerPaid;
	}

	/** Buys productId and answers whether it is paid. */
	public static boolean purchase(Activity activity, String productId) {
		return paid;
	}
}
