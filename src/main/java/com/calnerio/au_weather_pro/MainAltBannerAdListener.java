/*
 * Handles a failure of Main's fallback banner: it logs the error code and asks Main for an
 * interstitial instead.
 */
package com.calnerio.au_weather_pro;

import com.google.android.gms.ads.AdListener;

final class MainAltBannerAdListener extends AdListener {
	MainAltBannerAdListener(MainBannerAdListener listener) {
		super();
		this.bannerListener = listener;
	}

	public final void onAdFailedToLoad(int code) {
		Common.logWarning("Main: UFB Failed to ALT load ad: code=" + code);
		this.bannerListener.main.requestInterstitial();
	}

	final MainBannerAdListener bannerListener;
}
