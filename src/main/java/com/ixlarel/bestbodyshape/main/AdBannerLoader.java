package com.ixlarel.bestbodyshape.main;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ixlarel.bestbodyshape.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Puts a banner into a container and loads it. The large banner is the dialog-sized one.
 */
public class AdBannerLoader {
	public void load(Activity activity, FrameLayout container, boolean large) {
		AdView adView = new AdView(activity);
		adView.setAdSize(large ? AdSize.MEDIUM_RECTANGLE : AdSize.BANNER);
		adView.setAdUnitId(activity.getResources().getString(R.string.banner_ad_unit_id));
		container.removeAllViews();
		container.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}
}
