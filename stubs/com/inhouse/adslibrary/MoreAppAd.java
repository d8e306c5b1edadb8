// Stand-in for the maker's in-house ads library (com.inhouse.adslibrary): the "more apps" view.
// There is no ad server here, so it shows only its header and the app list stays empty.
package com.inhouse.adslibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MoreAppAd extends LinearLayout {
	public static TextView headerView;

	public MoreAppAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerView = new TextView(context);
		headerView.setText("More apps");
		addView(headerView);
	}

	public static void applyTypeface(Typeface typeface, int style) {
		headerView.setTypeface(typeface, style);
	}

	public void loadApps(String devName) {
	}

	public void loadAppsForPackage(String packageName, String devName) {
	}
}
