/*
 * Receives callbacks for the main AdMob banner on the summary screen and, when it fails to load,
 * swaps in a second banner view. The summary fragment holds adView, altAdView and adContainer, and
 * this listener reads and changes them directly. On failure it creates altAdView, hides adView,
 * and routes the new view's callbacks to an AltBannerAdListener that points back here. An ad that
 * takes the user out of the app is reported through summary.adSatisfaction.
 */
package com.calnerio.au_weather_pro;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

// What to do after Admob banner loaded
final class BannerAdListener extends AdListener {
    final fragSummary summary;
    BannerAdListener(fragSummary s) { summary = s; }

    // Methods used are call backs
    @Override
    public final void onAdLoaded() {
        super.onAdLoaded();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);

        Common.logWarning("fragSummary: Admob Failed to load ad: code=" + errorCode);

        // Try alternate banner while the main banner is visible
        if (summary.adView.getVisibility() == View.VISIBLE) {

            Common.logDebug("fragSummary: Admob Trying BANNER ad");
            // The alt view is built only while none exists; if one is already there, the failure
            // ends with a warning and no further load.
            if (summary.altAdView == null) {
                summary.altAdView = new AdView(summary.context);
                summary.altAdView.setAdSize(AdSize.BANNER);
                summary.altAdView.setAdUnitId(Flavour.bannerAdUnitId);
                summary.adContainer.addView(summary.altAdView);

                // After this the main view is GONE, so any later failure reported here fails the
                // visibility check and skips the retry block.
                summary.adView.setVisibility(View.GONE);
                summary.altAdView.setVisibility(View.VISIBLE);
                summary.altAdView.setAdListener(new AltBannerAdListener(this));
                summary.loadAdRequest();
            } else
                Common.logWarning("fragSummary: Alt ad view not found");
        }
    }

    @Override
    public final void onAdOpened() {
        super.onAdOpened();
    }

    @Override
    public final void onAdLeftApplication() {
        super.onAdLeftApplication();
        Common.logInfo("fragSummary: admob onAdLeftApplication");

        summary.adSatisfaction();
    }

    @Override
    public final void onAdClosed() {
        super.onAdClosed();
    }
}
