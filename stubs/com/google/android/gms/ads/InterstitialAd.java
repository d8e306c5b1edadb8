// Stand-in for Google's ads SDK (com.google.android.gms.ads): no ad network is reachable, so an
// interstitial never loads unless a test calls setFillForTest(true). Showing a loaded one closes it
// at once, as a user closing the ad would.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private static boolean fill = false;
	private AdListener listener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	/** For tests only: lets later loadAd calls succeed. */
	public static void setFillForTest(boolean fillRequests) {
		fill = fillRequests;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = fill;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded)
			return;
		loaded = false;
		if (listener != null)
			listener.onAdClosed();
	}
}
