/*
 * Shows the Favourites interstitial as soon as it has loaded. It stores the current time in
 * milliseconds under the last_interstitial preference. Closing the ad does nothing.
 */
package com.calnerio.au_weather_pro;

import com.google.android.gms.ads.AdListener;

import java.util.Calendar;

final class FavouritesInterstitialAdListener extends AdListener {
	FavouritesInterstitialAdListener(Favourites favourites) {
		super();
		this.favourites = favourites;
	}

	public final void onAdClosed() {
	}

	public final void onAdLoaded() {
		if (this.favourites.interstitialAd.isLoaded()) {
			this.favourites.interstitialAd.show();
			Common.setPrefLong("last_interstitial", Calendar.getInstance().getTimeInMillis(), this.favourites.context);
		}
	}

	final Favourites favourites;
}
