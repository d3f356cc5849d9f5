/*
 * Shows the interstitial it was built with once that ad has loaded. It stores the current time in
 * milliseconds as the last_interstitial preference through Main's context. Closing the ad does
 * nothing.
 */
package com.calnerio.au_weather_pro;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

final class MainInterstitialAdListener extends AdListener {
	MainInterstitialAdListener(Main main, InterstitialAd ad) {
		super();
		this.main = main;
		this.ad = ad;
	}

	public final void onAdClosed() {
	}

	public final void onAdLoaded() {
		if (this.ad.isLoaded()) {
			this.ad.show();
			Common.setPrefLong("last_interstitial", Calendar.getInstance().getTimeInMillis(), this.main.context);
		}
	}

	final Main main;
	final InterstitialAd ad;
}
