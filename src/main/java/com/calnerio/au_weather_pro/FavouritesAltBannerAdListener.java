/*
 * Handles a failure of the Favourites fallback banner: it logs the error code and moves on to
 * Favourites.requestInterstitial, using the Favourites instance held by the primary banner
 * listener.
 */
package com.calnerio.au_weather_pro;

import com.google.android.gms.ads.AdListener;

final class FavouritesAltBannerAdListener extends AdListener {
	FavouritesAltBannerAdListener(FavouritesBannerAdListener listener) {
		super();
		this.bannerListener = listener;
	}

	public final void onAdFailedToLoad(int code) {
		Common.logWarning("fragSummary: UFB Failed to ALT load ad: code=" + code);
		Favourites.requestInterstitial(this.bannerListener.favourites);
	}

	final FavouritesBannerAdListener bannerListener;
}
