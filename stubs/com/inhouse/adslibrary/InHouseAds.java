// Stand-in for the maker's in-house ads library (com.inhouse.adslibrary): there is no ad server
// here, so no in-house ad is ever available.
package com.inhouse.adslibrary;

import android.content.Context;

public class InHouseAds {
	public InHouseAds(Context context, String packageName, String devName) {
	}

	public static boolean isAdAvailable() {
		return false;
	}

	public static void show(Context context, String packageName, String devName) {
	}

	public void load() {
	}

	public void loadAds() {
	}

	public void refresh() {
	}
}
