package com.calnerio.au_weather_pro;

import com.google.android.gms.ads.AdListener;

// What to do after alt Admob banner loaded
final class AltBannerAdListener extends AdListener {
    final BannerAdListener owner;
    AltBannerAdListener(BannerAdListener l) { owner = l; }

    // Methods used are call backs
    @Override
    public final void onAdLoaded() {
        super.onAdLoaded();
    }

    // Alt ad failed as well so scroll through other ad possilities
    @Override
    public final void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        Common.logWarning("fragSummary: Admob UFB Failed to ALT load ad: code=" + errorCode);
        // With both banners failed, the fragment picks the next ad source.
        owner.summary.updateAds();
    }

    @Override
    public final void onAdOpened() {
        super.onAdOpened();
    }

    @Override
    public final void onAdLeftApplication() {
        super.onAdLeftApplication();
        Common.logInfo("fragSummary: admob alt onAdLeftApplication");

        // Stops updates after an ad click leaves the app, as the main banner does.
        owner.summary.adSatisfaction();
    }

    @Override
    public final void onAdClosed() {
        super.onAdClosed();
    }
}
