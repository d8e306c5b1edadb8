// Stand-in for Google's ads SDK (com.google.android.gms.ads): the ad callbacks the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}
