/*
 * Reacts to Main's primary ad failing to load. On an internal-error code with the primary view
 * visible, it builds a fixed-size banner AdView and puts it in the ad container in place of the
 * primary view. It then attaches MainAltBannerAdListener and calls Main.requestAd. Every other
 * case only logs. A failure of that banner moves on to an interstitial.
 */
package com.calnerio.au_weather_pro;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

final class MainBannerAdListener extends AdListener {
	MainBannerAdListener(Main main, Context context) {
		super();
		this.main = main;
		this.context = context;
	}

	public final void onAdFailedToLoad(int code) {
		Common.logWarning("Main: Failed to load ad: code=" + code);
		if (code == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
			int adShown;
			// Only a visible primary view triggers the fallback.
			if (this.main.adView.getVisibility() == View.VISIBLE) {
				adShown = 1;
			} else {
				adShown = 0;
			}

			if (adShown != 0) {
				Common.logDebug("Main: Trying BANNER ad");
				// A non-null altAdView means the fallback already exists, so nothing is rebuilt
				// and only a warning is logged.
				if (this.main.altAdView == null) {
					this.main.altAdView = new AdView(this.context);
					this.main.altAdView.setAdSize(AdSize.BANNER);
					this.main.altAdView.setAdUnitId(
							Flavour.bannerAdUnitId);
					this.main.adContainer.addView(this.main.altAdView);
					this.main.adView.setVisibility(View.GONE);
					this.main.altAdView.setVisibility(View.VISIBLE);
					this.main.altAdView.setAdListener(new MainAltBannerAdListener(this));
					this.main.requestAd();
					return;
				}

				Common.logWarning("Main: Alt ad view not found");
			}
		}
	}

	final Main main;
	final Context context;
}
