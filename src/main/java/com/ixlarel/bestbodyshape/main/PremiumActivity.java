/*
 * Shows the premium screen, where a purchase removes ads for good and, only when opened from the
 * watermark, an interstitial ad can be watched instead. A successful purchase and a closed ad both
 * end in finishWith, which returns RESULT_OK. The back button finishes without setting a result,
 * so the caller receives RESULT_CANCELED with no data.
 */
package com.ixlarel.bestbodyshape.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.android.vending.billing.Billing;
import com.ixlarel.bestbodyshape.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Removes the ads for good through a purchase, or, when opened from the watermark ("Watermark"),
 * removes this picture's watermark once an ad has been watched. Either way the result carries
 * "value" (purchase or watchAds) and "from" (the fromActivity it was opened with).
 */
public class PremiumActivity extends Activity {
	String fromActivity;
	InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_premium);
		// Null when the extra is absent. The value is only compared with "Watermark" and is
		// otherwise passed back unchanged in the result.
		fromActivity = getIntent().getStringExtra("fromActivity");

		findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is committed before finishing, so a home screen launched afterwards
				// already reads isAdsDisabled as true. When the purchase fails, the screen stays
				// open and shows a toast.
				if (Billing.purchase(PremiumActivity.this, "remove_ads")) {
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
							.putBoolean("isAdsDisabled", true).commit();
					finishWith("purchase");
				} else {
					Toast.makeText(PremiumActivity.this, getString(R.string.not_purchased), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The constant is on the left so that a missing extra yields false rather than an
		// exception.
		if ("Watermark".equals(fromActivity)) {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
			// The only path that ends with "watchAds" is closing the ad. Showing it without
			// closing it leaves the screen open.
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					finishWith("watchAds");
				}
			});
			// Loading starts as soon as the screen opens. A tap that comes before the ad has
			// loaded only shows a toast and can be repeated.
			interstitialAd.loadAd(new AdRequest.Builder().build());
			View watchButton = findViewById(R.id.btn_watch_ad);
			watchButton.setVisibility(View.VISIBLE);
			watchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
					} else {
						Toast.makeText(PremiumActivity.this, getString(R.string.ad_not_loaded), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		findViewById(R.id.btn_bck).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void finishWith(String value) {
		Intent data = new Intent();
		data.putExtra("value", value);
		data.putExtra("from", fromActivity);
		setResult(RESULT_OK, data);
		finish();
	}
}
