package com.ixlarel.bestbodyshape.main;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps the app font once it is loaded from the assets, and holds the small screen helpers the
 * activities share.
 */
public class FontLoader {
	private static Typeface typeface;

	public static Typeface getTypeface(Context context) {
		if (typeface == null)
			typeface = Typeface.createFromAsset(context.getAssets(), "Comic Sans MS Bold.ttf");
		return typeface;
	}

	public static void clearCache() {
		typeface = null;
	}

	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	// A banner can only show while the device is online.
	public static boolean shouldShowBanner(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}
}
