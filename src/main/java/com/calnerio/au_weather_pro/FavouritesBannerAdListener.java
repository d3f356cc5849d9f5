/*
 * Reacts to the Favourites screen's primary ad failing to load. Only an internal-error code while
 * the primary view is visible leads to the fallback. In that case a smart-banner AdView is added
 * to the ad container in place of the primary view, given FavouritesAltBannerAdListener, and
 * loaded through Favourites.loadAds. Any other code, or a hidden primary view, only logs the
 * failure.
 */
package com.calnerio.au_weather_pro;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

final class FavouritesBannerAdListener extends AdListener {
	FavouritesBannerAdListener(Favourites favourites, Context context) {
		super();
		this.favourites = favourites;
		this.context = context;
	}

	public final void onAdFailedToLoad(int code) {
		Common.logWarning("fragSummary: Failed to load ad: code=" + code);
		if (code == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
			int adShown;
			if (this.favourites.adView.getVisibility() == View.VISIBLE) {
				adShown = 1;
			} else {
				adShown = 0;
			}

			if (adShown != 0) {
				Common.logDebug("fragSummary: Trying BANNER ad");
				// A non-null altAdView means the fallback was already built, so it is not created
				// again and only a warning is logged.
				if (this.favourites.altAdView == null) {
					this.favourites.altAdView = new AdView(this.context);
					this.favourites.altAdView.setAdSize(AdSize.SMART_BANNER);
					this.favourites.altAdView.setAdUnitId(
                            Flavour.bannerAdUnitId);
					this.favourites.adContainer.addView(this.favourites.altAdView);
					this.favourites.adView.setVisibility(View.GONE);
					this.favourites.altAdView.setVisibility(View.VISIBLE);
					// The alternate listener turns a failure of this banner into an interstitial
					// request, so the order is primary banner, alternate banner, interstitial.
					this.favourites.altAdView.setAdListener(new FavouritesAltBannerAdListener(this));
					this.favourites.loadAds();
					return;
				}

				Common.logWarning("fragSummary: Alt ad view not found");
			}
		}
	}

	final Favourites favourites;

	final Context context;
}
