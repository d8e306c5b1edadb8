// Stand-in for the maker's in-house ads library (com.inhouse.adslibrary): there is no ad server
// here, so the app list stays empty and no ad is ever ready.
package com.inhouse.adslibrary;

import android.content.Context;

public class AppAdManager {
	public AppAdManager(Context context, String packageName, String devName) {
	}

	public static boolean hasAppList() {
		return false;
	}

	public static boolean isReady() {
		return false;
	}

	public static void show(Context context, String packageName, String devName) {
	}

	public void loadAndShow() {
	}
}
