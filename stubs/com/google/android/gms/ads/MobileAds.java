// Stand-in for Google's ads SDK (com.google.android.gms.ads): no ad network is reachable here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	public static void initialize(Context context, String appId) {
	}
}
