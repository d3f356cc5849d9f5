package com.calnerio.au_weather_pro;

import com.google.android.gms.ads.AdListener;

import java.util.Calendar;

// Listener for the Admob interstitial ad, shows it once loaded
final class InterstitialAdListener extends AdListener {

    final fragSummary summary;
    InterstitialAdListener(fragSummary s) { summary = s; }

    @Override
    public final void onAdLoaded() {
        // Code to be executed when an ad finishes loading.
        if (summary.interstitialAd.isLoaded()) {

            summary.interstitialAd.show();

            // Save last ad loaded time
            long currentTime = Calendar.getInstance().getTimeInMillis();
            Common.setPrefLong("last_interstitial", currentTime, summary.context);

        }
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        // Code to be executed when an ad request fails.
        Common.logWarning("Interstitial add load failed error code=" + errorCode);
    }

    @Override
    public final void onAdOpened() {
        // Code to be executed when the ad is displayed.
    }

    @Override
    public final void onAdLeftApplication() {
        // Code to be executed when the user has left the app.
        Common.logInfo("fragSummary: admob interstitial onAdLeftApplication");
        // Leaving the app from an ad stops updates.
        summary.adSatisfaction();
    }

    @Override
    public final void onAdClosed() {
        // Code to be executed when the interstitial ad is closed.
    }

}
